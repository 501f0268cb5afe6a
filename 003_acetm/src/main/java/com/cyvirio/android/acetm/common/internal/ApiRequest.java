/*
 * Configures the HTTP sender used for API calls. It sets a fixed connect and read timeout and a
 * header set made of the JSON content type, the configured name as the API key, and optional
 * user-agent and cookie values.
 */
package com.cyvirio.android.acetm.common.internal;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cyvirio.android.acetm.common.config.AceSdk;
import com.cyvirio.android.acetm.common.config.SdkConfig;

import java.util.concurrent.ConcurrentHashMap;

public final class ApiRequest extends HttpSender {

    @Override
    protected int getDefaultConnectTimeout() {
        return 2 * 1000;
    }

    @Override
    protected int getDefaultReadTimeout() {
        return 5 * 1000;
    }


    @Override
    @NonNull
    protected ConcurrentHashMap<String, String> getDefaultHeaders() {
        // Headers are rebuilt on every call, so the cookie reflects the current tracking state.
        // ConcurrentHashMap rejects null values, so the configured name must be non-null, while
        // the user agent and cookie are added only when present.
        ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-AceAPI-Key", AceSdk.getConfiguredName());

        String userAgent = SdkConfig.USER_AGENT;
        if (userAgent != null) {
            headers.put("User-Agent", userAgent);
        }

        String cookie = TrackingManager.getInstance().buildCookieString();
        if (!TextUtils.isEmpty(cookie)) {
            headers.put("cookie", cookie);
        }

        return headers;
    }

    private final String tag10 = ApiRequest.class.getSimpleName();
}
