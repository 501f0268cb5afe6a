package com.cyvirio.android.acetm.acone.parameter;

/**
 * Interface for TrackTelephone parameter.
 */
public interface IACParamsTrackTelEvent extends IACParamsTrackEvent {

    /**
     * Get the Telephone.
     *
     * @return The Telephone
     */
    String getTel();
}
