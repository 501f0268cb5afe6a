/*
 * Holds one product's fields and renders them as an '@'-joined line for event sending. The getters
 * turn a null or empty field into "" (a null quantity into 0) and store that back. The private
 * encode helpers read through those getters and pass the value to ObjectUtils.toUtf8, falling back
 * to the unencoded value if it throws UnsupportedEncodingException. toString(int) picks a
 * six-field or four-field layout from its apiIdentity argument.
 */
package com.cyvirio.android.acetm;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.common.internal.ObjectUtils;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public final class ACProduct {
    @Nullable private String name;
    @Nullable private String category;
    @Nullable private String price;
    @Nullable private Integer quantity;
    @Nullable private String productId;
    @Nullable private String optionCodeName;

    public ACProduct(@Nullable String name, @Nullable String category, @Nullable String price, @Nullable Integer quantity, @Nullable String productId, @Nullable String optionCodeName) {
        this.name = name;
        this.category = category;
        this.price = price;
        this.quantity = quantity;
        this.productId = productId;
        this.optionCodeName = optionCodeName;
    }

    /**
     * Never returns null: getName has already replaced null with "", so the fallback branch hands
     * back that same non-null string. The other encode helpers below follow the same pattern.
     */
    @NonNull private String encodeName() {
        try {
            return ObjectUtils.toUtf8(getName());
        } catch (UnsupportedEncodingException e) {
            return getName();
        }
    }
    @NonNull private String encodeCategory() {
        try {
            return ObjectUtils.toUtf8(getCategory());
        } catch (UnsupportedEncodingException e) {
            return getCategory();
        }
    }
    @NonNull private String encodePrice() {
        try {
            return ObjectUtils.toUtf8(getPrice());
        } catch (UnsupportedEncodingException e) {
            return getPrice();
        }
    }
    @NonNull private String encodeProductId() {
        try {
            return ObjectUtils.toUtf8(getProductId());
        } catch (UnsupportedEncodingException e) {
            return getProductId();
        }
    }
    @NonNull private String encodeOptionCodeName() {
        try {
            return ObjectUtils.toUtf8(getOptionCodeName());
        } catch (UnsupportedEncodingException e) {
            return getOptionCodeName();
        }
    }

    @NonNull public String getName() {
        // Writes "" back into the field, so after the first read the object no longer holds null
        // here. TextUtils.isEmpty treats null and "" alike.
        if (TextUtils.isEmpty(name))name = "";
        return name;
    }
    @NonNull public String getCategory() {
        if (TextUtils.isEmpty(category))category = "";
        return category;
    }
    @NonNull public String getPrice() {
        if (TextUtils.isEmpty(price))price = "";
        return price;
    }
    @NonNull public Integer getQuantity() {
        // A null quantity becomes 0 and is kept, so the formatted line shows 0 rather than the
        // text null that %d would print for a null Integer.
        if (quantity == null)quantity = 0;
        return quantity;
    }
    @NonNull public String getProductId() {
        if (TextUtils.isEmpty(productId))productId = "";
        return productId;
    }
    @NonNull public String getOptionCodeName() {
        if (TextUtils.isEmpty(optionCodeName))optionCodeName = "";
        return optionCodeName;
    }

    public String toString(int apiIdentity) {
        // With apiIdentity 102 the line also carries productId and optionCodeName. Any other value
        // gives the four-field form name@category@price@quantity, e.g. quantity 3 makes the line
        // end in @3.
        if(apiIdentity == 102) {
            return String.format(Locale.US, "%s@%s@%s@%d@%s@%s", encodeName(), encodeCategory(), encodePrice(), getQuantity(), encodeProductId(), encodeOptionCodeName());
        }
        else {
            return String.format(Locale.US, "%s@%s@%s@%d", encodeName(), encodeCategory(), encodePrice(), getQuantity());
        }
    }
}
