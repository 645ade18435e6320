package net.lanrerio.enumeration;

/**
 * The app's two languages; the code is the locale language stored in the language preferences.
 */
public enum LanguageEnum {

	ARABIC("ar"),
	ENGLISH("en");

	private String code;

	private LanguageEnum(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public static LanguageEnum fromCode(String code) {
		// Anything but "en", null included, maps to ARABIC.
		return ENGLISH.code.equals(code) ? ENGLISH : ARABIC;
	}

}
