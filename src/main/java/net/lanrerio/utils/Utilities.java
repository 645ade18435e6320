/*
 * Gathers standalone helpers for hashing, device identity, RSA encryption with a key bundled in
 * the assets, and TLS setup for Ion's client; the methods share no state. The PublicKey that
 * getPublicKey returns is the kind encryptText takes.
 */
package net.lanrerio.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import com.koushikdutta.async.http.AsyncSSLSocketMiddleware;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class Utilities {

	private static final String PUBLIC_KEY_ASSET = "public_key.pem";

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// BigInteger with signum 1 reads the 16 digest bytes as a positive number, and %032x
			// pads to 32 hex digits, so a digest that starts with a zero byte keeps its leading
			// zeros.
			return String.format("%032x", new BigInteger(1, digest));
		}
		catch (NoSuchAlgorithmException | IOException e) {
			// Every Java platform must support MD5 and UTF-8, so this is not expected to be
			// reached.
			throw new IllegalStateException(e);
		}
	}

	@SuppressLint("HardwareIds")
	public static String getDeviceId(Context context) {
		// Reads the ANDROID_ID setting; the SuppressLint silences lint's warning about reading
		// device identifiers.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Reads the server's RSA public key (X.509, PEM) that ships with the app as an asset.
	 */
	public static PublicKey getPublicKey(Context context) throws IOException, GeneralSecurityException {
		InputStream in = context.getAssets().open(PUBLIC_KEY_ASSET);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		in.close();
		// Strips the armour lines and all whitespace, so "-----BEGIN PUBLIC
		// KEY-----\nMIIB...\n-----END PUBLIC KEY-----" becomes "MIIB...", the bare Base64 body.
		String pem = out.toString("US-ASCII").replaceAll("-----[A-Z ]+-----|\\s", "");
		// X509EncodedKeySpec expects the DER SubjectPublicKeyInfo form that a "PUBLIC KEY" PEM
		// holds; other key encodings fail here with InvalidKeySpecException.
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(pem, Base64.DEFAULT)));
	}

	public static String encryptText(String text, PublicKey publicKey) throws GeneralSecurityException, IOException {
		// PKCS#1 v1.5 padding caps the plaintext at the key size in bytes minus 11, for example
		// 245 bytes with a 2048-bit key; longer UTF-8 text makes doFinal throw.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// NO_WRAP keeps the Base64 output on one line, with no line breaks inserted.
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	/**
	 * Makes Ion's client accept the test server's self-signed certificate; only called in test mode.
	 */
	public static void trustSelfSignedSslCertificate(AsyncSSLSocketMiddleware middleware) {
		TrustManager[] trustManagers = new TrustManager[] { new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} };
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, trustManagers, new SecureRandom());
			middleware.setSSLContext(sslContext);
			middleware.setTrustManagers(trustManagers);
		}
		catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		middleware.setHostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		});
	}

}
