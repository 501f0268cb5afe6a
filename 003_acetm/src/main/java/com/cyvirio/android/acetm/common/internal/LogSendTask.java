/*
 * Sends one SDK log entry over HTTP when run on Logger's executor. It configures a new ApiRequest
 * with the URL, the POST method, a JSON Content-Type header and a LogBodyProvider bound to this
 * task. The outcome goes to Logger for debug output only.
 */
package com.cyvirio.android.acetm.common.internal;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.cyvirio.android.acetm.common.config.SdkConfig.DefaultSettings;
import com.cyvirio.android.acetm.common.config.SdkConfig.HttpHeaders;
import com.cyvirio.android.acetm.common.config.SdkConfig.HttpMethods;

import java.util.concurrent.ConcurrentHashMap;

/**
 * LogBodyProvider reads these fields directly; message and throwable may be null.
 */
final class LogSendTask implements Runnable {
    final String message;
    final String tag;
    final String levelName;
    final Throwable throwable;
    final int priority;

    LogSendTask(String message, String tag, String levelName, Throwable throwable, int priority) {
        this.message = message;
        this.tag = tag;
        this.levelName = levelName;
        this.throwable = throwable;
        this.priority = priority;
    }

    @Override
    public void run() {
        HttpSender requestor = new ApiRequest();
        requestor.setUrl(new HttpSender.UrlSupplier() {
            @NonNull
            @Override
            public String get() {
                // A configured server URL takes precedence; the built-in default applies only when
                // UrlUtils returns null.
                String server = UrlUtils.serverUrl("/lnc/v2/log");
                if (server != null) {
                    return server;
                }
                String logUrl = new Uri.Builder()
                        .scheme("https")
                        .encodedAuthority(DefaultSettings.LNC_URL)
                        .build()
                        .toString();
                return logUrl;
            }
        });

        requestor.setMethod(new HttpSender.MethodSupplier() {
            @NonNull
            @Override
            public String get() {
                return HttpMethods.POST_METHOD;
            }
        });

        requestor.setHeaders(new HttpSender.HeadersSupplier() {

            @NonNull
            @Override
            public ConcurrentHashMap<String, String> get() {
                ConcurrentHashMap<String, String> headerMap = new ConcurrentHashMap<>();
                // This supplier adds only Content-Type: application/json.
                headerMap.put(HttpHeaders.CONTENT_TYPE_HEADER, HttpHeaders.JSON_MIME_TYPE);
                return headerMap;
            }
        });

        requestor.setBody(new LogBodyProvider(LogSendTask.this));

        // Both outcomes are only logged. The entry is not retried or stored here, and it has
        // already counted toward Logger's send limit.
        requestor.send(new ResponseCallback() {
            @Override
            public void onSuccess(@NonNull HttpResponse response) {
                Logger.getInstance().logResponse(response);
            }

            @Override
            public void onFailure(@NonNull Throwable throwable) {
                Logger.getInstance().logFailure(throwable);
            }
        });
    }
}
