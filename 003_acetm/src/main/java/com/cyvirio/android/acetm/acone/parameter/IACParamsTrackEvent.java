package com.cyvirio.android.acetm.acone.parameter;

import androidx.annotation.NonNull;

/**
 * Every tracked event must return a non-null event name.
 */
public interface IACParamsTrackEvent extends IACParamsBuilder {
    /**
     * Get the event name.
     *
     * @return The event name
     */
    @NonNull
    String getEventName();
}
