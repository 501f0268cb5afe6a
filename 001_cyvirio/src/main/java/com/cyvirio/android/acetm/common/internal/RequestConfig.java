/*
 * Supplies the HTTP settings for the task's requests: fixed connect and read timeouts, and a new
 * header map on each call with a JSON content type.
 */
package com.cyvirio.android.acetm.common.internal;

import androidx.annotation.NonNull;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Http 요청 configuration 클래스
 * default value 외에 변경되어야할 설정이 있다면 오버라이드 구현.
 */
public final class RequestConfig extends HttpRequest {
    public final String logTag = this.getClass().getSimpleName();

    @Override
    public int getDefaultConnectTimeout() {
        return 2000;
    }

    @Override
    public int getDefaultReadTimeout() {
        return 5000;
    }

    @NonNull
    @Override
    public ConcurrentHashMap<String, String> getHeaders() {
        ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();

        headers.put("Content-Type", "application/json");
        // UserAgent 가 지정되어져 있다면 설정
        String userAgent = ErrorCodes.USER_AGENT;
        // ConcurrentHashMap throws on null values, so User-Agent is added only when one is set.
        if (userAgent != null) {
            headers.put("User-Agent", userAgent);
        }
        return headers;
    }

}
