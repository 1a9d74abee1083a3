/*
 * Holds one zone's id, the position kind assigned to it and an order number; each is* check
 * compares that position with one SugarPosId constant.
 */
package com.veltanex.model;

public class SugarZone {

	private String mZoneId;

	private SugarPosId mPosId;

	private int mOrderNo;

	/**
	 * A new zone has no position, so every is* check returns false until setPosId gives a non-null
	 * value, and its order number is 1.
	 */
	public SugarZone(String zoneId) {
		mZoneId = zoneId;
		mPosId = null;
		mOrderNo = 1;
	}

	public int getOrderNo() {
		return mOrderNo;
	}

	public SugarPosId getPosId() {
		return mPosId;
	}

	public String getZoneId() {
		return mZoneId;
	}

	public boolean isBillBoard() {
		if (mPosId == null) {
			return false;
		}
		return mPosId.equals(SugarPosId.BILL_BOARD);
	}

	public boolean isFeed() {
		if (mPosId == null) {
			return false;
		}
		return mPosId.equals(SugarPosId.FEED);
	}

	public boolean isInterstitial() {
		if (mPosId == null) {
			return false;
		}
		return mPosId.equals(SugarPosId.INTERSTITIAL);
	}

	public boolean isReward() {
		if (mPosId == null) {
			return false;
		}
		return mPosId.equals(SugarPosId.REWARD);
	}

	public void setOrderNo(int orderNo) {
		mOrderNo = orderNo;
	}

	public void setPosId(SugarPosId posId) {
		mPosId = posId;
	}
}
