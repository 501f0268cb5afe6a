/*
 * Tracking task for a purchase. onStart copies member and product strings from the parameter map,
 * stores them in the UserProfile singleton for task id 101 and then signals the completion
 * listener. onPrepare builds a GET request URL from AceSessionManager and routes the HTTP result
 * to onCompleted or onFailed. Those two send success JSON or FailAfterRequest failure JSON to the
 * user callback. onFinish clears age range, postal code, region, city and country from the session
 * manager.
 */
package com.cyvirio.android.acetm.common.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.ace.ICallbackOfACE;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public final class PurchaseTask extends TrackingRequestTask {

  public final String logTag = PurchaseTask.class.getSimpleName();

  @Nullable
  public String memberId;
  @Nullable
  public String productName;
  @Nullable
  public String productCategory;
  @Nullable
  public String productId;
  @Nullable
  public String productPrice;

  public PurchaseTask(final int taskId, @Nullable final Map<String, Object> params, @Nullable final ICallbackOfACE callback) {
    super(taskId, params, callback);
  }

  @Override
  public void onStart( @Nullable CompletionCallback listener) {
    super.onStart(listener);

    // Each field is set only when its key is present, and absent keys leave it null; a non-String
    // value makes the cast throw ClassCastException.
    if( _params != null ) {
      if(_params.containsKey("memeberId")) {
        memberId = (String)_params.get("memeberId");
      }
      if(_params.containsKey("productName")) {
        productName = (String)_params.get("productName");
      }
      if(_params.containsKey("productCategory")) {
        productCategory = (String)_params.get("productCategory");
      }
      if(_params.containsKey("productId")) {
        productId = (String)_params.get("productId");
      }
      if(_params.containsKey("productPrice")) {
        productPrice = (String)_params.get("productPrice");
      }
    }

    AceSessionManager sessionManager = AceSessionManager.getInstance();
    // Only task id 101 copies the values into UserProfile, null fields included.
    if ( taskId == 101 ) {
      UserProfile.InstanceHolder.getInstance().setMemberKey(memberId);
      UserProfile.InstanceHolder.getInstance().setProductDetail(productName);
      UserProfile.InstanceHolder.getInstance().setContentType(productCategory);
      UserProfile.InstanceHolder.getInstance().setProductId(productId);
      UserProfile.InstanceHolder.getInstance().setAmount(productPrice);
    }

    AceLogger.debug( logTag, String.format(Locale.getDefault(), "%d, doWork result _params: %s", startNanos, sessionManager.toString() ) );

    // logTag holds this same simple name, so a non-null listener is completed here.
    if ( listener != null && PurchaseTask.class.getSimpleName().equalsIgnoreCase( logTag ) ) {
      listener.onComplete();
    } else if ( listener != null ) {
      AceLogger.debug( logTag,
              String.format(Locale.getDefault(), "%d, class name: %s", startNanos, PurchaseTask.class.getSimpleName() ) );
    }
  }

  @Override
  public void onPrepare() {
    RequestConfig requestConfig = new RequestConfig();
    // The URL is built inside getUrl rather than when the provider is created, so session values
    // are read when RequestConfig calls it.
    requestConfig.urlProvider = new RequestConfig.UrlProvider() {

      @NonNull
      @Override
      public String getUrl() {
        return AceSessionManager.getInstance().buildRequestUrl("GET");
      }
    };

    requestConfig.execute(new ResponseCallback() {

      @Override
      public void onSuccess(@Nullable HttpResponse response) {
        onCompleted(response);
      }

      @Override
      public void onFailure(@Nullable Throwable throwable) {
        onFailed(throwable);
      }
    });
  }

  @Override
  public void onCompleted(@Nullable HttpResponse response) {
    // The superclass handling runs before the user callback is notified.
    super.onCompleted(response);

    AceLogger.debug(logTag, String.format(Locale.getDefault(), "%d, completed done", startNanos));
    if (callback != null) {
      AceLogger.debug(logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", startNanos, PurchaseTask.class.getSimpleName()));
      try {
        // startNanos serves as the task hash, matching the "%d" prefix in this task's log lines. A
        // non-null response is converted to JSON and, when a response builder exists, placed under
        // "response".
        callback.completed(ErrorBuilder.createSuccessResponse(taskId, String.valueOf(startNanos), response));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else {
      AceLogger.debug(logTag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", startNanos ));
    }
  }

  @Override
  public void onFailed(@Nullable Throwable throwable) {
    super.onFailed(throwable);

    if (callback != null) {
      AceLogger.debug(logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", startNanos, PurchaseTask.class.getSimpleName()));
      // A null throwable gives the message "Don't know to cause"; unlike the success path, the
      // hash is a fresh nanoTime value, not startNanos.
      callback.failed(ErrorBuilder.createFailResponse(ErrorCodes.ErrorCode.FailAfterRequest, throwable));
    } else {
      AceLogger.debug(logTag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", startNanos ));
    }
  }

  @Override
  public void onFinish() {
    super.onFinish();
    AceLogger.debug(logTag, "in doneWork()");

    AceSessionManager sessionManager = AceSessionManager.getInstance();
    // Runs after super.onFinish, so these session values are cleared once the task's finish
    // handling completes.
    sessionManager.clearAgeRange();
    sessionManager.clearPostalCode();
    sessionManager.clearRegion();
    sessionManager.clearCity();
    sessionManager.clearCountry();
  }
}
