/*
 * Holds a finished HTTP exchange as a status code, message, body and single-valued header map, and
 * renders it as JSON or as indented JSON text. The constructor flattens the multi-valued headers
 * once, and toJson and toString only read the stored fields.
 */
package com.cyvirio.android.acetm.common.internal;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpResponse {

    public static final String TAG = "rfh";

    public int statusCode;
    @Nullable public String message;
    @Nullable public String body;
    @NonNull public final Map<String, String> headers;

    /**
     * HttpResponse 생성자입니다.
     *
     * @param _code 응답 코드 값
     * @param _message 응답 메시지 값
     * @param _body 응답 본문 값
     * @param _headers 응답 헤더 값
     */
    public HttpResponse(
        final int _code,
        @Nullable final String _message,
        @Nullable final String _body,
        @Nullable final Map<String, List<String>> _headers) {

        statusCode = _code;
        message = _message;
        body = _body;
        // The header map is always created, even when no headers are passed, so getHeaders never
        // returns null.
        headers = new HashMap<>();

        if (_headers == null) {
            return;
        }

        try {
            for (final String key : _headers.keySet()) {
                final List<String> values = _headers.get(key);
                // Only the first value of each key is kept, and a key with a null or empty list is
                // left out. For example, {"Set-Cookie": ["a=1", "b=2"]} stores "a=1".
                if (values != null  && values.size() > 0) {
                    headers.put(key, values.get(0));
                }
            }
        } catch (NullPointerException error) {
            // Keys copied before the exception stay in the map, and the rest are dropped.
            ErrorLogger.wtf(TAG, new ErrorInfo(error, "응답 헤더 분석에 실패 했습니다.").toString());
        }
    }

    /**
     * HTTP Response 상태 코드를 반환합니다.
     *
     * @return 상태 코드를 반환합니다.
     */
    public int getStatusCode() {
        return statusCode;
    }

    @Nullable
    public final String getMessage() {
        return message;
    }

    @Nullable
    public final String getBody() {
        return body;
    }

    /**
     * 응답 본문의 헤더 정보를 반환합니다.
     *
     * @return 응답 본문에 포함된 헤터 값이 반환됩니다.
     */
    @NonNull
    public Map<String, String> getHeaders() {
        return headers;
    }

    public JSONObject toJson() throws JSONException {

        final JSONObject output = new JSONObject();

        output.put("responseCode", statusCode);
        // In org.json, putting a null value removes the key, so a null message or body is left out
        // of the output rather than written as null.
        output.put("responseMessage", message);
        output.put("responseBody", body);

        final JSONObject headersOut = new JSONObject();
        for (final String key : headers.keySet()) {
            // TextUtils.isEmpty also skips a null key, which header maps may contain.
            if (!TextUtils.isEmpty(key)) {
                headersOut.put(key, headers.get(key));
            }
        }

        // 응답 메시지의 headers를 출력합니다.
        output.put("responseHeaders", headersOut);

        return output;
    }

    @NonNull
    @Override
    public String toString() {
        try {
            // Indents nested JSON by two spaces, and on JSONException falls back to Object's
            // default identity string.
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
    }
}
