/*
 * Declares a keyed session store. It holds string values read and written by key and accepts bulk
 * input from a map. It also offers a count, a hash, a JSON snapshot, request headers, a nullable
 * token and a limit. Load, save, flush, reset and clear are left to implementations.
 */
package com.cyvirio.android.acetm.common.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public interface AppSessionStore {

    boolean contains(@NonNull final String key);

    void clear();

    void flush();

    int getCount();

    String getHash();

    void reset();

    void put(@NonNull final String key, @Nullable final String value);

    @Nullable
    String get(@NonNull final String key);

    void putAll(@Nullable final Map<String, Object> params);

    void load();

    void save();

    Boolean isEnabled();

    void setLimit(int limit);

    JSONObject toJson() throws JSONException;

    void setHeaders(@NonNull Map<String, String> headers);

    @Nullable
    String getToken();

    void setToken(@Nullable String token);
}
