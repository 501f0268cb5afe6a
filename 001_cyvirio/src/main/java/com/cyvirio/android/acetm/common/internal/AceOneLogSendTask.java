/*
 * Carries one log entry and, when an executor thread runs it, sends the entry as a JSON POST. The
 * five fields are fixed in the constructor. run() builds a fresh RequestConfig from four
 * providers: the URL, the fixed POST method, a single Content-Type header, and a body built from
 * this task. The outcome goes back to the ErrorLogger singleton, which only writes it to logcat at
 * DEBUG level. Nothing is retried.
 */
package com.cyvirio.android.acetm.common.internal;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One log entry posted on ErrorLogger's pool. The fields are captured when the entry is created
 * and read by AceOneLogBodyProvider.
 */
public class AceOneLogSendTask implements Runnable {
    public final String message;
    public final String tag;
    public final String levelName;
    public final Throwable throwable;
    public final int level;

    public AceOneLogSendTask(
        String message,
        String tag,
        String levelName,
        Throwable throwable,
        int level
    ) {
        this.message = message;
        this.tag = tag;
        this.levelName = levelName;
        this.throwable = throwable;
        this.level = level;
    }

    @Override
    public void run() {
        final RequestConfig requestConfig = new RequestConfig();
        requestConfig.urlProvider = new RequestConfig.UrlProvider() {
            @NonNull
            @Override
            public String getUrl() {
                // The server-based URL for the "/lnc/v2/log" path is used when UrlUtils returns
                // one. On null, a fixed https address is built instead.
                final String server = UrlUtils.serverUrl("/lnc/v2/log");
                if (server != null) {
                    return server;
                }
                final Uri.Builder builder = new Uri.Builder();
                builder.scheme("https").encodedAuthority("api-logncrash.cloud.toast.com/v2/log");
                return builder.build().toString();
            }
        };
        requestConfig.methodProvider = new RequestConfig.MethodProvider() {
            @NonNull
            @Override
            public String getMethod() {
                return "POST";
            }
        };
        requestConfig.headersProvider = new RequestConfig.HeaderProvider() {
            @NonNull
            @Override
            public ConcurrentHashMap<String, String> getHeaders() {
                final ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        // The provider receives this task itself, so the body is built from the values captured at
        // construction.
        requestConfig.bodyProvider = new AceOneLogBodyProvider(this);
        // Both outcomes end in debug logging only. A failed send still counts against
        // ErrorLogger.sendCount.
        requestConfig.execute(new ResponseCallback() {
            @Override
            public void onSuccess(@NonNull HttpResponse response) {
                ErrorLogger.getSharedInstance().logResponse(response);
            }

            @Override
            public void onFailure(@NonNull Throwable error) {
                ErrorLogger.getSharedInstance().logError(error);
            }
        });
    }
}
