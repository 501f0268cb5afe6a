/*
 * Packs an exception's class name and message, an optional note and optional JSON details into a
 * JSON object, whose string form is what the other classes pass to Logger. Fields left null or
 * empty are left out of the JSON, and toString falls back to Object.toString if building it fails.
 */
package com.cyvirio.android.acetm.common.internal;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorReport {
    private String name;
    private String stackTrace;
    private String message;
    private JSONObject info;

    public ErrorReport(@Nullable Throwable exp) {
        if (exp != null) {
            this.name = exp.getClass().getSimpleName();
            // Only the exception's message is stored in this field, not a stack trace.
            this.stackTrace = exp.getMessage();
        }
    }

    public ErrorReport(@Nullable Throwable exp, @Nullable String message) {
        this(exp);

        if (!TextUtils.isEmpty(message)) {
            this.message = message;
        }
    }

    public ErrorReport(@Nullable Throwable exp, @Nullable String message, @Nullable JSONObject info) {
        this(exp, message);

        if (info != null) {
            this.info = info;
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();

        if (!TextUtils.isEmpty(name)) {
            result.put("name", name);
        }

        if (!TextUtils.isEmpty(stackTrace)) {
            result.put("stackTrace", stackTrace);
        }

        if (!TextUtils.isEmpty(message)) {
            result.put("message", message);
        }

        if (info != null) {
            result.put("info", info);
        }

        return result;
    }

    @Override
    @NonNull
    public String toString() {
        try {
            return this.toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return super.toString();
    }
}
