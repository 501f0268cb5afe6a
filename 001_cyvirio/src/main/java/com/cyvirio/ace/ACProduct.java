/*
 * Holds one product's name, category, price, quantity, ID and option code name, and turns them
 * into an '@'-separated record for tracking. Each getter replaces a null or empty field with ""
 * (or a null quantity with 0) and writes that value back, so reading a product normalizes its
 * public fields in place. The encoded* methods pass these normalized values through
 * ValueUtils.toUtf8. toString(int) joins category, name, price and quantity in that order, and
 * adds product ID and option code name only for action types 102 and 103.
 */
package com.cyvirio.ace;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.common.internal.ValueUtils;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * [ 製品情報 ]
 */

public final class ACProduct {
    @Nullable
    public String name;
    @Nullable
    public String category;
    @Nullable
    public String price;
    @Nullable
    public Integer quantity;
    @Nullable
    public String productId;
    @Nullable
    public String optionCodeName;

    /**
     * Stores the arguments exactly as given, nulls included; nothing is normalized until a getter
     * or toString runs.
     */
    public ACProduct(@Nullable final String productName, @Nullable final String productCategory,
                     @Nullable final String productPrice, @Nullable final Integer productsQuantity,
                     @Nullable final String productNumber, @Nullable final String productOptionName) {
        this.name = productName;
        this.category = productCategory;
        this.price = productPrice;
        this.quantity = productsQuantity;
        this.productId = productNumber;
        this.optionCodeName = productOptionName;
    }

    @NonNull
    public String getName() {
        // TextUtils.isEmpty is true for both null and "", so either case leaves the field holding
        // "" and the method never returns null.
        if (TextUtils.isEmpty(this.name)) {
            this.name = "";
        }
        return this.name;
    }

    @NonNull
    public String getCategory() {
        if (TextUtils.isEmpty(this.category)) {
            this.category = "";
        }
        return this.category;
    }

    @NonNull
    public String getPrice() {
        if (TextUtils.isEmpty(this.price)) {
            this.price = "";
        }
        return this.price;
    }

    @NonNull
    public Integer getQuantity() {
        // A null quantity becomes 0 and is stored, so after the first call the field is never null
        // again.
        if (null == this.quantity) {
            this.quantity = 0;
        }
        return this.quantity;
    }

    @NonNull
    public String getProductId() {
        if (TextUtils.isEmpty(this.productId)) {
            this.productId = "";
        }
        return this.productId;
    }

    @NonNull
    public String getOptionCodeName() {
        if (TextUtils.isEmpty(this.optionCodeName)) {
            this.optionCodeName = "";
        }
        return this.optionCodeName;
    }

    /**
     * Category comes before name here, unlike the constructor's argument order. For action 102 or
     * 103 all six slots are always present, even when the ID and option code name are empty, and a
     * null quantity prints as 0 because getQuantity normalizes it.
     */
    public String toString(final int actionType) {
        String ret;
        // 102: 購入, 103: 購入キャンセル
        if (102 == actionType ||
                103 == actionType) {
            // Locale.US keeps the %d quantity in ASCII digits whatever the device locale is.
            ret = String.format(Locale.US, "%s@%s@%s@%d@%s@%s", encodedCategory(), encodedName(), encodedPrice(),
                    getQuantity(), encodedProductId(), encodedOptionCodeName());
        } else {
            // Any action type other than 102 and 103 gets only the four-field form.
            ret = String.format(Locale.US, "%s@%s@%s@%d", encodedCategory(), encodedName(), encodedPrice(),
                    getQuantity());
        }
        return ret;
    }

    /**
     * サブメソッド [ 製品名のエンコード ]
     *
     * @return 製品名
     */
    @NonNull
    public final String encodedName() {
        String ret;
        // If toUtf8 throws UnsupportedEncodingException, the unencoded but already normalized
        // value is returned, so the result is never null.
        try {
            ret = ValueUtils.toUtf8(getName());
        } catch (UnsupportedEncodingException ignore) {
            ret = getName();
        }
        return ret;
    }

    /**
     * サブメソッド [ 製品カテゴリーのエンコード ]
     *
     * @return 製品カテゴリー
     */
    @NonNull
    public final String encodedCategory() {
        String ret;
        // Uses the same fallback as encodedName, as do the price, product ID and option code name
        // encoders below.
        try {
            ret = ValueUtils.toUtf8(getCategory());
        } catch (UnsupportedEncodingException ignore) {
            ret = getCategory();
        }
        return ret;
    }

    /**
     * サブメソッド [ 製品価格のエンコード ]
     *
     * @return 製品価格
     */
    @NonNull
    public final String encodedPrice() {
        String ret;
        try {
            ret = ValueUtils.toUtf8(getPrice());
        } catch (UnsupportedEncodingException ignore) {
            ret = getPrice();
        }
        return ret;
    }

    /**
     * サブメソッド [ 製品IDのエンコード ]
     *
     * @return 製品ID
     */
    @NonNull
    public final String encodedProductId() {
        String ret;
        try {
            ret = ValueUtils.toUtf8(getProductId());
        } catch (UnsupportedEncodingException ignore) {
            ret = getProductId();
        }
        return ret;
    }

    /**
     * サブメソッド [ 製品オプションコード名のエンコード ]
     *
     * @return 製品オプションコード名
     */
    @NonNull
    public final String encodedOptionCodeName() {
        String ret;
        try {
            ret = ValueUtils.toUtf8(getOptionCodeName());
        } catch (UnsupportedEncodingException ignore) {
            ret = getOptionCodeName();
        }
        return ret;
    }
}
