package com.cyvirio.android.acetm.acone.parameter;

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
 * Holds the timestamp parameters (get, insengine, refer and start)
 * together with the random 6-digit strings appended to each of them.
 */
@SuppressWarnings("WeakerAccess")
public final class TimestampStore {

    private final String TAG = TimestampStore.class.getSimpleName();

    /**
     * datatype = Map&lt;String, Object&gt;
     * entry keys = the ac1_* timestamp keys and their ac1_random6* counterparts
     */
    private Map<String, Object> values;

    /**
     * 여러개의 ts값을 문자열로 join할 때 사용
     */
    private static final String DELIMITER = "|";

    /**
     * Map keys for the four timestamps and their random suffixes. The TreeMap keeps entries sorted
     * by these keys.
     */
    private final String
            acParam_getTS = "ac1_getTS",
            acParam_random6GetTS = "ac1_random6GetTS",
            acParam_insenginetTS = "ac1_insenginetTS",
            acParam_random6InsenginetTS = "ac1_random6InsenginetTS",
            acParam_rTS = "ac1_rTS",
            acParam_random6RTS = "ac1_random6RTS",
            acParam_startTS = "ac1_startTS",
            acParam_random6StartTS = "ac1_random6StartTS";

    /**
     * Seeds each timestamp with "0" and each random suffix with "". A fresh store therefore
     * returns non-null from every getter, and its toFullJson output equals the defaults.
     */
    TimestampStore() {
        values = new TreeMap<>();
        values.put(acParam_getTS, "0");
        values.put(acParam_random6GetTS, "");
        values.put(acParam_insenginetTS, "0");
        values.put(acParam_random6InsenginetTS, "");
        values.put(acParam_rTS, "0");
        values.put(acParam_random6RTS, "");
        values.put(acParam_startTS, "0");
        values.put(acParam_random6StartTS, "");
    }

    /**
     * Copies only the entries the source holds. A null source gives an empty map, so getters
     * return null until a setter runs.
     */
    TimestampStore(@Nullable TimestampStore value) {
        values = new TreeMap<>();
        if (value != null)
            values.putAll(value.getValues());
    }

    /**
     * Keys and values are not checked. Getters cast to String, so a non-String value under an ac1_
     * key throws ClassCastException when it is read.
     */
    TimestampStore(@Nullable Map<String, Object> value) {
        values = new TreeMap<>();
        if (value != null)
            values.putAll(value);
    }

    /**
     * The order is start|get|refer|insengine, which differs from the field order. A fresh store
     * gives "0|0|0|0". A start of "1000" with random "123456" gives "1000123456|0|0|0".
     */
    @NonNull
    public String toDelimitedString() {
        String getTS = getGetTsString();
        String internalTS = getInsenginetTsString();
        String internalTSRefer = getRefertsString();
        String internalTSStart = getStartTsString();
        return String.format(Locale.getDefault(), "%s%s%s%s%s%s%s", internalTSStart, DELIMITER, getTS, DELIMITER, internalTSRefer, DELIMITER, internalTS);
    }

    /**
     * A missing or empty timestamp becomes "0". The random suffix is appended with no separator:
     * "1000" plus "123456" gives "1000123456". A missing suffix adds nothing.
     */
    @NonNull
    public String getGetTsString() {
        StringBuilder builder = new StringBuilder();
        String getTS = getGetTs();
        if (TextUtils.isEmpty(getTS))
            builder.append("0");
        else
            builder.append(getTS);
        String getTSAddRandom6 = getRandom6GetTs();
        if (!TextUtils.isEmpty(getTSAddRandom6))
            builder.append(getTSAddRandom6);
        return builder.toString();
    }

    /**
     * Same rule as getGetTsString, applied to the insengine pair.
     */
    @NonNull
    public String getInsenginetTsString() {
        StringBuilder builder = new StringBuilder();
        String getTS = getInsenginetTs();
        if (TextUtils.isEmpty(getTS))
            builder.append("0");
        else
            builder.append(getTS);
        String getTSAddRandom6 = getRandom6InsenginetTs();
        if (!TextUtils.isEmpty(getTSAddRandom6))
            builder.append(getTSAddRandom6);
        return builder.toString();
    }

    /**
     * Same rule as getGetTsString, applied to the refer pair.
     */
    @NonNull
    public String getRefertsString() {
        StringBuilder builder = new StringBuilder();
        String getTS = getRTs();
        if (TextUtils.isEmpty(getTS))
            builder.append("0");
        else
            builder.append(getTS);
        String getTSAddRandom6 = getRandom6RTs();
        if (!TextUtils.isEmpty(getTSAddRandom6))
            builder.append(getTSAddRandom6);
        return builder.toString();
    }

    /**
     * Same rule as getGetTsString, applied to the start pair.
     */
    @NonNull
    public String getStartTsString() {
        StringBuilder builder = new StringBuilder();
        String getTS = getStartTs();
        if (TextUtils.isEmpty(getTS))
            builder.append("0");
        else
            builder.append(getTS);
        String getTSAddRandom6 = getRandom6StartTs();
        if (!TextUtils.isEmpty(getTSAddRandom6))
            builder.append(getTSAddRandom6);
        return builder.toString();
    }

    /**
     * ac1_getTS파라미터의 값을 반환합니다.<br>
     * 값이 없으면 null을 반환합니다.
     *
     * @return timestamp string (Nullable)
     */
    @Nullable
    public String getGetTs() {
        // Returns null only when the key is absent. A default store holds "0" here, not null.
        return values.containsKey(acParam_getTS) ? (String) values.get(acParam_getTS) : null;
    }

    /**
     * ac1_getTS파라미터의 값을 설정합니다. 빈 값은 무시됩니다.
     *
     * @param getTS timestamp string
     */
    public void setGetTs(@Nullable String getTS) {
        // Null or empty input leaves the old value in place, so setters can never clear a value.
        // Only copyFrom or replaceValues can remove one.
        if (!TextUtils.isEmpty(getTS))
            values.put(acParam_getTS, getTS);
    }

    /**
     * ac1_getTS파라미터의 값을 {@link Date}형태로 반환합니다.<br>
     * 값이 없거나 숫자가 아니면 null을 반환합니다.
     *
     * @return 지정된 {@link Date} (Nullable)
     */
    @Nullable
    public Date getGetTsDate() {
        String value = getGetTs();
        if (!TextUtils.isEmpty(value)) {
            try {
                // The value is read as epoch milliseconds. The default "0" yields the epoch Date,
                // not null.
                return new Date(Long.parseLong(value));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * ac1_getTS파라미터의 값을 {@link Date}형태로 설정합니다.
     *
     * @param date 지정할 {@link Date}
     */
    public void setGetTs(@Nullable Date date) {
        // Stores epoch milliseconds as a decimal string; a null date changes nothing.
        if (date != null)
            setGetTs(String.valueOf(date.getTime()));
    }

    /**
     * ac1_random6GetTS파라미터의 값을 반환합니다.
     *
     * @return 6자리의 random string (Nullable)
     */
    @Nullable
    public String getRandom6GetTs() {
        return values.containsKey(acParam_random6GetTS) ? (String) values.get(acParam_random6GetTS) : null;
    }

    /**
     * ac1_random6GetTS파라미터의 값을 설정합니다. 빈 값은 무시됩니다.
     *
     * @param random6GetTs 6자리의 random string
     */
    public void setRandom6GetTs(@Nullable String random6GetTs) {
        if (!TextUtils.isEmpty(random6GetTs))
            values.put(acParam_random6GetTS, random6GetTs);
    }

    /**
     * ac1_insenginetTS파라미터의 값을 반환합니다.<br>
     * 값이 없으면 null을 반환합니다.
     *
     * @return timestamp string (Nullable)
     */
    @Nullable
    public String getInsenginetTs() {
        return values.containsKey(acParam_insenginetTS) ? (String) values.get(acParam_insenginetTS) : null;
    }

    /**
     * ac1_insenginetTS파라미터의 값을 설정합니다. 빈 값은 무시됩니다.
     *
     * @param insenginetTS 지정할 string
     */
    public void setInsenginetTs(@Nullable String insenginetTS) {
        if (!TextUtils.isEmpty(insenginetTS))
            values.put(acParam_insenginetTS, insenginetTS);
    }

    /**
     * ac1_insenginetTS파라미터의 값을 {@link Date}형태로 반환합니다.<br>
     * 값이 없거나 숫자가 아니면 null을 반환합니다.
     *
     * @return 지정된 {@link Date} (Nullable)
     */
    @Nullable
    public Date getInsenginetTsDate() {
        String value = getInsenginetTs();
        if (!TextUtils.isEmpty(value)) {
            try {
                return new Date(Long.parseLong(value));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * ac1_insenginetTS파라미터의 값을 {@link Date}형태로 설정합니다.
     *
     * @param date 지정할 {@link Date}
     */
    public void setInsenginetTs(@Nullable Date date) {
        if (date != null)
            setInsenginetTs(String.valueOf(date.getTime()));
    }

    /**
     * ac1_random6InsenginetTS파라미터의 값을 반환합니다.
     *
     * @return 6자리의 random string (Nullable)
     */
    @Nullable
    public String getRandom6InsenginetTs() {
        return values.containsKey(acParam_random6InsenginetTS) ? (String) values.get(acParam_random6InsenginetTS) : null;
    }

    /**
     * ac1_random6InsenginetTS파라미터의 값을 설정합니다. 빈 값은 무시됩니다.
     *
     * @param random6InsenginetTs 6자리의 random string
     */
    public void setRandom6InsenginetTs(@Nullable String random6InsenginetTs) {
        if (!TextUtils.isEmpty(random6InsenginetTs))
            values.put(acParam_random6InsenginetTS, random6InsenginetTs);
    }

    /**
     * ac1_rTS파라미터의 값을 반환합니다.<br>
     * 값이 없으면 null을 반환합니다.
     *
     * @return timestamp string (Nullable)
     */
    @Nullable
    public String getRTs() {
        return values.containsKey(acParam_rTS) ? (String) values.get(acParam_rTS) : null;
    }

    /**
     * ac1_rTS파라미터의 값을 설정합니다. 빈 값은 무시됩니다.
     *
     * @param getTS 지정할 string
     */
    public void setRTs(@Nullable String getTS) {
        if (!TextUtils.isEmpty(getTS))
            values.put(acParam_rTS, getTS);
    }

    /**
     * ac1_random6RTS파라미터의 값을 반환합니다.
     *
     * @return 6자리의 random string (Nullable)
     */
    @Nullable
    public String getRandom6RTs() {
        return values.containsKey(acParam_random6RTS) ? (String) values.get(acParam_random6RTS) : null;
    }

    /**
     * ac1_random6RTS파라미터의 값을 설정합니다. 빈 값은 무시됩니다.
     *
     * @param random6required6RTs 6자리의 random string
     */
    public void setRandom6RTs(@Nullable String random6required6RTs) {
        if (!TextUtils.isEmpty(random6required6RTs))
            values.put(acParam_random6RTS, random6required6RTs);
    }

    /**
     * ac1_startTS파라미터의 값을 반환합니다.<br>
     * 값이 없으면 null을 반환합니다.
     *
     * @return timestamp string (Nullable)
     */
    @Nullable
    public String getStartTs() {
        return values.containsKey(acParam_startTS) ? (String) values.get(acParam_startTS) : null;
    }

    /**
     * ac1_startTS파라미터의 값을 설정합니다. 빈 값은 무시됩니다.
     *
     * @param startTs 지정할 string
     */
    public void setStartTs(@Nullable String startTs) {
        if (!TextUtils.isEmpty(startTs))
            values.put(acParam_startTS, startTs);
    }

    /**
     * ac1_startTS파라미터의 값을 {@link Date}형태로 반환합니다.<br>
     * 값이 없거나 숫자가 아니면 null을 반환합니다.
     *
     * @return 지정된 {@link Date} (Nullable)
     */
    @Nullable
    public Date getStartTsDate() {
        String value = getStartTs();
        if (!TextUtils.isEmpty(value)) {
            try {
                return new Date(Long.parseLong(value));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * ac1_startTS파라미터의 값을 {@link Date}형태로 설정합니다.
     *
     * @param date 지정할 {@link Date}
     */
    public void setStartTs(@Nullable Date date) {
        if (date != null)
            setStartTs(String.valueOf(date.getTime()));
    }

    /**
     * ac1_random6StartTS파라미터의 값을 반환합니다.
     *
     * @return 6자리의 random string (Nullable)
     */
    @Nullable
    public String getRandom6StartTs() {
        return values.containsKey(acParam_random6StartTS) ? (String) values.get(acParam_random6StartTS) : null;
    }

    /**
     * ac1_random6StartTS파라미터의 값을 설정합니다. 빈 값은 무시됩니다.
     *
     * @param random6StartTs 6자리의 random string
     */
    public void setRandom6StartTs(@Nullable String random6StartTs) {
        if (!TextUtils.isEmpty(random6StartTs))
            values.put(acParam_random6StartTS, random6StartTs);
    }

    /**
     * Clears first, then copies through the setters, so null or empty source entries are dropped.
     * A default source's "" suffixes vanish, and their getters then return null. A null source
     * leaves this store unchanged.
     */
    public void copyFrom(@Nullable TimestampStore value) {
        if (value != null) {
            values.clear();
            setGetTs(value.getGetTs());
            setRandom6GetTs(value.getRandom6GetTs());
            setInsenginetTs(value.getInsenginetTs());
            setRandom6InsenginetTs(value.getRandom6InsenginetTs());
            setRTs(value.getRTs());
            setRandom6RTs(value.getRandom6RTs());
            setStartTs(value.getStartTs());
            setRandom6StartTs(value.getRandom6StartTs());
        }
    }

    /**
     * A null map leaves the contents unchanged. Otherwise the contents are replaced wholesale,
     * without the empty-value checks the setters apply.
     */
    public void replaceValues(@Nullable Map<String, Object> value) {
        if (value != null) {
            try {
                values.clear();
                values.putAll(value);
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Note:: SDK내부의 source를 직접수정하실 경우의 이외에는 사용하지 마십시오.
     *
     * @return 내부 값이 담긴 {@link Map}
     */
    @SuppressWarnings("JavadocReference")
    public Map<String, Object> getValues() {
        // This is the live map, not a copy. Writes through it skip the setters' empty-value checks
        // and show up in every output.
        return values;
    }

    /**
     * getts, insenginets, startts, referts 파라미터 전용의 JSON.<br>
     * 이외의 값이 필요할 경우 {@link #toFullJson()}을 사용하십시오.
     *
     * @return 축약된 {@link JSONObject} (getts, insenginets, startts, referts)
     * @throws JSONException JSON 생성에 실패한 경우
     */
    @NonNull
    public JSONObject toJson() throws JSONException {
        // Uses the joined string forms, so each value already has its suffix and falls back to
        // "0". The lowercase keys differ from the ac1_ keys.
        String getTS = getGetTsString();
        String internalTS = getInsenginetTsString();
        String internalTSRefer = getRefertsString();
        String internalTSStart = getStartTsString();
        JSONObject object = new JSONObject();
        object.put("getts", getTS);
        object.put("insenginets", internalTS);
        object.put("referts", internalTSRefer);
        object.put("startts", internalTSStart);
        return object;
    }

    /**
     * 모든 ac1_* timestamp 값과 ac1_random6* 값이
     * 포함된 JSONObject를 반환합니다. 없는 값은 기본값으로 채워집니다.
     *
     * @return {@link JSONObject}
     */
    @NonNull
    public JSONObject toFullJson() {
        // Raw stored values are written without joining the suffix. The defaults mirror the
        // default constructor. If a put fails, the entries added so far are returned.
        JSONObject json = new JSONObject();
        try {
            if (values.containsKey(acParam_getTS))
                json.put(acParam_getTS, values.get(acParam_getTS));
            else
                json.put(acParam_getTS, "0");
            if (values.containsKey(acParam_random6GetTS))
                json.put(acParam_random6GetTS, values.get(acParam_random6GetTS));
            else
                json.put(acParam_random6GetTS, "");
            if (values.containsKey(acParam_insenginetTS))
                json.put(acParam_insenginetTS, values.get(acParam_insenginetTS));
            else
                json.put(acParam_insenginetTS, "0");
            if (values.containsKey(acParam_random6InsenginetTS))
                json.put(acParam_random6InsenginetTS, values.get(acParam_random6InsenginetTS));
            else
                json.put(acParam_random6InsenginetTS, "");
            if (values.containsKey(acParam_rTS))
                json.put(acParam_rTS, values.get(acParam_rTS));
            else
                json.put(acParam_rTS, "0");
            if (values.containsKey(acParam_random6RTS))
                json.put(acParam_random6RTS, values.get(acParam_random6RTS));
            else
                json.put(acParam_random6RTS, "");
            if (values.containsKey(acParam_startTS))
                json.put(acParam_startTS, values.get(acParam_startTS));
            else
                json.put(acParam_startTS, "0");
            if (values.containsKey(acParam_random6StartTS))
                json.put(acParam_random6StartTS, values.get(acParam_random6StartTS));
            else
                json.put(acParam_random6StartTS, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
