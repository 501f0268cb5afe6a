/*
 * Callback that sendWebViewUrl attaches to its page event. A completed result with a non-empty
 * get_url_string is posted through ThreadUtils.runOnUiThread as an ApplogScriptRunnable bound to
 * this callback's WebView. Failures are only logged.
 */
package com.cyvirio.android.acetm.common.internal;

import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.ICallbackOfACE;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

final class WebViewCallback implements ICallbackOfACE {
    final WebView webView;
    WebViewCallback(final WebView webView) {
        this.webView = webView;
    }

    @Override
    public void completed(@Nullable JSONObject result) {
        String applog;
        if (result != null) {
            try {
                // org.json's getString throws JSONException when the key is absent, so such a
                // result is caught here and nothing reaches the page.
                if (!TextUtils.isEmpty(applog = result.getString("get_url_string"))) {
                    LocalLogger.verbose(EventTracker.TAG, String
                            .format(Locale.getDefault(), "forwarding to WebView: %s", result));
                    ThreadUtils.runOnUiThread(new ApplogScriptRunnable(this, applog));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void failed(@Nullable JSONObject failParam) {
        if (failParam != null) {
            LocalLogger.debug(EventTracker.TAG, String.format(Locale.getDefault(), "failed onPageFinished: %s", failParam.toString()));
        }
    }
}
