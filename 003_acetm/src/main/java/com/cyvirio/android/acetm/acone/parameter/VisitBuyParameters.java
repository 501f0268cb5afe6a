/*
 * Holds visit and purchase tracking values in a TreeMap keyed by the Key constants: a visit
 * timestamp, visit count, buy timestamp, buy count and a pc stamp, each timestamp paired with a
 * random suffix. Typed getters cast the stored objects and setters ignore empty strings, so a
 * string value can only be replaced, not blanked. The compose methods join each timestamp with its
 * suffix, using "0" when the timestamp is empty, and describe and toSummaryJson build on those.
 * toJson instead emits the raw stored values, filling a default for each absent key. copyFrom
 * re-applies values through the setters and loadFrom copies a map verbatim.
 */
package com.cyvirio.android.acetm.acone.parameter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.common.internal.DeviceInfo;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class VisitBuyParameters {
    private final String tag = VisitBuyParameters.class.getSimpleName();
    /**
     * Values keep the Java types noted beside each Key constant; getters cast to String or
     * Integer, so a value of another type throws ClassCastException on read.
     */
    private Map<String, Object> _values;

    /**
     * Seeds all eight keys so a fresh instance composes every timestamp to "0" and describe
     * returns "0|0|0|0|0".
     */
    VisitBuyParameters() {
        _values = new TreeMap<>();
        _values.put(Key.VISIT_TS, "0");
        _values.put(Key.R6_VTS, "");
        _values.put(Key.VISIT_COUNT, 0);
        _values.put(Key.BUYTIME_TS, "0");
        _values.put(Key.R6_BUYTIME_TS, "");
        _values.put(Key.BUY_COUNT, 0);
        _values.put(Key.PC_STAMP, "0");
        _values.put(Key.R6_PC_STAMP, "");
    }

    /**
     * Copies entries as they are, including keys outside Key; with a null source the map stays
     * empty, getters return null and counts read 0.
     */
    VisitBuyParameters(@Nullable final VisitBuyParameters other) {
        _values = new TreeMap<>();
        if (other != null) {
            _values.putAll(other.getValues());
        }
    }
    VisitBuyParameters(@Nullable Map<String, Object> values) {
        _values = new TreeMap<>();
        if (values != null) {
            _values.putAll(values);
        }
    }

    @NonNull
    public String composeVisitTs() {
        StringBuilder sb = new StringBuilder();

        String vts = getVisitTs();
        if (TextUtils.isEmpty(vts)) {
            sb.append("0");
        } else {
            sb.append(vts);
        }

        String rVts = getRandom6VisitTs();
        if (!TextUtils.isEmpty(rVts)) {
            sb.append(rVts);
        }

        return sb.toString();
    }
    @NonNull
    public String describe() {
        String vtsComposed = composeVisitTs();
        int visitCount = getVisitCount();
        String buytimeComposed = composeBuyTimeTs();
        int buyCount = getBuyCount();
        String pcStamp = composePcStamp();
        return String.format(Locale.US, "%s|%d|%s|%d|%s", vtsComposed, visitCount, buytimeComposed, buyCount, pcStamp);
    }

    @NonNull
    public String composeBuyTimeTs() {
        StringBuilder sb = new StringBuilder();

        String buyTimeTs = getBuyTimeTs();
        if (TextUtils.isEmpty(buyTimeTs)) {
            sb.append("0");
        } else {
            sb.append(buyTimeTs);
        }

        String r6BuyTimeTs = getRandom6BuyTimeTs();
        if (!TextUtils.isEmpty(r6BuyTimeTs)) {
            sb.append(r6BuyTimeTs);
        }

        return sb.toString();
    }

    @NonNull
    public String composePcStamp() {
        StringBuilder sb = new StringBuilder();

        String pcStamp = getPcStamp();
        if (TextUtils.isEmpty(pcStamp)) {
            sb.append("0");
        } else {
            sb.append(pcStamp);
        }

        String r6PcStamp = getRandom6PcStamp();
        if (!TextUtils.isEmpty(r6PcStamp)) {
            sb.append(r6PcStamp);
        }

        return sb.toString();
    }

    // region visitTs, should be "0" by initialization
    @Nullable
    public String getVisitTs() {
        if (_values.containsKey(Key.VISIT_TS)) {
            return (String) _values.get(Key.VISIT_TS);
        }
        return null;
    }
    public void setVisitTs(@Nullable String vts) {
        // Null or empty input is ignored, which keeps the previous value rather than clearing it.
        if (!TextUtils.isEmpty(vts)) {
            _values.put(Key.VISIT_TS, vts);
        }
    }
    @Nullable
    public Date getVisitDate() {
        String vtsValue = getVisitTs();
        if (!TextUtils.isEmpty(vtsValue)) {
            try {
                // The string is read as epoch milliseconds; the default "0" yields the epoch Date,
                // not null, while non-numeric text yields null.
                return new Date(Long.parseLong(vtsValue));
            } catch (NumberFormatException e1) {
                return null;
            }
        } else {
            return null;
        }
    }
    public void setVisitDate(@Nullable Date date) {
        if (date != null) {
            setVisitTs(String.valueOf(date.getTime()));
        }
    }
    // endregion

    // region random6VisitTs, should be "" by initialization
    @Nullable
    public String getRandom6VisitTs() {
        if (_values.containsKey(Key.R6_VTS)) {
            return (String) _values.get(Key.R6_VTS);
        }
        return null;
    }
    public void setRandom6VisitTs(@Nullable String value) {
        if (!TextUtils.isEmpty(value)) {
            _values.put(Key.R6_VTS, value);
        }
    }
    // endregion

    // region visitCount, should be 0 by initialization
    public int getVisitCount() {
        if (_values.containsKey(Key.VISIT_COUNT)) {
            Integer value = (Integer) _values.get(Key.VISIT_COUNT);
            if (value == null) return 0;
            return value.intValue();
        }
        return 0;
    }
    public void setVisitCount(final Integer value) {
        // Counts above 11 are stored as 11, e.g. 15 becomes 11; there is no lower bound, and a
        // null argument throws NullPointerException when it is unboxed.
        _values.put(Key.VISIT_COUNT, (value > 11) ? 11 : value);
    }
    // endregion

    // region buyTimeTs, should be "0" by initialization
    @Nullable
    public String getBuyTimeTs() {
        if (_values.containsKey(Key.BUYTIME_TS)) {
            return (String) _values.get(Key.BUYTIME_TS);
        }
        return null;
    }
    public void setBuyTimeTs(@Nullable String value) {
        if (!TextUtils.isEmpty(value)) {
            _values.put(Key.BUYTIME_TS, value);
        }
    }
    @Nullable
    public Date getBuyTimeDate() {
        String stringValue = getBuyTimeTs();
        if (!TextUtils.isEmpty(stringValue)) {
            try {
                return new Date(Long.parseLong(stringValue));
            } catch (NumberFormatException e) {
                return null;
            }
        } else {
            return null;
        }
    }
    public void setBuyTimeDate(@Nullable Date value) {
        if (value != null) {
            setBuyTimeTs(String.valueOf(value.getTime()));
        }
    }
    // endregion

    // region random6BuyTimeTs, should be "" by initialization
    @Nullable
    public String getRandom6BuyTimeTs() {
        if (_values.containsKey(Key.R6_BUYTIME_TS)) {
            return (String) _values.get(Key.R6_BUYTIME_TS);
        }
        return null;
    }
    public void setRandom6BuyTimeTs(@Nullable String value) {
        if (!TextUtils.isEmpty(value)) {
            _values.put(Key.R6_BUYTIME_TS, value);
        }
    }
    // endregion

    // region buyCount, should be 0 by initialization
    public int getBuyCount() {
        if (_values.containsKey(Key.BUY_COUNT)) {
            Integer value = (Integer) _values.get(Key.BUY_COUNT);
            if (value == null) return 0;
            return value;
        }
        return 0;
    }
    public void setBuyCount(final Integer value) {
        // Negative counts are stored as 0, with no upper bound; a null argument throws
        // NullPointerException when it is unboxed.
        _values.put(Key.BUY_COUNT, (value < 0) ? 0 : value);
    }
    // endregion

    // region pcStamp, should be "0" by initialization
    @Nullable
    public String getPcStamp() {
        if (_values.containsKey(Key.PC_STAMP)) {
            return (String) _values.get(Key.PC_STAMP);
        }
        return null;
    }
    public void setPcStamp(@Nullable String value) {
        if (!TextUtils.isEmpty(value)) {
            _values.put(Key.PC_STAMP, value);
        }
    }
    @Nullable
    public Date getPcStampDate() {
        String vtsValue = getPcStamp();
        if (!TextUtils.isEmpty(vtsValue)) {
            try {
                return new Date(Long.parseLong(vtsValue));
            } catch (NumberFormatException e1) {
                return null;
            }
        } else {
            return null;
        }
    }
    public void setPcStampDate(@Nullable Date date) {
        if (date != null) {
            setPcStamp(String.valueOf(date.getTime()));
        }
    }

    public void ensurePcStamp() {
        // PCSTAMP 가 설정되어 있지 않다면 설정한다.
        Date pcsDate = getPcStampDate();
        // A stamp that parses to a nonzero time is kept; the default "0" parses to time 0 and an
        // unparseable stamp gives null, so both cases get a fresh stamp.
        if (pcsDate != null && pcsDate.getTime() != 0) {
            return;
        }
        // Sets the stamp to the current time in milliseconds and pairs it with a new random suffix
        // from DeviceInfo.
        setPcStampDate(new Date());
        String salt = DeviceInfo.generateRandomCode();
        setRandom6PcStamp(salt);
    }
    // endregion

    // region random6PcStamp, should be "" by initialization
    @Nullable
    public String getRandom6PcStamp() {
        if (_values.containsKey(Key.R6_PC_STAMP)) {
            return (String) _values.get(Key.R6_PC_STAMP);
        }
        return null;
    }
    public void setRandom6PcStamp(@Nullable String value) {
        if (!TextUtils.isEmpty(value)) {
            _values.put(Key.R6_PC_STAMP, value);
        }
    }
    // endregion

    public void copyFrom(@Nullable VisitBuyParameters other) {
        if (other == null) {
            return;
        }

        // Keys are cleared first, so any value the source has empty or missing ends up absent here
        // and its getter returns null rather than the constructor default.
        _values.clear();

        // 각 Key 별로 값을 넣는다.
        String _vts = other.getVisitTs();
        if (!TextUtils.isEmpty(_vts)) {
            setVisitTs(_vts);
        }
        String _rvts = other.getRandom6VisitTs();
        if (!TextUtils.isEmpty(_rvts)) {
            setRandom6VisitTs(_rvts);
        }
        int _vc = other.getVisitCount();
        // Passing the count through the setter re-applies the clamp, so a source count of 20 is
        // stored as 11.
        setVisitCount(_vc);
        String _bts = other.getBuyTimeTs();
        if (!TextUtils.isEmpty(_bts)) {
            setBuyTimeTs(_bts);
        }
        String _r6bts = other.getRandom6BuyTimeTs();
        if (!TextUtils.isEmpty(_r6bts)) {
            setRandom6BuyTimeTs(_r6bts);
        }
        int _bc = other.getBuyCount();
        // The buy count setter likewise raises any negative source count to 0.
        setBuyCount(_bc);
        String _pc = other.getPcStamp();
        if (!TextUtils.isEmpty(_pc)) {
            setPcStamp(_pc);
        }
        String _r6pc = other.getRandom6PcStamp();
        if (!TextUtils.isEmpty(_r6pc)) {
            setRandom6PcStamp(_r6pc);
        }
    }

    /**
     * Replaces all values with the source entries exactly as given, with no clamping or type
     * checks, so later getters depend on the source using the types listed in Key.
     */
    public void loadFrom(@Nullable Map<String, Object> src) {
        if (src == null) return;

        try {
            _values.clear();
            _values.putAll(src);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
    }

    public Map<String, Object> getValues() {
        // Returns the backing map itself, so changes made through it alter this object and appear
        // in the copy constructor's source.
        return _values;
    }

    @NonNull
    public JSONObject toSummaryJson() throws JSONException {
        // "vts": vTq, "visitCount": vCq, "buyTimeTS": buyTimeTSq, "buyCount": bCq, "pcStamp": pcq
        String vTq = composeVisitTs();
        int vCq = getVisitCount();
        String buyTimeTSq = composeBuyTimeTs();
        int bCq = getBuyCount();
        String pcq = composePcStamp();

        JSONObject json = new JSONObject();
        json.put("vts", vTq);
        json.put("visitCount", vCq);
        json.put("buyTimeTS", buyTimeTSq);
        json.put("buyCount", bCq);
        json.put("pcStamp", pcq);

        return json;
    }

    @NonNull
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            // Each absent key falls back to the value the no-argument constructor would have set,
            // so the output always has all eight names.
            if (_values.containsKey(Key.VISIT_TS)) {
                jsonObject.put(Key.VISIT_TS, _values.get(Key.VISIT_TS));
            } else {
                jsonObject.put(Key.VISIT_TS, "0");
            }
            if (_values.containsKey(Key.R6_VTS)) {
                jsonObject.put(Key.R6_VTS, _values.get(Key.R6_VTS));
            } else {
                jsonObject.put(Key.R6_VTS, "");
            }
            if (_values.containsKey(Key.VISIT_COUNT)) {
                jsonObject.put(Key.VISIT_COUNT, _values.get(Key.VISIT_COUNT));
            } else {
                jsonObject.put(Key.VISIT_COUNT, 0);
            }
            if (_values.containsKey(Key.BUYTIME_TS)) {
                jsonObject.put(Key.BUYTIME_TS, _values.get(Key.BUYTIME_TS));
            } else {
                jsonObject.put(Key.BUYTIME_TS, "0");
            }
            if (_values.containsKey(Key.R6_BUYTIME_TS)) {
                jsonObject.put(Key.R6_BUYTIME_TS, _values.get(Key.R6_BUYTIME_TS));
            } else {
                jsonObject.put(Key.R6_BUYTIME_TS, "");
            }
            if (_values.containsKey(Key.BUY_COUNT)) {
                jsonObject.put(Key.BUY_COUNT, _values.get(Key.BUY_COUNT));
            } else {
                jsonObject.put(Key.BUY_COUNT, 0);
            }
            if (_values.containsKey(Key.PC_STAMP)) {
                jsonObject.put(Key.PC_STAMP, _values.get(Key.PC_STAMP));
            } else {
                jsonObject.put(Key.PC_STAMP, "0");
            }
            if (_values.containsKey(Key.R6_PC_STAMP)) {
                jsonObject.put(Key.R6_PC_STAMP, _values.get(Key.R6_PC_STAMP));
            } else {
                jsonObject.put(Key.R6_PC_STAMP, "");
            }

        } catch (JSONException e) {
            // On a JSONException the object is returned with whichever keys were written before
            // the failure.
            e.printStackTrace();
        }

        return jsonObject;
    }

    /* ---------------------------------------------------------------------------------------------
     * Key Definitions
     * ---------------------------------------------------------------------------------------------
     */
    public static class Key {
        /**
         * These strings serve both as map keys and as JSON field names in toJson, and the trailing
         * notes give the type each getter casts to.
         */
        public static final String VISIT_TS             = "ac1_vTS";          // String
        public static final String R6_VTS               = "ac1_random6VTS";   // String
        public static final String VISIT_COUNT          = "ac1_visitCount";   // Integer
        public static final String BUYTIME_TS           = "ac1_buyTimeTS";    // String
        public static final String R6_BUYTIME_TS        = "ac1_random6BuyTimeTS"; // String
        public static final String BUY_COUNT            = "ac1_buyCount";     // Integer
        public static final String PC_STAMP             = "ac1_pcStamp";      // String
        public static final String R6_PC_STAMP          = "ac1_random6pcStamp";   // String
    }
}
