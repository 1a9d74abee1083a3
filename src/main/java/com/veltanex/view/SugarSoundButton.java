/*
 * Shows one of two sound bitmaps in a small image view, chosen by a muted flag. The constructor
 * runs init once. init gets both bitmaps from embedded strings through c_2.h and scales them to a
 * density-adjusted size. It then sets FrameLayout layout params with left gravity and installs the
 * unmuted image. After that, changeSoundImage only swaps between the two stored bitmaps. onDestroy
 * hands both bitmaps and the view itself to SugarViewUtil for recycling, so the view must not be
 * drawn again after that call.
 */
package com.veltanex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.a.f.c_2;

public class SugarSoundButton extends ImageView {
    /**
     * Both sizes are in density-independent units and are multiplied by the display density in
     * init, so 10 becomes 20 pixels at density 2.0.
     */
    private static final float SOUND_BUTTON_HEIGHT = 10f;
    private static final float SOUND_BUTTON_WIDTH = 10f;

    private Bitmap mSoundOffImage;
    private Bitmap mSoundOnImage;

    public SugarSoundButton(final Context pContext) {
        super(pContext);

        init(pContext);
    }

    private void init(final Context pContext) {

        float density = pContext.getResources().getDisplayMetrics().density;
        // The int cast truncates: at density 1.33, 10 * 1.33 = 13.3 becomes 13 pixels.
        int soundButtonWidth = (int) (SOUND_BUTTON_WIDTH * density);
        int soundButtonHeight = (int) (SOUND_BUTTON_HEIGHT * density);

        String startSound = "iVBORw0KGgoAAAANSUhEUgAAABQAAAAUCAYAAACNiR0NAAAEgUlEQVR4AW2TA5QcWxPHO7Zt27Zt2zZn46y9O1wMlrFtO5NvbW+4+k525iXzovH/1e1z0mGd82sU/n3r3mruZ3v48GFpgmMUF39p8I/h82K93iAr1n88VVz88ZT+w79Sg+Hzos+fP9cnOMbPNQzhAUBpgsvPz6/1XvdB8S6vyPAurwAZmdlITEpm8M/Ml5df9PG9Ti/Py8urSQi1DHYRHO/eFfUhoYKXr97g/IULUGvUVqVKadZoNGaVWmVWKoPZs5XFKIfEC/MLCwt7EYKGsOSXL9/1zn355uv9+w/g7+9nlMtlNpVKZVcoFHB2doafnx+Cg4OhVCrtCrncJvb3Nz548BBU8+XNmzc9CV6Lbzc5OblGZmZO3s2bt+Hq4mySy2Tw9fXBpo0bsWb1Kpw+fRoKhRxOjgchEYt5pFIJnJ0Omm7euo3M7Ny3CQkJ1QmOY5e0tCyxVvs/rFyxzLh2zRosWbwIM6dPR1BgIF6+fAlmsbGxmDd3Dtzd3AQ8PTzgINppjIqKQXp6th/BcfHx8XWePdPqnRwdIZGIbSeOH0d4eDhSU1Pxs0VHR2Pc2DFYvWoVtm7ZAtHOnbSA5dTFBpufrx+0L6J0GRkZtbiE5OQ5ly9fZUnWb9++2fGbWa1WMLt16xYuXDgPmgJMmjABNGWg7pCWlmYfP3a09d69B4iPT5rFUaveISGh2OUgMlssFjCz2Ww8drudvzN7/PgxFi5YgK9fvzIR0N7zcSUd1Mhhg81nz57DixdRHnQojyL9/cW0ws1mMjBjiWTfxYWW2aqmTZ2K7x92dXXlfYvmz6NxCsGDB4/CuTt37kZ4enjygiaTSWiTif4sqNVq+eLnz5/DYDBAp9MhOzsbkyZOwKjhQ8zBQcG4efNOGHf9+k13H29ftrlm/GpC68xu3riBY0ePghk7wDGjR/HtJyUlsQ+ZNWoNrl274cpdvHh1ukqpxrDBA23Pnz2zszFJT0/Hly9ffm6f37MtmzfR7DmhXqXSaNu8CdauXg2aWXvfHl1toaFhOH/+8lQuMjKyOr38f8miRexL1sZ1avCtraHkqKgoYb9ovHh/v57dMXXSREylVocM6MfXrKFRCguLKDpz5kw1ji5ceHikm0wqw+D+vY1jR43EOGqnTdNGvMCe3btB80UFYahVmuPFRg0bgtHDh2LCmNEYNmiAUSaVgzRcCI5jFxcXl4qBgUFZbFg7tm5uHD5kEMaMHMHgRRnNG9TB0IEDiP5g8eGDB6F9iyZGh50iUG2GVCqtQHBshaUITiwWt/f3E+u2bNqMrh3aGnt26WQd0Le3feSwoWDQHmNQv74YSL6eXTtZWc6WzZtBI1cskUjaErwWu7AVliY4d3ffdl5e3hkH9h/AtCmTQaK2jq1bWAhzh9bNzR3btLAw3/QpU8ByvL2807y8vNoSggZ7YAiOOXPmVPDw8HA6eOBgvoNIhI3rN2DVypU8GzdsgIPIASzm7u7puHz58vKEUPu7oNA+Y/fu3VXIN9HR0eWg4wHHYIaTk9MB+jsmkL/y32oY/wEd2P+2okFpaQAAAABJRU5ErkJggg==";
        mSoundOnImage = c_2.h(startSound);
        // The field is reassigned to the scaled result, and filtering is on so the resize is
        // smoothed; the same steps are repeated for the muted image below.
        mSoundOnImage = Bitmap
                .createScaledBitmap(mSoundOnImage, soundButtonWidth, soundButtonHeight, true);
        String stopSound = "iVBORw0KGgoAAAANSUhEUgAAABQAAAAUCAYAAACNiR0NAAAEn0lEQVR4AV2Uc3AkWxSH79q2bdu2bduM0ZMOJy/mxMnaG07MP7JZTNaKs7ZRb95kZn7v3K5KL07V1xdV97s8zX6P7Ozs6gTj/Pz5s83nzz82fPz83fv9xy/n3r//dO7jx69eX7/+WPv27Y9WBCPkMZXIFQDVCVZY+Kr5uw+f/Z49f/312bOXeFxQhDt370nw+rPnL/H8xZvPb99/9iwvL29MyGM5/CN3PH/+eiSJXpWUPsHly9EIDgnWq4JUupCQEF1QUJBOpQrkdX10dAzKy5+R/NXTFy/eDiJkh7zk0tJnI0pKyv/NyMiCu7ub1sfHx0ASo6+vD+zs7ODm5obAwECoVCqjt5eXwcrKQpuWlo6i4tJvBQVlAwkurcY/7N69e00KCoufJyenwF60+8/H2xv/uLpi39492LljOy6cPw8fH28Igi0cHOxhamKCSxcvwszMRBsXF4+CguKShw8f1icY458HDx575uVdw9bNm7Q7d+zAhnXrsHTxYgQGBKCsrAw8NBoNlixaKIn5ZLm5uUhLS8OiBfO0Gs1NPHpU5EgwdutWcYvc3LyPgiDAy9PTcOb0aURERIAmwu+Rn68BPQTagYiioiLY24u4e/cudu/aqXd3c8f16/mv8/NLG9F2H66Ii0vAoYMH9Fqt1oi/Qq/Xg0d6ejroTPmkSE5OxqmTJ5GakoLQkBDjkkULDJmZ2bhz5/58lnfthjI0NAzmZma6ysEGg0HCaDQSBvBIIYmfn6+0Kn5BKSQ7deoUoqOj0a9n1wr+KvLybgh0yzlRfMmHDx3UVVRUgAcXUchyHjk5ORg9cgTu378PTw8PpKamIiI8HGq1Go0Z00VFRSEzK0fF6OojnZ2c+ZZ1FPI2ufR3YVZWFkaNGC4JPdzdpRXys46Pj+NnS+8zlI4iPZCp1SlOrkpX7N+3V4e/gmSyMCEhAWFhodJte9AKefvs2TM4TdsmYUUYHZtanWTNYmISFqtUwZgyfpzhypUrxtLSUnoCj0C5/Mf2k5KScPzYMQi2tsjMzJSeVBaVokJh7NGhtSEyIgqxsepZJIxpHBYW/mbDurV8Jn37Fk14iV30Hm/cuIHKc9Vobkj9vj4+dJt3oBBspafUvCbT79y+HSR8duLEiXqMPiwiIsrB28sb40cP186cNhWzpk9D9w5tJIGVpQUeP37Mtyu1RUpDSwsL3Lp1CzwtqU/r7+eP8PBIK4Ix/hFDQuoG+AcWmhw5ir7dO2unTBiPGVOnEJMlCadT6xaYPkVqY/bMGfz9STLToybw9wu4J4piTYKxCxcuVCMYHXRvd3ePj/v37cPAPj21Qwf0048ZOdw4bdJETCUmjR+LsSOHUznOOKhPTz2XHTxwgN6k+2tvpXdXQnLxDyNzdYK5uLj0VjorC2ysrLFo/nwMGdDP0Ld7lwpC16d7Z13fHl0raCIDz2mFoIDSRXlPqVR2JWQHr3DkjiNHjtRxdnS2s7UVXvK/yt7de7Bty1Zs27oVe/fsgamJKd208NzJwcl6xYoVNQl57N9Cefscc3PzBvYK+3miINpSqAQbIVBhq7ARRcfZpqam9QhGyGMq+R8L0w4eH/I0uAAAAABJRU5ErkJggg==";
        mSoundOffImage = c_2.h(stopSound);
        mSoundOffImage = Bitmap
                .createScaledBitmap(mSoundOffImage, soundButtonWidth, soundButtonHeight, true);

        // Alpha 0 makes the background fully transparent, so only the icon is visible.
        setBackgroundColor(Color.argb(0, 0, 0, 0));
        int buttonSpace = (int) (SOUND_BUTTON_WIDTH * density);
        // The view box is the icon size plus another 10 dp on each axis; at density 2.0 a 20x20
        // icon gets a 40x40 box.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) (soundButtonWidth + (SOUND_BUTTON_WIDTH * density)),
                (int) (soundButtonHeight + (SOUND_BUTTON_HEIGHT * density)), Gravity.LEFT);
        // Sets a 10 dp left margin and a 15 dp top margin. Right and bottom reuse the values
        // already in params, which are zero for newly built params.
        params.setMargins(buttonSpace, (int) (density * 15f),
                params.rightMargin, params.bottomMargin);
        setLayoutParams(params);

        // The button starts in the unmuted state.
        setImageBitmap(mSoundOnImage);
    }

    /**
     * This only changes which bitmap is shown; the button keeps no muted state of its own, so the
     * caller must pass the current state on every change.
     */
    public void changeSoundImage(final boolean pIsMutted) {

        if (pIsMutted) {
            setImageBitmap(mSoundOffImage);
        } else {
            setImageBitmap(mSoundOnImage);
        }
    }

    /**
     * Recycles both bitmaps, then passes the view to the ImageView overload. That overload
     * recycles the bitmap behind the current drawable and clears the image, so nothing still drawn
     * refers to a recycled bitmap.
     */
    public void onDestroy() {
        SugarViewUtil.recycleBitmap(mSoundOnImage);
        SugarViewUtil.recycleBitmap(mSoundOffImage);
        SugarViewUtil.recycleBitmap(this);
    }
}
