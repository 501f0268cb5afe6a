/*
 * Receives an HTTP request's outcome: the response, or the failure cause.
 */
package com.cyvirio.android.acetm.common.internal;

import androidx.annotation.NonNull;

public interface ResponseCallback {
    void onSuccess(@NonNull HttpResponse response);
    void onFailure(@NonNull Throwable cause);
}
