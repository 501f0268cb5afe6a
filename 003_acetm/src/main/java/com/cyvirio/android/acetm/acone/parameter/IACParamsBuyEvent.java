/*
 * Adds an order number and payment method name to product-carrying tracked events.
 */
package com.cyvirio.android.acetm.acone.parameter;

public interface IACParamsBuyEvent extends IACParamsTrackEvent, IACParamsTrackEventWithProduct {
    String getOrderNumber();

    String getPayMethodName();
}
