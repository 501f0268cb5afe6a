/*
 * Reports a JSON lookup result: one method for a delivered payload, failed for an error, and both
 * accept null.
 */
package com.cyvirio.android.acetm.common.internal;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface JsonCallback {
	void done(@Nullable JSONObject jsonObject);

	void failed(@Nullable JSONObject jsonObject);
}
