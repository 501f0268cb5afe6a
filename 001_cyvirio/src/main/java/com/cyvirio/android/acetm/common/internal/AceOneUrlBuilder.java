package com.cyvirio.android.acetm.common.internal;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP 요청 URL 빌더.
 */
public final class AceOneUrlBuilder {

    public static final String TAG = "w";

    /**
     * 새 Uri 클래스 구축.
     * 입력된 패러미터의 Get 요청에서 보낼 UrlBuild.
     * 
     * @param requestMethod HTTP 요청 형태. "GET" 일 때만 파라미터 적용.
     * @param params parameter (JSONObject).
     * @return Uri, 생성된 URL String
     */
    @NonNull
    public static String buildUrl(
			@NonNull String requestMethod,
			@Nullable JSONObject params
	) {
		// build url.
		RuntimeSettings settings = RuntimeSettings.getInstance();
		String domainUrl;
		synchronized (settings) {
			domainUrl = settings.getDomain();
		}
		Uri.Builder uriBuilder = Uri.parse(domainUrl).buildUpon();

		// Any other method gets the bare domain URL. The match is case-sensitive, so "get" gets no
		// query either.
		if (requestMethod.equals("GET") && params != null) { // only be applied on GET method.
			try {
				// Only the object nested under the params key becomes the query. If that value is
				// not a JSON object, getJSONObject throws and the URL is returned with no query.
				if (params.has(AceOneSdkConfig.ParamKeys.PARAMS)) {
					JSONObject paramsDic = params.getJSONObject(AceOneSdkConfig.ParamKeys.PARAMS);
					Iterator<String> iter = paramsDic.keys();

					AceTrackingApi responseBuilder = AppContextHolder.getResponseBuilder();
					// Without a response builder, no parameters are appended at all.
					if (responseBuilder != null) {
						while (iter.hasNext()) {
							String key = iter.next();

							// Keys that the builder reports as push-message keys are left out of
							// the query.
							if (responseBuilder.isPushMessage(key)) {
								continue;
							}

							// Numbers and booleans are turned into text. A JSONException here ends
							// the loop, and the parameters already appended stay in the URL.
							String val = paramsDic.getString(key);
							uriBuilder.appendQueryParameter(key, val);
						}
					}
				}
			} catch (JSONException e) {
		       	ErrorInfo errorInfo = new ErrorInfo(e, "JSONObject to GET URL 과정에 예외 발생");
		       	ErrorLogger.wtf(TAG, errorInfo.toString());
			}
		}

        return uriBuilder.toString();
    }

	/**
	 * 새 Uri 클래스 구축.
	 * 입력된 패러미터의 Get 요청에서 보낼 UrlBuild.
	 *
	 * @param requestMethod HTTP 요청 형태. "GET" 일 때만 파라미터 적용.
	 * @param params parameter (Map).
	 * @return Uri, 생성된 URL String
	 */
	@NonNull
	public static String buildUrl(
			@NonNull String requestMethod,
			@Nullable Map<String, String> params
	) {
		// build url.
		RuntimeSettings settings = RuntimeSettings.getInstance();
		String domainUrl;
		synchronized (settings) {
			domainUrl = settings.getDomain();
		}
		Uri.Builder uriBuilder = Uri.parse(domainUrl).buildUpon();

		if (requestMethod.equals("GET") && params != null) { // only be applied on GET method.
			// Same rules as the JSON overload: GET only, nothing appended without a response
			// builder, and push-message keys skipped.
			AceTrackingApi responseBuilder = AppContextHolder.getResponseBuilder();
			if (responseBuilder != null) {
				for (String key : params.keySet()) {

					if (responseBuilder.isPushMessage(key)) {
						continue;
					}

					String val = params.get(key);
					uriBuilder.appendQueryParameter(key, val);
				}
			}
		}

		return uriBuilder.toString();
	}
}
