/*
 * Holds one process-wide set of client flags and settings, reached through getInstance(), which
 * the holder class creates on first use. Each setter normalizes its input so stored values are
 * never null: empty or null strings become "", a negative app count becomes 0 and a null timestamp
 * becomes 0. Getters and setters synchronize on the single instance. toJsonObject() snapshots the
 * fields, plus a force-stop flag from the network client and the policy repeat interval, and
 * toString() pretty-prints that snapshot.
 */
package com.cyvirio.android.acetm.common.internal;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import com.cyvirio.android.acetm.common.config.AceSdk;

/**
 * 플래그 및 클라이언트 설정을 관리한다.
 * <br>
 *     수신하고 있는 데이터로 플래그 정보를 갱신한다.
 * <br>
 *     플래그 정보를 관리 및 제공한다.
 */
public final class ClientParams {

    /**
     * 멤버 변수 초기화
     */
    private ClientParams() {
        // Runs every setter with an empty value so each field starts at "" or 0 instead of null;
        // getAppCount() unboxes appCount, so it would throw if this step were skipped.
        super();
        setAllow((String) null);
        setAppCount(0);
        setCid(null);
        setDebug(null);
        setDomain(null);
        setPrivateMode(null);
        setSourceIp(null);
        setTimestamp(0L);
        setLncId(null);
        setSecondary(null);
    }

    /**
     * The JVM initializes this nested class, and so builds the instance, only on the first
     * getInstance() call, and class initialization makes that creation happen once across threads.
     */
    private static class InstanceHolder {
        private static final ClientParams INSTANCE = new ClientParams();
    }

    @NonNull
    public static ClientParams getInstance() {
        return ClientParams.InstanceHolder.INSTANCE;
    }

    /**
     * 서비스를 생성하는 고객사의 CID
     */
    private String cid;

    /**
     * 멀티 도메인 플래그
     */
    private String allow;

    /**
     * 복수 앱 플래그
     */
    private Integer appCount;

    private String debug;
    private String domain;
    private String privateMode;
    private String sourceIp;
    private Long timestamp;
    private String lncId;

    @NonNull
    synchronized String getAllow() { return allow; }
    /**
     * Null and "" both store "", so a cleared flag cannot be told apart from one never set.
     */
    synchronized void setAllow(@Nullable final String allow) {
        if (TextUtils.isEmpty(allow)) {
            this.allow = "";
        }
        else {
            this.allow = allow;
        }
    }

    synchronized int getAppCount() { return appCount; }
    /**
     * Clamps negative counts to 0, e.g. -3 stores 0 while 5 stores 5.
     */
    synchronized void setAppCount(final int appCount) {
        if (appCount < 0) {
            this.appCount = 0;
        }
        else {
            this.appCount = appCount;
        }
    }

    @NonNull
    public synchronized String getCid() { return cid; }
    synchronized void setCid(@Nullable final String cid) {
        if (TextUtils.isEmpty(cid)) {
            this.cid = "";
        }
        else {
            this.cid = cid;
        }
    }

    @Nullable
    synchronized String getDebug() { return debug; }
    synchronized void setDebug(@Nullable final String debug) {
        if (TextUtils.isEmpty(debug)) {
            this.debug = "";
        }
        else {
            this.debug = debug;
        }
    }

    @NonNull
    public synchronized String getDomain() { return domain; }
    synchronized void setDomain(@Nullable final String domain) {
        if (TextUtils.isEmpty(domain)) {
            this.domain = "";
        }
        else {
            this.domain = domain;
        }
    }

    @NonNull
    public synchronized String getPrivateMode() { return privateMode; }
    synchronized void setPrivateMode(@Nullable final String private_) {
        if (TextUtils.isEmpty(private_)) {
            this.privateMode = "";
        }
        else {
            this.privateMode = private_;
        }
    }

    @Nullable
    public synchronized String getSourceIp() { return sourceIp; }
    synchronized void setSourceIp(@Nullable final String sourceIp) {
        if (TextUtils.isEmpty(sourceIp)) {
            this.sourceIp = "";
        }
        else {
            this.sourceIp = sourceIp;
        }
    }

    private String secondary;       // 보조 도메인
    @NonNull
    public synchronized String getSecondary() { return secondary; }
    synchronized void setSecondary(@Nullable final String sec) {
        if (TextUtils.isEmpty(sec)) {
            this.secondary = "";
        }
        else {
            this.secondary = sec;
        }
    }

    @NonNull
    public synchronized Long getTimestamp() { return timestamp; }
    /**
     * Unlike the string setters this checks only for null; any Long, including a negative one, is
     * stored as given.
     */
    synchronized void setTimestamp(@Nullable Long timestamp) {
        if (null == timestamp) {
            timestamp = 0L;
        }
        this.timestamp = timestamp;
    }

    @NonNull
    public synchronized String getLncId() { return lncId; }
    synchronized void setLncId(@Nullable String lncId) {
        if (TextUtils.isEmpty(lncId)) {
            this.lncId = "";
        }
        else {
            this.lncId = lncId;
        }
    }

    /**
     * Holds the instance lock for the whole build so the fields come from one consistent state;
     * timestamp and secondary are not written.
     */
    synchronized JSONObject toJsonObject() throws JSONException {
        JSONObject jo = new JSONObject();

        jo.put("Cp-Allow", allow);                                          // 복수 도메인 플래그
        jo.put("Cp-App", appCount);                                         // 복수 앱 여부 (default: 0)
        jo.put("Cp-Cid", cid);                                              // 고객사 ID
        jo.put("Cp-Debug", debug);                                          // 디버그
        jo.put("Cp-Domain", domain);                                        // 도메인

        // Cp-Force-Stop appears only when AceSdk returns a network client, so readers of this
        // object must handle the key being absent.
        SdkControlBase httpClient = AceSdk.getNetworkClient();
        if (null != httpClient) {
            jo.put("Cp-Force-Stop", httpClient.getForceStopped());             // 강제중지 플래그
        }

        // Reads through the singleton getter rather than the field; since this is the same
        // instance, the nested synchronized call re-enters the lock already held.
        jo.put("Cp-LNC-Id", ClientParams.getInstance().getLncId());         // 링크 정보
        jo.put("Cp-Private", privateMode);                                 // 내부 도메인 플래그
        // Read from a static field of PolicyRequestScheduler, outside this object's lock.
        jo.put("Cp-Repeat-Interval", PolicyRequestScheduler.repeatInterval);     // 정책 재호출 주기
        jo.put("Cp-Source-Ip", sourceIp);

        return jo;
    }

    @Override
    @NonNull
    public String toString() {
        try {
            // Indents nested values by two spaces; on a JSONException the stack trace is printed
            // and the default Object string is returned instead.
            return toJsonObject().toString(2);
        }
        catch (JSONException jse) {
            jse.printStackTrace();
            return super.toString();
        }
    }
}
