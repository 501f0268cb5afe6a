/*
 * Keeps no policy state of its own: every read and write goes to the shared RuntimeSettings
 * singleton. applyPolicy is the main entry. On an HTTP 200 policy response it copies each Cp-*
 * header that is present into RuntimeSettings, and some headers also trigger actions: stopping or
 * restarting PolicyScheduler, resetting the session, forcing an SDK stop or clearing stored failed
 * logs. isEnabled and isAllowAll read those values back, and resetPolicy clears most of them. Most
 * methods are synchronized on the PolicySettings instance, but getPolicyJson, getPolicyUrl,
 * toString and getStatusJson are not.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 정책설정 관리자
 *
 * <p><b>클라이언트의 요청에 따라 안드로이드 트래커에 특정 정책을 제공하기 위한 정책설정값을 관리합니다.</b>
 *
 * <ul>
 * <li>{@link #applyPolicy(HttpResponse)} 확인
 * </ul>
 */
public final class PolicySettings {
  /**
   * log tag
   */
  public static final String TAG = "gnj";

  /**
   * The constructor is public, so other instances can exist, but they hold nothing and act on the
   * same RuntimeSettings singleton.
   */
  public PolicySettings() {
    // do nothing
  }

  @NonNull
  public static PolicySettings getInstance() {
    return InstanceHolder.getInstance();
  }

  public static class InstanceHolder {
    public static PolicySettings getInstance() {
      return INSTANCE;
    }

    /**
     * Created when InstanceHolder is first initialized, so every getInstance call returns this one
     * object.
     */
    public static final PolicySettings INSTANCE = new PolicySettings();
  }

  /**
   * 정책설정값을 가져옵니다.
   * @return 현재 정책설정값
   * @throws JSONException {@link JSONObject} 변환 시 발생하는 예외
   */
  public JSONObject getPolicyJson() throws JSONException {
    return RuntimeSettings.InstanceHolder.getInstance().toJson();
  }

  /**
   * 정책설정값을 확인합니다. <br>
   * 디버그 설정값이 '1' 인지 확인합니다.
   * @return '1' 인 경우 true, 그렇지 않으면 false
   */
  @NonNull
  public synchronized Boolean isEnabled() {
    String enabled = RuntimeSettings.InstanceHolder.getInstance().getDebug();
    // A null or empty debug value gives false, and only the exact string "1" gives true, so "true"
    // or " 1" also give false.
    return (TextUtils.isEmpty(enabled) ? false : enabled.equals("1"));
  }

  /**
   * 정책설정값 초기화
   */
  public synchronized void resetPolicy() {
    // Sets each listed field to null or 0; the crash domain set through setExtra and the LNC id
    // are not reset here.
    RuntimeSettings.InstanceHolder.getInstance().setAllow(null);
    RuntimeSettings.InstanceHolder.getInstance().setApp(0);
    RuntimeSettings.InstanceHolder.getInstance().setCid(null);
    RuntimeSettings.InstanceHolder.getInstance().setDebug(null);
    RuntimeSettings.InstanceHolder.getInstance().setDomain(null);
    RuntimeSettings.InstanceHolder.getInstance().setPrivateFlag(null);
    RuntimeSettings.InstanceHolder.getInstance().setSourceIp(null);
    RuntimeSettings.InstanceHolder.getInstance().setTimestamp(0L);
  }

  /**
   * 정책설정값을 확인합니다. <br>
   * 설정값이 '*' 인지 확인합니다.
   * @return '*' 인 경우 true, 그렇지 않으면 false
   */
  public synchronized Boolean isAllowAll() {
    String allow = RuntimeSettings.InstanceHolder.getInstance().getAllow();
    return (TextUtils.isEmpty(allow) ? false : allow.equals("*"));
  }

  /**
   * 정책설정기호 URL 문자열
   * @return 정책설정기호 요청 URL 문자열
   */
  public String getPolicyUrl() {
    String server = UrlUtils.serverUrl("/policy");
    // The fixed address is used only when UrlUtils.serverUrl returns null.
    if (server != null) {
      return server;
    }
    return "https://policy.tracker.example/policy";
  }

  /**
   * 서버 응답코드에 맞게 정책설정값을 저장합니다.
   * @param response HTTP 응답데이터
   */
  public synchronized void applyPolicy(final @NonNull HttpResponse response) {
    AceLogger.verbose(TAG, "policy response: " + response.toString());
    // Any status other than 200 leaves every setting as it was and is only logged.
    if (response.statusCode == HttpURLConnection.HTTP_OK) {
      AceLogger.info(TAG, "Receive policy.");
      Context context = AppContextHolder.getContext();
      Map<String, String> headers = response.headers;
      // The value is stored before isAllowAll reads it back, so any value other than "*",
      // including an empty one, shuts policy scheduling down.
      if (headers.containsKey("Cp-Allow")) {
        RuntimeSettings.InstanceHolder.getInstance().setAllow(headers.get("Cp-Allow"));
        if (!isAllowAll()) {
          PolicyScheduler.shutdownPolicy();
        }
      }
      if (headers.containsKey("Cp-App")) {
        String app = headers.get("Cp-App");
        // An empty or non-numeric value keeps the previous app number.
        if (!TextUtils.isEmpty(app)) {
          try {
            int appNumber = Integer.parseInt(app);
            RuntimeSettings.InstanceHolder.getInstance().setApp(appNumber);
          } catch (NumberFormatException e) {
            e.printStackTrace();
          }
        }
      }
      if (headers.containsKey("Cp-Cid")) {
        String cid = headers.get("Cp-Cid");
        RuntimeSettings.InstanceHolder.getInstance().setCid(cid);
        // Any Cp-Cid header resets the session, even one with an empty value.
        AceTrackingApi responseBuilder = AppContextHolder.getResponseBuilder();
        if (null != responseBuilder) {
          responseBuilder.resetSession();
        }
        // The first 13 characters are read as milliseconds and the absolute gap to the device
        // clock is stored. For example, prefix "0000000001000" with the clock at 4000 stores 3000.
        // If those characters are not digits, cidTime stays 0 and the whole current time is
        // stored.
        if (!TextUtils.isEmpty(cid) && cid.length() >= 13) {
          long cidTime = 0;
          try {
            cidTime = Long.parseLong(cid.substring(0, 13));
          } catch (NumberFormatException e) {
            e.printStackTrace();
          }
          long diffMillis = Math.abs(cidTime - System.currentTimeMillis());
          RuntimeSettings.InstanceHolder.getInstance().setTimestamp(diffMillis);
        }
      }
      if (headers.containsKey("Cp-Debug")) {
        RuntimeSettings.InstanceHolder.getInstance().setDebug(headers.get("Cp-Debug"));
      }
      if (headers.containsKey("Cp-Domain")) {
        RuntimeSettings.InstanceHolder.getInstance().setDomain(headers.get("Cp-Domain"));
      }
      if (headers.containsKey("Cp-Private")) {
        RuntimeSettings.InstanceHolder.getInstance().setPrivateFlag(headers.get("Cp-Private"));
        // The event carries the flag as read back from RuntimeSettings after it was set.
        AceTrackingApi responseBuilder = AppContextHolder.getResponseBuilder();
        if (null != responseBuilder) {
          responseBuilder.onEvent("cpy", RuntimeSettings.InstanceHolder.getInstance().getPrivateFlag());
        }
      }
      if (headers.containsKey("Cp-Source-Ip")) {
        RuntimeSettings.InstanceHolder.getInstance().setSourceIp(headers.get("Cp-Source-Ip"));
      }
      if (headers.containsKey("Cp-Force-Stop")) {
        String cpForceStop = headers.get("Cp-Force-Stop");
        // Only the exact value "1" forces a stop, and policy scheduling ends with it.
        if (!TextUtils.isEmpty(cpForceStop) && cpForceStop.equals("1")) {
          SdkState.forceStop();
          PolicyScheduler.shutdownPolicy();
        }
      }
      if (headers.containsKey("Cp-Force-Delete-FailedLogs")) {
        String cpForceDeleteFailedLogs = headers.get("Cp-Force-Delete-FailedLogs");
        if (!TextUtils.isEmpty(cpForceDeleteFailedLogs) && cpForceDeleteFailedLogs.equals("1")
            && context != null) {
          // Stores an empty array in place of the saved failed logs; this is skipped when no
          // context is available.
          FailedLogStore.saveFailedLogs(context, new JSONArray());
        }
      }
      if (headers.containsKey("Cp-Crash-Domain")) {
        RuntimeSettings.InstanceHolder.getInstance().setExtra(headers.get("Cp-Crash-Domain"));
      }
      if (headers.containsKey("Cp-Repeat-Interval")) {
        // Starts from the current period, so an empty or unparseable value keeps it. Parsed values
        // below 120, negatives included, become 120; for example "30" becomes 120. The scheduler
        // restarts whenever a context is available, even if the period did not change.
        long sec = PolicyScheduler.periodSeconds;
        String val = headers.get("Cp-Repeat-Interval");
        if (!TextUtils.isEmpty(val)) {
          try {
            sec = Long.parseLong(val);
            if (sec < 120) sec = 120;
          } catch (NumberFormatException e) {
            e.printStackTrace();
          }
        }
        PolicyScheduler.periodSeconds = sec;
        if (context != null) PolicyScheduler.restartPolicy(context);
      }

      if (headers.containsKey("Cp-LNC-Id")) {
        String lncId = headers.get("Cp-LNC-Id");
        RuntimeSettings.InstanceHolder.getInstance().setLncId(lncId);
      }
    } else {
      AceLogger.debug(TAG, "http response code not ok: " + response.toString());
    }
    // Logged for both outcomes, so it shows the settings as they stand after this call.
    AceLogger.debug(TAG, "policy result: " + RuntimeSettings.InstanceHolder.getInstance().toString());
  }

  /**
   * 현재 정책설정값을 설명합니다.
   * @return 현재 정책설정값
   */
  @NonNull
  @Override
  public String toString() {
    try {
      // If serialization throws, the trace is printed and Object's default string is returned
      // instead.
      return RuntimeSettings.InstanceHolder.getInstance().toJson().toString();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return super.toString();
  }

  /**
   * 정책설정값 상태 정보를 가져옵니다.
   * @return 현재 정책설정값 상태
   * @throws JSONException {@link JSONObject} 변환 시 발생하는 예외
   */
  public JSONObject getStatusJson() throws JSONException {
    // Every flag is read from SdkState at call time, so the result is a snapshot that later
    // changes do not update.
    JSONObject statusJson = new JSONObject();
    statusJson.put("isCompletePolicy", SdkState.isPolicyComplete());
    statusJson.put("isForceStop", SdkState.isStoppedByForce());
    statusJson.put("isInstallReferrerWaitDone", SdkState.isTrackingAllowed());
    statusJson.put("isSDKEnabled", SdkState.isSdkEnabled());
    return statusJson;
  }
}
