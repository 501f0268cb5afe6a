/*
 * Receives either the HttpResponse of a request or the Throwable that ended it.
 */
package com.cyvirio.android.acetm.common.internal;

import androidx.annotation.NonNull;

public interface ResponseCallback {
	void onResponse(@NonNull HttpResponse httpResponse);
	void onError(@NonNull Throwable throwable);
}
