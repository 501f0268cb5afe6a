/*
 * Callback with one method for success and one for failure, each given an optional JSONObject.
 */
package com.cyvirio.ace;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface ICallbackOfACE {
    void completed(@Nullable JSONObject response);

    void failed(@Nullable JSONObject response);
}
