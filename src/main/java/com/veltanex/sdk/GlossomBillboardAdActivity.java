package com.veltanex.sdk;

/**
 * Plays a billboard ad. It shows no content of its own (its theme is translucent): the ad view
 * puts itself in a popup window at the position the holder gives, and this activity forwards
 * the lifecycle to it like {@link VeltaNexFullScreen}.
 */
public class GlossomBillboardAdActivity extends VeltaNexFullScreen {
}
