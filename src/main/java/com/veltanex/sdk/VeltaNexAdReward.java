/*
 * The result of one reward ad: whether it counts as a success, and its zone. Both are set by the
 * constructor and never change, since the class has no setters.
 */
package com.veltanex.sdk;

/**
 * The result of a reward ad, given to VeltaNexAdRewardListener when the ad closes.
 */
public class VeltaNexAdReward {

    private boolean mIsSuccess;

    private String mZoneId;

    /**
     * @param isSuccess
     *            true when the video was played to its end without a skip
     * @param zoneId
     *            ゾーンID
     */
    public VeltaNexAdReward(boolean isSuccess, String zoneId) {
        mIsSuccess = isSuccess;
        mZoneId = zoneId;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }

    public String getZoneId() {
        return mZoneId;
    }
}
