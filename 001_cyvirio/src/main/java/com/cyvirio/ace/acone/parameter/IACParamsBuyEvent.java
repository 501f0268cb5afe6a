/*
 * Purchase event parameters: event name, products and a params type, plus member id, order number
 * and payment method name.
 */
package com.cyvirio.ace.acone.parameter;

public interface IACParamsBuyEvent extends IACParamsTrackEvent, IACParamsTrackEventWithProduct, IACParamsTypeBuilder {
    String getMemberID();
    String getOrderNumber();
    String getPayMethodName();
}
