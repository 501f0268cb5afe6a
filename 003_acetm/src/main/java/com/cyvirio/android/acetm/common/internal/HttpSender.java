/*
 * Performs one blocking HTTP request per send call through HttpURLConnection and reports the
 * outcome to a ResponseCallback. Each setting (URL, headers, timeouts, body, method) comes from an
 * optional supplier given to the matching setter. When no supplier is set, send falls back to an
 * overridable getDefault hook. Suppliers are queried on every send, so their values can change
 * between requests. Only a 200 response counts as success.
 */
package com.cyvirio.android.acetm.common.internal;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Abstract but with no abstract methods: subclasses override the getDefault hooks. getDefaultUrl
 * returns null here, so send fails until a URL is supplied.
 */
public abstract class HttpSender {
    public interface ConnectTimeoutSupplier {
        int get();
    }
    public interface ReadTimeoutSupplier {
        int get();
    }
    public interface BodySupplier {
        @Nullable
        JSONObject get();
    }
    public interface HeadersSupplier {
        @Nullable
        ConcurrentHashMap<String, String> get();
    }
    public interface MethodSupplier {
        @NonNull
        String get();
    }
    public interface UrlSupplier {
        @NonNull
        String get();
    }

    private final String tag = HttpSender.class.getSimpleName();

    /**
     * Null means the default hook is used. The setters take non-null suppliers, so a supplier can
     * be replaced but not cleared back to the default.
     */
    @Nullable
    protected ConnectTimeoutSupplier connectTimeout = null;
    @Nullable
    protected ReadTimeoutSupplier readTimeout = null;
    @Nullable
    protected BodySupplier body = null;
    @Nullable
    protected HeadersSupplier headers = null;
    @Nullable
    protected MethodSupplier method = null;
    @Nullable
    protected UrlSupplier url = null;

    protected HttpSender() {
    }

    /**
     * Milliseconds. HttpURLConnection treats 0 as no limit, and a negative value throws
     * IllegalArgumentException, which send does not catch.
     */
    protected int getDefaultConnectTimeout() {
        return 1000;
    }

    protected int getDefaultReadTimeout() {
        return 1000;
    }

    @Nullable
    protected JSONObject getDefaultBody() {
        return null;
    }

    @Nullable
    protected ConcurrentHashMap<String, String> getDefaultHeaders() {
        return null;
    }

    protected String getDefaultMethod() {
        return "GET";
    }

    @Nullable
    protected String getDefaultUrl() {
        return null;
    }

    public void setConnectTimeout(@NonNull ConnectTimeoutSupplier listener) {
        connectTimeout = listener;
    }

    public void setReadTimeout(@NonNull ReadTimeoutSupplier listener) {
        readTimeout = listener;
    }

    public void setBody(@NonNull BodySupplier listener) {
        body = listener;
    }

    public void setHeaders(@NonNull HeadersSupplier listener) {
        headers = listener;
    }

    public void setMethod(@NonNull MethodSupplier listener) {
        method = listener;
    }

    public void setUrl(@NonNull UrlSupplier listener) {
        url = listener;
    }

    /**
     * Runs on the calling thread through connect, write and read, so it blocks. Checked I/O errors
     * and the listed runtime exceptions go to onFailure; any other runtime exception propagates to
     * the caller.
     */
    public void send(@NonNull ResponseCallback callback) {
        HttpURLConnection conn = null;
        try {
            String urlStr = null;
            if (url != null) {
                urlStr = url.get();
            } else {
                urlStr = getDefaultUrl();
            }
            // A null or empty URL fails before any connection exists, so conn stays null and
            // finally has nothing to disconnect.
            if (TextUtils.isEmpty(urlStr)) {
                String errMsg = "_url is null.";
                callback.onFailure(new Throwable(errMsg));
                return;
            }

            URL reqUrl = new URL(urlStr);
            // The cast holds for http and https URLs; another scheme raises ClassCastException,
            // which is caught below and sent to onFailure.
            conn = (HttpURLConnection) reqUrl.openConnection();

            ConcurrentHashMap<String, String> tmpHeaders = null;
            if (headers != null) {
                tmpHeaders = headers.get();
            } else {
                tmpHeaders = getDefaultHeaders();
            }
            if (tmpHeaders != null) {
                for (String key : tmpHeaders.keySet()) {
                    LocalLogger.verbose(tag, String.format(Locale.getDefault(), "key: %s, value: %s", key, tmpHeaders.get(key)));
                    conn.setRequestProperty(key, tmpHeaders.get(key));
                }
            }

            LocalLogger.info(tag, String.format(Locale.getDefault(), "request url: %s", conn.getURL()));
            conn.setConnectTimeout(connectTimeout != null ? connectTimeout.get() : getDefaultConnectTimeout());
            conn.setReadTimeout(readTimeout != null ? readTimeout.get() : getDefaultReadTimeout());
            conn.setDoInput(true);
            JSONObject tmpBody = null;
            if (body != null) {
                tmpBody = body.get();
            } else {
                tmpBody = getDefaultBody();
            }
            // A supplied body is written after connect(), so output must be enabled before it.
            conn.setDoOutput(tmpBody != null);
            // Set before connect(), because the method cannot be changed once connected. An
            // unsupported name throws ProtocolException, an IOException.
            conn.setRequestMethod(method != null ? method.get() : getDefaultMethod());
            conn.connect();

            if (tmpBody != null) {
                String jsonBody = tmpBody.toString();
                // An empty JSONObject serializes to "{}", which is still sent; only null or empty
                // text skips the write.
                if (!TextUtils.isEmpty(jsonBody)) {
                    OutputStream os = conn.getOutputStream();
                    if (os != null) {
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                        writer.write(jsonBody);
                        writer.flush();
                        writer.close();
                        os.close();
                    }
                }
            }

            int responseCode = conn.getResponseCode();
            String responseMessage = conn.getResponseMessage();
            // This local shadows the headers supplier field for the rest of the block.
            Map<String, List<String>> headers = conn.getHeaderFields();
            // Only exactly 200 succeeds; 201 or 204, for example, reach onFailure with the code in
            // the message.
            if (responseCode == 200) {
                InputStream inputStream = conn.getInputStream();
                String responseText = null;
                if (inputStream != null) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // readLine strips line terminators and the default charset is used, so a body
                    // "a\nb" becomes "ab".
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                    }
                    bufferedReader.close();
                    responseText = sb.toString();
                }
                HttpResponse response = new HttpResponse(responseCode, responseMessage, responseText, headers);
                callback.onSuccess(response);
            } else {
                Throwable throwable = new Throwable(String.format(Locale.getDefault(), "responseCode is not ok(200): %d", responseCode));
                callback.onFailure(throwable);
            }
        } catch (MalformedURLException e) {
            callback.onFailure(e);
        } catch (SocketTimeoutException e) {
            callback.onFailure(e);
        } catch (IOException e) {
            callback.onFailure(e);
        } catch (ClassCastException e) {
            callback.onFailure(e);
        } catch (NullPointerException e) {
            callback.onFailure(e);
        } catch (NumberFormatException e) {
            callback.onFailure(e);
        } finally {
            // Reached after success, failure or a caught exception, so any opened connection is
            // released.
            if (null != conn) {
                conn.disconnect();
            }
        }
    }
}
