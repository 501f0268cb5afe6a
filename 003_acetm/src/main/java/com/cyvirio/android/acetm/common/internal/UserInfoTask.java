/*
 * Writes member details into the shared AceSettings and sends a GET request whose URL comes from
 * TrackingManager. onStart reads context, userID and userValue from the inherited params map,
 * writes them with gender and the user-defined values into AceSettings, then signals completion so
 * the queue calls onReady. The outcome reaches onCompleted or onFailed, which report to the
 * caller's callback using the task's start nanos as taskHash. onRelease then puts those settings
 * back to null or zero but leaves user age in place.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.AceTM;
import com.cyvirio.android.acetm.ICallbackOfACE;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 회원 정보를 설정한 뒤 요청을 보내는 Task.
 */
public final class UserInfoTask extends PageViewTask {

    private final String tag9 = UserInfoTask.class.getSimpleName();

    UserInfoTask(int logSource, @Nullable Map<String, Object> parameters, @Nullable ICallbackOfACE doneWorkCallback) {
        super(logSource, parameters, doneWorkCallback);
    }

    @Override
    public void onStart(@Nullable TaskCallback callbackForTask) {
        // PageViewTask's start step runs with the same callback before the member settings below
        // are written.
        super.onStart(callbackForTask);

        // 초기화
        String userID = null;
        // Apart from userID and userValue, these values are fixed here: acm, gender and the five
        // user-defined values are written as 0 or UNKNOWN on every call.
        Integer acm = 0;
        Integer userValue = 0;
        AceTM.Gender gender = AceTM.Gender.UNKNOWN;
        Integer userDefined1 = 0;
        Integer userDefined2 = 0;
        Integer userDefined3 = 0;
        Integer userDefined4 = 0;
        Integer userDefined5 = 0;

        // 기본 환경 설정값 불러오기
        AceSettings acePrefs = AceSettings.getInstance();
        TrackingManager trackingManager = TrackingManager.getInstance();

        // The casts assume context is a Context, userID a String and userValue an Integer; any
        // other type throws ClassCastException.
        if (params != null) {
            if (params.containsKey("context")) {
                context = (Context) params.get("context");
            }
            if (params.containsKey("userID")) {
                userID = (String) params.get("userID");
            }
            if (params.containsKey("userValue")) {
                userValue = (Integer) params.get("userValue");
            }
        }

        AceSettings.getInstance().getUserId();

        // acm 값을 설정한다.
        if (logSource == 151) {
            // Only when logSource is 151 are media type set to 2 and user age set to acm, which is
            // 0 here.
            acePrefs.setMediaType(2);

            acePrefs.setUserAge(acm);
        }

        acePrefs.setGenderValue(gender.toString());

        // 회원 아이디
        acePrefs.setMemberId(userID);

        // 회원 등급
        if (userValue == null) {
            // A userValue key that holds null yields null, and it is replaced by 0 before being
            // stored.
            userValue = 0;
        }
        acePrefs.setMediaVersion(userValue);

        // 사용자 정의 변수 1 ~ 5
        acePrefs.setUserDefined1(userDefined1.intValue());
        acePrefs.setUserDefined2(userDefined2.intValue());
        acePrefs.setUserDefined3(userDefined3.intValue());
        acePrefs.setUserDefined4(userDefined4.intValue());
        acePrefs.setUserDefined5(userDefined5.intValue());

        LocalLogger.debug(tag9,
                      String.format(Locale.getDefault(),
                                    "%d, doWork result _params: %s",
                                    getStartNanos(),
                                    trackingManager.toString()));

        // In TaskQueue this triggers onReady, after all settings have been written.
        if (callbackForTask != null) {
            callbackForTask.onComplete();
        }

    }

    @Override
    public void onReady() {
        HttpSender request = new ApiRequest();
        request.setUrl(new HttpSender.UrlSupplier() {

            @Override
            @NonNull
            public String get() {
                // The URL is taken from TrackingManager.buildUrl at the time HttpSender calls
                // get().
                return TrackingManager.getInstance().buildUrl("GET");
            }
        });
        request.send(new ResponseCallback() {

            @Override
            public void onSuccess(@Nullable HttpResponse response) {
                onCompleted(response);
            }

            @Override
            public void onFailure(@Nullable Throwable cause) {
                onFailed(cause);
            }
        });
    }

    @Override
    public void onCompleted(@Nullable HttpResponse response) {
        // PageViewTask's completion handling runs before the caller is notified.
        super.onCompleted(response);

        LocalLogger.debug(tag9, String.format(Locale.getDefault(), "%d, completed done", getStartNanos()));
        if (callback != null) {
            LocalLogger.debug(tag9,
                          String.format(Locale.getDefault(),
                                        "%d, Start doneWorkCallback: %s",
                                        getStartNanos(),
                                        UserInfoTask.class.getSimpleName()));
            try {
                // success Callback 실행
                JSONObject jsonObject = new JSONObject();
                // taskHash is the start nanos as a string; response is included only when it is
                // non-null.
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
    public void onFailed(@Nullable Throwable cause) {
        super.onFailed(cause);

        if (callback != null) {
            LocalLogger.debug(tag9,
                          String.format(Locale.getDefault(),
                                        "%d, Start doneWorkCallback: %s",
                                        getStartNanos(),
                                        UserInfoTask.class.getSimpleName()));
            try {
                // failure Callback 실행
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("taskHash", String.valueOf(getStartNanos()));
                if (cause != null) {
                    // The reported cause is the nested cause when there is one, otherwise the
                    // throwable itself, so any non-null failure yields a cause string.
                    jsonObject.put("cause", (cause.getCause() != null ? cause.getCause() : cause).toString());
                }
                callback.failed(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRelease() {
        // The parent's release runs first, and then the AceSettings values written in onStart are
        // cleared to null or 0. User age is not reset, so a value set for logSource 151 stays in
        // AceSettings.
        super.onRelease();

        // doWork() 종료
        LocalLogger.debug(tag9, "in doneWork()");
        final AceSettings acePrefs = AceSettings.getInstance();
        // 회원 아이디
        acePrefs.setMemberId(null);
        // gender
        acePrefs.setGenderValue(null);
        // 회원 등급
        acePrefs.setMediaVersion(0);
        // 회원유형
        acePrefs.setMediaType(0);
        // 사용자 정의 변수 1 ~ 5
        acePrefs.setUserDefined1(0);
        acePrefs.setUserDefined2(0);
        acePrefs.setUserDefined3(0);
        acePrefs.setUserDefined4(0);
        acePrefs.setUserDefined5(0);
        // userAge 는 초기화하지 않는다.
        acePrefs.getUserAge();
    }
}
