/*
 * Tracks the app's activity lifecycle for SugarSdk as a lazy singleton. A set of started
 * activities decides background: appBackground is called when the last one stops, and
 * appForeground when one starts again while the SDK reports being in the background. The class
 * name of the last resumed activity lets isSugarActivity tell whether one of the SDK's two
 * full-screen activities is in front. init must run after SugarSdk has its activity, because it
 * adds that activity to the set and registers on its application.
 */
package com.veltanex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.veltanex.config.SugarConfig;

import java.util.HashSet;

/**
 * Follows the app's activities: tells SugarSdk when the app goes to the background (no activity
 * started) and comes back, and knows whether the resumed activity is one of the SDK's.
 */
public class SugarApplicationManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Makes init a no-op after the first call, so the lifecycle callbacks are registered once.
     */
    private boolean mIsInitialized;

    /**
     * A set, so an activity that is already counted, such as the one added in init, is not counted
     * twice.
     */
    private final HashSet<Activity> mStartedActivities = new HashSet<Activity>();

    private String mResumedActivityName;

    private static class SingletonHolder {
        private static final SugarApplicationManager sInstance = new SugarApplicationManager();
    }

    private SugarApplicationManager() {
    }

    public static SugarApplicationManager getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * Registers once on the application of the SDK's activity.
     */
    public void init() {
        if (!mIsInitialized) {
            mIsInitialized = true;
            // The activity that calls configure has usually started already.
            mStartedActivities.add(SugarSdk.getInstance().getActivity());
            SugarSdk.getInstance().getActivity().getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    public static boolean isSugarActivity() {
        String name = getInstance().mResumedActivityName;
        // Checks the last resumed name, so it is false between a pause and the next resume.
        return SugarConfig.SUGAR_FULL_SCREEN_ACTIVITY.equals(name) || SugarConfig.SUGAR_BILL_BOARD_AD_ACTIVITY.equals(name);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the move from no started activity to one triggers appForeground, and only when the
        // SDK is in its background state.
        if (mStartedActivities.isEmpty() && SugarSdk.getInstance().isBackground()) {
            SugarSdk.getInstance().appForeground();
        }
        mStartedActivities.add(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mResumedActivityName = activity.getClass().getName();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Cleared only when the paused activity's class matches the stored name; a late pause of
        // another class leaves a newer resumed name in place.
        if (activity.getClass().getName().equals(mResumedActivityName)) {
            mResumedActivityName = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStartedActivities.remove(activity);
        // For example, when A stops after B has started, the set still holds B and no background
        // call is made.
        if (mStartedActivities.isEmpty()) {
            SugarSdk.getInstance().appBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
