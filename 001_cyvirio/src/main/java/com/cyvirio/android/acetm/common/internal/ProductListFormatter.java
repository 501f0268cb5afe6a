/*
 * Joins a product list into one string by appending each product's toString(inOrderCode) followed
 * by a caret, so the result keeps a trailing separator. For products rendered as A and B the
 * result is A^B^, and an empty list gives an empty string. Both methods apply this rule, each to a
 * different ACProduct type.
 */
package com.cyvirio.android.acetm.common.internal;

import androidx.annotation.NonNull;

import com.cyvirio.ace.ACProduct;

import java.util.List;

public class ProductListFormatter {

    @NonNull
    public static String serializeProducts(@NonNull List<ACProduct> aceProduct,
                                           int inOrderCode) {

        final StringBuilder productString = new StringBuilder();

        for (int index = 0; index < aceProduct.size(); index++) {
            productString.append(aceProduct.get(index).toString(inOrderCode)).append("^");

        }

        return "".concat(productString.toString());
    }

    /**
     * The same "^"-joined list for the products of com.cyvirio.android.acetm (003's ACSDK).
     */
    @NonNull
    public static String format(@NonNull List<com.cyvirio.android.acetm.ACProduct> products, int inOrderCode) {
        final StringBuilder productString = new StringBuilder();
        for (com.cyvirio.android.acetm.ACProduct product : products) {
            productString.append(product.toString(inOrderCode)).append("^");
        }
        return productString.toString();
    }


    public static final String TAG = "hpa";
}
