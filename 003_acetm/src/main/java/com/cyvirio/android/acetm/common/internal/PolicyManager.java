/*
 * Applies a policy server's HTTP reply to the shared ClientParams singleton and to the policy
 * scheduler. processResponse walks the reply headers only when the status is 200, storing each
 * known Cp- header and reacting to some of them. An allow value other than "*" or a force-stop
 * flag shuts the PolicyRequestScheduler down, a new interval reschedules it, and a new Cid clears
 * the session store. isAllowedAll and isEnabled read back what was stored, reset clears it, and
 * these four methods are synchronized on the single instance.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cyvirio.android.acetm.common.config.AceSdk;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Policy 요청 및 값을 처리
public final class PolicyManager {

    // region Member variables
    private final static String TAG = "d";
    // endregion

    // region Constructor
    private PolicyManager() {
    }

    /**
     * The holder class is loaded on the first call to getInstance, so the single instance is
     * created lazily and thread-safely by class initialization.
     */
    private static class InstanceHolder {
        private static final PolicyManager INSTANCE = new PolicyManager();
    }

    @NonNull
    public static PolicyManager getInstance() {
        return InstanceHolder.INSTANCE;
    }
    // endregion

    // region Public method
    public String getPolicyUrl(){
        // UrlUtils may supply a configured server URL for the path; when it returns null, the
        // built-in default is used.
        String server = UrlUtils.serverUrl("/policy");
        if (server != null) {
            return server;
        }
        return "https://policy.analytics.example/policy";
    }

    /**
     * 모두 수집(*)하는지 여부
     *
     * @return true : 모두 수진
     */
    public synchronized Boolean isAllowedAll() {
        String allow = ClientParams.getInstance().getAllow();

        // Only the exact value "*" counts as allow-all; null, empty or any other value gives
        // false.
        return TextUtils.isEmpty(allow) ? false : allow.equals("*");
    }

    public synchronized void processResponse(@NonNull HttpResponse response) {
        Logger.verbose(TAG, "policy response: " + response.toString());

        // Any other status leaves all stored parameters untouched and only logs the response.
        if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
            // OK
            LocalLogger.info(TAG, "Received policy succeed.");

            Map<String, String> headers = response.getHeaders();
            // Headers are handled one at a time in map order, and names are matched exactly, case
            // included; unknown names are ignored.
            for (String key : headers.keySet()) {
                if (key == null) {
                    continue;
                }
                Context context = AceSdk.getContext();
                switch (key) {
                    case "Cp-Allow":
                        ClientParams.getInstance().setAllow(headers.get(key));

                        // 서버로 부터 * 가 아닌 값으로 응답받을 경우 스케줄러 종료
                        if(!isAllowedAll()){
                            PolicyRequestScheduler.shutdown();
                        }
                        break;
                    case "Cp-App":
                        String appCount = headers.get(key);

                        if (!TextUtils.isEmpty(appCount)) {
                            try {
                                // A value that fails to parse is logged, and the previous app
                                // count stays.
                                ClientParams.getInstance().setAppCount(Integer.parseInt(appCount));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case "Cp-Cid":
                        String cid = headers.get(key);
                        ClientParams.getInstance().setCid(cid);
                        // A new Cid clears the session store, even when the value is empty; the
                        // private-mode value is kept.
                        AppSessionStore store = AceSdk.getStorage();
                        if(store != null){
                            store.clear();
                            store.put("cpy", ClientParams.getInstance().getPrivateMode());
                        }

                        // The first 13 characters are read as a millisecond timestamp, and the
                        // stored value is its absolute distance from the device clock, so a server
                        // value 5000 ms behind or ahead stores 5000 either way. If those
                        // characters are not digits, the value stays 0 and the stored difference
                        // is the device's current time.
                        if (!TextUtils.isEmpty(cid) && cid.length() >= 13) {
                            long serverLocalTimestamp = 0;
                            try {
                                serverLocalTimestamp = Long.parseLong(cid.substring(0, 13));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            // 서버와의 cid 값 차이? 서버 로컬 타임스탬프 - 디바이스 로컬 타임스탬프
                            long timestamp = Math.abs(serverLocalTimestamp - System.currentTimeMillis());
                            ClientParams.getInstance().setTimestamp(timestamp);
                        }
                        break;
                    case "Cp-Debug":
                        ClientParams.getInstance().setDebug(headers.get(key));
                        break;
                    case "Cp-Domain":
                        ClientParams.getInstance().setDomain(headers.get(key));
                        break;
                    case "Cp-Private":
                        ClientParams.getInstance().setPrivateMode(headers.get(key));
                        // Writes the new private mode into the session store under the same key
                        // the Cid case restores after clearing it, so store and ClientParams
                        // agree.
                        store = AceSdk.getStorage();
                        if(store != null){
                            store.put("cpy", ClientParams.getInstance().getPrivateMode());
                        }
                        break;
                    case "Cp-Source-Ip":
                        ClientParams.getInstance().setSourceIp(headers.get(key));
                        break;
                    case "Cp-Force-Stop":
                        String stop = headers.get(key);
                        // Only the exact value "1" triggers a stop; the SDK is stopped first, and
                        // then the scheduler is shut down.
                        if (!TextUtils.isEmpty(stop) && stop.equals("1")) {
                            SdkControlBase.forceStop();
                            // 스케줄러 종료
                            PolicyRequestScheduler.shutdown();
                        }
                        break;
                    case "Cp-Force-Delete-FailedLogs":
                        String removeFailedLogs = headers.get(key);
                        if (!TextUtils.isEmpty(removeFailedLogs) && removeFailedLogs.equals("1") && context != null) {
                            // Saving an empty array over the failed logs discards them; this needs
                            // a context, so it is skipped when AceSdk has none.
                            FailedLogStore.saveFailedLogs(context, new JSONArray());
                        }
                        break;
                    case "Cp-Crash-Domain":
                        ClientParams.getInstance().setSecondary(headers.get(key));
                        break;
                    case "Cp-Repeat-Interval":
                        // get natural number
                        long time_period_second = PolicyRequestScheduler.repeatInterval;
                        String min = headers.get(key);
                        if (!TextUtils.isEmpty(min)) {
                            try {
                                time_period_second = Long.parseLong(min);
                                if (time_period_second < 120) {// 2분
                                    time_period_second = 120;
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        PolicyRequestScheduler.repeatInterval = time_period_second;
                        // The scheduler is restarted whenever this header is present, even if the
                        // interval did not change, and the new task's first run waits one full
                        // interval.
                        if(context != null){
                            PolicyRequestScheduler.restartPolicyRequest(context);
                        }
                        break;
                    case "Cp-LNC-Id":
                        String lncId = headers.get(key);
                        ClientParams.getInstance().setLncId(lncId);
                        break;
                }
            }
        } else {
            LocalLogger.debug(TAG, "http response code not ok: " + response.toString());
        }

        LocalLogger.debug(TAG, "policy result: " + ClientParams.getInstance().toString());
    }

    public synchronized void reset() {
        // Returns the stored policy values to their empty state, so isAllowedAll and isEnabled
        // report false afterwards.
        ClientParams.getInstance().setAllow(null);
        ClientParams.getInstance().setAppCount(0);
        ClientParams.getInstance().setCid(null);
        ClientParams.getInstance().setDebug(null);
        ClientParams.getInstance().setDomain(null);
        ClientParams.getInstance().setPrivateMode(null);
        ClientParams.getInstance().setSourceIp(null);
        ClientParams.getInstance().setTimestamp(0L);
    }

    /**
     * 서버에서 Debug 모드를 활성화 했는지 여부
     */
    @NonNull
    public synchronized Boolean isEnabled() {
        boolean enabled = false;
        String debug = ClientParams.getInstance().getDebug();

        if (!TextUtils.isEmpty(debug)) {
            // Only the exact value "1" turns debug on.
            enabled = ClientParams.getInstance().getDebug().equals("1");
        }

        return enabled;
    }

    /**
     * 전체 정책 파라미터를 조회한다.
     * @return JSONObject
     * @throws JSONException
     */
    public JSONObject toJson() throws JSONException {
        ClientParams paramData = ClientParams.getInstance();
        // Delegates to ClientParams, so the JSON reflects whatever values processResponse or reset
        // last stored.
        return paramData.toJsonObject();
    }

    /**
     * JSON 객체 형태의 문자열로 반환한다.
     * @return String
     */
    @NonNull
    @Override
    public String toString() {
        try {
            // Falls back to Object.toString when building the JSON fails, so this never throws.
            return this.toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return super.toString();
    }
    // endregion
}
