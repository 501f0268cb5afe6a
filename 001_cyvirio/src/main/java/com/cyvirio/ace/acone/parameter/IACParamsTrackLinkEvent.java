/*
 * Track event that also supplies a link name and a member id.
 */
package com.cyvirio.ace.acone.parameter;

public interface IACParamsTrackLinkEvent extends IACParamsTrackEvent {
    String getLinkName();
    String getMemberID();
}
