/*
 * Holds the settings for showing one ad: zone id, the ad, size, gravity and layout anchors. It
 * also holds the playback results: skipped, play success and any view exception. The constructor
 * picks default anchors through isFullScreenViewType: centered on both axes for full-screen ads,
 * bottom-left otherwise. The setters can override those anchors later. Width and height start at 0
 * and gravity at Gravity.CENTER, so callers must set a real size before using it.
 */
package com.veltanex.view;

import android.view.Gravity;

import com.veltanex.exception.SugarViewException;
import com.veltanex.model.SugarAd;
import com.veltanex.model.SugarPosId;
import com.veltanex.sdk.GlossomBillBoardAdLayout.AdLayoutHorizontal;
import com.veltanex.sdk.GlossomBillBoardAdLayout.AdLayoutVertical;

import java.io.Serializable;

public class SugarViewHolder implements Serializable {
    /**
     * Declared explicitly so Java serialization uses this fixed id rather than computing one from
     * the class shape.
     */
    private static final long serialVersionUID = -3956216900884408254L;
    private AdLayoutHorizontal mHorizontalLayout;
    private SugarAd mSugarAd;
    private AdLayoutVertical mVerticalLayout;
    private String mZoneId;
    private int mWidth;
    private int mHeight;
    private int gravity = Gravity.CENTER;
    /**
     * Null until setException is called, and mIsSkipped stays false until setSkipped is called.
     */
    private SugarViewException mException;
    private boolean mIsSkipped;
    private boolean mIsPlaySuccess;

    public SugarViewHolder(String pZoneId, SugarAd pSugarAd) {
        mZoneId = pZoneId;
        mSugarAd = pSugarAd;

        mWidth = 0;
        mHeight = 0;
        mIsPlaySuccess = false;

        // This must run after mSugarAd is assigned, since the check reads the ad's position id.
        if (isFullScreenViewType()) {
            mVerticalLayout = AdLayoutVertical.MIDDLE;
            mHorizontalLayout = AdLayoutHorizontal.MIDDLE;
        } else {
            mVerticalLayout = AdLayoutVertical.BOTTOM;
            mHorizontalLayout = AdLayoutHorizontal.LEFT;
        }
    }

    public SugarViewException getException() {
        return mException;
    }

    public int getGravity() {
        return gravity;
    }

    public int getHeight() {
        return mHeight;

    }

    public AdLayoutHorizontal getHorizontalLayout() {
        return mHorizontalLayout;
    }

    public SugarAd getSugarAd() {
        return mSugarAd;
    }

    public AdLayoutVertical getVerticalLayout() {
        return mVerticalLayout;
    }

    public int getWidth() {
        return mWidth;
    }

    public String getZoneId() {
        return mZoneId;
    }

    public boolean isBillBoard() {
        // With no ad this reports false rather than failing.
        return mSugarAd != null ? mSugarAd.isBillBoard() : false;
    }

    // Without an ad or position id the view is treated as full screen
    public boolean isFullScreenViewType() {
        if (mSugarAd != null && mSugarAd.getPosId() != null) {
            SugarPosId posId = mSugarAd.getPosId();
            // Example: a REWARD or INTERSTITIAL position id returns true; any other non-null id,
            // such as a banner placement, returns false.
            if (!SugarPosId.REWARD.equals(posId)
                    && !SugarPosId.INTERSTITIAL.equals(posId)) {
                return false;
            }
        }

        return true;
    }

    public boolean isPlaySuccess() {
        return mIsPlaySuccess;
    }

    public boolean isSkipped() {
        return mIsSkipped;
    }

    public void setException(SugarViewException pException) {
        mException = pException;
    }

    public void setGravity(int pGravity) {
        gravity = pGravity;
    }

    public void setHeight(int pHeight) {
        mHeight = pHeight;
    }

    public void setHorizontalLayout(AdLayoutHorizontal pHorizontalLayout) {
        mHorizontalLayout = pHorizontalLayout;
    }

    public void setPlaySuccess(boolean pIsPlaySuccess) {
        mIsPlaySuccess = pIsPlaySuccess;
    }

    public void setSkipped(boolean pIsSkipped) {
        mIsSkipped = pIsSkipped;
    }

    public void setVerticalLayout(AdLayoutVertical pVerticalLayout) {
        mVerticalLayout = pVerticalLayout;
    }

    public void setWidth(int pWidth) {
        mWidth = pWidth;
    }
}
