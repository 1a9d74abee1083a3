/*
 * Supplies what the Robolectric JVM lacks, so code that waits on surfaces, page loads, decoder
 * progress or time can run in a test. Every wait goes through idleUntil, which advances the main
 * looper in 20 ms steps next to real sleeps and hands surfaces to new TextureViews on each step.
 * View lookups walk the window manager's root views by reflection, so views in popups are found as
 * well as those in activities. launch and back replay the lifecycle order the system uses when one
 * activity starts another and when one finishes.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part that Robolectric lacks, for tests and examples: a media decoder that knows the
 * video's length, a surface for each TextureView, web pages that finish loading, and a main
 * looper whose clock runs with real time.
 */
public final class DeviceHost {

    private DeviceHost() {
    }

    /** Every video the SDK opens decodes as one of this length. */
    public static void mediaDuration(int millis) {
        // The provider ignores which source it is asked about, so every data source gets this same
        // length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    /** Runs the main looper until the condition holds, failing after timeoutMillis of real time. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) {
        // The deadline is measured in wall-clock time, not looper time.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // The looper's clock follows real time, so timers and the decoder's progress agree.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            // Surfaces are handed out on every step, because views created during the previous
            // step may need one before they can go on.
            giveSurfaces();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition, so a condition met on the last
            // step still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Sleeping as long as the looper just advanced keeps the looper clock and real time
            // roughly in step.
            sleep(20);
        }
    }

    /** Runs the main looper for the given real time. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The timeout is one second longer than the wait, so the loop ends on the condition rather
        // than on its own deadline.
        idleUntil(() -> System.currentTimeMillis() >= end, millis + 1000);
    }

    /** Gives each shown TextureView that has none a surface, as the display would. */
    public static void giveSurfaces() {
        for (View view : views(TextureView.class)) {
            TextureView textureView = (TextureView) view;
            // A view that already has a texture, or that has no listener to tell, is skipped.
            if (!textureView.isAvailable() && textureView.getSurfaceTextureListener() != null) {
                // The listener is always told 320x180, whatever size the view is laid out at.
                SurfaceTexture surfaceTexture = new SurfaceTexture(0);
                textureView.setSurfaceTexture(surfaceTexture);
                textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(surfaceTexture, 320, 180);
            }
        }
    }

    /** Finishes loading the page of every shown WebView, as a browser engine would. */
    public static void finishPages() {
        for (View view : views(WebView.class)) {
            WebView webView = (WebView) view;
            // A destroyed view has no client left.
            if (shadowOf(webView).getWebViewClient() != null) {
                // The last URL the view loaded is the one reported as finished.
                shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
            }
        }
        // Runs the work that onPageFinished posted before returning.
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the shown view whose text is the given word, the topmost (newest window) first. */
    public static void click(String text) {
        List<View> views = views(TextView.class);
        // Reversing puts views from later windows first. Window order follows the window manager's
        // list, as rootViews copies it.
        Collections.reverse(views);
        for (View view : views) {
            // isShown skips views hidden through any ancestor. contentEquals compares the text
            // even when getText returns styled text.
            if (view.isShown() && text.contentEquals(((TextView) view).getText())) {
                view.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no shown view with text " + text);
    }

    /**
     * Brings up the activity that from's activity started, as the system would: from pauses,
     * the new one is created, started and resumed, then from stops.
     */
    public static <T extends Activity> ActivityController<T> launch(ActivityController<?> from, Class<T> type) {
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started by " + from.get());
        }
        // from pauses before the next activity is created and stops after it is resumed. The
        // controller returned has already been set up.
        from.pause();
        ActivityController<T> next = Robolectric.buildActivity(type, intent).setup();
        from.stop();
        return next;
    }

    /** Ends a finished activity as the system would: the one below comes back, then it is destroyed. */
    public static void back(ActivityController<?> finished, ActivityController<?> below) {
        finished.pause();
        // The activity below is restarted and resumed before the finished one is stopped and
        // destroyed.
        below.restart().resume();
        finished.stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    /** The views of the given type in every window on screen, activities and popups alike. */
    public static List<View> views(Class<?> type) {
        List<View> found = new ArrayList<>();
        for (View root : rootViews()) {
            collect(root, type, found);
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private static List<View> rootViews() {
        try {
            // WindowManagerGlobal and its mViews field are not public, so they are reached by
            // reflection. The list is copied, so windows added while the caller iterates do not
            // disturb it.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field field = global.getDeclaredField("mViews");
            field.setAccessible(true);
            return new ArrayList<>((List<View>) field.get(instance));
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes unchecked, so the calling test fails at once.
            throw new IllegalStateException(e);
        }
    }

    private static void collect(View view, Class<?> type, List<View> found) {
        // Depth-first: a parent is listed before its children.
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, found);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
