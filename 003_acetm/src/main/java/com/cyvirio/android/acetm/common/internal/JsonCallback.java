/*
 * Two-way callback that delivers a possibly null JSONObject on success or failure.
 */
package com.cyvirio.android.acetm.common.internal;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface JsonCallback {
    void onSuccess(@Nullable JSONObject object);

    void failed(@Nullable JSONObject object);
}
