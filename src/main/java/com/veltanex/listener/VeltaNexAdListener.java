/*
 * Playback callbacks for an ad, each naming its zone; finish also reports whether the video
 * reached its end, and finish and close are separate calls.
 */
package com.veltanex.listener;

/**
 * Told how playback of an ad goes.
 */
public interface VeltaNexAdListener {

    void onVeltaNexVideoStart(String zoneId);

    void onVeltaNexVideoPause(String zoneId);

    void onVeltaNexVideoResume(String zoneId);

    void onVeltaNexVideoSkip(String zoneId);

    /**
     * @param isFinished true when the video played to its end
     */
    void onVeltaNexVideoFinish(String zoneId, boolean isFinished);

    void onVeltaNexVideoClose(String zoneId);
}
