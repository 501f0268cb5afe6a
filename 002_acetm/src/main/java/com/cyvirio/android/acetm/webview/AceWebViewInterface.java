/*
 * Exposes two methods to JavaScript in a WebView under "_AceTM": the app key, and page-event
 * parameters for a given URL.
 */
package com.cyvirio.android.acetm.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.cyvirio.android.acetm.manager.Environment;
import com.cyvirio.android.acetm.parameter.AceParameter;

public class AceWebViewInterface {

    public static final String INTERFACE_NAME = "_AceTM";

    private Context context;

    public AceWebViewInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public String appid() {
        return Environment.getAppKey(context);
    }

    @JavascriptInterface
    public String getLog(String webUrl) {
        // Every "?" is removed from the built string, not only a leading one.
        return new AceParameter.AcePageEventBuilder(this.context).setUrl(webUrl).build().toQueryString().replace("?", "");
    }

}
