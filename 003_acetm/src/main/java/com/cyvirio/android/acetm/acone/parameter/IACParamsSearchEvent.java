package com.cyvirio.android.acetm.acone.parameter;

/**
 * Interface for Search parameter.
 */
public interface IACParamsSearchEvent extends IACParamsTrackEvent {

    /**
     * Get the Keyword.
     *
     * @return The Keyword
     */
    String getKeyword();
}
