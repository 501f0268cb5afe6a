/*
 * Combines a pairs-carrying track event with a product list and adds no methods of its own.
 */
package com.cyvirio.ace.acone.parameter;

public interface IACPairsTrackEventWithProduct extends IACPairsTrackEvent, IACParamsTrackEventWithProduct {
}
