/*
 * Tracking request task that records a link or phone contact in the shared session and user
 * profile, then sends a GET request built from that session. onStart copies linkName, memeberId
 * and tel out of the inherited params map, stores them in UserProfile and AceSessionManager
 * according to taskId, and signals its CompletionCallback. onPrepare sends the request and routes
 * the outcome to onCompleted or onFailed, which report to the ICallbackOfACE. onFinish clears the
 * session's age range and language.
 */
package com.cyvirio.android.acetm.common.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.ace.ICallbackOfACE;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public final class LinkTelTask extends TrackingRequestTask {
    public final String TAG = LinkTelTask.class.getSimpleName();

    @Nullable
    public String linkName, memberId, tel;

    public LinkTelTask(int taskId, @Nullable Map<String, Object> params, @Nullable ICallbackOfACE callback) {
        super(taskId, params, callback);
    }

    @Override
    public void onStart(@Nullable final CompletionCallback callback) {
        super.onStart(callback);

        // preprocessing params
        if(this._params != null) {
            // Each value is cast to String, so a non-String value under these keys throws
            // ClassCastException; a missing key keeps the field null. The member id is read from
            // the key "memeberId".
            if(this._params.containsKey("linkName")) this.linkName = (String)this._params.get("linkName");
            if(this._params.containsKey("memeberId")) this.memberId = (String)this._params.get("memeberId");
            if(this._params.containsKey("tel")) this.tel = (String)this._params.get("tel");
        }

        final AceSessionManager session = AceSessionManager.getInstance();
        // setMemberId is called for every task id, and with null when the key is absent.
        UserProfile.InstanceHolder.getInstance().setMemberId(this.memberId);

        // Task id 130 marks the platform as link and uses linkName as the session user agent; 131
        // marks it as tel and stores tel as the phone URI; any other id changes neither.
        switch(this.taskId) {
            case 130:
                UserProfile.InstanceHolder.getInstance().setTrackingPlatform("link");
                session.setUserAgent(this.linkName);
                break;
            case 131:
                UserProfile.InstanceHolder.getInstance().setTrackingPlatform("tel");
                session.setPhoneUri(this.tel);
                break;
        }

        AceLogger.debug(TAG, String.format(Locale.getDefault(), "%d, doWork result _params: %s", this.startNanos, session.toString()));

        // TAG is initialised to this class's simple name, so a non-null callback receives
        // onComplete here.
        if(callback != null && LinkTelTask.class.getSimpleName().equalsIgnoreCase(this.TAG)) {
            callback.onComplete();
        } else if(callback != null) {
            AceLogger.debug(TAG, String.format(Locale.getDefault(), "%d, class name: %s", this.startNanos, LinkTelTask.class.getSimpleName()));
        }
    }

    @Override
    public void onPrepare() {
        final HttpRequest requestAgent = new RequestConfig();
        // The session builds the URL only when getUrl is called, so the URL reflects session state
        // at that moment rather than when onPrepare ran.
        requestAgent.urlProvider = new HttpRequest.UrlProvider() {
            @Override
            public @NonNull String getUrl() {
                return AceSessionManager.getInstance().buildRequestUrl("GET");
            }
        };
        requestAgent.execute(new ResponseCallback() {
            @Override
            public void onSuccess(@Nullable HttpResponse response) {
                onCompleted(response);
            }

            @Override
            public void onFailure(@Nullable Throwable error) {
                onFailed(error);
            }
        });
    }

    @Override
    public void onCompleted(@Nullable HttpResponse response) {
        super.onCompleted(response);

        AceLogger.debug(TAG, String.format(Locale.getDefault(), "%d, completed done", this.startNanos));

        if(this.callback != null) {
            AceLogger.debug(TAG, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", this.startNanos, LinkTelTask.class.getSimpleName()));
            try {
                // The success payload is keyed by taskId and startNanos as text; if building it
                // throws JSONException, the callback is not called at all.
                this.callback.completed(ErrorBuilder.createSuccessResponse(this.taskId, String.valueOf(this.startNanos), response));
            } catch(JSONException e) {
                e.printStackTrace();
            }
        } else {
            AceLogger.debug(TAG, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", this.startNanos));
        }
    }

    @Override
    public void onFailed(@Nullable Throwable error) {
        super.onFailed(error);

        if(this.callback != null) {
            AceLogger.debug(TAG, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", this.startNanos, LinkTelTask.class.getSimpleName()));
            // Failures are reported with the FailAfterRequest code whatever the throwable is.
            this.callback.failed(ErrorBuilder.createFailResponse(ErrorCodes.ErrorCode.FailAfterRequest, error));
        } else {
            AceLogger.debug(TAG, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", this.startNanos));
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        AceLogger.debug(TAG, "in doneWork()");

        // session clear
        final AceSessionManager session = AceSessionManager.getInstance();

        // Age range and language are cleared on the shared session singleton, so later users of
        // AceSessionManager no longer see them; the user agent and phone URI set in onStart are
        // left in place.
        session.clearAgeRange();
        session.clearLanguage();
    }
}
