/*
 * Holds one product's code, name, formatted price, quantity and options, and turns it into
 * '^'-separated query records or a JSON string. The setters strip '^' and '@' from names and codes
 * so values cannot break the record layout code@name@price@quantity@optionCode@optionName. A
 * product with options gives one record per option, each carrying that option's quantity, code and
 * name. A product without options gives a single record with empty option fields. Records are
 * gathered into chunks, a new chunk is started once the current one passes 512 characters, and
 * each stored chunk loses its final '^'.
 */
package com.cyvirio.android.acetm;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.common.internal.DeviceInfo;
import com.cyvirio.android.acetm.common.internal.ErrorReport;
import com.cyvirio.android.acetm.common.internal.Logger;
import com.cyvirio.android.acetm.common.internal.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ace Counter Tag Manager 에서 사용하는 상품 순서형 클래스입니다.
 * <p>Ace Product 형식</p>
 * <p>{@code 상품코드@상품명@상품가격@수량@옵션코드@옵션명^}</p>
 */
public final class AceProduct {

    private static final String TAG = AceProduct.class.getSimpleName();

    /**
     * Builds chunks for a whole list using the same record layout as toQueryString. A null or
     * empty list returns an empty list. On any exception the error is logged and the chunks
     * already stored are returned.
     */
    @NonNull
    public static List<String> toProductListQueryString(@Nullable List<AceProduct> products) {
        ArrayList<String> aceTMQueryList = new ArrayList<>();
        StringBuilder TRACE_MOBILE_PRODUCT_QUERY = new StringBuilder();

        try {
            if (products == null || products.size() == 0) return aceTMQueryList;
            // Length is checked before each record is appended, so a chunk can pass 512: at 500
            // characters a 60-character record still goes in, making 560, and only the next record
            // opens a new chunk.
            for (AceProduct AceLog : products) {

                // 512자를 넘으면 현재까지의 쿼리를 잘라 목록에 추가합니다.
                if (TRACE_MOBILE_PRODUCT_QUERY.length() > 512) {
                    // Drops the trailing '^' of the last record before the chunk is stored.
                    TRACE_MOBILE_PRODUCT_QUERY.deleteCharAt(TRACE_MOBILE_PRODUCT_QUERY.length() - 1);
                    aceTMQueryList.add(TRACE_MOBILE_PRODUCT_QUERY.toString());
                    TRACE_MOBILE_PRODUCT_QUERY = new StringBuilder();
                }

                // Without options the product's own quantity is written and both option fields
                // stay empty, so the record ends in "@@^".
                if (AceLog.options.size() == 0) {
                    TRACE_MOBILE_PRODUCT_QUERY.append(AceLog.code)
                            .append("@")
                            .append(DeviceInfo.truncateLongString(AceLog.name))
                            .append("@")
                            .append(AceLog.price)
                            .append("@")
                            .append(AceLog.quantity)
                            .append("@@^");
                } else {
                    // With options the product's quantity is not written; each option adds its own
                    // record that repeats the product code, name and price.
                    for (AceOption option : AceLog.options) {

                        // Same split rule, applied per option, so one product's records can span
                        // two chunks.
                        if (TRACE_MOBILE_PRODUCT_QUERY.length() > 512) {
                            TRACE_MOBILE_PRODUCT_QUERY.deleteCharAt(TRACE_MOBILE_PRODUCT_QUERY.length() - 1);
                            aceTMQueryList.add(TRACE_MOBILE_PRODUCT_QUERY.toString());
                            TRACE_MOBILE_PRODUCT_QUERY = new StringBuilder();
                        }

                        TRACE_MOBILE_PRODUCT_QUERY
                                .append(AceLog.code).append('@')
                                .append(DeviceInfo.truncateLongString(AceLog.name)).append('@')
                                .append(AceLog.price).append('@')
                                .append(option.toQueryValue()).append('^');
                    }
                }
            }
            // The buffer cannot be empty here, because the list had at least one product and every
            // product appends at least one record; this removes the final '^'.
            TRACE_MOBILE_PRODUCT_QUERY.deleteCharAt(TRACE_MOBILE_PRODUCT_QUERY.length() - 1);
            aceTMQueryList.add(TRACE_MOBILE_PRODUCT_QUERY.toString());
        } catch (Exception e) {
            Logger.error(TAG, new ErrorReport(e, "toProductListQueryString 실패 했습니다.").toString());
        }

        return aceTMQueryList;
    }

    @NonNull
    private JSONObject toJson() {
        // Once set through the setters, name and code hold "" rather than null, so both keys are
        // written. A JSONException is printed and the object built so far is returned.
        JSONObject rst = new JSONObject();
        try {
            rst.put("name", name);
            rst.put("code", code);
            rst.put("price", price);
            rst.put("quantity", quantity);
            JSONArray jsonArray = new JSONArray();
            for (AceOption option : options) {
                jsonArray.put(option.toJson());
            }
            rst.put("options", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rst;
    }

    /**
     * 상품명
     */
    @Nullable
    private String name;

    /**
     * 상품번호
     */
    @Nullable
    private String code;

    /**
     * 상품가격
     */
    @NonNull
    private String price;

    /**
     * 상품 수량
     */
    private int quantity;

    /**
     * Created empty in the constructor and grown only by addOption, in insertion order with
     * duplicates kept.
     */
    private ArrayList<AceOption> options;


    /**
     * {@link AceProduct} 인스턴스를 생성합니다.
     *
     * @param name     상품명
     * @param code     상품번호
     * @param price    상품가격
     * @param quantity 상품 수량
     */
    public AceProduct(@Nullable String name, @Nullable String code, double price, int quantity) {
        // Goes through the setters so the constructor applies the same cleaning and price
        // formatting as later updates.
        setName(name);
        setCode(code);
        setPrice(price);
        setQuantity(quantity);
        this.options = new ArrayList<>();
    }

    /**
     * {@link AceProduct} 인스턴스 정보에 대한 getter 메소드입니다.
     */
    @Nullable
    public String getCode() {
        return code;
    }

    /**
     * {@link AceProduct} 인스턴스 정보에 대한 setter 메소드입니다.
     */
    public void setCode(@Nullable String code) {
        // TextUtils.isEmpty treats both null and "" as empty, and either is stored as "".
        // Otherwise every '^' and '@' is removed, so "A@1^" is stored as "A1".
        if (!TextUtils.isEmpty(code)) {
            this.code = code.replaceAll("\\^|@", "");
        } else {
            this.code = "";
        }
    }

    /**
     * {@link AceProduct} 인스턴스 정보에 대한 getter 메소드입니다.
     */
    @Nullable
    public String getName() {
        return name;
    }

    /**
     * {@link AceProduct} 인스턴스 정보에 대한 setter 메소드입니다.
     */
    public void setName(@Nullable String name) {
        // Same cleaning as setCode.
        if (!TextUtils.isEmpty(name)) {
            this.name = name.replaceAll("\\^|@", "");
        } else {
            this.name = "";
        }
    }

    public String getPrice() {
        return price;
    }

    /**
     * The formatted String from ObjectUtils is what both query methods and getPrice return, not
     * the double.
     */
    public void setPrice(double price) {
        this.price = ObjectUtils.formatDecimal(price);
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        // No range check is made; zero or negative values are written as given.
        this.quantity = quantity;
    }

    public void addOption(AceOption option) {
        // Each added option becomes its own query record, in the order added.
        this.options.add(option);
    }

    /**
     * Ace Product 쿼리 문자열 생성
     * <p>{@code 상품코드@상품명@상품가격@수량@옵션코드@옵션명^}</p>
     *
     * @return Trace Mobile Product 쿼리
     */
    @NonNull
    public List<String> toQueryString() {
        // For code "P1" with quantity 2 and no options, the result is one chunk
        // "P1@<name>@<price>@2@@". With options R/Red (quantity 1) and B/Blue (quantity 3) it is
        // "P1@<name>@<price>@1@R@Red^P1@<name>@<price>@3@B@Blue", where <name> is the value
        // returned by DeviceInfo.truncateLongString.
        ArrayList<String> aceTMQueryList = new ArrayList<>();
        StringBuilder TRACE_MOBILE_PRODUCT_QUERY = new StringBuilder();
        try {
            if (this.options.size() != 0) {
                for (AceOption option : this.options) {

                    if (TRACE_MOBILE_PRODUCT_QUERY.length() > 512) {
                        TRACE_MOBILE_PRODUCT_QUERY.deleteCharAt(TRACE_MOBILE_PRODUCT_QUERY.length() - 1);
                        aceTMQueryList.add(TRACE_MOBILE_PRODUCT_QUERY.toString());
                        TRACE_MOBILE_PRODUCT_QUERY = new StringBuilder();
                    }

                    TRACE_MOBILE_PRODUCT_QUERY
                            .append(code).append('@')
                            .append(DeviceInfo.truncateLongString(name)).append('@')
                            .append(price).append('@')
                            .append(option.toQueryValue())
                            .append('^');
                }
            } else {
                TRACE_MOBILE_PRODUCT_QUERY
                        .append(code)
                        .append("@")
                        .append(DeviceInfo.truncateLongString(name))
                        .append("@")
                        .append(price)
                        .append("@")
                        .append(quantity)
                        .append("@")
                        .append("@")
                        .append("^");
            }

            // Removes only the last '^'. If an exception occurs, it is logged and the chunks
            // stored so far are returned.
            TRACE_MOBILE_PRODUCT_QUERY.deleteCharAt(TRACE_MOBILE_PRODUCT_QUERY.length() - 1);
            aceTMQueryList.add(TRACE_MOBILE_PRODUCT_QUERY.toString());

        } catch (Exception e) {
            Logger.error(TAG, new ErrorReport(e, "AceProduct.toQueryString 실패 했습니다.").toString());
        }
        return aceTMQueryList;
    }

    @NonNull
    public String toProductString() {
        // Serializes through JSONObject.toString with the keys name, code, price (the formatted
        // string), quantity and options.
        return toJson().toString();
    }

    public final static class AceOption {

        /**
         * 옵션명
         */
        @Nullable
        private String name;

        /**
         * 옵션코드
         */
        @Nullable
        private String code;

        /**
         * 옵션 수량
         */
        private int quantity;


        /**
         * Takes code before name, the reverse of the AceProduct constructor's order.
         */
        public AceOption(@Nullable String code, @Nullable String name, int quantity) {
            setName(name);
            setCode(code);
            setQuantity(quantity);
        }

        /**
         * {@link AceOption} 인스턴스 정보에 대한 getter 메소드입니다.
         */
        @Nullable
        public String getCode() {
            return code;
        }

        /**
         * {@link AceOption} 인스턴스 정보에 대한 setter 메소드입니다.
         */

        public void setCode(@Nullable String code) {
            if (!TextUtils.isEmpty(code)) {
                this.code = code.replaceAll("\\^|@", "");
            } else {
                this.code = "";
            }
        }

        /**
         * {@link AceOption} 인스턴스 정보에 대한 getter 메소드입니다.
         */
        @Nullable
        public String getName() {
            return name;
        }

        /**
         * {@link AceOption} 인스턴스 정보에 대한 setter 메소드입니다.
         */
        public void setName(@Nullable String name) {
            if (!TextUtils.isEmpty(name)) {
                this.name = name.replaceAll("\\^|@", "");
            } else {
                this.name = "";
            }
        }

        /**
         * {@link AceOption} 인스턴스 정보에 대한 setter 메소드입니다.
         */

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        /**
         * {@link AceOption} 인스턴스 정보에 대한 getter 메소드입니다.
         */
        public int getQuantity() {
            return quantity;
        }

        String toQueryValue() {
            // Produces quantity@code@name, the last three fields of a product record.
            return quantity + "@" + code + "@" + DeviceInfo.truncateLongString(name);
        }

        @NonNull
        JSONObject toJson() {
            // A JSONException is printed and the partly filled object is returned.
            JSONObject rst = new JSONObject();
            try {
                rst.put("name", name);
                rst.put("code", code);
                rst.put("quantity", quantity);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return rst;
        }

        @NonNull
        public String toOptionString() {
            return toJson().toString();
        }
    }
}
