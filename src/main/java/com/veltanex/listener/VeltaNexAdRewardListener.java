/*
 * Receives one VeltaNexAdReward, holding the success flag and the zone, when a reward ad closes.
 */
package com.veltanex.listener;

import com.veltanex.sdk.VeltaNexAdReward;

/**
 * Told the reward result when a reward ad closes.
 */
public interface VeltaNexAdRewardListener {

    void onVeltaNexAdReward(VeltaNexAdReward reward);
}
