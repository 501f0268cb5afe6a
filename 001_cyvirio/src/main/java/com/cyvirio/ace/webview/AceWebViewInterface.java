/*
 * Exposes three methods to JavaScript running in a WebView, all registered under the "_AceTM"
 * interface name. The page can read the instance name, the device model, and a JSON snapshot of
 * the user profile's status summary and visit track. Android calls these methods on the WebView's
 * bridge thread, not on the main thread.
 */
package com.cyvirio.ace.webview;

import android.os.Build;
import android.webkit.JavascriptInterface;

import com.cyvirio.ace.common.config.ACEPublicStaticConfig;
import com.cyvirio.android.acetm.common.internal.AppContextHolder;
import com.cyvirio.android.acetm.common.internal.AceSessionManager;
import com.cyvirio.android.acetm.common.internal.UserProfile;

import org.json.JSONException;
import org.json.JSONObject;

public final class AceWebViewInterface {

    public static final String TAG = "AceWebViewInterface";

    // 인터페이스 이름 "_AceTM"
    public static final String INTERFACE_NAME = ACEPublicStaticConfig.INTERFACE_NAME;

    @JavascriptInterface
    public String getKey(){

        return AppContextHolder.getInstanceName();
    }

    @JavascriptInterface
    public String getDevice() {
        return Build.MODEL;
    }

    @JavascriptInterface
    public String getTS() {

        // This stays the return value if any step below throws, so the page always receives valid
        // JSON.
        String _jString = "{}";

        try {
            // ACE 세션매니저
            AceSessionManager _aSM = AceSessionManager.getInstance();

            // 유저 프로필 업데이트
            UserProfile.InstanceHolder.getInstance().loadStatus();

            // 유저프로파일
            UserProfile _uP = UserProfile.InstanceHolder.getInstance();

            // The result has the shape {"st": status summary, "vt": visit track}.
            JSONObject _j = new JSONObject();

            // st
            JSONObject _st  = _uP.getStatus().toSummaryJson();
            _j.put("st",_st);

            // vt
            JSONObject _vt = _uP.getVisitTrack().toJson();
            _j.put("vt",_vt);

            _jString = _j.toString();

        } catch (JSONException jsonException) {

        } catch (Exception e) {

        }
        return _jString;
    }
}
