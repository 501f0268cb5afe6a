/*
 * Collects a throwable's simple class name and message, an optional caller message and optional
 * extra JSON, and renders them as a JSON object that leaves out empty or null parts. The three
 * constructors chain, each adding one field on top of the previous one, and toString returns that
 * JSON text.
 */
package com.cyvirio.android.acetm.common.internal;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorInfo {
    public String name, message, stackTrace;
    public JSONObject info;

    public ErrorInfo(@Nullable final Throwable error) {
        if(error != null) {
            this.name = error.getClass().getSimpleName();
            // The stackTrace field holds the throwable's getMessage() text, not a trace; a null
            // error leaves both name and stackTrace null.
            this.stackTrace = error.getMessage();
        }
    }

    public ErrorInfo(@Nullable final Throwable error, @Nullable final String message) {
        this(error);
        if(!TextUtils.isEmpty(message)) {
            this.message = message;
        }
    }

    public ErrorInfo(@Nullable final Throwable error, @Nullable final String message, @Nullable final JSONObject info) {
        this(error, message);
        if(info != null) {
            this.info = info;
        }
    }

    /**
     * For new ErrorInfo(e, "x") with an IOException e whose message is "m", the result has name
     * "IOException", stackTrace "m" and message "x", and no info key.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject _root = new JSONObject();
        if(!TextUtils.isEmpty(this.name)) {
            _root.put("name", this.name);
        }
        if(!TextUtils.isEmpty(this.stackTrace)) {
            _root.put("stackTrace", this.stackTrace);
        }
        if(!TextUtils.isEmpty(this.message)) {
            _root.put("message", this.message);
        }
        if(this.info != null) {
            _root.put("info", this.info);
        }

        return _root;
    }

    @NonNull
    @Override
    public String toString() {
        try {
            return this.toJson().toString();
        } catch(JSONException e) {
            e.printStackTrace();
        }

        // Reached only when toJson throws; falls back to Object's class-and-hash text.
        return super.toString();
    }
}
