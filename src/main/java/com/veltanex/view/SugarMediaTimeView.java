/*
 * Shows a whole number in white 16dp text centered in a 30dp-square frame anchored to the bottom
 * of its parent. makeViews builds the text view from the constructor, setTime rewrites it, and
 * onDestroy removes it.
 */
package com.veltanex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SugarMediaTimeView extends FrameLayout {
    private TextView countText;
    private Context mContext;

    public SugarMediaTimeView(Context context) {
        super(context);
        mContext = context;
        makeViews();
    }

    public void visible() {
        // The view is brought to the front only when switching to visible, so repeated calls do
        // not reorder siblings.
        if (getVisibility() != VISIBLE) {
            // Brings this view to the front.
            bringToFront();
            setVisibility(VISIBLE);
        }
    }

    public void invisible() {
        if (getVisibility() != INVISIBLE) {
            setVisibility(INVISIBLE);
        }
    }

    public void setTime(int time) {
        String newTime = String.valueOf(time);
        String currentTime = countText.getText().toString();

        // Setting the text only on change skips a redundant setText when the same value arrives
        // again, as 12 followed by 12.
        if (!newTime.equals(currentTime)) {
            countText.setText(String.valueOf(time));
        }
    }

    public void makeViews() {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        //FrameLayout
        int size = (int) (scale * 30);
        FrameLayout.LayoutParams mediaLayoutParams
                = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM);
        setLayoutParams(mediaLayoutParams);

        //Text
        countText = new TextView(mContext);
        countText.setTextColor(Color.WHITE);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        FrameLayout.LayoutParams countTextLayoutParams
                = new FrameLayout.LayoutParams(SugarViewUtil.WC, SugarViewUtil.WC, Gravity.CENTER);
        countText.setLayoutParams(countTextLayoutParams);
        addView(countText);
    }

    /**
     * countText is null afterwards, so setTime must not be called after this.
     */
    public void onDestroy() {
        removeView(countText);
        countText = null;
        mContext = null;
    }
}
