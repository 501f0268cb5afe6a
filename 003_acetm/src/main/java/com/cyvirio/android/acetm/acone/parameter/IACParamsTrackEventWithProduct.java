package com.cyvirio.android.acetm.acone.parameter;

import com.cyvirio.android.acetm.ACProduct;

import java.util.List;

/**
 * Interface for event with purchase object.
 */
public interface IACParamsTrackEventWithProduct extends IACParamsBuilder {

    /**
     * Get the Products.
     *
     * @return The list of {@link ACProduct}
     */
    List<ACProduct> getProducts();
}
