/*
 * Track event that also supplies a telephone string and a member id.
 */
package com.cyvirio.ace.acone.parameter;

public interface IACParamsTrackTelEvent extends IACParamsTrackEvent {
    String getTel();
    String getMemberID();
}
