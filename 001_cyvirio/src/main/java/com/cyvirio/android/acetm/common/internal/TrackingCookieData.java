/*
 * Keeps eight tracking cookie values in a key-sorted TreeMap: visit, buy-time and pc stamps, each
 * with a random suffix, plus visit and buy counts. It renders them three ways: a pipe-separated
 * cookie string, a five-field JSON with each stamp merged with its suffix, and a storage JSON with
 * the raw keys. Setters ignore null or empty strings and clamp counts, getters cast stored values
 * back to String or Integer, and the Date helpers treat stamps as epoch milliseconds. copyFrom and
 * replaceValues swap out the whole content.
 */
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

public final class TrackingCookieData {

    public final String TAG = TrackingCookieData.class.getSimpleName();
    /**
     * Public and mutable. Every getter and setter reads this map, so storing a value of another
     * type makes the casting getters throw ClassCastException.
     */
    public Map<String, Object> values;

    public TrackingCookieData() {
        values = new TreeMap<>();

        // The defaults are "0" for stamps, "" for suffixes and 0 for counts, the same values
        // toStorageJson writes for a missing key.
        values.put("ac1_vTS", "0");

        values.put("ac1_random6VTS", "");

        values.put("ac1_visitCount", 0);

        values.put("ac1_buyTimeTS", "0");

        values.put("ac1_random6BuyTimeTS", "");

        values.put("ac1_buyCount", 0);

        values.put("ac1_pcStamp", "0");
        values.put("ac1_random6pcStamp", "");
    }

    public TrackingCookieData(@Nullable TrackingCookieData cookieData) {
        values = new TreeMap<>();
        if (cookieData != null) {
            // Copies entries, not the objects they hold. A null source gives an empty map with no
            // defaults, unlike the no-argument constructor.
            values.putAll(cookieData.getValues());
        }
    }

    public TrackingCookieData(@Nullable Map<String, Object> _values) {
        values = new TreeMap<>();
        if (_values != null) {
            values.putAll(_values);
        }
    }

    @NonNull
    public String toCookieString() {

        String vts = getVts();
        int visitCount = getVisitCount();
        String buyTimeTs = getBuyTimeTsValue();
        int buyCount = getBuyCount();
        String pcStamp = getPcStampValue();

        // Locale.US keeps the %d digits ASCII. With the defaults the result is "0|0|0|0|0". With
        // vTS "12345" and random suffix "654321", the first field is "12345654321".
        return String.format(
            Locale.US,
            "%s|%d|%s|%d|%s",
            vts,
            visitCount,
            buyTimeTs,
            buyCount,
            pcStamp);
    }

    /**
     * 사용자의 페이지 사용 시간 값입니다.
     *
     * @return 사용자의 페이지 사용 시간 및 seed 값을 이어 붙여 반환 합니다.
     */
    @NonNull
    public String getVts() {

        final StringBuilder builder = new StringBuilder();

        final String viewTime = getRawVts();

        // A missing or empty stamp becomes "0", and the random suffix is appended right after it
        // with no separator.
        if (TextUtils.isEmpty(viewTime)) {
            builder.append("0");
        } else {
            builder.append(viewTime);
        }

        String random = getRandomVts();
        if (!TextUtils.isEmpty(random)) {
            builder.append(random);
        }

        return builder.toString();
    }

    @NonNull
    public String getBuyTimeTsValue() {

        final StringBuilder builder = new StringBuilder();

        final String buyTime = getRawBuyTimeTs();

        if (TextUtils.isEmpty(buyTime)) {
            builder.append("0");
        } else {
            builder.append(buyTime);
        }

        String random = getRandomBuyTimeTs();
        if (!TextUtils.isEmpty(random)) {
            builder.append(random);
        }

        return builder.toString();
    }

    @NonNull
    public String getPcStampValue() {

        final StringBuilder builder = new StringBuilder();

        final String pcStamp = getRawPcStamp();

        if (TextUtils.isEmpty(pcStamp)) {
            builder.append("0");
        } else {
            builder.append(pcStamp);
        }

        String random = getRandomPcStamp();
        if (!TextUtils.isEmpty(random)) {
            builder.append(random);
        }

        return builder.toString();
    }

    // Date getter/setter ==========================================================================

    @Nullable
    public String getRawVts() {
        // Returns null both when the key is absent and when it maps to null.
        if (values.containsKey("ac1_vTS")) {
            return (String) values.get("ac1_vTS");
        }
        return null;
    }

    public void setVts(@Nullable String vTS) {

        // Null or empty input is ignored, so these setters can never clear a stamp or suffix. Only
        // copyFrom, replaceValues or direct map access can.
        if (!TextUtils.isEmpty(vTS)) {
            values.put("ac1_vTS", vTS);
        }
    }

    @Nullable
    public Date getVtsDate() {

        final String cookieValue = getRawVts();

        if (TextUtils.isEmpty(cookieValue) == false) {

            try {
                // Parses the stored value as epoch milliseconds. Non-numeric text such as "abc"
                // gives null, while the default "0" gives a Date at time 0.
                final long timestamp = Long.parseLong(cookieValue);
                return new Date(timestamp);
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    public void setVtsDate(@Nullable Date date) {

        if (date != null) {
            setVts(String.valueOf(date.getTime()));
        }
    }

    @Nullable
    public String getRandomVts() {
        if (values.containsKey("ac1_random6VTS")) {
            return (String) values.get("ac1_random6VTS");
        }
        return null;
    }

    public void setRandomVts(@Nullable String random) {

        if (!TextUtils.isEmpty(random)) {
            values.put("ac1_random6VTS", random);
        }
    }

    // int getter/setter

    public int getVisitCount() {

        if (values.containsKey("ac1_visitCount")) {

            // A value that is not an Integer, such as a Long placed by replaceValues, throws
            // ClassCastException here.
            Integer result = (Integer) values.get("ac1_visitCount");

            if (result == null) {
                result = 0;
            }
            return result;
        }
        return 0;
    }

    public void setVisitCount(Integer count) {

        // Caps the count at 11, so 15 is stored as 11. A null count throws NullPointerException on
        // unboxing.
        if (count > 11) {
            count = 11;
        }
        values.put("ac1_visitCount", count);
    }

    // Date getter/setter

    @Nullable
    public String getRawBuyTimeTs() {
        if (values.containsKey("ac1_buyTimeTS")) {
            return (String) values.get("ac1_buyTimeTS");
        }
        return null;
    }

    public void setBuyTimeTs(@Nullable String removeCookieBuyTime) {

        if (!TextUtils.isEmpty(removeCookieBuyTime)) {
            values.put("ac1_buyTimeTS", removeCookieBuyTime);
        }
    }

    @Nullable
    public Date getBuyTimeDate() {

        final String cookieValue = getRawBuyTimeTs();

        if (!TextUtils.isEmpty(cookieValue)) {

            try {
                final long timestamp = Long.parseLong(cookieValue);
                return new Date(timestamp);
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    public void setBuyTimeDate(@Nullable Date date) {

        if (date != null) {
            setBuyTimeTs(String.valueOf(date.getTime()));
        }
    }

    // String getter/setter

    @Nullable
    public String getRandomBuyTimeTs() {
        if (values.containsKey("ac1_random6BuyTimeTS")) {
            return (String) values.get("ac1_random6BuyTimeTS");
        }
        return null;
    }

    public void setRandomBuyTimeTs(@Nullable String removeCookieRandomStamp) {

        if (!TextUtils.isEmpty(removeCookieRandomStamp)) {
            values.put("ac1_random6BuyTimeTS", removeCookieRandomStamp);
        }
    }

    // int getter/setter

    public int getBuyCount() {

        if (values.containsKey("ac1_buyCount")) {

            Integer result = (Integer)values.get("ac1_buyCount");

            if(result == null)
                result = 0;

            return result;
        }
        return 0;
    }

    public void setBuyCount(Integer count) {

        // Floors the count at 0 with no upper bound, so -2 is stored as 0. A null count throws on
        // unboxing, as in setVisitCount.
        if (count < 0) {
            count = 0;
        }
        values.put("ac1_buyCount", count);
    }

    // Date getter/setter

    @Nullable
    public String getRawPcStamp() {
        if (values.containsKey("ac1_pcStamp")) {
            return (String) values.get("ac1_pcStamp");
        }
        return null;
    }

    public void setPcStamp(@Nullable String _pcStamp) {

        if (!TextUtils.isEmpty(_pcStamp)) {
            values.put("ac1_pcStamp", _pcStamp);
        }
    }

    @Nullable
    public Date getPcStampDate() {

        final String cookieValue = getRawPcStamp();

        if (!TextUtils.isEmpty(cookieValue)) {

            try {
                final long timestamp = Long.parseLong(cookieValue);
                return new Date(timestamp);
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    public void setPcStampDate(@Nullable Date date) {

        if (date != null) {
            setPcStamp(String.valueOf(date.getTime()));
        }
    }

    public void initPcStampIfMissing() {
        final Date pc_stamp = getPcStampDate();
        // Treats an absent, unparsable or zero stamp as missing, so the default "0" triggers
        // setup. It then sets the current time and a fresh suffix from UrlUtils.randomSixDigits.
        if (pc_stamp == null || pc_stamp.getTime() == 0) {
            setPcStampDate(new Date());
            setRandomPcStamp(UrlUtils.randomSixDigits());
        }
    }

    // String getter/setter

    @Nullable
    public String getRandomPcStamp() {
        if (values.containsKey("ac1_random6pcStamp")) {
            return (String) values.get("ac1_random6pcStamp");
        }
        return null;
    }

    public void setRandomPcStamp(@Nullable String _removeCookiePCStampRandomStamp) {

        if (!TextUtils.isEmpty(_removeCookiePCStampRandomStamp)) {
            values.put("ac1_random6pcStamp", _removeCookiePCStampRandomStamp);
        }
    }

    /**
     * 전달된 TrackingCookieData 의 값을 복사하여 기존 데이터를 대체합니다.
     *
     * @param values 복사할 쿠키 데이터를 전달 합니다.
     */
    public void copyFrom(@Nullable TrackingCookieData values) {

        if (values == null) {
            return;
        }

        // Clears before copying, so source stamps or suffixes that are null or empty leave their
        // keys absent instead of defaulted. Passing this same object leaves only the two counts,
        // both 0, because the reads happen after the clear.
        this.values.clear();

        setVts(values.getRawVts());
        setRandomVts(values.getRandomVts());
        // Counts pass through the setters, so a copied visit count above 11 is capped and a
        // negative buy count becomes 0.
        setVisitCount(values.getVisitCount());
        setBuyTimeTs(values.getRawBuyTimeTs());
        setRandomBuyTimeTs(values.getRandomBuyTimeTs());
        setBuyCount(values.getBuyCount());
        setPcStamp(values.getRawPcStamp());
        setRandomPcStamp(values.getRandomPcStamp());
    }

    /**
     * 전달된 데이터 값을 복사하여 기존 데이터의 값을 변경 합니다.
     *
     * @param _values 사용자의 페이지 접근 데이터를 일괄 전달 합니다.
     */
    public void replaceValues(@Nullable Map<String, Object> _values) {

        if (_values == null) {
            return;
        }

        try {
            values.clear();
            // No checking or clamping is done, and any map content is taken as it is. If the map
            // rejects changes, the exception is printed and swallowed.
            values.putAll(_values);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
    }

    public Map<String, Object> getValues() {
        // Returns the live map, so changes made through it alter this object.
        return values;
    }

    @NonNull
    public JSONObject toJson() throws JSONException {

        // Unlike toStorageJson, each stamp here already carries its suffix and a missing stamp
        // becomes "0", so the output has five fields instead of eight.
        final String vts = getVts();
        final int visitCount = getVisitCount();
        final String buyTimeTs = getBuyTimeTsValue();
        final int buyCount = getBuyCount();
        final String pcStamp = getPcStampValue();

        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("vts", vts);
        jsonObject.put("visitCount", visitCount);
        jsonObject.put("buyTimeTS", buyTimeTs);
        jsonObject.put("buyCount", buyCount);
        jsonObject.put("pcStamp", pcStamp);

        return jsonObject;
    }

    @NonNull
    public JSONObject toStorageJson() {

        final JSONObject json = new JSONObject();

        try {

            // Cookie Key name / values
            if (values.containsKey("ac1_vTS")) {
                // Stored objects are written as they are, so a key mapped to null is dropped by
                // JSONObject.put rather than given its default.
                json.put("ac1_vTS", values.get("ac1_vTS"));
            } else {
                json.put("ac1_vTS", "0");
            }
            if (values.containsKey("ac1_random6VTS")) {
                json.put("ac1_random6VTS", values.get("ac1_random6VTS"));
            } else {
                json.put("ac1_random6VTS", "");
            }
            if (values.containsKey("ac1_visitCount")) {
                json.put("ac1_visitCount", values.get("ac1_visitCount"));
            } else {
                json.put("ac1_visitCount", 0);
            }
            if (values.containsKey("ac1_buyTimeTS")) {
                json.put("ac1_buyTimeTS", values.get("ac1_buyTimeTS"));
            } else {
                json.put("ac1_buyTimeTS", "0");
            }
            if (values.containsKey("ac1_random6BuyTimeTS")) {
                json.put("ac1_random6BuyTimeTS", values.get("ac1_random6BuyTimeTS"));
            } else {
                json.put("ac1_random6BuyTimeTS", "");
            }
            if (values.containsKey("ac1_buyCount")) {
                json.put("ac1_buyCount", values.get("ac1_buyCount"));
            } else {
                json.put("ac1_buyCount", 0);
            }
            if (values.containsKey("ac1_pcStamp")) {
                json.put("ac1_pcStamp", values.get("ac1_pcStamp"));
            } else {
                json.put("ac1_pcStamp", "0");
            }
            if (values.containsKey("ac1_random6pcStamp")) {
                json.put("ac1_random6pcStamp", values.get("ac1_random6pcStamp"));
            } else {
                json.put("ac1_random6pcStamp", "");
            }
        } catch (JSONException e) {
            // A JSONException stops the remaining keys, and the partly filled object is still
            // returned.
            e.printStackTrace();
        }
        return json;
    }
}
