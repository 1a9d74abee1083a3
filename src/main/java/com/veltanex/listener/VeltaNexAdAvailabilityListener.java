/*
 * One call for each change in a zone's playability, carrying the new state.
 */
package com.veltanex.listener;

/**
 * Told when a zone becomes playable or stops being playable.
 */
public interface VeltaNexAdAvailabilityListener {

    void onVeltaNexAdAvailabilityChange(String zoneId, boolean isAvailable);
}
