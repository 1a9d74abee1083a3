/*
 * Builds an image-only skip button for an ad and sizes and places it inside a FrameLayout parent.
 * The constructor stores the context and SugarViewHolder, then init reads the display density,
 * picks layout params from the ad's billboard flag or skip-button position, and gets the button
 * image from the ad's skip-button type. The image comes either from embedded string literals or
 * from a file in the SugarAssetManager asset directory. It is scaled so its longer side spans 50
 * dp, keeping its aspect ratio, and onDestroy passes the view to SugarViewUtil.recycleBitmap and
 * clears both stored references.
 */
package com.veltanex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.a.f.c_2;
import com.veltanex.SugarAssetManager;
import com.veltanex.logger.SugarDebugLogger;

import java.io.File;

/**
 * 「SKIP」ボタンのクラス
 */
public class SugarSkipButton extends ImageButton {

    /**
     * Used by init to read display density; set to null by onDestroy, so init must not run after
     * that.
     */
    private Context mContext;
    /**
     * Source of the ad settings (billboard flag, skip type, skip position, external file name)
     * read by both skipBtnBitmap and skipButtonParams; cleared by onDestroy.
     */
    private SugarViewHolder mHolder;
    /**
     * Size in dp of the square box the image is fitted into; only the longer side of the bitmap
     * reaches this size.
     */
    private static final float SKIP_BUTTON_WIDTH = 50;
    private static final float SKIP_BUTTON_HEIGHT = 50;
    /**
     * Display density, written at the start of init and read by skipButtonParams to turn dp values
     * into pixels.
     */
    private float scale;

    /**
     * Stores its arguments before calling init, because init reads both fields straight away.
     */
    public SugarSkipButton(Context context, SugarViewHolder holder) {
        super(context);
        mContext = context;
        mHolder = holder;
        init();
    }

    /**
     * Picks the button image from the ad's skip-button type, and every call builds a new Bitmap
     * rather than reusing one.
     */
    private Bitmap skipBtnBitmap() {
        Bitmap btnImg = null;
        switch (mHolder.getSugarAd().getSkipInfo().getSkipBtnType()) {
            case TYPE1:
                // TYPE1 and TYPE2 each pass a fixed string literal to c_2.h and use its result
                // directly.
                btnImg = c_2.h("iVBORw0KGgoAAAANSUhEUgAAAGQAAAAhCAYAAAAvdw6LAAAF7UlEQVR4Ae2aAxArOxSGX41n27Zt27Zt27Zt27Zt+13b9u37O/Nn5p8z293cvdjqzHyzbbJJNvlzkpNtp2paa1vbKpVKqj0KdSZIlUbvQFZITc5ynnWnJ7Q+e39dicIOZYUMSMXtnG/+JBcF+N7L67RgF7CgpidmToCQ/JzNp1hzgHnBnCDvKUqW5eYBc4PiJOxDQb97lMnxuiDoAPbk93ySYmTM9yJnTDFiVs0DPgH9wLdgOelk4IDxuhD4HPQCf4FNJD/281OQy8D+OuCegiwAfga7JCMIZ7IM7kzgCPAQeAd8xOsT4HKwO5hbB4ADOwBUbRRYPawz0vklwSDgbCfJjy0IP7/FOi8EeREq7SHIL2BX6UNiYqwGfgBR9oh2jJ3owLxeYJUIQbIiSH+pd8dJKMjjUu+7YBltv14F0Vk+P/gPqP3DJeUb0BEMBRWKljeCdGFef7Aq0/WetOAEmREcBE4GR+tG6iaKBhPy3ZEOEeRZ8diq9QYHqiggVVeCmAe6QoToAQ4Gs4DpwPRgPrA6uJAUagjSj4JoJ9Pxoywd7NB0+/kZEWSM9O1uMIOsDpkAQX5NSpC0zJaPgbNL/ENKRibBguSDBlhm9wQbvWouMLU+i15VEBFjNK/Ow9dRb7EekrQgM4CfgLPjJMQtkkJQuBskiOwhZV5XBg+Ch8FL4HCmTw+uAy+A+8ESUvcqDCxeBlsxpL4d/M6l9At69bxmtltBVIixpGojwClyf0mW7sQ9pMh9wtlXYLEaXpGXcpkwD2HeEhxAZ3+DZZk3H+gjeRtJuT0k/TPwGwiyv8AKNhiwgoiNN2nPgfml3ML1sofcwAccyet/nL17gRXBNPa1RMiStRbTF2PnnH0D5pB65pSBHgTWlbwdOHBjpfzr4HxwB+gt6V/r84UJIjYGjHd9FQHmoBfuknSUNZ8sW9Z6M9q6xoaPKogM7KKgZOr7i16ny8OcTK/acLCe1L0TGMe8IeAYM4F2BoOl/sN8BREbZ/Iv5/L6Pdg9yYNhWtbPeyhALesP9jZiLgA6gwqF2YZ7hbPOcnrPVvERRLzjW4phQ+nHpI1nYggyHoyRdt4Ea9OT90hMEBVFTt57gKu5THR3M0q8YGUNe+WeAeA/4xmrG4/KTKAgX4FpJUIr8PNJ0s6XGnlplBXiHZp3NcvNzWV010QFCTsv0HOuNS5+sdyzIOghs64ig3mHXeJieQj3CHOwPNiEsjN6eogK0RFsz2LJn9TtW157ClajSzt7wEQmXZneHbwmAzESHKDBQExBpme6lj/GeMg0EYKM50HR2Qtg/rp6dRJycMuTkqQ/L525xwjSWQRZGdwk9w4FG0TsIcNCBPlCBqwkn2/WwQ3bQ1jXGGnrVNPfQj2c1FPyo8yaYIaQe3fjwDo7Q/I0yhoMlmL6Z2ZpWNQ3ylJBeM+czNJJ0EHqP6mGIGOMl3yn7Yi4dXVSnxf8waXhenA82BfszWXhITBINvWeYHGz7naSEHktpi8K/gTOPjHLyhzgDwlt1zWCjJey7/FssiTYDHwoeR3AHFYQ8QZnd4GZ9EVlvb1czEhkMRJEGju4S8A5pJcsT6tJG6uD/mbdLslE6ChLygZGkIrk6ZlojMnbIeCk/qTc08f+WKVLtZatlyWrAM7lg+iM0k53BY+b1yJZff8js3VFphd53YUDOYR1XcD02cH38oZ5raCDIe+5UZ9N0rfU55HPL8rZYmkd+Lr/gcq8SV2Np+BDwOFcujYF84eUy3F5WgYsJh5gzzZL8p6lQJoswrQluGFnAvaQz0CO9+4PDgObg2n1eaRsipPnDpl0Gear+XtIvZr8YOQldIy/4uRrhL3lqL/7yDUPFghZosIEmZ9nmp0TFSTo1ziHpnmWT1lxbN1B5XRgjCDfgOlcflRboT9sRQuyEOhYF/860U4pU7BpHZgdJVz9Ckzj7aHiOTHanYf7zlaa3qqmA7Ozbt766mQyBzhZMBcot//n6+ch6Sn01qIthpmps4D1wSZgZY2gptD/lCF825pmZv4P/lnrtCeNEqgAAAAASUVORK5CYII=");
                break;
            case TYPE2:
                btnImg = c_2.h("iVBORw0KGgoAAAANSUhEUgAAAGQAAAAhCAMAAAAYqf65AAACmlBMVEX///8AAAD9/f3+/v78/Pz7+/vn5+fy8vLm5ub39/f19fX09PTo6Ojl5eX29vbz8/P4+PjT09NjY2PW1tZkZGTV1dU4ODjp6elxcXHR0dHx8fHu7u7Q0NDFxcXv7+9ycnLU1NTk5OS/v79zc3Pc3Nzw8PDf39/6+vrX19ekpKSurq7s7Oze3t6fn5/j4+NnZ2czMzPHx8fi4uLr6+uTk5O9vb3S0tLq6urh4eG4uLjGxsZDQ0NcXFyioqJlZWV2dnbg4OCamppCQkJGRkacnJyYmJiysrJAQEBISEisrKxra2uPj491dXWoqKilpaVHR0dwcHCwsLCNjY1FRUWOjo4/Pz9/f3+QkJB5eXnExMSCgoKtra1KSkqBgYFJSUnCwsL5+flvb2+UlJR8fHwxMTGqqqqenp6IiIgYGBibm5tZWVkXFxcGBgaDg4MsLCx3d3ft7e2KioqZmZlTU1PPz886OjonJydERETOzs4fHx+VlZW3t7ciIiIdHR3a2trY2NgHBweMjIw7OzttbW2+vr50dHQuLi4oKCinp6fNzc3JycmAgIDMzMx7e3skJCSLi4tPT08ODg68vLympqZdXFwjIyNQUFDZ2dmzs7NaWVnIyMi5ubm7u7tdXV1hYWF9fX1MTEwICAidnZ3Ly8ugoKC2trZiYWHi4eHBwcEcHBwNDQ20tLQPDw9sa2uhoaE+Pj45ODiSkpIgICCWlpZOTk4VFRVYWFiXl5fh4OACAgLKysrAwMBXV1doaGgvLy8wMDCjo6NgYGCpqalubm4DAwMyMjJfXl7o5+dWVlZeXV0qKio8PDx+fn49PT1ZWFhfX181NTWEhIQUFBSGhoYQEBC6urppaWl4eHiRkZHDw8NqampSUlJcW1sLCwudZbJwAAAExklEQVR4Xr2Wg7MkSxfEM8/pHuPatu21bdt+9m2bn83/5UX33J6eu3F3Y2Nf3JcxUZURUxO/yTqnugtPvj5+1qgB1Kzxc15CU0eBJ3MA5SlIH4c9tRhg5S5FRjFMGTAZYsIzChk+CAZQgsxp/UBUJMEqblHxpe5PLGMgFIeoYYUz1AG54w0oYrh8d2nMiBMi92Ev3CTiwrXsdKrRu74zvye3X8r1fIXZUVIBqCLSAhiwZKDijbALEWhFc/uyvLCp0JWc77epgnwyG9IvpfVYWF2KIpDGZwAVlE+sAURtyPPPheIQwfZ5r9BSWwSyk0ssiMLAAjIPogqo9t0c/xV+4oHhMASBFay2TfQ9TmoFxIJ0/c/jQAwkLSFTZq6bzs8LYGzgn5MgKqro7GnOhaqqKDQhkSCZZDdiZHtpMIt32xDvP8g78gBRQdfgOMTEBXKCH6j07Q5ARnBhEkw4BRQ40oS2eJtbOTkAiVemcjqnxiAp/JZckwQ1+yZ5gOszIbFiqw1B8P6iMkTTU6Mw64r8webupwvilRaEMli6lckQm9HZ82xy52QHksarB8j5DQC67kmAjCVLevvShgQQ3UEuQB6ZjpzHWD+U5MZ0J4ugm0uLFvKpWIUfGkdy8Tv8woEc5vojbMoXfOAmMVFEzln7UVcAMCzI4yInLIYFSUXOp+QdMxbdx5FhZwP9Z/hXjOUTHhiKKrLx5Zpd5BAHci+5eS85orL4wYQkOoEkMwpneGFBTgTrrWiKDhuSxUu5QPZZfuUc4g7yBZQd4SMQGDuY1gBkPspqF/IheXgvhzW/6nMgotDU10p/IrkqBzKGV9rIbsBEtg0p5CIAxhZe8vcWYScH56JyNrdFgMzxrAFgnuFUF0K++yJ5V1WKC4EACIQuZpF3Qdt4J/kvQKQXksXzUOhansqJtb9vFv87782VaWQyUEbmw0BwRR/IW2RKFcJ/8LgQiKEAKuawHjjIxkYuLoMacciUWNcVeiFQxSE6el9x1IKYCGS5kAPHr5JjvMBwt7vipyw8kl9Ax3Be3VBuDKEyvl0TAPhLOdu0Uwcnc2L7spKP/72FJ31oyIjtZqkL+WwT/7QMMBMPoyDvQm5kub94NtkD2cCFqPsLV0WADrIKOdM5txU4bfeCQlD0N7bDUtVm/h3+bUwZDiQPck58Cu/kP1sA6fNYEczktNK5hZvIa37IQesBmU9ei2C/fU7+QzaNnkT+LmAHkTb+PgRTTPiHcWgQF8ld9etIjrYh0YnkFD9EYCQmMXD5j7T05aIgoEM40w8cOsexSD939hhyTnHu1yQn1UIAgSeFQzRWnPZvVhdBSxaTrB7ttPCg1dmAocB1SRBsSd+fXFcOyxcUbxeFZPo8kuTzROAtZE3S0csVBhSWIh5f0DaKpJDPC6C2Y3cYgYYCAILy88XWBBvy3fcuxJFrFXFFre5yv1RncKyijwyBSsxh+A8JSVRE1Rrcd7yKiGUNRIdxDSAifV/8rlVR+yO9YFGgN8mPCZB+/pGbzdvIamu+iVT78wp/y3J1ITeWILqEMwDFravf28rNF0pt2IvblNj3rlu4QSoAuW3ZN8g9rb/BXbgpuTzUOYAKlaePw/GT+0b+Wg260WzZfT///xdL4xWenMFdsgAAAABJRU5ErkJggg==");
                break;
            default:
                // Any other type loads the ad's external file from the asset directory, joining
                // the two with a single slash.
                String skipBtnFileName = mHolder.getSugarAd().getExtSkipBtnFileName();
                String assetDirPath = SugarAssetManager.getInstance().getAssetDirPath();
                File bitmapFile = new File(assetDirPath + "/" + skipBtnFileName);
                SugarDebugLogger.d("skip button image:" + bitmapFile.toString());

                // A missing file is skipped rather than decoded, which leaves btnImg null so the
                // fallback below is used.
                if (bitmapFile.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The Options object is left at its defaults, so the file is decoded at full
                    // size; decodeFile returns null when the data cannot be decoded.
                    btnImg = BitmapFactory.decodeFile(bitmapFile.getAbsolutePath(), options);
                }

                // The fallback passes the same literal as TYPE1, so an unreadable or absent
                // external file shows the TYPE1 image.
                if (btnImg == null) {
                    btnImg = c_2.h("iVBORw0KGgoAAAANSUhEUgAAAGQAAAAhCAYAAAAvdw6LAAAF7UlEQVR4Ae2aAxArOxSGX41n27Zt27Zt27Zt27Zt+13b9u37O/Nn5p8z293cvdjqzHyzbbJJNvlzkpNtp2paa1vbKpVKqj0KdSZIlUbvQFZITc5ynnWnJ7Q+e39dicIOZYUMSMXtnG/+JBcF+N7L67RgF7CgpidmToCQ/JzNp1hzgHnBnCDvKUqW5eYBc4PiJOxDQb97lMnxuiDoAPbk93ySYmTM9yJnTDFiVs0DPgH9wLdgOelk4IDxuhD4HPQCf4FNJD/281OQy8D+OuCegiwAfga7JCMIZ7IM7kzgCPAQeAd8xOsT4HKwO5hbB4ADOwBUbRRYPawz0vklwSDgbCfJjy0IP7/FOi8EeREq7SHIL2BX6UNiYqwGfgBR9oh2jJ3owLxeYJUIQbIiSH+pd8dJKMjjUu+7YBltv14F0Vk+P/gPqP3DJeUb0BEMBRWKljeCdGFef7Aq0/WetOAEmREcBE4GR+tG6iaKBhPy3ZEOEeRZ8diq9QYHqiggVVeCmAe6QoToAQ4Gs4DpwPRgPrA6uJAUagjSj4JoJ9Pxoywd7NB0+/kZEWSM9O1uMIOsDpkAQX5NSpC0zJaPgbNL/ENKRibBguSDBlhm9wQbvWouMLU+i15VEBFjNK/Ow9dRb7EekrQgM4CfgLPjJMQtkkJQuBskiOwhZV5XBg+Ch8FL4HCmTw+uAy+A+8ESUvcqDCxeBlsxpL4d/M6l9At69bxmtltBVIixpGojwClyf0mW7sQ9pMh9wtlXYLEaXpGXcpkwD2HeEhxAZ3+DZZk3H+gjeRtJuT0k/TPwGwiyv8AKNhiwgoiNN2nPgfml3ML1sofcwAccyet/nL17gRXBNPa1RMiStRbTF2PnnH0D5pB65pSBHgTWlbwdOHBjpfzr4HxwB+gt6V/r84UJIjYGjHd9FQHmoBfuknSUNZ8sW9Z6M9q6xoaPKogM7KKgZOr7i16ny8OcTK/acLCe1L0TGMe8IeAYM4F2BoOl/sN8BREbZ/Iv5/L6Pdg9yYNhWtbPeyhALesP9jZiLgA6gwqF2YZ7hbPOcnrPVvERRLzjW4phQ+nHpI1nYggyHoyRdt4Ea9OT90hMEBVFTt57gKu5THR3M0q8YGUNe+WeAeA/4xmrG4/KTKAgX4FpJUIr8PNJ0s6XGnlplBXiHZp3NcvNzWV010QFCTsv0HOuNS5+sdyzIOghs64ig3mHXeJieQj3CHOwPNiEsjN6eogK0RFsz2LJn9TtW157ClajSzt7wEQmXZneHbwmAzESHKDBQExBpme6lj/GeMg0EYKM50HR2Qtg/rp6dRJycMuTkqQ/L525xwjSWQRZGdwk9w4FG0TsIcNCBPlCBqwkn2/WwQ3bQ1jXGGnrVNPfQj2c1FPyo8yaYIaQe3fjwDo7Q/I0yhoMlmL6Z2ZpWNQ3ylJBeM+czNJJ0EHqP6mGIGOMl3yn7Yi4dXVSnxf8waXhenA82BfszWXhITBINvWeYHGz7naSEHktpi8K/gTOPjHLyhzgDwlt1zWCjJey7/FssiTYDHwoeR3AHFYQ8QZnd4GZ9EVlvb1czEhkMRJEGju4S8A5pJcsT6tJG6uD/mbdLslE6ChLygZGkIrk6ZlojMnbIeCk/qTc08f+WKVLtZatlyWrAM7lg+iM0k53BY+b1yJZff8js3VFphd53YUDOYR1XcD02cH38oZ5raCDIe+5UZ9N0rfU55HPL8rZYmkd+Lr/gcq8SV2Np+BDwOFcujYF84eUy3F5WgYsJh5gzzZL8p6lQJoswrQluGFnAvaQz0CO9+4PDgObg2n1eaRsipPnDpl0Gear+XtIvZr8YOQldIy/4uRrhL3lqL/7yDUPFghZosIEmZ9nmp0TFSTo1ziHpnmWT1lxbN1B5XRgjCDfgOlcflRboT9sRQuyEOhYF/860U4pU7BpHZgdJVz9Ckzj7aHiOTHanYf7zlaa3qqmA7Ozbt766mQyBzhZMBcot//n6+ch6Sn01qIthpmps4D1wSZgZY2gptD/lCF825pmZv4P/lnrtCeNEqgAAAAASUVORK5CYII=");
                }
                break;
        }
        return btnImg;
    }

    /**
     * Returns FrameLayout params that put the button in a corner with a 5 dp gap, or 30 dp from
     * the bottom in the LEFT_BOTTOM case. It depends on scale, so it must run after init sets the
     * density.
     */
    private FrameLayout.LayoutParams skipButtonParams() {
        FrameLayout.LayoutParams params = null;
        // At density 2.0 this gives 10 px. It is used only for the billboard layout, though it
        // equals margin below.
        int padding = (int) (5 * scale);

        // Billboard ads ignore the configured position and always put the button top-right.
        if (mHolder.getSugarAd().isBillBoard()) {
            params = new FrameLayout.LayoutParams(SugarViewUtil.WC, SugarViewUtil.WC, Gravity.RIGHT);
            params.setMargins(params.leftMargin, padding, padding, params.bottomMargin);
        } else {
            int margin = (int) (5 * scale);
            int bottomMargin = (int) (30 * scale);

            // Positions other than the three named cases fall to default, which is the
            // bottom-right corner.
            switch (mHolder.getSugarAd().getSkipInfo().getSkipBtnPos()) {
                case RIGHT_TOP:
                    params = new FrameLayout.LayoutParams(SugarViewUtil.WC, SugarViewUtil.WC, Gravity.RIGHT);
                    params.setMargins(params.leftMargin, margin, margin, params.bottomMargin);
                    break;
                case LEFT_TOP:
                    params = new FrameLayout.LayoutParams(SugarViewUtil.WC, SugarViewUtil.WC, Gravity.LEFT);
                    params.setMargins(margin, margin, params.rightMargin, params.bottomMargin);
                    break;
                // Gravity.BOTTOM alone leaves the horizontal placement at FrameLayout's default
                // left edge, and the larger 30 dp bottom margin applies only here.
                case LEFT_BOTTOM:
                    params = new FrameLayout.LayoutParams(SugarViewUtil.WC, SugarViewUtil.WC, Gravity.BOTTOM);
                    params.setMargins(margin, params.topMargin, params.rightMargin, bottomMargin);
                    break;
                // Bottom-right uses the 5 dp margin on both the right and bottom edges, unlike
                // LEFT_BOTTOM's 30 dp.
                default:
                    params = new FrameLayout.LayoutParams(SugarViewUtil.WC, SugarViewUtil.WC, Gravity.RIGHT | Gravity.BOTTOM);
                    params.setMargins(params.leftMargin, params.topMargin, margin, margin);
                    break;
            }
        }
        return params;
    }

    public void init() {
        // Must come before skipButtonParams and the scaling below, since both read scale.
        scale = mContext.getResources().getDisplayMetrics().density;
        // Fully transparent background, so only the bitmap is drawn.
        setBackgroundColor(Color.argb(0, 0, 0, 0));

        // Params are set before the image, and their sizes are wrap-content, so the view takes the
        // scaled bitmap's size.
        FrameLayout.LayoutParams params = skipButtonParams();
        setLayoutParams(params);

        // skipBtnBitmap is called once for the width, once for the height and once for scaling, so
        // each call decodes or loads the image again.
        int width = skipBtnBitmap().getWidth();
        int height = skipBtnBitmap().getHeight();

        // Divides by the longer side so that side becomes 50 dp. For example, with a 200x66 bitmap
        // at density 2.0, newWidth = 2*50*200/200 = 100 and newHeight = 2*50*66/200 = 33.
        int newWidth = (int) (scale * SKIP_BUTTON_WIDTH * width / Math.max(width, height));
        int newHeight = (int) (scale * SKIP_BUTTON_HEIGHT * height / Math.max(width, height));

        // Filtering is on (true) for smoother scaling, and the scaled copy is what the button
        // shows.
        Bitmap btnImg = Bitmap.createScaledBitmap(skipBtnBitmap(), newWidth, newHeight, true);
        this.setImageBitmap(btnImg);
    }

    /**
     * Call when the ad view is torn down, and call neither init nor skipBtnBitmap afterwards,
     * because both read the fields cleared here.
     */
    public void onDestroy() {
        SugarViewUtil.recycleBitmap(this);
        mHolder = null;
        mContext = null;
    }
}
