/*
 * Activity that hosts one ad taken from SugarAdViewManager. onCreate takes the prepared holder,
 * registers itself, sets orientation and size, builds the ad view, and shows it once the view
 * reports it is prepared. Lifecycle calls are passed on to the view, and a close from the view
 * finishes the activity.
 */
package com.veltanex.sdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.a.f.c_2;
import com.veltanex.SugarAdViewManager;
import com.veltanex.SugarDevice;
import com.veltanex.view.SugarAdView;
import com.veltanex.view.SugarAdView.SugarAdViewListener;
import com.veltanex.view.SugarViewHolder;

/**
 * Plays the ad that SugarSdk prepared in SugarAdViewManager: a reward or interstitial ad fills the
 * screen; a billboard ad's view shows itself as a popup window (see GlossomBillboardAdActivity).
 */
public class VeltaNexFullScreen extends Activity {

    private SugarAdView mAdView;

    private SugarViewHolder mHolder;

    /** Set once the ad view has closed itself. */
    private boolean mIsClosed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHolder = SugarAdViewManager.getSugarViewHolder();
        // No ad is prepared, e.g. when the system restarts this activity on its own.
        if (mHolder == null) {
            finish();
            return;
        }
        // Registered before the ad view is built, so the manager holds this activity before the
        // view exists.
        SugarAdViewManager.setActivity(this);
        SugarDevice.setRequestedOrientation(this, mHolder.getSugarAd().getDirection());
        // Sizes are set on the holder before SugarAdView is built from it.
        setViewSize();

        mAdView = new SugarAdView(this, mHolder);
        mAdView.setSugarAdViewListener(new SugarAdViewListener() {
            @Override
            public void onMovieClose() {
                // Set before finish so that onDestroy knows the ad ended by itself.
                mIsClosed = true;
                finish();
            }

            @Override
            public void onPrepared() {
                // The ad is shown only after prepare completes; prepare is started at the end of
                // onCreate.
                mAdView.show();
            }
        });
        // A billboard's view adds itself to the window manager when shown.
        if (!mHolder.isBillBoard()) {
            FrameLayout layout = new FrameLayout(this);
            layout.addView(mAdView);
            setContentView(layout);
        }
        // Called last, after the listener is set, so the onPrepared callback has a listener to
        // reach.
        mAdView.prepare();
    }

    /**
     * The view starts from the display's size; SugarAdView#rotate fits a billboard into it.
     */
    private void setViewSize() {
        DisplayMetrics metrics = c_2.a(this);
        mHolder.setWidth(metrics.widthPixels);
        mHolder.setHeight(metrics.heightPixels);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Skipped after a close and after onDestroy, which sets mAdView to null.
        if (mAdView != null && !mIsClosed) {
            setViewSize();
            mAdView.rotate(newConfig.orientation);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.onPause();
        }
    }

    @Override
    protected void onResume() {
        // super first: it tells the application this activity is resumed, which the player checks.
        super.onResume();
        if (mAdView != null) {
            mAdView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            // Ending before the ad closed itself (e.g. the back key) reports finish(false) and
            // close. A destroy without finishing (recreation) leaves the ad to the new activity.
            mAdView.activityFinish(isFinishing() && !mIsClosed);
            // Only a real finish reaches SugarAdViewManager.activityFinish; on recreation it is
            // skipped. For example, after the back key, isFinishing is true and mIsClosed is
            // false, so the view gets true and the manager is told.
            if (isFinishing()) {
                SugarAdViewManager.activityFinish();
            }
            mAdView.onDestroy();
            // Cleared so that later lifecycle calls on this instance skip the view.
            mAdView = null;
        }
        super.onDestroy();
    }
}
