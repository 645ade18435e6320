/*
 * Defines a fixed set of numeric error codes grouped by hundreds. Codes below 100 cover
 * miscellaneous and product failures, the 100s prepaid card charging, the 200s security, password
 * and mobile verification, the 300s bank transfer and the 400s support tickets, followed by
 * single-code blocks at 500 and 600 and separate blocks at 1000 and 1100. Each constant carries
 * its number, which getErrorCode and toString expose. fromInt turns a number back into a constant
 * through a hand-written switch and returns null for any number it does not list, so callers must
 * check the result.
 */
package net.lanrerio.enumeration;

public enum OnecardErrorEnum {

	/**
	 * Codes 0 to 13 are contiguous, then this group jumps to 21, so the numbers 14 through 20
	 * belong to no constant.
	 */
	MISCELLANEOUS_UNKNOWN_ERROR							(0),
	MISCELLANEOUS_CATEGORY_LIST_NOT_FETCHED  			(1),
	MISCELLANEOUS_MERCHANT_LIST_NOT_FETCHED  			(2),
	MISCELLANEOUS_PRODUCT_INVALID_ID         			(3),
	MISCELLANEOUS_PRODUCT_LIST_EMPTY         			(4),
	MISCELLENEOUS_PRODUCT_NOT_SELLABLE       			(5),
	MISCELLENEOUS_PRODUCT_NO_SELLABLE_ITEMS  			(6),
	MISCELLENEOUS_PRODUCT_NOT_SUPPORTED_CUSTOMER_TYPE   (7),
	MISCELLENEOUS_CONCURRENT_TRANSACTIONS               (8),
	MISCELLENEOUS_CUSTOMER_INSUFFICIENT_BALANCE         (9),
	MISCELLENEOUS_CUSTOMER_PURSHASE_LIMIT               (10),
	MISCELLENEOUS_SUBRESELLER_LIMIT                     (11),
	MISCELLENEOUS_OUT_OF_STOCK                          (12),
	MISCELLENEOUS_USERNAME_NOT_EXIST                    (13),
	MISCELLANEOUS_PRODUCT_PRICE              			(21),
	
	/**
	 * Prepaid card charging codes run from 100 to 110 without gaps.
	 */
	CHARGING_PREPAID_CARD_INVALID						(100),
	CHARGING_PREPAID_CARD_DUPLICATE						(101),
	CHARGING_PREPAID_CARD_DUPLICATE_PIN					(102),
	CHARGING_PREPAID_CARD_DISABLED						(103),
	CHARGING_PREPAID_CARD_DISABLED_BATCH				(104),
	CHARGING_PREPAID_CARD_NOT_DISTRIBUTED				(105),
	CHARGING_PREPAID_CARD_ZERO_VALUE					(106),
	CHARGING_PREPAID_CARD_EXCEED_CHARGE_NUMBER			(107),
	CHARGING_PREPAID_CARD_EXCEED_CHARGE_AMOUNT			(108),
	CHARGING_PREPAID_CARD_OLD_EXCEED_CHARGE_NUMBER		(109),
	CHARGING_PREPAID_CARD_OLD_EXCEED_CHARGE_AMOUNT		(110),

	
    /**
     * Security codes start at 200; 210 is not used, and 209 is declared further down, after 299.
     */
    SECURITY_USER_NOT_LOGGEDIN                          (200),
    SECURITY_USER_NOT_AUTHORIZED                        (201),
    SECURITY_SERVICE_NOT_AVAILABLE                      (202),
    SECURITY_USER_NOT_AUTHENTICATED                     (203),
    SECURITY_INVALID_USERNAME_PASSWORD                  (204),
    SECURITY_NOT_AVAILABLE_FOR_RESELLER                 (205),
    SECURITY_OTP_REQUIERED              				(206),
    SECURITY_MISSING_OTP_REQUIERED              		(207),
    SECURITY_INVALID_OTP_CODE            				(208),
    /**
     * These codes continue the 200 range from 211 to 222, although their names carry no shared
     * prefix.
     */
    NEW_PASSWORD_SAME_OLD_PASSWORD						(211),
    NEW_PASSWORD_NOT_MATCH_CONFIRM_PASSWORD				(212),
    INVALID_PASSWORD									(213),
    CHANGE_PASSWORD_WARNING								(214),
    WRONG_PASSWORD										(215),
    SECURITY_IP_LOCATION_CHANGE                         (216),
    EMPTY_MOBILE_NUMBER                                 (217),
	MAX_VERFICATION_LIMIT                               (218),
	MOBILE_BLACK_LISTED                                 (219),
	INVALID_MOBILE_NUMBER                               (220),
	INVALID_CODE                                        (221),
	SMS_TIME_LIMIT                                      (222),
    
    /**
     * Declaration order differs from numeric order here: 299 is listed before 209. ordinal(),
     * values() and the natural compareTo follow the listing, not the code, so nothing should
     * compare these constants by ordinal and expect numeric order.
     */
    SECURITY_USER_NEED_TO_COMPLETE_PROFILE              (299),
    RESELLER_AGREEMENT_CODE         				    (209),

    /**
     * Bank transfer codes are contiguous from 300 to 316.
     */
    CHARGING_BANK_TRANSFER_INVALID_REQUEST_PARAMETER        (300),
    CHARGING_BANK_TRANSFER_BANK_ACCOUNTLIST_EMPTY          (301),
    CHARGING_BANK_TRANSFER_CURRENCIES_LIST_EMPTY           (302),
    CHARGING_BANK_TRANSFER_TRANSFER_METHODS_LIST_EMPTY     (303),
    CHARGING_BANK_TRANSFER_COUNTRIES_LIST_EMPTY            (304),
    CHARGING_BANK_TRANSFER_CITIES_LIST_EMPTY               (305),
    CHARGING_BANK_TRANSFER_AMOUNT_LESS_THAN_MIN_AMOUNT     (306),
    CHARGING_BANK_TRANSFER_AMOUNT_GREATER_THAN_MAX_AMOUNT  (307),
    CHARGING_BANK_TRANSFER_REACH_MAX_NUMBER_OF_REQUESTS_PER_DAY (308),
    CHARGING_BANK_TRANSFER_REACH_TOTAL_AMOUNT_PER_DAY      (309),
    CHARGING_BANK_TRANSFER_INVALID_TRANSFER_DATE           (310),
    CHARGING_BANK_TRANSFER_BANK_COUNTRIES_LIST_EMPTY       (311),
    CHARGING_BANK_TRANSFER_COUNTRY_BANK_LIST_EMPTY         (312),
    CHARGING_BANK_TRANSFER_INVALID_AMOUNT                  (313),
    CHARGING_BANK_TRANSFER_CUSTOMER_BANK_EMPTY             (314),
    CHARGING_BANK_TRANSFER_FROM_BANK_EMPTY                 (315),
    CHARGING_BANK_TRANSFER_BANK_REFERENCE_MANDATORY        (316),


    /**
     * Support ticket codes run from 400 to 403.
     */
    SUPPPORT_TICKET_INVALID_REQUEST_PARAMETER               (400),
    SUPPPORT_TICKET_TICKETS_LIST_EMPTY                      (401),
    SUPPPORT_TICKET_TICKETS_TYPES_LIST_EMPTY                (402),
    SUPPPORT_TICKET_ERROR_XSS_VALIDATION                    (403),

    DISTRIBUTORS_NO_DISTRIBUTORS_NEAR                       (500),

    NEWS_NO_AVAILABLE_NEWS                                  (600),
    
    /**
     * Codes 1000 to 1003 form their own block, apart from the hundred-based groups above.
     */
    REDIRECT_TO_HOME								        (1000),
    REDIRECT_TO_VERFICATION_CODE          				    (1001),
    RESEND_CODE     										(1002),
    HIDE_RESEND_BUTTON     								    (1003),
    
    /**
     * Registration codes run from 1100 to 1105.
     */
    REGISTRATION_EMAIL_ALREADY_EXISTS     				    (1100),
    REGISTRATION_MOBILE_NUMBER_ALREADY_EXISTS     		    (1101),
    REGISTRATION_MOBILE_NUMBER_BLACK_LISTED     		    (1102),
    REGISTRATION_INVALID_MOBILE_NUMBER_EGY     		        (1103),
    REGISTRATION_INVALID_MOBILE_NUMBER     		            (1104),
    REGISTRATION_INVALID_MOBILE_NUMBER_PATTERN     		    (1105),
	
	/**
	 * The lone semicolon ends the constant list so that the field and methods can follow; the
	 * trailing comma before it is legal Java.
	 */
	;

    /**
     * Holds the number passed to the constructor, boxed; getErrorCode and toString both read it.
     */
    private Integer errorCode;

    /**
     * Enum constructors are private in any case; the int argument is autoboxed into the Integer
     * field.
     */
    private OnecardErrorEnum(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Returns the boxed code, e.g. 306 for CHARGING_BANK_TRANSFER_AMOUNT_LESS_THAN_MIN_AMOUNT.
     */
    public Integer getErrorCode() {
        return errorCode;
    }
    
    /**
     * Overrides Enum.toString to give the number, so SECURITY_INVALID_OTP_CODE prints as "208" in
     * string concatenation and logging. name() still returns the constant name, and
     * valueOf(String) expects that name, not this number.
     */
    public String toString() {
    	return errorCode.toString();
    }

    /**
     * Each enum constant is a single shared instance, so a new value set here is seen by every
     * holder of that constant through getErrorCode and toString. fromInt does not read this field,
     * so its result for a given number stays the same.
     */
    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Maps a number back to its constant with one case per supported code. The lookup is written
     * out rather than read from each constant's errorCode, so a new constant is only found by
     * number once a matching case is added here.
     */
    public static OnecardErrorEnum fromInt(int errorCode) {
        OnecardErrorEnum oee;

        // Example: fromInt(309) matches case 309 and yields
        // CHARGING_BANK_TRANSFER_REACH_TOTAL_AMOUNT_PER_DAY, while fromInt(14) matches no case and
        // falls through to default.
        switch (errorCode) {
            case 0:
                oee = MISCELLANEOUS_UNKNOWN_ERROR;
                break;
            case 1:
                oee = MISCELLANEOUS_CATEGORY_LIST_NOT_FETCHED;
                break;
            case 2:
                oee = MISCELLANEOUS_MERCHANT_LIST_NOT_FETCHED;
                break;
            case 3:
                oee = MISCELLANEOUS_PRODUCT_INVALID_ID;
                break;
            case 4:
                oee = MISCELLANEOUS_PRODUCT_LIST_EMPTY;
                break;
            case 5:
                oee = MISCELLENEOUS_PRODUCT_NOT_SELLABLE;
                break;
            case 6:
                oee = MISCELLENEOUS_PRODUCT_NO_SELLABLE_ITEMS;
                break;
            case 7:
                oee = MISCELLENEOUS_PRODUCT_NOT_SUPPORTED_CUSTOMER_TYPE;
                break;
            case 8:
                oee = MISCELLENEOUS_CONCURRENT_TRANSACTIONS;
                break;
            case 9:
                oee = MISCELLENEOUS_CUSTOMER_INSUFFICIENT_BALANCE;
                break;
            case 10:
                oee = MISCELLENEOUS_CUSTOMER_PURSHASE_LIMIT;
                break;    
            case 11:
                oee = MISCELLENEOUS_SUBRESELLER_LIMIT;
                break; 
            case 12:
                oee = MISCELLENEOUS_OUT_OF_STOCK;
                break;   
            case 13:
                oee = MISCELLENEOUS_USERNAME_NOT_EXIST;
                break;
            // The jump from 13 to 21 mirrors the gap in the declared codes.
            case 21:
                oee = MISCELLANEOUS_PRODUCT_PRICE;
                break;
            case 100:
                oee = CHARGING_PREPAID_CARD_INVALID;
                break;
            case 101:
                oee = CHARGING_PREPAID_CARD_DUPLICATE;
                break;
            case 102:
                oee = CHARGING_PREPAID_CARD_DUPLICATE_PIN;
                break;
            case 103:
                oee = CHARGING_PREPAID_CARD_DISABLED;
                break;
            case 104:
                oee = CHARGING_PREPAID_CARD_DISABLED_BATCH;
                break;
            case 105:
                oee = CHARGING_PREPAID_CARD_NOT_DISTRIBUTED;
                break;
            case 106:
                oee = CHARGING_PREPAID_CARD_ZERO_VALUE;
                break;
            case 107:
            	oee = CHARGING_PREPAID_CARD_EXCEED_CHARGE_NUMBER;
            	break;
            case 108:
            	oee = CHARGING_PREPAID_CARD_EXCEED_CHARGE_AMOUNT;
            	break;
            case 109:
            	oee = CHARGING_PREPAID_CARD_OLD_EXCEED_CHARGE_NUMBER;
            	break;
            case 110:
            	oee = CHARGING_PREPAID_CARD_OLD_EXCEED_CHARGE_AMOUNT;
            	break;
            case 200:
                oee = SECURITY_USER_NOT_LOGGEDIN;
                break;
            case 201:
                oee = SECURITY_USER_NOT_AUTHORIZED;
                break;
            case 202:
                oee = SECURITY_SERVICE_NOT_AVAILABLE;
                break;
            case 203:
                oee = SECURITY_USER_NOT_AUTHENTICATED;
                break;
            case 204:
                oee = SECURITY_INVALID_USERNAME_PASSWORD;
                break;
            case 205:
                oee = SECURITY_NOT_AVAILABLE_FOR_RESELLER;
                break;
            case 206:
                oee = SECURITY_OTP_REQUIERED;
                break;
            case 207:
                oee= SECURITY_MISSING_OTP_REQUIERED;
                break;    
            case 208:
            	oee= SECURITY_INVALID_OTP_CODE;
            	break;
            // 209 is handled here in numeric order, even though its constant is declared after
            // 299.
            case 209:
            	oee = RESELLER_AGREEMENT_CODE;
            	break;
            case 211:
            	oee = NEW_PASSWORD_SAME_OLD_PASSWORD;
            	break;
            case 212:
            	oee = NEW_PASSWORD_NOT_MATCH_CONFIRM_PASSWORD;
            	break;
            case 213:
            	oee = INVALID_PASSWORD;
            	break;
            case 214:
				oee = CHANGE_PASSWORD_WARNING;
				break;
			case 215:
				oee = WRONG_PASSWORD;
				break;
			case 216:
				oee = SECURITY_IP_LOCATION_CHANGE;
				break;
			case 217:
				oee = EMPTY_MOBILE_NUMBER;
				break;	
			case 218:
				oee = MAX_VERFICATION_LIMIT;
				break;
			case 219:
				oee = MOBILE_BLACK_LISTED;
				break;
			case 220:
				oee = INVALID_MOBILE_NUMBER;
				break;
			case 221:
				oee = INVALID_CODE;
				break;
			case 222:
				oee = SMS_TIME_LIMIT;
				break;
				
            case 299:
                oee = SECURITY_USER_NEED_TO_COMPLETE_PROFILE;
                break;
            case 300:
                oee = CHARGING_BANK_TRANSFER_INVALID_REQUEST_PARAMETER;
                break;
            case 301:
                oee = CHARGING_BANK_TRANSFER_BANK_ACCOUNTLIST_EMPTY;
                break;
            case 302:
                oee = CHARGING_BANK_TRANSFER_CURRENCIES_LIST_EMPTY;
                break;
            case 303:
                oee = CHARGING_BANK_TRANSFER_TRANSFER_METHODS_LIST_EMPTY;
                break;
            case 304:
                oee = CHARGING_BANK_TRANSFER_COUNTRIES_LIST_EMPTY;
                break;
            case 305:
                oee = CHARGING_BANK_TRANSFER_CITIES_LIST_EMPTY;
                break;
            case 306:
                oee = CHARGING_BANK_TRANSFER_AMOUNT_LESS_THAN_MIN_AMOUNT;
                break;
            case 307:
                oee = CHARGING_BANK_TRANSFER_AMOUNT_GREATER_THAN_MAX_AMOUNT;
                break;
            case 308:
                oee = CHARGING_BANK_TRANSFER_REACH_MAX_NUMBER_OF_REQUESTS_PER_DAY;
                break;
            case 309:
                oee = CHARGING_BANK_TRANSFER_REACH_TOTAL_AMOUNT_PER_DAY;
                break;
            case 310:
                oee = CHARGING_BANK_TRANSFER_INVALID_TRANSFER_DATE;
                break;
            case 311:
                oee = CHARGING_BANK_TRANSFER_BANK_COUNTRIES_LIST_EMPTY;
                break;
            case 312:
                oee = CHARGING_BANK_TRANSFER_COUNTRY_BANK_LIST_EMPTY;
                break;
            case 313:
                oee = CHARGING_BANK_TRANSFER_INVALID_AMOUNT;
                break;
            case 314:
                oee = CHARGING_BANK_TRANSFER_CUSTOMER_BANK_EMPTY;
                break;
            case 315:
                oee = CHARGING_BANK_TRANSFER_FROM_BANK_EMPTY;
                break;
            case 316:
                oee = CHARGING_BANK_TRANSFER_BANK_REFERENCE_MANDATORY;
                break;

            case 400:
                oee = SUPPPORT_TICKET_INVALID_REQUEST_PARAMETER;
                break;
            case 401:
                oee = SUPPPORT_TICKET_TICKETS_LIST_EMPTY;
                break;
            case 402:
                oee = SUPPPORT_TICKET_TICKETS_TYPES_LIST_EMPTY;
                break;
            case 403:
                oee = SUPPPORT_TICKET_ERROR_XSS_VALIDATION;
                break;

            case 500:
                oee = DISTRIBUTORS_NO_DISTRIBUTORS_NEAR;
                break;

            case 600:
                oee = NEWS_NO_AVAILABLE_NEWS;
                break;
            case 1000:
            	oee = REDIRECT_TO_HOME;
            	break;
            case 1001:
            	oee = REDIRECT_TO_VERFICATION_CODE;
            	break;
            case 1002:
            	oee = RESEND_CODE;
            	break;
            case 1003:
            	oee = HIDE_RESEND_BUTTON;
            	break;
            
            // Any number without a case, such as a negative value, 14 or 210, ends here. The
            // method then returns null rather than throwing, so callers must check before
            // dereferencing the result.
            default:
                oee = null;
                break;
        }

        // This is the only return point; every case assigns oee before its break, so oee is
        // definitely assigned here.
        return oee;
    }

}
