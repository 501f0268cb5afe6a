/*
 * Track event with a params type and a user id that may be null.
 */
package com.cyvirio.ace.acone.parameter;

import androidx.annotation.Nullable;

public interface IACParamsJoinLeaveEvent extends IACParamsTrackEvent, IACParamsTypeBuilder {
    @Nullable
    String getUserID();
}
