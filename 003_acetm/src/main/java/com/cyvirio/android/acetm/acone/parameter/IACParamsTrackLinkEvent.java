package com.cyvirio.android.acetm.acone.parameter;

/**
 * Interface for TrackLink parameter.
 */
public interface IACParamsTrackLinkEvent extends IACParamsTrackEvent {

    /**
     * Get the Link name.
     *
     * @return The Link name
     */
    String getLinkName();
}
