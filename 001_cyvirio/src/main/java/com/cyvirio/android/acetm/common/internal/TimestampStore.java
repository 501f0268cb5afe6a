package com.cyvirio.android.acetm.common.internal;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Timestamp store
 */
public final class TimestampStore {
  /** log tag */
  public final String tag = TimestampStore.class.getSimpleName();

  /** ace tm timestamp values */
  public Map<String, Object> values;

  public TimestampStore() {
    values = new TreeMap<>();
    values.put("ac1_getTS", "0");
    values.put("ac1_random6GetTS", "");
    values.put("ac1_insenginetTS", "0");
    values.put("ac1_random6InsenginetTS", "");
    values.put("ac1_rTS", "0");
    values.put("ac1_random6RTS", "");
    values.put("ac1_startTS", "0");
    values.put("ac1_random6StartTS", "");
  }

  /**
   * {@link TimestampStore} 구현체 생성자. <br />
   * 파라메터 객체를 복사합니다.
   * @param values 복사할 대상 객체
   */
  public TimestampStore(@Nullable final TimestampStore values) {
    this.values = new TreeMap<>();
    if (values != null) this.values.putAll(values.getValues());
  }

  /**
   * {@link TimestampStore} 구현체 생성자. <br />
   * Map 객체에 저장합니다.
   * @param values 복사할 대상 객체
   */
  public TimestampStore(@Nullable final Map<String, Object> values) {
    this.values = new TreeMap<>();
    if (values != null) this.values.putAll(values);
  }

  /**
   * 현재 객체의 상태를 설명합니다.
   * @return 현재 객체의 상태를 설명하는 문자열
   */
  @NonNull
  public String describe() {
    String getTS = getCombinedGetTs();
    String insenginetTS = getCombinedInsenginetTs();
    String rTS = getCombinedRTs();
    String startTS = getCombinedStartTs();
    return String.format(Locale.getDefault(), "%s|%s|%s|%s", startTS, getTS, rTS, insenginetTS);
  }

  /**
   * get time stamp 를 조회합니다.
   * @return get time stamp 값
   */
  @NonNull
  public String getCombinedGetTs() {
    StringBuilder builder = new StringBuilder();
    if (TextUtils.isEmpty(getGetTs())) {
      builder.append("0");
    } else {
      builder.append(getGetTs());
    }
    if (!TextUtils.isEmpty(getRandom6GetTs())) builder.append(getRandom6GetTs());
    return builder.toString();
  }

  /**
   * insenginet time stamp 를 조회합니다.
   * @return insenginet time stamp 값
   */
  @NonNull
  public String getCombinedInsenginetTs() {
    StringBuilder builder = new StringBuilder();
    if (TextUtils.isEmpty(getInsenginetTs())) {
      builder.append("0");
    } else {
      builder.append(getInsenginetTs());
    }
    if (!TextUtils.isEmpty(getRandom6InsenginetTs())) builder.append(getRandom6InsenginetTs());
    return builder.toString();
  }

  /**
   * rTS time stamp 를 조회합니다.
   * @return rTS time stamp 값
   */
  @NonNull
  public String getCombinedRTs() {
    StringBuilder builder = new StringBuilder();
    if (TextUtils.isEmpty(getRTs())) {
      builder.append("0");
    } else {
      builder.append(getRTs());
    }
    if (!TextUtils.isEmpty(getRandom6RTs())) builder.append(getRandom6RTs());
    return builder.toString();
  }

  /**
   * startTS time stamp 를 조회합니다.
   * @return startTS time stamp 값
   */
  @NonNull
  public String getCombinedStartTs() {
    StringBuilder builder = new StringBuilder();
    if (TextUtils.isEmpty(getStartTs())) {
      builder.append("0");
    } else {
      builder.append(getStartTs());
    }
    if (!TextUtils.isEmpty(getRandom6StartTs())) builder.append(getRandom6StartTs());
    return builder.toString();
  }

  /**
   * getTS time stamp 를 조회합니다.
   * @return getTS time stamp 값
   */
  @Nullable
  public String getGetTs() {
    if (values.containsKey("ac1_getTS")) {
      return (String) values.get("ac1_getTS");
    } else {
      return null;
    }
  }

  /**
   * getTS time stamp 값을 설정합니다.
   * @param value getTS time stamp 값
   */
  public void setGetTs(final @Nullable String value) {
    if (!TextUtils.isEmpty(value)) values.put("ac1_getTS", value);
  }

  /**
   * getTS time stamp 를 조회합니다.
   * @return getTS time stamp 에 해당하는 시간
   */
  @Nullable
  public Date getGetTsDate() {
    String ts = getGetTs();
    if (!TextUtils.isEmpty(ts)) {
      try {
        return new Date(Long.parseLong(ts));
      } catch (NumberFormatException e) {
        return null;
      }
    }
    return null;
  }

  /**
   * getTS time stamp 값을 설정합니다.
   * @param time getTS time stamp 에 해당하는 시간
   */
  public void setGetTs(final @Nullable Date time) {
    if (time != null) setGetTs(String.valueOf(time.getTime()));
  }

  /**
   * random6GetTS time stamp 를 조회합니다.
   * @return random6GetTS time stamp 값
   */
  @Nullable
  public String getRandom6GetTs() {
    if (values.containsKey("ac1_random6GetTS")) {
      return (String) values.get("ac1_random6GetTS");
    } else {
      return null;
    }
  }

  /**
   * random6GetTS time stamp 값을 설정합니다.
   * @param value random6GetTS time stamp 값
   */
  public void setRandom6GetTs(final @Nullable String value) {
    if (!TextUtils.isEmpty(value)) values.put("ac1_random6GetTS", value);
  }

  /**
   * insenginetTS time stamp 를 조회합니다.
   * @return insenginetTS time stamp 값
   */
  @Nullable
  public String getInsenginetTs() {
    if (values.containsKey("ac1_insenginetTS")) {
      return (String) values.get("ac1_insenginetTS");
    } else {
      return null;
    }
  }

  /**
   * insenginetTS time stamp 값을 설정합니다.
   * @param value insenginetTS time stamp 값
   */
  public void setInsenginetTs(final @Nullable String value) {
    if (!TextUtils.isEmpty(value)) values.put("ac1_insenginetTS", value);
  }

  /**
   * insenginetTS time stamp 를 조회합니다.
   * @return insenginetTS time stamp 에 해당하는 시간
   */
  @Nullable
  public Date getInsenginetTsDate() {
    String ts = getInsenginetTs();
    if (!TextUtils.isEmpty(ts)) {
      try {
        return new Date(Long.parseLong(ts));
      } catch (NumberFormatException e) {
        return null;
      }
    }
    return null;
  }

  /**
   * insenginetTS time stamp 값을 설정합니다.
   * @param time insenginetTS time stamp 에 해당하는 시간
   */
  public void setInsenginetTs(final @Nullable Date time) {
    if (time != null) setInsenginetTs(String.valueOf(time.getTime()));
  }

  /**
   * random6InsenginetTS time stamp 를 조회합니다.
   * @return random6InsenginetTS time stamp 값
   */
  @Nullable
  public String getRandom6InsenginetTs() {
    if (values.containsKey("ac1_random6InsenginetTS")) {
      return (String) values.get("ac1_random6InsenginetTS");
    } else {
      return null;
    }
  }

  /**
   * random6InsenginetTS time stamp 값을 설정합니다.
   * @param value random6InsenginetTS time stamp 값
   */
  public void setRandom6InsenginetTs(final @Nullable String value) {
    if (!TextUtils.isEmpty(value)) values.put("ac1_random6InsenginetTS", value);
  }

  /**
   * rTS time stamp 를 조회합니다.
   * @return rTS time stamp 값
   */
  @Nullable
  public String getRTs() {
    if (values.containsKey("ac1_rTS")) {
      return (String) values.get("ac1_rTS");
    } else {
      return null;
    }
  }

  /**
   * rTS time stamp 값을 설정합니다.
   * @param value rTS time stamp 값
   */
  public void setRTs(final @Nullable String value) {
    if (!TextUtils.isEmpty(value)) values.put("ac1_rTS", value);
  }

  /**
   * random6RTS time stamp 를 조회합니다.
   * @return random6RTS time stamp 값
   */
  @Nullable
  public String getRandom6RTs() {
    if (values.containsKey("ac1_random6RTS")) {
      return (String) values.get("ac1_random6RTS");
    } else {
      return null;
    }
  }

  /**
   * random6RTS time stamp 값을 설정합니다.
   * @param value random6RTS time stamp 값
   */
  public void setRandom6RTs(final @Nullable String value) {
    if (!TextUtils.isEmpty(value)) values.put("ac1_random6RTS", value);
  }

  /**
   * startTS time stamp 를 조회합니다.
   * @return startTS time stamp 값
   */
  @Nullable
  public String getStartTs() {
    if (values.containsKey("ac1_startTS")) {
      return (String) values.get("ac1_startTS");
    } else {
      return null;
    }
  }

  /**
   * startTS time stamp 값을 설정합니다.
   * @param value startTS time stamp 값
   */
  public void setStartTs(final @Nullable String value) {
    if (!TextUtils.isEmpty(value)) values.put("ac1_startTS", value);
  }

  /**
   * startTS time stamp 를 조회합니다.
   * @return startTS time stamp 에 해당하는 시간
   */
  @Nullable
  public Date getStartTsDate() {
    String ts = getStartTs();
    if (!TextUtils.isEmpty(ts)) {
      try {
        return new Date(Long.parseLong(ts));
      } catch (NumberFormatException e) {
        return null;
      }
    }
    return null;
  }

  /**
   * startTS time stamp 값을 설정합니다.
   * @param time startTS time stamp 에 해당하는 시간
   */
  public void setStartTs(final @Nullable Date time) {
    if (time != null) setStartTs(String.valueOf(time.getTime()));
  }

  /**
   * random6StartTS time stamp 를 조회합니다.
   * @return random6StartTS time stamp 값
   */
  @Nullable
  public String getRandom6StartTs() {
    if (values.containsKey("ac1_random6StartTS")) {
      return (String) values.get("ac1_random6StartTS");
    } else {
      return null;
    }
  }

  /**
   * random6StartTS time stamp 값을 설정합니다.
   * @param value random6StartTS time stamp 값
   */
  public void setRandom6StartTs(final @Nullable String value) {
    if (!TextUtils.isEmpty(value)) values.put("ac1_random6StartTS", value);
  }

  /**
   * 파라메터로 제공된 객체를 복사합니다.
   * @param values 복사할 대상 객체
   */
  public void copyFrom(final @Nullable TimestampStore values) {
    if (values == null) return;
    this.values.clear();
    setGetTs(values.getGetTs());
    setRandom6GetTs(values.getRandom6GetTs());
    setInsenginetTs(values.getInsenginetTs());
    setRandom6InsenginetTs(values.getRandom6InsenginetTs());
    setRTs(values.getRTs());
    setRandom6RTs(values.getRandom6RTs());
    setStartTs(values.getStartTs());
    setRandom6StartTs(values.getRandom6StartTs());
  }

  /**
   * 파라메터로 제공된 Map 객체를 복원합니다.
   * @param values 복사할 대상 Map 객체
   */
  public void setValues(final @Nullable Map<String, Object> values) {
    if (values == null) return;
    try {
      this.values.clear();
      this.values.putAll(values);
    } catch (UnsupportedOperationException e) {
      e.printStackTrace();
    }
  }

  /**
   * Map 객체를 취득합니다.
   * @return Map 객체
   */
  public Map<String, Object> getValues() {
    return values;
  }

  /**
   * 현재 객체를 {@link JSONObject} 객체로 변환합니다.
   * @return {@link JSONObject} 객체
   * @throws JSONException JSON 이 잘못된 케이스에 발생하는 예외
   */
  @NonNull
  public JSONObject toSummaryJson() throws JSONException {
    String getTs = getCombinedGetTs();
    String insenginetTs = getCombinedInsenginetTs();
    String referTs = getCombinedRTs();
    String startTs = getCombinedStartTs();
    JSONObject object = new JSONObject();
    object.put("getts", getTs);
    object.put("insenginets", insenginetTs);
    object.put("referts", referTs);
    object.put("startts", startTs);
    return object;
  }

  /**
   * 현재 객체를 {@link JSONObject} 객체로 변환합니다.
   * @return {@link JSONObject} 객체
   */
  @NonNull
  public JSONObject toJson() {
    JSONObject object = new JSONObject();
    try {
      if (values.containsKey("ac1_getTS")) {
        object.put("ac1_getTS", values.get("ac1_getTS"));
      } else {
        object.put("ac1_getTS", "0");
      }
      if (values.containsKey("ac1_random6GetTS")) {
        object.put("ac1_random6GetTS", values.get("ac1_random6GetTS"));
      } else {
        object.put("ac1_random6GetTS", "");
      }
      if (values.containsKey("ac1_insenginetTS")) {
        object.put("ac1_insenginetTS", values.get("ac1_insenginetTS"));
      } else {
        object.put("ac1_insenginetTS", "0");
      }
      if (values.containsKey("ac1_random6InsenginetTS")) {
        object.put("ac1_random6InsenginetTS", values.get("ac1_random6InsenginetTS"));
      } else {
        object.put("ac1_random6InsenginetTS", "");
      }
      if (values.containsKey("ac1_rTS")) {
        object.put("ac1_rTS", values.get("ac1_rTS"));
      } else {
        object.put("ac1_rTS", "0");
      }
      if (values.containsKey("ac1_random6RTS")) {
        object.put("ac1_random6RTS", values.get("ac1_random6RTS"));
      } else {
        object.put("ac1_random6RTS", "");
      }
      if (values.containsKey("ac1_startTS")) {
        object.put("ac1_startTS", values.get("ac1_startTS"));
      } else {
        object.put("ac1_startTS", "0");
      }
      if (values.containsKey("ac1_random6StartTS")) {
        object.put("ac1_random6StartTS", values.get("ac1_random6StartTS"));
      } else {
        object.put("ac1_random6StartTS", "");
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return object;
  }
}
