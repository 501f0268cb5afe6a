/*
 * Records a login in the shared session held by AceSessionManager. onStart reads the userID entry
 * from the params and stores it together with the task id. onPrepare sends a request to the URL
 * the session builds for GET. onCompleted and onFailed forward the outcome to the task's callback,
 * and onFinish clears the membership state and user id that onStart set.
 */
package com.cyvirio.android.acetm.common.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.ace.ICallbackOfACE;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public final class LoginTask extends TrackingRequestTask {
	public final String tag6 = LoginTask.class.getSimpleName();
	@Nullable	public String userId;

	public LoginTask(int id, @Nullable Map<String, Object> params, @Nullable ICallbackOfACE callback) {
		super(id, params, callback);
	}

	@Override
	public void onStart(@Nullable CompletionCallback callback) {
		super.onStart(callback);

		// userId stays null when params are missing or lack a userID entry, and setUserId is still
		// called with that null. A non-String value under userID throws ClassCastException.
		if(_params != null && _params.containsKey("userID")) {
			userId = (String) _params.get("userID");
		}
		
		AceSessionManager as = AceSessionManager.getInstance();
		as.setMembershipEvent(taskId);
		as.setUserId(userId);

		AceLogger.debug(tag6, String.format(Locale.getDefault(), "%d, doWork result _params: %s", startNanos, as.toString()));

		// tag6 is final and holds this same simple name, so a non-null callback always receives
		// onComplete.
		if (callback != null && LoginTask.class.getSimpleName().equalsIgnoreCase(tag6)) {
			callback.onComplete();
		} else if (callback != null) {
			AceLogger.debug(tag6, String.format(Locale.getDefault(), "%d, class name: %s", startNanos, LoginTask.class.getSimpleName()));
		}
	}

	@Override
	public void onPrepare() {
		// Only the URL is supplied, so method, headers, body and timeouts fall back to the
		// HttpRequest defaults unless RequestConfig overrides them. With the execute shown there,
		// onCompleted or onFailed runs before onPrepare returns.
		HttpRequest request = new RequestConfig();
		request.urlProvider = new HttpRequest.UrlProvider() {
			@Override
			@NonNull
			public String getUrl() {
				AceSessionManager as = AceSessionManager.getInstance();
				return as.buildRequestUrl(ErrorCodes.HttpMethod.GET_METHOD);
			}
		};
		request.execute(new ResponseCallback() {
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
		AceLogger.debug(tag6, String.format(Locale.getDefault(), "%d, completed done", startNanos));
		if (callback != null) {
			AceLogger.debug(tag6, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", startNanos, LoginTask.class.getSimpleName()));
			// If building the success response throws JSONException, the exception is only
			// printed, and the callback then gets neither completed nor failed.
			try {
				callback.completed(ErrorBuilder.createSuccessResponse(taskId, String.valueOf(startNanos), response));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			AceLogger.debug(tag6, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", startNanos));
		}
  	}

  	@Override
	public void onFailed(@Nullable Throwable error) {
		super.onFailed(error);
		if (callback != null) {
			AceLogger.debug(tag6, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", startNanos, LoginTask.class.getSimpleName()));
			// Every failure, whether a bad status, a timeout or an empty URL, is reported under
			// the single code FailAfterRequest (1005), with the original throwable attached.
			callback.failed(ErrorBuilder.createFailResponse(ErrorCodes.ErrorCode.FailAfterRequest, error));
		} else {
			AceLogger.debug(tag6, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", startNanos));
		}
	}

	@Override
	public void onFinish() {
		super.onFinish();
		AceLogger.debug(tag6, "in doneWork()");
		
		// Clearing the session here undoes what onStart set, so user data from this login does not
		// outlive the task.
		AceSessionManager as = AceSessionManager.getInstance();
		
		as.clearMembershipState();
		as.clearUserId();
	}
}
