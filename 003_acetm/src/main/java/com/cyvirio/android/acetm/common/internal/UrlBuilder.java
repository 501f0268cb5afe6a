package com.cyvirio.android.acetm.common.internal;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Url Builder <BR>
 *
 *  Build a URL string for the current state.
 *
 *  If verb is "GET",
 *  append the given parameters to the domain address as URL params,
 *  skipping keys held in the session store.
 *
 */
public final class UrlBuilder {
    private static final String TAG = "w";

    /**
     * Generate main url for ACETM API
     *
     * @param method API interaction method
     * @param jsonParam JSON holding a "params" object to add as URL params
     * @return Result URL string
     */
    @NonNull
    public static String buildUrl(@NonNull String method, @Nullable JSONObject jsonParam) {
        // The domain from ClientParams is the base. Only "GET" adds query parameters; any other
        // method returns the bare domain.
        Uri uri = Uri.parse(ClientParams.getInstance().getDomain());
        Uri.Builder uriBuilder = uri.buildUpon();

        if (method.equals("GET") && jsonParam != null) {
            try {

                // Without a "params" object or a session store, the URL carries no query
                // parameters at all.
                if (jsonParam.has("params")) {
                    JSONObject jsonParams = jsonParam.getJSONObject("params");
                    Iterator<String> iter = jsonParams.keys();

                    AppSessionStore storage = com.cyvirio.android.acetm.common.config.AceSdk.getStorage();
                    if (storage != null) {
                        while (iter.hasNext()) {
                            String key = iter.next();

                            // Keys already held in the session store are left out of the query.
                            if (!storage.contains(key)) {

                                String value = jsonParams.getString(key);
                                uriBuilder.appendQueryParameter(key, value);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Parameters appended before the exception stay in place, so the partial URL is
                // still returned after logging.
                Logger.error(
                    TAG,
                    new ErrorReport(
                        e,
                        "JSONObject to GET URL 과정에 예외 발생"
                    ).toString()
                );
            }
        }

        return uriBuilder.toString();
    }

    /**
     * Generate url for ACETM API
     *
     * @param method API interaction method
     * @param baseParam parameters to add as URL params
     * @return Result URL string
     */
    @NonNull
    public static String buildUrl(@NonNull String method, @Nullable Map<String, String> baseParam) {
        Uri uri = Uri.parse(ClientParams.getInstance().getDomain());
        Uri.Builder uriBuilder = uri.buildUpon();

        // The same rules as the JSON overload apply: "GET" only, and no parameters when the
        // session store is absent. Query order follows the map's key iteration.
        if (method.equals("GET") && baseParam != null) {
            AppSessionStore storage = com.cyvirio.android.acetm.common.config.AceSdk.getStorage();

            if (storage != null) {
                for (String key : baseParam.keySet()) {
                    if (!storage.contains(key)) {
                        String value = baseParam.get(key);
                        uriBuilder.appendQueryParameter(key, value);
                    }
                }
            }
        }

        return uriBuilder.toString();
    }
}
