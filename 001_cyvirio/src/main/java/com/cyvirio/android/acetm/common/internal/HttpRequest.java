/*
 * Runs one blocking HTTP request over HttpURLConnection on the calling thread and reports the
 * outcome through a ResponseCallback. Each setting (URL, headers, timeouts, method, JSON body)
 * comes from a provider object when one is assigned and otherwise from an overridable method. A
 * task can therefore either subclass or plug in providers, as LoginTask does with its URL
 * provider. execute calls onSuccess only for a 200 reply. Every other status and each caught
 * exception goes to onFailure, and the finally block disconnects any connection that was opened.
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
 * The class is declared abstract even though every method has a body. LoginTask obtains an
 * instance through the RequestConfig subclass.
 */
public abstract class HttpRequest {
	public final String tag = HttpRequest.class.getSimpleName();

	/**
	 * A provider takes precedence over the matching overridable method, and leaving a provider
	 * null falls back to that method.
	 */
	@Nullable	public ConnectTimeoutProvider connectTimeoutProvider = null;
	@Nullable	public ReadTimeoutProvider readTimeoutProvider = null;
	@Nullable 	public BodyProvider bodyProvider = null;
	@Nullable	public HeaderProvider headersProvider = null;
	@Nullable 	public MethodProvider methodProvider = null;
	@Nullable	public UrlProvider urlProvider = null;

	public interface ConnectTimeoutProvider {
		int getConnectTimeout();
	}
	public interface ReadTimeoutProvider {
		int getReadTimeout();
	}
	public interface BodyProvider {
		@Nullable
		JSONObject getBody();
	}
	public interface HeaderProvider {
		@Nullable
		ConcurrentHashMap<String, String> getHeaders();
	}

	public interface UrlProvider {
		@NonNull
		String getUrl();
	}
	public interface MethodProvider {
		@NonNull
		String getMethod();
	}

	/**
	 * The defaults give no URL and no body. execute therefore fails before connecting unless a
	 * subclass or a UrlProvider supplies a URL.
	 */
	@Nullable
	public String getUrl() {
		return null;
	}

	@Nullable
	public JSONObject getBody() {
		return null;
	}

	@Nullable
	public ConcurrentHashMap<String, String> getHeaders() {
		return null;
	}

	public String getMethod() {
		return ErrorCodes.HttpMethod.GET_METHOD;
	}

	/**
	 * Both timeouts are in milliseconds, so 1000 means a one-second limit. Per HttpURLConnection,
	 * 0 means no limit, and a negative value makes the setter throw IllegalArgumentException,
	 * which this method does not catch.
	 */
	public int getDefaultConnectTimeout() {
		return 1000;
	}

	public int getDefaultReadTimeout() {
		return 1000;
	}

	public void setConnectTimeoutProvider(@NonNull ConnectTimeoutProvider connectTimeoutProvider) {
		this.connectTimeoutProvider = connectTimeoutProvider;
	}

	public void setReadTimeoutProvider(@NonNull ReadTimeoutProvider readTimeoutProvider) {
		this.readTimeoutProvider = readTimeoutProvider;
	}

	public void setBodyProvider(@NonNull BodyProvider bodyProvider) {
		this.bodyProvider = bodyProvider;
	}

	public void setHeadersProvider(@NonNull HeaderProvider headersProvider) {
		this.headersProvider = headersProvider;
	}

	public void setMethodProvider(@NonNull MethodProvider methodProvider) {
		this.methodProvider = methodProvider;
	}

	public void setUrlProvider(@NonNull UrlProvider urlProvider) {
		this.urlProvider = urlProvider;
	}

	// Each setting comes from its provider when one is set, otherwise from the overridable default.
	public void execute(@NonNull ResponseCallback callback) {
		HttpURLConnection connection = null;
		try {
			String url = urlProvider != null ? urlProvider.getUrl() : getUrl();
			// A null or empty URL is reported through onFailure before any connection is opened.
			if (TextUtils.isEmpty(url)) {
				callback.onFailure(new Throwable("_url is null."));
				return;
			}
			URL linkUrl = new URL(url);
			connection = (HttpURLConnection) linkUrl.openConnection();

			// Each entry becomes a request property, replacing any earlier value under the same
			// key, and every entry is logged at verbose level.
			ConcurrentHashMap<String, String> headers = headersProvider != null ? headersProvider.getHeaders() : getHeaders();
			if (headers != null) {
				for (String key : headers.keySet()) {
					AceLogger.verbose(tag, String.format(Locale.getDefault(), "key: %s, value: %s", key, headers.get(key)));
					connection.setRequestProperty(key, headers.get(key));
				}
			}

			AceLogger.info(tag, String.format(Locale.getDefault(), "request url: %s", connection.getURL()));

			int timeout = connectTimeoutProvider!= null ? connectTimeoutProvider.getConnectTimeout() : getDefaultConnectTimeout();
			connection.setConnectTimeout(timeout);

			timeout = readTimeoutProvider!= null ? readTimeoutProvider.getReadTimeout() : getDefaultReadTimeout();
			connection.setReadTimeout(timeout);

			connection.setDoInput(true);
			String method = methodProvider != null ? methodProvider.getMethod() : getMethod();
			// An unsupported method name throws ProtocolException, an IOException, which reaches
			// onFailure.
			connection.setRequestMethod(method);
			JSONObject body = bodyProvider != null ? bodyProvider.getBody() : getBody();
			// Writing a body needs output turned on before connect(); otherwise getOutputStream
			// throws.
			connection.setDoOutput(body != null);
			connection.connect();

			if(body != null) {
				// The body is sent as the JSON object's toString, written as UTF-8. A body whose
				// text is empty is skipped even though output was turned on.
				String postParam = body.toString();
				if(TextUtils.isEmpty(postParam) == false) {
					OutputStream os = connection.getOutputStream();
					if (os != null) {
						BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
						writer.write(postParam);
						writer.flush();
						writer.close();
						os.close();
					}
				}
			}

			// This blocks until the status line arrives. If the read timeout fires first, a
			// SocketTimeoutException is thrown and reaches onFailure.
			int responseCode = connection.getResponseCode();
			String responseMessage = connection.getResponseMessage();
			
			Map<String, List<String>> map = connection.getHeaderFields();
			HttpResponse response = null;
			// Only exactly 200 counts as success, so 204 or any other 2xx code goes to onFailure.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				String responseStr = null;
				InputStream is = connection.getInputStream();
				if (is != null) {
					// Lines are joined without their line breaks, so a multi-line reply arrives as
					// one string, decoded with the platform's default charset.
					BufferedReader in = new BufferedReader(new InputStreamReader(is));
					StringBuilder sb = new StringBuilder();
					String line;
					while ((line = in.readLine()) != null) {
						sb.append(line);
					}
					in.close();
					responseStr = sb.toString();
				}
				response = new HttpResponse(responseCode, responseMessage, responseStr, map);
				callback.onSuccess(response);
			} else {
				// The error body is not read and only the status code is reported; for example, a
				// 404 reply yields a message ending in 404.
				callback.onFailure(new Throwable(String.format(Locale.getDefault(), "responseCode is not ok(200): %d", responseCode)));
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
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
