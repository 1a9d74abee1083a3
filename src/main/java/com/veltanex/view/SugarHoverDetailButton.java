/*
 * Builds a one-line white-on-black text button showing the ad's hover-detail message, ellipsized
 * at the end, with a 2dp white border and 10dp padding, and places it in a corner of a
 * FrameLayout. init sets the text and style, caps the width with setButtonMaxWidth so the button
 * does not run into the skip button or timer, and then builds the layout params. That order
 * matters: setButtonMaxWidth may set mSkipBtnHeight to zero, and detailBtnLayoutParams reads it
 * for the vertical margin.
 */
package com.veltanex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.a.f.c_2;
import com.veltanex.SugarAdViewManager;
import com.veltanex.model.SugarAdHoverDetailInfo;
import com.veltanex.model.SugarAdSkipInfo;

public class SugarHoverDetailButton extends TextView {
    private static final int TIMER_VIEW_HEIGHT = 50;
    private static final int STROKE_WIDTH = 10;

    private float mScale;
    private int mSkipBtnWidth;
    private int mSkipBtnHeight;

    private Context mContext;
    private SugarViewHolder mHolder;

    /**
     * skipBtnWidth and skipBtnHeight are pixel sizes of the skip button, used to narrow this
     * button and push it clear of that button.
     */
    public SugarHoverDetailButton(Context context, SugarViewHolder holder, int skipBtnWidth, int skipBtnHeight) {
        super(context);
        mContext = context;
        mHolder = holder;
        mSkipBtnWidth = skipBtnWidth;
        mSkipBtnHeight = skipBtnHeight;

        init();
    }

    private void init() {
        // スケール値を取得
        mScale = mContext.getResources().getDisplayMetrics().density;

        // テキストを設定する
        setText(mHolder.getSugarAd().getHoverDetailInfo().getHoverDetailMessage());

        // テキストカラーを設定する
        setTextColor(Color.WHITE);

        // ボタン全体の最大行数を設定する
        setMaxLines(1);

        // Set Ellipsize
        setEllipsize(TextUtils.TruncateAt.END);


        //? SET LAYOUT
        // ボタン全体の背景を設定する
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.BLACK);
        // 白の境界線をつけます
        background.setStroke((int) (2 * mScale), Color.WHITE);
        setBackground(background);

        //?ボタン全体の最大幅を決める
        setButtonMaxWidth(c_2.a(SugarAdViewManager.getActivity()).widthPixels);

        // Set Layout
        setLayoutParams(detailBtnLayoutParams());

        // Set Padding
        int padding = (int) (STROKE_WIDTH * mScale);
        // Padding uses STROKE_WIDTH of 10dp per side; at density 2.0 that is 20px.
        setPadding(padding, padding, padding, padding);
    }

    /**
     * スキップボタンやタイマー表示と重ならないように詳細ボタンの最大幅を設定する
     */
    public void setButtonMaxWidth(int screenWidth) {

        SugarAdSkipInfo skipInfo = mHolder.getSugarAd().getSkipInfo();
        SugarAdHoverDetailInfo.HoverDetailBtnPos detailBtnPos = mHolder.getSugarAd().getHoverDetailInfo().getHoverDetailBtnPos();

        //?RIGHT_BOTTOMはSkip関係なく、右下のタイマー表示分を引いた長さ
        if(SugarAdHoverDetailInfo.HoverDetailBtnPos.RIGHT_BOTTOM == detailBtnPos) {
            // Example at density 2.0 on a 1080px screen: 1080 - 20 - 100 = 960px. This cap applies
            // whether or not the ad is skippable, and the skip check below may replace it.
            setMaxWidth(screenWidth - (int)(STROKE_WIDTH*mScale) - (int)(TIMER_VIEW_HEIGHT*mScale));
        }

        // With no skip info or an unskippable ad, only the RIGHT_BOTTOM cap above is set and
        // mSkipBtnHeight stays as given.
        if(skipInfo != null && skipInfo.isSkippable()) {
            SugarAdSkipInfo.SkipBtnPos skipPos = skipInfo.getSkipBtnPos();

            // スキップボタンと同じ段の反対側にある場合はスキップボタンの幅を引く
            if((SugarAdHoverDetailInfo.HoverDetailBtnPos.LEFT_TOP == detailBtnPos && SugarAdSkipInfo.SkipBtnPos.RIGHT_TOP == skipPos) ||
               (SugarAdHoverDetailInfo.HoverDetailBtnPos.RIGHT_TOP == detailBtnPos && SugarAdSkipInfo.SkipBtnPos.LEFT_TOP == skipPos) ||
               (SugarAdHoverDetailInfo.HoverDetailBtnPos.RIGHT_BOTTOM == detailBtnPos && SugarAdSkipInfo.SkipBtnPos.LEFT_BOTTOM == skipPos) ||
               (SugarAdHoverDetailInfo.HoverDetailBtnPos.LEFT_BOTTOM == detailBtnPos && SugarAdSkipInfo.SkipBtnPos.RIGHT_BOTTOM == skipPos)) {
                // Example: a 1080px screen, a 200px skip button and density 2.0 give 1080 - 200 -
                // 20 = 860px.
                setMaxWidth(screenWidth - mSkipBtnWidth - (int)(STROKE_WIDTH*mScale));
            }

            // Compares ordinals of two different enums; the skip button height is kept only when
            // they match, otherwise it is zeroed so the margins below do not add it.
            if(detailBtnPos.ordinal() != skipPos.ordinal()) {
                mSkipBtnHeight = 0;
            }
        }
    }

    private FrameLayout.LayoutParams detailBtnLayoutParams() {

        FrameLayout.LayoutParams params;
        // The 5dp margin is used on every side that gets one; it is 10px at density 2.0.
        int marginNum = (int) (5 * mScale);

        // Billboard ads ignore the configured position and always sit bottom-right, lifted above
        // the skip button height.
        if(mHolder.getSugarAd().isBillBoard()) {
            params = new FrameLayout.LayoutParams(SugarViewUtil.WC, SugarViewUtil.WC, Gravity.BOTTOM | Gravity.RIGHT);
            params.setMargins(params.leftMargin, params.topMargin, marginNum, mSkipBtnHeight + marginNum);
        } else {
            //? マージン幅は皆一緒
            switch (mHolder.getSugarAd().getHoverDetailInfo().getHoverDetailBtnPos()) {
                case RIGHT_TOP:
                    // RIGHT with no vertical gravity sits at the top; the top margin moves it
                    // below the skip button height.
                    params = new FrameLayout.LayoutParams(SugarViewUtil.WC, SugarViewUtil.WC, Gravity.RIGHT);
                    params.setMargins(marginNum, mSkipBtnHeight + marginNum, marginNum, params.bottomMargin);
                    break;
                case RIGHT_BOTTOM:
                    params = new FrameLayout.LayoutParams(SugarViewUtil.WC, SugarViewUtil.WC, Gravity.BOTTOM | Gravity.RIGHT);
                    params.setMargins(marginNum, params.topMargin, marginNum, mSkipBtnHeight + marginNum);
                    break;
                case LEFT_TOP:
                    params = new FrameLayout.LayoutParams(SugarViewUtil.WC, SugarViewUtil.WC, Gravity.LEFT);
                    params.setMargins(marginNum, mSkipBtnHeight + marginNum, marginNum, params.bottomMargin);
                    break;
                case LEFT_BOTTOM:
                    //? 左下の場合、タイマー表示の上におくようにする
                    params = new FrameLayout.LayoutParams(SugarViewUtil.WC, SugarViewUtil.WC, Gravity.BOTTOM);
                    // Example at density 2.0 with skip height 0: the bottom margin is 100 + 10 + 0
                    // = 110px, which keeps the button above the 50dp timer area.
                    params.setMargins(marginNum, params.topMargin, marginNum, (int) (TIMER_VIEW_HEIGHT * mScale) + marginNum + mSkipBtnHeight);
                    break;
                // Any other position falls back to the RIGHT_BOTTOM placement.
                default:
                    params = new FrameLayout.LayoutParams(SugarViewUtil.WC, SugarViewUtil.WC, Gravity.BOTTOM | Gravity.RIGHT);
                    params.setMargins(marginNum, params.topMargin, marginNum, mSkipBtnHeight + marginNum);
                    break;
            }
        }

        return params;
    }

    /**
     * setButtonMaxWidth reads the holder, so it must not be called after this.
     */
    public void onDestroy() {
        mHolder = null;
        mContext = null;
    }
}
