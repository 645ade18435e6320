/*
 * Builds server URLs and performs blocking GET or POST calls through Ion, returning the response
 * body as a string. Both calls derive an absolute URL from OnecardApplication settings and append
 * the language and ITV query parameters; GET adds the caller's parameters to the query, while POST
 * sends them as form body parameters.
 */
package net.lanrerio.utils;

import android.app.Activity;
import android.util.Log;

import com.koushikdutta.ion.Ion;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import net.lanrerio.OnecardApplication;

public class HTTPUtils {

	public static final int HTTP_GET = 0;
	public static final int HTTP_POST = 1;

	private static final String GOOGLE_ANALYTICS_CODE = "UA-XXXXXXX-X";
	private static final int GOOGLE_ANALYTICS_DISPATCH_INTERVAL = 0;

	// Sync Methods
	public static String executeHttpRequest(String relativeUrl, Map<String, String> params, boolean isHttps, Activity activity)
			throws URISyntaxException, IOException, ExecutionException, InterruptedException {
		String absoluteUrl = buildAbsoluteURL(isHttps, relativeUrl);
		String finalUrl = populateUrlWithParams(absoluteUrl, params);
		Log.d("onecard-integration", "Making a request to: " + finalUrl);
		// get() blocks the calling thread until the response future completes.
		return Ion.with(activity).load(finalUrl).setTimeout(-1).asString().get();
	}

	public static String executeHttpPostRequest(String relativeUrl, Map<String, String> params, boolean isHttps, Activity activity)
			throws URISyntaxException, IOException, ExecutionException, InterruptedException {
		String absoluteUrl = buildAbsoluteURL(isHttps, relativeUrl);
		// Passing null keeps the POST URL to the two fixed query parameters; the caller's
		// parameters go into the body instead.
		String finalUrl = populateUrlWithParams(absoluteUrl, null);
		Log.d("onecard-integration", "Making a request to: " + finalUrl);
		Ion ion = Ion.getDefault(activity);
		// In test mode the client's SSL socket middleware is handed to
		// Utilities.trustSelfSignedSslCertificate before the request.
		if (OnecardApplication.TEST_MODE) {
			Log.w("httpUtils", "trust all ssl certificate enabeld");
			Utilities.trustSelfSignedSslCertificate(ion.getHttpClient().getSSLSocketMiddleware());
		}
		else {
			Log.i("httpUtils", "normal ssl certificate mode");
		}
		return Ion.with(activity).load(finalUrl).setBodyParameters(populatePostRequestWithParams(params)).asString().get();
	}

	private static String buildAbsoluteURL(boolean isHttps, String relativeUrl) {
		String url;
		if (!OnecardApplication.TEST_MODE) {
			url = OnecardApplication.ONECARD_URL.replace("http", "https") + "/" + relativeUrl;
		}
		else {
			url = OnecardApplication.ONECARD_URL + "/" + relativeUrl;
		}

		return url;
	}

	private static String populateUrlWithParams(String url, Map<String, String> params) {
		String finalUrl;

		finalUrl = url + "?siteLanguage=" + OnecardApplication.APP_LANGUAGE;
		finalUrl += "&ITV=" + OnecardApplication.INTEGRATED_TRANSACTION_VERSION;
		if (params != null && !params.isEmpty()) {
			for (String paramName : params.keySet()) {
				// Example: params {q: "a b"} give ...?siteLanguage=L&ITV=V&q=a+b; the order of
				// pairs follows the map's key iteration.
				finalUrl += "&" + URLEncoder.encode(paramName) + "=" + URLEncoder.encode(params.get(paramName));
			}
		}
		return finalUrl;
	}

	private static Map<String, List<String>> populatePostRequestWithParams(Map<String, String> params) {
		Map<String, List<String>> data = new HashMap<>();
		if (params != null && !params.isEmpty()) {
			for (String paramName : params.keySet()) {
				// Each value becomes a one-element list, the shape Ion takes for body parameters;
				// null or empty input gives an empty map.
				data.put(paramName, Collections.singletonList(params.get(paramName)));
			}
		}
		return data;
	}

}
