/*
 * Feeds one applog string to a WebView on the UI thread, where WebViewCallback posts it. The page
 * first gets window.aceHybridApp=1, then a timer calls _AceTM.applog with the escaped string 100
 * ms later.
 */
package com.cyvirio.android.acetm.common.internal;

import android.os.Build;

class ApplogScriptRunnable implements Runnable {
    final WebViewCallback webViewCallback;
    final String applogData;
    ApplogScriptRunnable(final WebViewCallback webViewCallback,
                         final String applogData) {
        this.webViewCallback = webViewCallback;
        this.applogData = applogData;
    }

    // keeps the value inside the single-quoted JavaScript string literal
    private static String escapeForScript(String value) {
        // Backslashes are doubled first so the ones added for quotes and line breaks are not
        // doubled again; for example, it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public void run() {
        String escaped = escapeForScript(this.applogData);
        // evaluateJavascript exists from KitKat on; older devices get the same two scripts as
        // javascript: URLs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.webViewCallback.webView.evaluateJavascript("window.aceHybridApp=1", null);
            this.webViewCallback.webView.evaluateJavascript("setTimeout(function(){_AceTM.applog('" + escaped + "')}, 100);", null);
        } else {
            this.webViewCallback.webView.loadUrl("javascript:window.aceHybridApp=1");
            this.webViewCallback.webView.loadUrl("javascript:setTimeout(function(){_AceTM.applog('" + escaped + "')}, 100);");
        }
    }
}
