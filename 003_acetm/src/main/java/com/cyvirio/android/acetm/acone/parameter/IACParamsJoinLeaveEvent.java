/*
 * A tracked event with a parameter type and an optional user ID.
 */
package com.cyvirio.android.acetm.acone.parameter;

import androidx.annotation.Nullable;

public interface IACParamsJoinLeaveEvent extends IACParamsTrackEvent, IACParamsTypeBuilder {

    @Nullable
    String getUserID();

}
