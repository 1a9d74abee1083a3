/*
 * Static view helpers: shorthands for MATCH_PARENT and WRAP_CONTENT, a size fit that scales a
 * target aspect ratio to a container, and bitmap recycling for plain bitmaps, image buttons and
 * image views.
 */
package com.veltanex.view;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

public class SugarViewUtil {

    public static int MP = ViewGroup.LayoutParams.MATCH_PARENT;
    public static int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

    public static Point playerSize(int pWidth, int pHeight, int pTargetWidth,
            int pTargetHeight) {
        Point cSize = new Point();
        cSize.set(pWidth, pHeight);

        Point tSize = new Point();
        tSize.set(pTargetWidth, pTargetHeight);

        return playerSize(cSize, tSize);
    }

    /**
     * Keeps the target's aspect ratio. A portrait target takes the container height and scales its
     * width; a square or landscape target takes the container width and scales its height.
     */
    public static Point playerSize(Point pSize, Point pTargetSize) {
        Point playerSize = new Point();

        int cWidth = pSize.x;
        int cHeight = pSize.y;

        int tWidth = pTargetSize.x;
        int tHeight = pTargetSize.y;

        // Example: container 1920x1080 with target 1280x720 goes to the else branch and gives
        // 1920x1080. The other side is not checked against the container: container 500x1000 with
        // target 720x1280 gives 562.5, truncated to 562x1000.
        if (tWidth < tHeight) {
            int playerWidth;
            playerWidth = (int) (((cHeight * 1.0f) / (tHeight * 1.0f)) * tWidth);

            playerSize.set(playerWidth, cHeight);
        } else {
            int playerHeight;
            playerHeight = (int) (((cWidth * 1.0f) / (tWidth * 1.0f)) * tHeight);

            playerSize.set(cWidth, playerHeight);
        }

        return playerSize;
    }

    public static void recycleBitmap(final Bitmap pBitmap) {
        // A null bitmap is ignored.
        if (pBitmap != null) {
            pBitmap.recycle();
        }
    }

    public static void recycleBitmap(final ImageButton pButton) {

        if (pButton != null) {
            Drawable drawable = pButton.getDrawable();

            if (drawable != null) {
                // Expects a BitmapDrawable; any other drawable type makes this cast throw
                // ClassCastException.
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                SugarViewUtil.recycleBitmap(bitmap);
            }
            // The image is cleared after recycling, so the button no longer holds the recycled
            // bitmap.
            pButton.setImageBitmap(null);
            pButton.setImageDrawable(null);
        }
    }

    public static void recycleBitmap(final ImageView pImageView) {

        if (pImageView != null) {
            Drawable drawable = pImageView.getDrawable();

            if (drawable != null) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                SugarViewUtil.recycleBitmap(bitmap);
            }
            pImageView.setImageBitmap(null);
            pImageView.setImageDrawable(null);
        }
    }
}
