package com.cyvirio.android.acetm.acone.parameter;

/**
 * Interface for Product parameter.
 */
public interface IACParamsAppearProductEvent extends IACParamsTrackEvent {

    /**
     * Get the product name.
     *
     * @return The Product name
     */
    String getProductName();

    /**
     * Category name of the product, returned as a plain string like the name and price.
     */
    String getProductCategoryName();

    /**
     * Get the price of product.
     *
     * @return The Product price
     */
    String getProductPrice();
}
