/*
 * Track event that also supplies a search keyword string.
 */
package com.cyvirio.ace.acone.parameter;

public interface IACParamsSearchEvent extends IACParamsTrackEvent {
    String getKeyword();
}
