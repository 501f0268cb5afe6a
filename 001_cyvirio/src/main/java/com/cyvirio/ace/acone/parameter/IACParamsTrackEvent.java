/*
 * Parameter object that supplies a Context and a non-null event name.
 */
package com.cyvirio.ace.acone.parameter;

import androidx.annotation.NonNull;

public interface IACParamsTrackEvent extends IACParamsBuilder {
    @NonNull
    String getEventName();
}
