/*
 * Handles a product-view event, which EventTracker.sendProductEvent creates with log source 101.
 * onStart copies the product name, category and price from the params map into the shared
 * ParameterManager singleton. onReady sends a GET request whose URL ParameterManager builds from
 * its current values, and onCompleted or onFailed wrap the outcome in a JSON object for the
 * caller's ICallbackOfACE. onRelease clears the same three values so they do not stay in the
 * singleton for later tasks.
 */
package com.cyvirio.android.acetm.acone.parameter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.ICallbackOfACE;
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

public final class ProductTask extends PageViewTask {

    private final String logTag = ProductTask.class.getSimpleName();

    // ACE Counter Analytics values
    @Nullable protected String productName;
    /**
     * These three fields stay null when the params map lacks the key; EventTracker adds these keys
     * only for non-empty strings, so an empty or null argument arrives here as null.
     */
    @Nullable protected String productCategory;
    @Nullable protected String productPrice;

    ProductTask(int action, @Nullable Map<String, Object> params, @Nullable ICallbackOfACE callback) {
        super(action, params, callback);
    }

    @Override
    public void onStart(@Nullable TaskCallback callback) {
        super.onStart(callback);

        // Check param
        if (params != null) {
            // Product Name
            if (params.containsKey("productName")) {
                // The casts expect String values, as EventTracker supplies; a value of any other
                // type would throw ClassCastException here.
                productName = (String)params.get("productName");
            }

            // Product Category Name
            if (params.containsKey("productCategory")) {
                productCategory = (String)params.get("productCategory");
            }

            // Product Price
            if (params.containsKey("productPrice")) {
                productPrice = (String)params.get("productPrice");
            }
        }

        // Values reach the singleton only for log source 101; a task built with another source
        // still reads the params but leaves ParameterManager unchanged.
        ParameterManager _parameter = ParameterManager.getInstance();

        // create param.
        if (logSource == 101) {
            // setNickname, setGenderValue and setEmail carry the name, category and price
            // respectively, and onRelease clears these same three slots.
            _parameter.setNickname(productName);
            _parameter.setGenderValue(productCategory);
            _parameter.setEmail(productPrice);
        }

        // check request params.
        LocalLogger.debug(logTag, String.format(Locale.getDefault(), "%d, doWork result _params: %s", getStartNanos()
                , _parameter.toString()));

        // Signals completion only when the log tag matches this class name.
        if (callback != null && ProductTask.class.getSimpleName().equalsIgnoreCase(logTag)) {
            // Tells the TaskCallback that the start step is finished; with a null callback nothing
            // is signalled.
            callback.onComplete();
        } else if (callback != null) {
            LocalLogger.debug(logTag, String.format(Locale.getDefault(), "%d, class name: %s", getStartNanos()
                    , ProductTask.class.getSimpleName()));
        }
    }

    @Override
    public void onReady() {
        // Call server.
        // Instance builder.
        HttpSender _builder = new ApiRequest();

        // The URL comes through a supplier, so it reflects the ParameterManager values at the
        // moment the sender calls get(), not at the moment onReady runs.
        _builder.setUrl(new HttpSender.UrlSupplier() {
            @Override
            public @NonNull String get() {
                // Get instance.
                ParameterManager _parameter = ParameterManager.getInstance();

                // Build the URL
                String request = _parameter.buildUrl("GET");

                return request;
            }
        });

        // Send the request and pass the result on.
        _builder.send(new ResponseCallback() {
            // Both outcomes are routed through this task's own onCompleted and onFailed, so the
            // base class handling and the JSON result are produced in one place.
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
        super.onCompleted(response);
        LocalLogger.debug(logTag, String.format(Locale.getDefault(), "%d, completed done", getStartNanos()));

        // check callback
        if (callback != null) {
            LocalLogger.debug(logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getStartNanos()
                    , ProductTask.class.getSimpleName()));

            // create result object.
            try {
                JSONObject _response = new JSONObject();

                // taskHash is the start time in nanoseconds as a decimal string, so 123456789
                // becomes "123456789"; this is the same number the debug logs print, which lets a
                // caller match a result to its task.
                _response.put("taskHash", String.valueOf(getStartNanos()));
                // With a null response the object carries only taskHash.
                if (response != null) _response.put("response", response.getBody());

                // callback
                callback.completed(_response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            LocalLogger.debug(logTag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", getStartNanos()));
        }
    }

    @Override
    public void onFailed(@Nullable Throwable throwable) {
        super.onFailed(throwable);

        // check callback
        if (callback != null) {
            LocalLogger.debug(logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getStartNanos()
                    , ProductTask.class.getSimpleName()));

            // create result object.
            try {
                JSONObject _response = new JSONObject();

                _response.put("taskHash", String.valueOf(getStartNanos()));
                if (throwable != null) {
                    // fall back to the throwable itself when it has no cause
                    Throwable _cause = throwable.getCause() != null ? throwable.getCause() : throwable;
                    // An IOException wrapping a SocketTimeoutException reports the timeout's
                    // toString(); a throwable with no cause reports itself.
                    _response.put("cause", _cause.toString());
                }

                // callback
                callback.failed(_response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            LocalLogger.debug(logTag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", getStartNanos()));
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();

        // Release the product values set on the shared parameters.
        LocalLogger.debug(logTag, "in doneWork()");

        // Get instance.
        ParameterManager _parameter = ParameterManager.getInstance();

        // clear param value.
        _parameter.clearNickname();
        // Clearing all three slots keeps a finished task's product values out of URLs built for
        // later tasks that share the singleton.
        _parameter.clearGender();
        _parameter.clearEmail();
    }
}
