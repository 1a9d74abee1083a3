/*
 * Playback listener for billboard ads, with extra calls for when the ad's sound turns on or off,
 * each naming the zone.
 */
package com.veltanex.listener;

/**
 * A billboard ad's listener, also told when its sound is turned on or off.
 */
public interface GlosssomAdsBillboardAdListener extends VeltaNexAdListener {

    void onGlosssomAdsBillboardAdSoundOn(String zoneId);

    void onGlosssomAdsBillboardAdSoundOff(String zoneId);
}
