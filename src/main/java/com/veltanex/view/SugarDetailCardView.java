/*
 * Web view for the end card or hover detail page, with an optional Replay and Close menu. It
 * tracks one load at a time with two flags: load resets both, an error sets mIsLoadError, and a
 * page finish counts only when no error came first. The listener is optional; until it is set,
 * load results and taps are dropped.
 */
package com.veltanex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanex.exception.SugarViewException;

/**
 * The end card or hover detail page, with a menu of Replay / Close buttons at its top left. Page
 * loads and button taps reach the {@link SugarDetailCardViewListener}.
 */
public class SugarDetailCardView extends SugarWebView {
    public interface SugarDetailCardViewListener {
        public void onDetailCardReplay();

        public void onDetailCardLoad(boolean isError);

        public void onDetailCardClose();
    }

    /**
     * The holder whose width and height rotate applies.
     */
    private SugarViewHolder mHolder;
    private SugarDetailCardViewListener mListener;
    /**
     * True only after a page has finished with no error since the last load.
     */
    private boolean mIsLoadFinished;
    /**
     * Set by an error and cleared only by load, so a later page finish in the same load is not
     * counted.
     */
    private boolean mIsLoadError;

    public SugarDetailCardView(Context pContext, SugarViewHolder pHolder, ViewType pType) {
        super(pContext, pHolder, pType);

        mHolder = pHolder;
        setSugarWebViewListener(new SugarWebViewListener() {
            @Override
            public void onWebViewPageFinished() {
                // WebView also calls this after a failed load; that load stays unfinished.
                if (!mIsLoadError) {
                    mIsLoadFinished = true;
                    if (mListener != null) {
                        mListener.onDetailCardLoad(false);
                    }
                }
            }

            @Override
            public void onWebViewReceivedError(SugarViewException pException) {
                mIsLoadError = true;
                if (mListener != null) {
                    // Reported right away, so the listener hears of the error before any
                    // page-finish call that follows it.
                    mListener.onDetailCardLoad(true);
                }
            }
        });
    }

    /**
     * Adds the menu with the buttons asked for.
     */
    @SuppressWarnings("deprecation")
    public void initMenuLayout(boolean replay, boolean close) {
        LinearLayout menu = new LinearLayout(getContext());
        if (replay) {
            // When both buttons are asked for, Replay comes before Close in the menu; each tap
            // goes through OnDoubleClickListener, so a second tap within a second is dropped.
            menu.addView(menuButton("Replay", Color.rgb(30, 90, 150), new OnDoubleClickListener() {
                @Override public void onSingleClick(View v) {
                    if (mListener != null) {
                        mListener.onDetailCardReplay();
                    }
                }
            }));
        }
        if (close) {
            menu.addView(menuButton("Close", Color.DKGRAY, new OnDoubleClickListener() {
                @Override public void onSingleClick(View v) {
                    if (mListener != null) {
                        mListener.onDetailCardClose();
                    }
                }
            }));
        }
        // Placed at position 0,0 of this view, over the page.
        addView(menu, new AbsoluteLayout.LayoutParams(SugarViewUtil.WC, SugarViewUtil.WC, 0, 0));
    }

    /**
     * A plain button: white text on its own colour, lighter while pressed.
     */
    private TextView menuButton(String text, int color, OnDoubleClickListener listener) {
        // Ten density-independent pixels, for example 20 px at density 2.0; the cast drops any
        // fraction.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        StateListDrawable background = new StateListDrawable();
        // The pressed state is added first because StateListDrawable uses the first state that
        // matches, and the empty set added next matches every state.
        background.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(Color.GRAY));
        background.addState(new int[0], new ColorDrawable(color));
        button.setBackground(background);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(listener);
        return button;
    }

    public void setSugarDetailCardViewListener(SugarDetailCardViewListener l) {
        mListener = l;
    }

    /**
     * Loads the page again; it counts as finished once the page has loaded without an error.
     */
    public void load() {
        // Both flags are cleared before the load starts, so the callbacks from this load are
        // judged fresh.
        mIsLoadFinished = false;
        mIsLoadError = false;
        loadWebView();
    }

    public boolean isWebViewLoadFinished() {
        return mIsLoadFinished;
    }

    public void rotate() {
        // Sized to the holder's current width and height and centred in a FrameLayout parent.
        setLayoutParams(new FrameLayout.LayoutParams(mHolder.getWidth(), mHolder.getHeight(), Gravity.CENTER));
    }
}
