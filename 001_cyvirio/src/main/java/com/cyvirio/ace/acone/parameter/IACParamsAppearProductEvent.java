/*
 * Track event that also exposes one product's id, name, category name and price, plus a member id,
 * all as strings.
 */
package com.cyvirio.ace.acone.parameter;

public interface IACParamsAppearProductEvent extends IACParamsTrackEvent {
    String getProductID();
    String getProductName();
    String getProductCategoryName();
    String getProductPrice();
    String getMemberID();
}
