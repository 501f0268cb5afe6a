/*
 * Requests the SDK policy from the server and applies the result. onStart reads an optional
 * Context from the arguments, onReady sends an ApiRequest whose URL and headers come from
 * suppliers, and the response callbacks route into onCompleted or onFailed. On success the
 * response goes to PolicyManager and the SDK is enabled; on a null response or a failure the SDK
 * is disabled, in both cases through ThreadUtils.runOnUiThread. Either path then reports to the
 * task callback with a taskHash built from the start nanos, and toJson describes the request as a
 * record with logType policy.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.ICallbackOfACE;
import com.cyvirio.android.acetm.common.config.AceSdk;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 서버에 policy 정보를 요청하고 응답을 처리한다.
 */

final class PolicyRequestTask extends BaseTask {
  // logging constants.
  private final String TAG6 = PolicyRequestTask.class.getSimpleName();

  /**
   * Filled in by onStart from the "context" argument; onReady's header supplier and toJson add the
   * application ID only when it is set, so onStart must run first for that header to appear.
   */
  private Context context = null;
  private @Nullable
  ConcurrentHashMap<String, Object> params;


  PolicyRequestTask(final int logSource, final @Nullable Map<String, Object> argument, final @Nullable ICallbackOfACE callback){
    // init BaseTask class
    super(logSource, callback);

    // ConcurrentHashMap rejects null keys and values, so putAll throws NullPointerException if the
    // argument contains any; a null argument leaves params null.
    if(argument != null){
      this.params = new ConcurrentHashMap<>();
      this.params.putAll(argument);
    }

  }

  @Override
  public void onStart(@Nullable final TaskCallback callbackForTask){
    super.onStart(callbackForTask);

    if(this.params != null && this.params.containsKey("context")){
      // The cast throws ClassCastException if the value stored under "context" is not a Context.
      this.context = (Context)this.params.get("context");
    }

    // Reports the end of the start phase only after the context has been read.
    if(callbackForTask != null){
      callbackForTask.onComplete();
    }
  }

  @Override
  public void onReady(){
    super.onReady();

    final HttpSender loader = new ApiRequest();
    // URL and headers are supplied as objects rather than values, so they are computed on each get
    // call, not at this point.
    loader.setUrl(new HttpSender.UrlSupplier() {
      @Override @NonNull public String get(){
        return PolicyManager.getInstance().getPolicyUrl();
      }
    });
    loader.setHeaders(new HttpSender.HeadersSupplier() {
      @Override @NonNull public ConcurrentHashMap<String, String> get(){
        final ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();
        if(context != null){
          headers.put("CP-Application-Id", PolicyRequestTask.this.context.getPackageName());
        }

        headers.put("CP-Request-Cid", AceSdk.getConfiguredName());
        headers.put("CP-Request-Platform", "android");
        headers.put("CP-Request-Id", AceSdk.getConfiguredName());
        // Request time is wall-clock milliseconds, taken when the supplier runs.
        headers.put("CP-Request-Time", Long.toString(System.currentTimeMillis()));
        headers.put("CP-Request-Version", DeviceInfo.getSdkVersion());

        return headers;
      }
    });

    // Both outcomes return into this task: success goes to onCompleted and failure goes to
    // onFailed.
    loader.send(new ResponseCallback() {
      @Override public void onSuccess(@NonNull final HttpResponse response){
        PolicyRequestTask.this.onCompleted(response);
      }

      @Override public void onFailure(@Nullable final Throwable throwable){
        PolicyRequestTask.this.onFailed(throwable);
      }
    });
  }

  @Override
  public void onCompleted(@Nullable final HttpResponse response){
    super.onCompleted(response);

    // A null response is treated like a failure and disables the SDK; otherwise PolicyManager
    // processes the response first and the SDK is enabled after it, both inside this UI-thread
    // runnable.
    ThreadUtils.runOnUiThread(new Runnable() {
      @Override public void run(){
        if(response == null){
          LocalLogger.debug(TAG6, String.format(Locale.getDefault(), "%d, response is null.", getStartNanos()));
          BasePolicyReceiver.disableSdk();
        }
        else {
          PolicyManager.getInstance().processResponse(response);
          BasePolicyReceiver.enableSdk();
        }
      }
    });

    LocalLogger.debug(TAG6, String.format(Locale.getDefault(), "%d, completed done", getStartNanos()));

    if(callback != null){
      LocalLogger.debug(TAG6, String.format(Locale.getDefault(),
          "%d, Start doneWorkCallback: %s",
          getStartNanos(), PolicyRequestTask.class.getSimpleName()));

      try{
        final JSONObject eventObject = new JSONObject();
        // taskHash is the task's start time in nanoseconds as a string, the same number the debug
        // lines print; the response JSON is added only when a response exists.
        eventObject.put("taskHash", String.valueOf(getStartNanos()));

        if(response != null){
          eventObject.put("response", response.toJson());
        }

        callback.completed(eventObject);
      } catch(JSONException e){
        e.printStackTrace();
      }
    }
    else{
      LocalLogger.debug(TAG6, String.format(Locale.getDefault(),
          "%d, _doneWorkCallback is null",
          getStartNanos()));
    }
  }

  @Override
  public void onFailed(@Nullable final Throwable throwable){
    ThreadUtils.runOnUiThread(new Runnable() {
      @Override public void run(){
        LocalLogger.debug(TAG6, String.format(Locale.getDefault(),"%d, failed request policy.", getStartNanos()));
        BasePolicyReceiver.disableSdk();
      }
    });

    // Builds a JSON summary of the throwable for the debug log only; a JSONException here is
    // printed and does not stop the callback below.
    try{
      JSONObject t = new JSONObject();

      if(throwable != null){
        JSONObject e = new JSONObject();
        e.put("stackTrace", throwable.getMessage());
        e.put("cause", throwable.getCause());
        t.put("throwable", e);
      }

      LocalLogger.debug(TAG6, String.format(Locale.getDefault(), "%d, failed: %s",getStartNanos(), t.toString(2)));
    } catch(JSONException e){
      e.printStackTrace();
    }

    if(callback != null){
      LocalLogger.debug(TAG6, String.format(Locale.getDefault(),
            "%d, Start doneWorkCallback: %s",
            getStartNanos(), PolicyRequestTask.class.getSimpleName()));

      try{
        final JSONObject eventObject = new JSONObject();
        eventObject.put("taskHash", String.valueOf(getStartNanos()));

        // The callback receives only the cause, and only when one exists, so a throwable without a
        // cause yields an event that holds just taskHash.
        if(throwable != null && throwable.getCause() != null){
          eventObject.put("cause", throwable.getCause().toString());
        }

        callback.failed(eventObject);
      } catch(JSONException e){
        e.printStackTrace();
      }
    }
    else{
      LocalLogger.debug(TAG6, String.format(Locale.getDefault(),
          "%d, _doneWorkCallback is null",
          getStartNanos()));
    }
  }

  @Override
  public JSONObject toJson() throws JSONException{
    JSONObject result = new JSONObject();
    result.put("logType", "policy");
    // createTime is the task's start date in epoch milliseconds; the method is always recorded as
    // GET, and the URL is read from PolicyManager when toJson is called.
    result.put("createTime", getStartDate().getTime());

    final JSONObject params = new JSONObject();
    params.put("url", PolicyManager.getInstance().getPolicyUrl());
    params.put("method", "GET");
    params.put("CP-Request-Id", AceSdk.getConfiguredName());

    if(this.context != null){
      params.put("CP-Application-Id", this.context.getPackageName());
    }

    result.put("params", params);

    return result;
  }
}
