/*
 * Holds the result of one HTTP exchange: status code, status message, body and a single-valued
 * copy of the headers. It renders them as JSON for logging and for task callbacks.
 */
package com.cyvirio.android.acetm.common.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpResponse {
    private int statusCode;
    @Nullable
    private String statusMessage;
    @Nullable
    private String responseBody;
    @NonNull
    private final Map<String, String> responseHeaders;

    HttpResponse(int responseCode,
                 @Nullable String responseMessage,
                 @Nullable String responseBody,
                 @Nullable Map<String, List<String>> responseHeaders) {
        this.statusCode = responseCode;
        this.statusMessage = responseMessage;
        this.responseBody = responseBody;

        // Headers are flattened to the first value for each name. Names whose value list is null
        // or empty are dropped, and a null header map leaves this map empty rather than null.
        this.responseHeaders = new HashMap<>();
        if (responseHeaders == null) {
            return;
        }

        try {
            for (String key : responseHeaders.keySet()) {
                List<String> values = responseHeaders.get(key);
                if (values == null) {
                    continue;
                }
                if (values.size() > 0) {
                    this.responseHeaders.put(key, values.get(0));
                }
            }
        } catch (NullPointerException e) {
            Logger.error(TAG,
                    new ErrorReport(e, "응답 헤더 분석에 실패 했습니다.").toString());
        }
    }

    @Nullable
    private String getStatusMessage() {
        return statusMessage;
    }

    /**
     * 응답 본문을 반환합니다.
     */
    @Nullable
    private String getResponseBody() {
        return responseBody;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    @NonNull
    public Map<String, String> getResponseHeaders() {
        // Returns the internal map itself, so a caller's changes show up in later toJson output.
        return this.responseHeaders;
    }


    private static final String TAG = "ppp";

    /**
     * org.json drops a key whose value is null, so a response with no message or body yields JSON
     * holding only responseCode and responseHeaders.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("responseCode", getStatusCode());
        jsonObject.put("responseMessage", getStatusMessage());
        jsonObject.put("responseBody", getResponseBody());
        jsonObject.put("responseHeaders", getResponseHeaders());
        return jsonObject;
    }
    @Override
    @NonNull
    public String toString() {
        try {
            // Pretty-prints with a two-space indent, and on a JSONException falls back to
            // Object.toString.
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.toString();
    }

}
