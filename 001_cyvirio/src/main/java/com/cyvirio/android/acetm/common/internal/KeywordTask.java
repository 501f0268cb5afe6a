/*
 * Runs its parent's tracking request flow, plus one step: for task id 190 it stores a keyword from
 * the parameters on the user profile and records the current visit before the request. The
 * parent's onStart, onCompleted and onFailed call the listener or callback only when the runtime
 * class name matches their own, so this class makes those calls itself. When the parent calls
 * onFinish, this override runs, and it clears the session subscription after saving updates. The
 * request URL comes from the session manager, as in the parent.
 */
package com.cyvirio.android.acetm.common.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.ace.ICallbackOfACE;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public final class KeywordTask extends TrackingRequestTask {
    public final String tag4 = KeywordTask.class.getSimpleName();

    /**
     * Read from the "keyword" parameter in onStart. It stays null when the key is missing, and a
     * value that is not a String makes the cast throw ClassCastException.
     */
    @Nullable public String _keyword;

    public KeywordTask(int requestId, @Nullable Map<String, Object> params, @Nullable ICallbackOfACE callbackOfACE) {
        super(requestId, params, callbackOfACE);
    }

    @Override
    public void onStart(@Nullable CompletionCallback listener) {
        // Runs the parent's page move and visit update. The parent skips listener.onComplete for a
        // subclass, so it is called below.
        super.onStart(listener);

        if (_params != null && _params.containsKey("keyword")) {
            _keyword = (String) _params.get("keyword");
        }

        AceSessionManager sessionManager = AceSessionManager.getInstance();
        // Only task id 190 copies the keyword, possibly null, into the user profile and records
        // the visit. Other ids leave the profile as it is.
        if (this.taskId == 190) {
            UserProfile.InstanceHolder.getInstance().setKeyword(_keyword);
            sessionManager.recordCurrentVisit();
        }

        AceLogger.debug(this.tag4, String.format(Locale.getDefault(), "%d, doWork result _params: %s", this.startNanos, sessionManager.toString()));

        // tag4 holds this class's own simple name, so this check passes and the listener is
        // completed whenever it is not null.
        if (listener != null && KeywordTask.class.getSimpleName().equalsIgnoreCase(this.tag4)) {
            listener.onComplete();
        } else if (listener != null) {
            AceLogger.debug(this.tag4, String.format(Locale.getDefault(), "%d, class name: %s", this.startNanos, KeywordTask.class.getSimpleName()));
        }
    }

    @Override
    public void onPrepare() {
        HttpRequest request = new RequestConfig();

        request.urlProvider = new HttpRequest.UrlProvider() {
            @NonNull
            @Override
            public String getUrl() {
                String url = AceSessionManager.getInstance().buildRequestUrl("GET");
                return url;
            }
        };

        request.execute(new ResponseCallback() {
            @Override
            public void onSuccess(@Nullable HttpResponse httpResponse) {
                onCompleted(httpResponse);
            }

            @Override
            public void onFailure(@Nullable Throwable throwable) {
                onFailed(throwable);
            }
        });
    }

    @Override
    public void onCompleted(@Nullable HttpResponse httpResponse) {
        // The parent calls onFinish, which runs this class's override. It skips its own callback
        // for a subclass, so the success callback below is the only one sent.
        super.onCompleted(httpResponse);

        AceLogger.debug(this.tag4, String.format(Locale.getDefault(), "%d, completed done", this.startNanos));

        if (callback != null) {
            AceLogger.debug(this.tag4, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", this.startNanos, KeywordTask.class.getSimpleName()));
            try {
                this.callback.completed(ErrorBuilder.createSuccessResponse(this.taskId, String.valueOf(startNanos), httpResponse));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AceLogger.debug(this.tag4, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", this.startNanos));
        }
    }

    @Override
    public void onFailed(@Nullable Throwable throwable) {
        super.onFailed(throwable);

        if (callback != null) {
            AceLogger.debug(this.tag4, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", this.startNanos, KeywordTask.class.getSimpleName()));
            this.callback.failed(ErrorBuilder.createFailResponse(ErrorCodes.ErrorCode.FailAfterRequest, throwable));
        } else {
            AceLogger.debug(this.tag4, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", this.startNanos));
        }
    }

    @Override
    public void onFinish() {
        // Pending timestamp and visit updates are saved before the subscription is cleared.
        super.onFinish();

        AceLogger.debug(this.tag4, "in doneWork()");

        AceSessionManager.getInstance().clearSubscription();
    }
}
