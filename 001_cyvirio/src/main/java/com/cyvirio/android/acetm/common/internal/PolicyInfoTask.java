/*
 * Answers an in-process query without a network request. onStart reads a JSONObject stored under
 * "jsonObject" in a copy of the params, picks data by its "type" field, and reports a JSON result
 * to the ICallbackOfACE. Type "policy" returns the policy settings JSON and "stvt" returns freshly
 * loaded status and visit-track data. Any other type yields code -20002 and an empty type yields
 * -20005. onPrepare does nothing, and the CompletionCallback is signalled before the result is
 * delivered.
 */
package com.cyvirio.android.acetm.common.internal;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.cyvirio.ace.ICallbackOfACE;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class PolicyInfoTask extends ApiTask {
    public final static String TAG = "ccc";

    @Nullable
    public ConcurrentHashMap<String, Object> params;

    public PolicyInfoTask(int taskId, @Nullable final Map<String, Object> params, @Nullable ICallbackOfACE callback) {
        super(taskId, callback);

        if(params != null) {
            // Copying into a ConcurrentHashMap keeps later changes to the caller's map out of this
            // task; ConcurrentHashMap rejects null keys and values, so putAll throws
            // NullPointerException if params holds any.
            this.params = new ConcurrentHashMap<>();
            this.params.putAll(params);
        }
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onStart(@Nullable final CompletionCallback callback) {
        super.onStart(callback);
        JSONObject _jsonObject = null;
        // Stays 200 unless a type is rejected, and only 200 leads to completed below; any other
        // value leads to failed.
        int _result = 200;

        if(this.params != null) {
            if(this.params.containsKey("jsonObject")) {
                // A value under "jsonObject" that is not a JSONObject throws ClassCastException
                // here, outside the try, so it propagates out of onStart.
                _jsonObject = (JSONObject)this.params.get("jsonObject");
            }
        }

        try {
            JSONObject _root = new JSONObject();
            _root.put("taskHash", String.valueOf(this.startNanos));

            // With no jsonObject, _result stays 200 and the callback gets completed with only
            // taskHash, resultCode 200 and response "done".
            if(_jsonObject != null) {
                // optString yields "" when "type" is missing, so that case is reported below as
                // an empty type.
                String _type = _jsonObject.optString("type");
                if(!TextUtils.isEmpty(_type)) {
                    switch(_type) {
                        case "policy":
                            PolicySettings.getInstance();
                            JSONObject _data = PolicySettings.InstanceHolder.getInstance().getPolicyJson();
                            AceLogger.debug(TAG, "information policy: " + _data.toString(2));
                            _root.put("data", _data);
                            break;
                        case "stvt":
                            // status ("st") and visit tracking ("vt") data are refreshed before being read
                            AceSessionManager.getInstance();
                            UserProfile.InstanceHolder.getInstance().loadStatus();
                            JSONObject _stData = UserProfile.InstanceHolder.getInstance().getStatus().toJson();
                            UserProfile.InstanceHolder.getInstance().loadVisitTrack();
                            JSONObject _vtData = UserProfile.InstanceHolder.getInstance().getVisitTrack().toJson();
                            JSONObject _value = new JSONObject();
                            _value.put("st", _stData);
                            _value.put("vt", _vtData);
                            _root.put("data", _value);
                            break;
                        default:
                            JSONObject _data2 = new JSONObject();
                            _data2.put("reason", "not implementation type.");
                            _root.put("data", _data2);
                            _result = -20002;
                            break;
                    }
                } else {
                    JSONObject _data = new JSONObject();
                    _data.put("reason", "type is empty.");
                    _root.put("data", _data);
                    _result = -20005;
                }
            }

            // onComplete runs before resultCode and response are added to the result.
            if(callback != null) {
                callback.onComplete();
            }

            _root.put("resultCode", _result);

            final ICallbackOfACE cb = this.callback;
            // For example, an unknown type "foo" sets _result to -20002, so failed receives
            // taskHash, data with a reason, resultCode -20002 and response "fail".
            if(cb != null && _result == 200) {
                AceLogger.debug(TAG, String.format(Locale.getDefault(), "%d, Start doneWorkCallback::completed", this.startNanos));
                _root.put("response", "done");
                this.callback.completed(_root);
            } else if(cb != null) {
                AceLogger.debug(TAG, String.format(Locale.getDefault(), "%d, Start doneWorkCallback::failed", this.startNanos));
                _root.put("response", "fail");
                this.callback.failed(_root);
            }

        } catch(JSONException e) {
            // A JSONException ends processing, so the ICallbackOfACE is not called, and the
            // CompletionCallback is not called either if the exception came before it.
            e.printStackTrace();
        }
    }
}
