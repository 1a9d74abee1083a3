/*
 * One-way callbacks from the player view to the view that holds it; close carries a success flag,
 * and errors carry a SugarViewException with its code.
 */
package com.veltanex.view;

import com.veltanex.exception.SugarViewException;

/**
 * What SugarPlayerView reports to the view that holds it (SugarAdView).
 */
public interface SugarViewListener {

    public void onSoundChange(boolean isSoundOn);

    public void onVideoClose(boolean isSuccess);

    public void onVideoError(SugarViewException e);

    public void onVideoFinish();

    public void onVideoPause();

    public void onVideoResume();

    public void onVideoSkip();

    public void onVideoStart();
}
