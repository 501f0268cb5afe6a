/*
 * Runs a login page view in stages. onStart copies user attributes from the params map into
 * AceSettings and TrackingManager. onReady sends a GET request whose URL TrackingManager builds,
 * and onCompleted or onFailed reports the outcome to the done-work callback as JSON. onRelease
 * then resets the per-request values that onStart set. Missing params fall back to 0 or
 * Gender.UNKNOWN; most settings are written only when logSource is 152, but the member id is set
 * on every run.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.AceTM;
import com.cyvirio.android.acetm.ICallbackOfACE;
import com.cyvirio.android.acetm.common.config.ACEPublicStaticConfig;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginPageViewTask extends PageViewTask
{
    private final String logTag = LoginPageViewTask.class.getSimpleName();

    // --------------------------------------------- Variable Instance ---------------------------------------------- //
    private AceTM.Gender gender = null;


    // --------------------------------------------- Constructor Method --------------------------------------------- //
    LoginPageViewTask(final int callFrom, @Nullable Map<String, Object> params, @Nullable ICallbackOfACE doneWorkCallback)
    {
        super(callFrom, params, doneWorkCallback);
    }


    // ---------------------------------------------  Override Method ----------------------------------------------- //
    @Override
    public void onStart(@Nullable TaskCallback callbackForTask)
    {
        super.onStart(callbackForTask);

        String _pageName = null;
        String _userID = null;
        Integer _age = null;
        Integer _group_1 = null;
        Integer _group_2 = null;
        Integer _group_3 = null;
        Integer _group_4 = null;
        Integer _group_5 = null;

        final AceSettings preference = AceSettings.getInstance();
        final TrackingManager tmHelper = TrackingManager.getInstance();

        // Each present value must have the type it is cast to, or the cast throws
        // ClassCastException; a key mapped to null leaves the variable null, and it then takes the
        // default below.
        if (null != params) {
            if (params.containsKey("context")) {
                this.context = (Context)params.get("context");
            }
            if (params.containsKey("pageName")) {
                _pageName = (String)params.get("pageName");
            }
            if (params.containsKey("userID")) {
                _userID = (String)params.get("userID");
            }
            if (params.containsKey("age")) {
                _age = (Integer)params.get("age");
            }
            if (params.containsKey("gender")) {
                gender = (AceTM.Gender)params.get("gender");
            }
            if (params.containsKey("group_1")) {
                _group_1 = (Integer)params.get("group_1");
            }
            if (params.containsKey("group_2")) {
                _group_2 = (Integer)params.get("group_2");
            }
            if (params.containsKey("group_3")) {
                _group_3 = (Integer)params.get("group_3");
            }
            if (params.containsKey("group_4")) {
                _group_4 = (Integer)params.get("group_4");
            }
            if (params.containsKey("group_5")) {
                _group_5 = (Integer)params.get("group_5");
            }
        }

        if (null == _age) {
            _age = 0;
        }
        if (null == gender) {
            gender = AceTM.Gender.UNKNOWN;
        }
        if (null == _group_1) {
            _group_1 = 0;
        }
        if (null == _group_2) {
            _group_2 = 0;
        }
        if (null == _group_3) {
            _group_3 = 0;
        }
        if (null == _group_4) {
            _group_4 = 0;
        }
        if (null == _group_5) {
            _group_5 = 0;
        }

        // Everything in this block runs only for logSource 152; other sources skip the page view,
        // media type, age, user id, gender and user-defined values.
        if (logSource == 152) {
            // An explicit pageName wins over the context path; with neither, no page view is
            // started, but the settings below are still written.
            if (_pageName != null) {
                tmHelper.startPageView(_pageName);
            }
            else if (null != context) {
                final String defaultPageName = DeviceInfo.getContextPath(context);

                tmHelper.startPageView(defaultPageName);
            }

            preference.saveMediaType(4);
            preference.setMediaType(1);

            // Two values come from one input: an age of 30 is saved as 34 and set as 30, and with
            // no age both start from 0, giving 4 and 0.
            preference.saveUserAge(_age + 4);
            preference.setUserAge(_age);

            preference.saveUserId(_userID);

            // UNKNOWN, including the default chosen when no gender was passed, sets the gender
            // value to null.
            if (gender == AceTM.Gender.MAN) {
                preference.setGenderValue(ACEPublicStaticConfig.ACEGender.Man.getName());
            }
            else if (gender == AceTM.Gender.WOMAN) {
                preference.setGenderValue(ACEPublicStaticConfig.ACEGender.Woman.getName());
            }
            else {
                preference.setGenderValue(null);
            }

            preference.saveUserDefined1(_group_1);
            preference.saveUserDefined2(_group_2);
            preference.saveUserDefined3(_group_3);
            preference.saveUserDefined4(_group_4);
            preference.saveUserDefined5(_group_5);
        }
        // Runs for every logSource, so a missing userID sets the member id to null.
        preference.setMemberId(_userID);

        LocalLogger.debug(logTag, String.format(Locale.getDefault(), "%d, doWork result _params: %s", getStartNanos(), tmHelper.toString()));

        if (null != callbackForTask) {
            callbackForTask.onComplete();
        }
    }

    @Override
    public void onReady()
    {
        final HttpSender apiRequest = new ApiRequest();
        // The supplier has TrackingManager build the URL from its current state each time get() is
        // called.
        apiRequest.setUrl(new HttpSender.UrlSupplier()
        {
            @NonNull
            @Override
            public String get()
            {
                return TrackingManager.getInstance().buildUrl("GET");
            }
        });
        // Both outcomes route back into this task, so the done-work callback is reached only
        // through onCompleted or onFailed.
        apiRequest.send(new ResponseCallback() {
            @Override
            public void onSuccess(@Nullable HttpResponse response)
            {
                LoginPageViewTask.this.onCompleted(response);
            }

            @Override
            public void onFailure(@Nullable Throwable throwable)
            {
                LoginPageViewTask.this.onFailed(throwable);
            }
        });
    }

    @Override
    public void onCompleted(@Nullable HttpResponse response)
    {
        super.onCompleted(response);

        LocalLogger.debug(logTag, String.format(Locale.getDefault(), "%d, completed done", getStartNanos()));

        if (null != callback) {
            LocalLogger.debug(logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getStartNanos(), LoginPageViewTask.class.getSimpleName()));

            // The callback gets taskHash, the start nanos as a string (123456789 becomes
            // "123456789"), plus the response as JSON when there is one; a JSONException skips the
            // callback.
            try {
                // generate simulated response
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("taskHash", String.valueOf(getStartNanos()));
                if (response != null) {
                    jsonObject.put("response", response.toJson());
                }
                callback.completed(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onFailed(@Nullable Throwable throwable)
    {
        super.onFailed(throwable);

        if (null != callback) {
            LocalLogger.debug(logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getStartNanos(), LoginPageViewTask.class.getSimpleName()));

            try {
                // generate simulated response
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("taskHash", String.valueOf(getStartNanos()));
                if (throwable != null) {
                    // The cause is reported before the wrapper: an exception wrapping a
                    // SocketTimeoutException reports the timeout's toString, and a null throwable
                    // leaves out the cause key.
                    final Throwable cause = throwable.getCause();
                    jsonObject.put("cause", (null != cause ? cause : throwable).toString());
                }
                callback.failed(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRelease()
    {
        super.onRelease();

        LocalLogger.debug(logTag, "in doneWork()");

        // Returns the set* values written in onStart to defaults: media type 4, no member id, and
        // zero for the five user-defined values; the save* values from onStart are not touched.
        final int MAGIC_NUMBER_NONE_TYPE = 4;
        final AceSettings preference = AceSettings.getInstance();
        preference.setMediaType(MAGIC_NUMBER_NONE_TYPE);

        preference.getUserAge();
        preference.setMemberId(null);

        // Writes the gender kept from onStart, which is UNKNOWN when none was given.
        preference.setGender(gender);
        preference.setUserDefined1(0);
        preference.setUserDefined2(0);
        preference.setUserDefined3(0);
        preference.setUserDefined4(0);
        preference.setUserDefined5(0);
    }
}
