/*
 * Builds a single-use page-view parameter string and hands it to the done-work callback instead of
 * sending it. onStart resolves a page name and asks TrackingManager for hashed page params for
 * this task's logSource. It then notifies the task runner and reports success with get_url_string
 * or failure with a message. onReady only defers to the base class.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.ICallbackOfACE;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class PvUrlTask extends BaseTask
{
    private static final String TAG8 = "zbh";
    // --------------------------------------------- Variable Instance ---------------------------------------------- //
    @Nullable
    private ConcurrentHashMap<String, Object> parameters;
    @Nullable
    private Context context;
    @Nullable
    private String singleUsePvUrl;

    // --------------------------------------------- Constructor Method --------------------------------------------- //
    PvUrlTask(final int callFrom, @Nullable Map<String, Object> params, @Nullable ICallbackOfACE doneWorkCallback)
    {
        super(callFrom, doneWorkCallback);

        // copy parameters
        if (null != params) {
            parameters = new ConcurrentHashMap<String, Object>();
            parameters.putAll(params);
        }
    }

    @Override
    public void onStart(@Nullable TaskCallback callbackForTask)
    {
        super.onStart(callbackForTask);

        String _pageName = null;

        // 1회성 pv url 생성
        if (null != parameters) {
            if (parameters.containsKey("context")) {
                context = (Context)parameters.get("context");
            }
            if (parameters.containsKey("pageName")) {
                // convert(from object) to string
                _pageName = (String)parameters.get("pageName");
            }
        }

        // 1회성 pagename
        if (StringUtils.isEmpty(_pageName) && (null != context)) {
            _pageName = DeviceInfo.getContextPath(context);
        }
        if (StringUtils.isEmpty(_pageName)) {
            _pageName = "";
        }

        try {
            // generate simulated response
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("taskHash", String.valueOf(getStartNanos()));

            singleUsePvUrl = TrackingManager.getInstance().buildHashedPageParams(logSource, _pageName);

            if (null != callbackForTask) {
                callbackForTask.onComplete();
            }

            // An empty or null result is reported through failed rather than completed, although
            // the task runner was already told the task completed.
            if (null != callback) {
                if (!TextUtils.isEmpty(singleUsePvUrl)) {
                    jsonObject.put("get_url_string", singleUsePvUrl);
                    callback.completed(jsonObject);
                }
                else {
                    jsonObject.put("message", "singleUsePvParameters is null");
                    callback.failed(jsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReady()
    {
        super.onReady();
    }
}
