/*
 * Runs one membership tracking task against the process-wide AceSessionManager. onStart copies the
 * userID, age, gender and maritalStatus parameters into fields and records the task code as the
 * membership event. For code 152 only, it also writes those four values into the session.
 * onPrepare sends a GET request whose URL the session manager builds, and sends the result to
 * onCompleted or onFailed, which report to the task's callback. onFinish clears the user values
 * from the session, so the session is written in onStart, read for the URL in onPrepare, and reset
 * at the end.
 */
package com.cyvirio.android.acetm.common.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.ace.ICallbackOfACE;
import com.cyvirio.ace.common.config.ACEPublicStaticConfig;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

import org.json.JSONException;

/*
* 회원정보 공통
* 회원정보(userID, age, gender, maritalStatus)를 AceSessionManager 에 설정하고 요청을 전송한다.
* */
public final class UserTask extends TrackingRequestTask {
    /**
     * Holds the simple class name, "UserTask". The completion check in onStart compares against
     * this value.
     */
    public final String tag7 = UserTask.class.getSimpleName();
    // 유저 아이디 정보
    @Nullable public String userId; //로그인 아이디 회원 유저이름 (key: userID)
    // 유저의 나이정보 (key: age)
    @Nullable public Integer age = 0;
    // 유저의 성별
    @Nullable public ACEPublicStaticConfig.ACEGender gender; //성별 (key: gender)
    // 결혼상태
    @Nullable public ACEPublicStaticConfig.ACEMaritalStatus maritalStatus; //결혼여부 정보 (key: maritalStatus)

    public UserTask(
        int code,
        @Nullable Map<String, Object> params,
        @Nullable ICallbackOfACE doneCallback
    ) {
        super(code, params, doneCallback);
    }

    @Override
    public void onStart(@Nullable CompletionCallback doneEventCallback) {
        super.onStart(doneEventCallback);
        if (this._params != null) {
            // The casts are unchecked. A value of the wrong type throws ClassCastException, and a
            // key present with a null value sets the field to null.
            if (this._params.containsKey("userID")) this.userId = (String) this._params.get("userID");
            if (this._params.containsKey("age")) this.age = (Integer) this._params.get("age");
            if (this._params.containsKey("gender")) this.gender = (ACEPublicStaticConfig.ACEGender)this._params.get("gender");
            if (this._params.containsKey("maritalStatus")) this.maritalStatus = (ACEPublicStaticConfig.ACEMaritalStatus) this._params.get("maritalStatus");
        }
        // 회원 이벤트 코드 설정
        final AceSessionManager sessionManager = AceSessionManager.getInstance();
        // Every code is recorded as the membership event, but only code 152 also writes the user
        // details. Other codes leave the session's age, gender, name and marital status unchanged.
        sessionManager.setMembershipEvent(taskId);
        if(taskId == 152){
            // 유저 나이 설정
            sessionManager.setSequence(this.age);
            // 유저 성별 설정
            sessionManager.setGenderValue(this.gender);
            //유저 닉네임 설정
            sessionManager.setMemberName(this.userId);
            // 결혼 여부 설정
            sessionManager.setMaritalStatus(this.maritalStatus);
        }
        //확인 로그
        AceLogger.debug(tag7,String.format(Locale.getDefault(),"%d, doWork result _params: %s",startNanos,sessionManager.toString()));
        // The completion callback fires once the session has been updated, before any request is
        // sent.
        if (doneEventCallback != null && UserTask.class.getSimpleName().equalsIgnoreCase(tag7)) {
            doneEventCallback.onComplete();
        } else if (doneEventCallback != null){
        /* case when doneWork call invalid task name*/
            AceLogger.debug(tag7, String.format(Locale.getDefault(), "%d, class name: %s", startNanos,UserTask.class.getSimpleName()));
        }
    }

    @Override
    public void onPrepare() {
        final RequestConfig requestConfig = new RequestConfig();
        requestConfig.urlProvider = new RequestConfig.UrlProvider() {
            @NonNull
            @Override
            public String getUrl() {
                // The URL is built when the request runs, so it reflects whatever the session
                // manager holds at that moment.
                return AceSessionManager.getInstance().buildRequestUrl("GET");
            }
        };
        // Only a URL provider is set here; no method, header or body provider is configured.
        requestConfig.execute(new ResponseCallback() {
            @Override
            public void onSuccess(@Nullable HttpResponse response) {
                UserTask.this.onCompleted(response);
            }
            @Override
            public void onFailure(@Nullable Throwable error) {
                UserTask.this.onFailed(error);
            }
        });
    }
    @Override
    public void onCompleted(@Nullable HttpResponse response) {
        super.onCompleted(response);
        AceLogger.debug(tag7, String.format(Locale.getDefault(), "%d, completed done", startNanos));
        if (callback != null) {
            AceLogger.debug(tag7,  String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", startNanos,UserTask.class.getSimpleName()));
            // If building the success response throws JSONException, the trace is printed and
            // callback.completed is not called.
            try {
                // The success payload combines taskId, startNanos as text and the raw response. If
                // building it throws JSONException, callback.completed is never called.
                callback.completed(ErrorBuilder.createSuccessResponse(taskId,String.valueOf(startNanos),response));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AceLogger.debug(tag7,  String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", startNanos));
        }
    }

    @Override
    public void onFailed(@Nullable Throwable error) {
        super.onFailed(error);
        if (callback != null) {
            AceLogger.debug(tag7, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", startNanos,UserTask.class.getSimpleName()));
            // Every failure is reported as FailAfterRequest, whatever the error is, and error may
            // be null.
            callback.failed(ErrorBuilder.createFailResponse(ErrorCodes.ErrorCode.FailAfterRequest, error));
        } else {
            AceLogger.debug(tag7, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", startNanos));
        }
    }
    @Override
    public void onFinish() {
        // The reset runs for every task code, not just 152, so user details written by a 152 task
        // do not remain in the session after it finishes.
        super.onFinish();
        AceLogger.debug(tag7,"in doneWork()");
        final AceSessionManager sessionManager = AceSessionManager.getInstance();
        //회원정보 나이 삭제
        sessionManager.resetSequence();
        sessionManager.clearGender();
        sessionManager.clearMemberName();
        // 결혼 여부 정보 초기화
        sessionManager.setMaritalStatusUnknown();
    }
}
