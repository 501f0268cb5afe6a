/*
 * Cart parameters that combine a product list and a params type with a member id.
 */
package com.cyvirio.ace.acone.parameter;

public interface IACParamsCart extends IACParamsTrackEventWithProduct, IACParamsTypeBuilder {
    String getMemberID();
}
