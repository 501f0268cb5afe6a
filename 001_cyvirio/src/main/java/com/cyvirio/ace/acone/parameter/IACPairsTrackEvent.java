/*
 * Contract for a track event that also supplies a non-null map of string key-value pairs.
 */
package com.cyvirio.ace.acone.parameter;

import androidx.annotation.NonNull;

import java.util.Map;

public interface IACPairsTrackEvent extends IACParamsTrackEvent {
    @NonNull
    Map<String, String> getPairs();
}
