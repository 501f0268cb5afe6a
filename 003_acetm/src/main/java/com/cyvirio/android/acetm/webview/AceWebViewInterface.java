package com.cyvirio.android.acetm.webview;

import android.os.Build;
import android.webkit.JavascriptInterface;

import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.acone.parameter.ParameterStore;
import com.cyvirio.android.acetm.acone.parameter.ParameterManager;
import com.cyvirio.android.acetm.common.config.AceSdk;
import com.cyvirio.android.acetm.common.internal.LogDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript interface exposed to web views.
 */
public final class AceWebViewInterface {
    /**
     * Web view javascript interface name
     */
    public static final String INTERFACE_NAME = "_AceTM";

    /**
     * Log tag.
     */
    private static final String TAG = "AceWebViewInterface";

    /**
     * Returns the app's application id
     *
     * @return the app's application id
     */
    @JavascriptInterface
    public String appid() {
        return AceSdk.getConfiguredName();
    }

    /**
     * Returns boolean type value
     *
     * @return true if it is a hybrid app
     */
    @JavascriptInterface
    public boolean isHybridApp() {
        // Always true, whatever the page or app state.
        return true;
    }

    /**
     * Returns the key; same value as {@link #appid()}.
     *
     * @return {@link String} the key.
     */
    @JavascriptInterface
    public String getKey() {
        return AceSdk.getConfiguredName();
    }

    /**
     * Returns the device model.
     *
     * @return {@link String} the device model.
     */
    @JavascriptInterface
    public String getDevice() {
        return Build.MODEL;
    }

    /**
     * Returns the "st" and "vt" timestamps as a JSON string.
     *
     * @return {@link String} JSON with "st" and "vt", or "{}" on failure.
     */
    @JavascriptInterface
    public String getTS() {
        try {
            // clearState clears nothing: it reloads the saved statistics ("ac1_st"), as the "stvt"
            // query of PolicyStatusTask does, before "st" and "vt" are read.
            ParameterManager.getInstance().clearState();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("st", ParameterStore.getInstance().getStatistics().toDelimitedString());
            jsonObject.put("vt", ParameterStore.getInstance().getVisitTracking().describe());

            return jsonObject.toString();

        } catch (JSONException e) {
            return "{}";
        } catch (Exception e) {
            return "{}";
        }
    }

    /**
     * Send message.
     *
     * @param message {@link String}. Message.
     */
    @JavascriptInterface
    public void sendNativeLog(@Nullable String message) {
        // A null message or an absent session tracker drops the message silently, with nothing
        // reported back to script.
        if (null == message) {
            return;
        }

        final LogDispatcher sessionTracker = AceSdk.getSessionTracker();
        if (null == sessionTracker) {
            return;
        }

        sessionTracker.log(4000, message);
    }

    /**
     * Set by the older engine's onPageStart (InternalAceTM), which registers this interface for
     * its pages; those call getLog.
     */
    private android.content.Context context;

    public AceWebViewInterface() {
    }

    public AceWebViewInterface(android.content.Context context) {
        this.context = context;
    }

    /**
     * The page-view query of the older engine for a page URL. Every '?' is removed, not only the
     * leading one.
     */
    @JavascriptInterface
    public String getLog(String webUrl) {
        return new com.cyvirio.android.acetm.parameter.AceParameter.AcePageEventBuilder(this.context).setUrl(webUrl).build().toQueryString().replace("?", "");
    }
}
