/*
 * Two three-value position enums for placing a billboard; both have a MIDDLE constant, so refer to
 * it through its enum.
 */
package com.veltanex.sdk;

/**
 * Where a billboard ad sits on the screen. The vertical position applies in portrait and the
 * horizontal one in landscape (see SugarAdView#rotate).
 */
public class GlossomBillBoardAdLayout {

    public enum AdLayoutVertical {
        TOP, MIDDLE, BOTTOM
    }

    public enum AdLayoutHorizontal {
        LEFT, MIDDLE, RIGHT
    }
}
