/*
 * Parameter object that supplies a Context and a list of ACProduct items.
 */
package com.cyvirio.ace.acone.parameter;

import com.cyvirio.ace.ACProduct;

import java.util.List;

public interface IACParamsTrackEventWithProduct extends IACParamsBuilder {
    List<ACProduct> getProducts();
}
