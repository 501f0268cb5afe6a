/*
 * Extends the page-view flow to send user profile values. onStart first runs PageViewTask's visit
 * tracking, then reads the user id, age, gender and marital status from the params and gives
 * ParameterManager the event type and, for one type, those profile values. onReady sends one GET
 * built by ParameterManager. On either outcome the parent's handling runs first and calls this
 * class's onRelease, which publishes the visit data and then clears the profile values. This class
 * then fires the user callback.
 */
package com.cyvirio.android.acetm.acone.parameter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.ICallbackOfACE;
import com.cyvirio.android.acetm.common.config.ACEPublicStaticConfig;
import com.cyvirio.android.acetm.common.internal.ApiRequest;
import com.cyvirio.android.acetm.common.internal.HttpResponse;
import com.cyvirio.android.acetm.common.internal.HttpSender;
import com.cyvirio.android.acetm.common.internal.LocalLogger;
import com.cyvirio.android.acetm.common.internal.ResponseCallback;
import com.cyvirio.android.acetm.common.internal.TaskCallback;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserProfileTask extends PageViewTask {

    /**
     * Fixed to "UserProfileTask". The parent's class-name checks fail for this class, which leaves
     * completing the callbacks to this class.
     */
    private final String tag4 = UserProfileTask.class.getSimpleName();

    @Nullable
    protected Integer age;
    @Nullable
    protected ACEPublicStaticConfig.ACEGender gender;
    @Nullable
    protected ACEPublicStaticConfig.ACEMaritalStatus maritalStatus;
    @Nullable
    protected String userId;

    UserProfileTask(int pEventType, @Nullable Map<String, Object> pParams,
                    @Nullable ICallbackOfACE pResponseCallback) {
        super(pEventType, pParams, pResponseCallback);
        // Defaults to 0 and is replaced only when the params contain "age".
        age = 0;
    }

    @Override
    public void onStart(@Nullable TaskCallback callbackForTask) {
        // Inside the parent, getClass() returns UserProfileTask, so the parent tracks the visit
        // but does not complete callbackForTask.
        super.onStart(callbackForTask);

        if (params != null) {
            if (params.containsKey("userID")) {
                userId = (String) params.get("userID");
            }
            if (params.containsKey("age")) {
                age = (Integer) params.get("age");
            }
            if (params.containsKey("gender")) {
                gender = (ACEPublicStaticConfig.ACEGender) params.get("gender");
            }
            if (params.containsKey("maritalStatus")) {
                maritalStatus = (ACEPublicStaticConfig.ACEMaritalStatus) params.get("maritalStatus");
            }
        }

        ParameterManager obj =ParameterManager.getInstance();
        obj.setEventType(logSource);

        // Profile values are copied only for event type 152. For other types, only the event type
        // is set.
        if (logSource == 152) {
            obj.setCount(age);
            obj.setGender(gender);
            obj.setBirthday(userId);
            obj.setMaritalStatus(maritalStatus);
        }


        LocalLogger.debug(tag4,
                String.format(Locale.getDefault(), "%d, doWork result _params: %s",
                        getStartNanos(), obj.toString()));

        // Both sides are this class's own name, so the check always holds and the task callback
        // completes whenever one is given.
        if(callbackForTask != null && UserProfileTask.class.getSimpleName().equalsIgnoreCase(tag4)){
            callbackForTask.onComplete();
        } else if (callbackForTask != null) {
            LocalLogger.debug(tag4,
                    String.format(Locale.getDefault(), "%d, class name: %s",
                            getStartNanos(), UserProfileTask.class.getSimpleName()));
        }
    }

    @Override
    public void onReady() {
        // Replaces the parent's onReady instead of calling it, so each task sends only one
        // request.
        HttpSender sender = new ApiRequest();
        sender.setUrl(new HttpSender.UrlSupplier() {
            @NonNull
            @Override
            public String get() {
                return ParameterManager.getInstance().buildUrl("GET");
            }
        });
        sender.send(new ResponseCallback() {
            @Override
            public void onSuccess(@Nullable HttpResponse result) {
                onCompleted(result);
            }

            @Override
            public void onFailure(@Nullable Throwable error) {
                onFailed(error);
            }
        });
    }

    @Override
    public void onCompleted(@Nullable HttpResponse result) {
        // The parent logs, calls this class's onRelease (which resets the profile fields) and
        // skips its own callback because the class name differs.
        super.onCompleted(result);

        LocalLogger.debug(tag4, String.format(Locale.getDefault(), "%d, completed done", getStartNanos()));

        if (callback != null) {
            LocalLogger.debug(tag4,
                    String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s",
                            getStartNanos(), UserProfileTask.class.getSimpleName()));
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("taskHash", String.valueOf(getStartNanos()));
                if (result != null) {
                    jsonObject.put("response", result.toJson());
                }
                callback.completed(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            LocalLogger.debug(tag4, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", getStartNanos()));
        }
    }

    @Override
    public void onFailed(@Nullable Throwable cause) {
        // The parent stores the failed record, runs onRelease and leaves the callback to this
        // method.
        super.onFailed(cause);

        if (callback != null) {
            LocalLogger.debug(tag4,
                    String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s",
                            getStartNanos(), UserProfileTask.class.getSimpleName()));
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("taskHash", String.valueOf(getStartNanos()));
                if (cause != null) {
                    jsonObject.put("cause", String.valueOf(cause.getCause() != null ? cause.getCause() : cause));
                }
                callback.failed(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            LocalLogger.debug(tag4, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", getStartNanos()));
        }
    }

    @Override
    public void onRelease() {
        // Publishes the visit and timestamp objects first. It then resets the count, user name,
        // birthday and marital status in ParameterManager, undoing what onStart set.
        super.onRelease();

        LocalLogger.debug(tag4, "in doneWork()");
        ParameterManager obj =ParameterManager.getInstance();
        obj.resetCount();
        obj.clearUserName();
        obj.clearBirthday();
        obj.resetMaritalStatus();
    }
}
