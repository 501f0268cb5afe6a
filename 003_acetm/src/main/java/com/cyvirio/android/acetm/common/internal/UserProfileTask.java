/*
 * Runs one member event as a task along the same lifecycle as PageEventTask. onStart writes member
 * values into the shared AceSettings, onReady sends a request built by TrackingManager, and the
 * outcome reaches callback as JSON with a taskHash. For log source 150 it first resets the stored
 * member data. For every source it then sets gender UNKNOWN, media version 0 and the member ID
 * from "userID". onRelease resets media type, member ID and gender value again.
 */
package com.cyvirio.android.acetm.common.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.AceTM;
import com.cyvirio.android.acetm.ICallbackOfACE;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserProfileTask extends PageViewTask {

    private final String tag = UserProfileTask.class.getSimpleName();

    UserProfileTask(final int logType,
                    @Nullable Map<String,Object> params,
                    @Nullable ICallbackOfACE doneWorkCallback) {
        super(logType, params, doneWorkCallback);
    }

    @Override
    public void onStart(@Nullable final TaskCallback callbackForTask) {
        super.onStart(callbackForTask);
        // gender and mediaVersion never change below, so every source writes UNKNOWN and 0.
        AceTM.Gender gender = AceTM.Gender.UNKNOWN;
        Integer mediaVersion = 0;
        String memberId = null;

        // 회원 이벤트 셋
        final AceSettings aceSettings = AceSettings.getInstance();
        final TrackingManager trackingManager = TrackingManager.getInstance();
        // A missing "userID" leaves memberId null, and null is still written below. A non-String
        // value throws ClassCastException before onComplete is reached.
        if (params != null && params.containsKey("userID")) {
            memberId = (String) params.get("userID");
        }

        // 로그 타입에 따라 달라지는 부분에 대해서 처리한다.
        if (logSource == 150) {
            // Source 150 zeroes the age and the five user-defined values and clears the user ID.
            aceSettings.saveUserAge(0);

            // 회원 정보 초기화
            aceSettings.clearMediaType();
            // Clearing and then setting leaves media type at 3, until onRelease writes 0.
            aceSettings.setMediaType(3);
            aceSettings.clearUserId();

            aceSettings.saveUserDefined1(0);
            aceSettings.saveUserDefined2(0);
            aceSettings.saveUserDefined3(0);
            aceSettings.saveUserDefined4(0);
            aceSettings.saveUserDefined5(0);
        }

        // These three writes run for every log source, not only 150.
        aceSettings.setGender(gender);
        aceSettings.setMemberId(memberId);
        aceSettings.setMediaVersion(mediaVersion.intValue());

        LocalLogger.debug(tag, String.format(Locale.getDefault(),
                "%d, doWork result _params: %s", getStartNanos(), trackingManager.toString()));

        // onComplete runs synchronously at the end of onStart; a null callbackForTask skips only
        // this notification.
        if (callbackForTask != null) {
            callbackForTask.onComplete();
        }
    }

    @Override
    public void onReady() {
        // 이벤트 전송
        final HttpSender sender = new ApiRequest();
        // buildUrl runs when the sender calls get() on the supplier, not when setUrl is called.
        sender.setUrl(new HttpSender.UrlSupplier() {
            @NonNull
            @Override
            public String get() {
                return TrackingManager.getInstance().buildUrl("GET");
            }
        });
        // Success and failure both come back into this task's own onCompleted and onFailed.
        sender.send(new ResponseCallback() {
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
        super.onCompleted(response);
        LocalLogger.debug(tag, String.format(Locale.getDefault(),
                "%d, completed done", getStartNanos()));

        // 완료 사실 전달
        if (null != callback) {
            LocalLogger.debug(tag, String.format(Locale.getDefault(),
                    "%d, Start doneWorkCallback: %s",
                    getStartNanos(), UserProfileTask.class.getSimpleName()));
            try {
                final JSONObject doneWorkResult = new JSONObject();
                // Example: a start time of 123456 with a null response sends
                // {"taskHash":"123456"}; a non-null response is added under "response".
                doneWorkResult.put("taskHash", String.valueOf(getStartNanos()));
                if (response != null) {
                    doneWorkResult.put("response", response.toJson());
                }
                // If building the JSON throws, the stack trace is printed and completed is not
                // called.
                callback.completed(doneWorkResult);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailed(@Nullable Throwable cause) {
        super.onFailed(cause);

        // 실패 사실 전달
        if (null != callback) {
            LocalLogger.debug(tag, String.format(Locale.getDefault(),
                    "%d, Start doneWorkCallback: %s",
                    getStartNanos(), UserProfileTask.class.getSimpleName()));
            try {
                final JSONObject doneWorkResult = new JSONObject();
                doneWorkResult.put("taskHash", String.valueOf(getStartNanos()));
                if (cause != null) {
                    // 원인 예외가 없으면 전달받은 예외 자체를 기록한다.
                    Throwable reason = cause.getCause() != null ? cause.getCause() : cause;
                    // Only one level of cause is unwrapped; a deeper chain still records the first
                    // cause.
                    doneWorkResult.put("cause", reason.toString());
                }
                callback.failed(doneWorkResult);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();

        LocalLogger.debug(tag, "in doneWork()");

        // After release, media type is 0 even if source 150 set it to 3, and member ID is null.
        // Gender is cleared through setGenderValue rather than setGender.
        AceSettings aceSettings = AceSettings.getInstance();
        // 회원 관련 값을 초기화한다.
        aceSettings.setMediaType(0);
        aceSettings.setMemberId(null);
        aceSettings.setGenderValue(null);
    }
}
