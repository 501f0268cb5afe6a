/*
 * Joins the product-list and parameter-type contracts without declaring new members.
 */
package com.cyvirio.android.acetm.acone.parameter;

public interface IACParamsCart extends IACParamsTrackEventWithProduct, IACParamsTypeBuilder {
}
