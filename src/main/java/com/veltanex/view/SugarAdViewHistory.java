/*
 * Records one playback's state for an ad view: its last status, an interrupt seek position and a
 * replay flag. It also holds one-shot permissions for the start, finish and skip beacons, plus the
 * played points already sent. A new instance, and every reset, allows all beacons again and clears
 * the sent points.
 */
package com.veltanex.view;

import com.veltanex.SugarAdViewManager.SugarAdViewStatus;

import java.util.ArrayList;
import java.util.List;

public class SugarAdViewHistory {

	private SugarAdViewStatus mViewStatus = SugarAdViewStatus.AD_NONE;

	private int mInterruptSeek;

	private boolean mIsReplay;

	private boolean mCanSendStartBeacon;

	private boolean mCanSendFinishBeacon;

	private boolean mCanSendSkipBeacon;

	/**
	 * Played points already sent; contains matches by string equality, so each distinct point
	 * blocks only itself.
	 */
	private List<String> mSentPlayedPoints = new ArrayList<String>();

	public SugarAdViewHistory() {
		reset();
	}

	public boolean canSendFinishBeacon() {
		return mCanSendFinishBeacon;
	}

	public boolean canSendPlayedPointBeacon(String point) {
		return !mSentPlayedPoints.contains(point);
	}

	public boolean canSendSkipBeacon() {
		return mCanSendSkipBeacon;
	}

	public boolean canSendStartBeacon() {
		return mCanSendStartBeacon;
	}

	public int getInterruptSeek() {
		return mInterruptSeek;
	}

	public SugarAdViewStatus getViewStatus() {
		return mViewStatus;
	}

	public boolean isReplay() {
		return mIsReplay;
	}

	public void reset() {
		mViewStatus = SugarAdViewStatus.AD_NONE;
		mInterruptSeek = 0;
		mIsReplay = false;

		mCanSendStartBeacon = true;
		mCanSendFinishBeacon = true;
		mCanSendSkipBeacon = true;
		mSentPlayedPoints.clear();
	}

	public void setCanSendFinishBeacon(boolean canSendFinishBeacon) {
		mCanSendFinishBeacon = canSendFinishBeacon;
	}

	/**
	 * Adds the point to the sent list, so canSendPlayedPointBeacon returns false for it from then
	 * on; adding a duplicate changes nothing.
	 */
	public void setCanSendPlayedPointBeacon(String point) {
		mSentPlayedPoints.add(point);
	}

	public void setCanSendSkipBeacon(boolean canSendSkipBeacon) {
		mCanSendSkipBeacon = canSendSkipBeacon;
	}

	public void setCanSendStartBeacon(boolean canSendStartBeacon) {
		mCanSendStartBeacon = canSendStartBeacon;
	}

	/**
	 * Replaces the status, seek position and replay flag together and leaves the beacon flags and
	 * sent points untouched.
	 */
	public void write(SugarAdViewStatus status, int interruptSeek, boolean isReplay) {
		mViewStatus = status;
		mInterruptSeek = interruptSeek;
		mIsReplay = isReplay;
	}
}
