/*
 * Exercises three pieces of the view layer on their own. SugarAdViewInfo keeps a once-per-play
 * record of sent beacons and a written history. SugarTimer ticks, pauses and resumes, driven
 * through DeviceHost's real-time looper. SugarViewUtil.playerSize fits a video into a view. The
 * three tests share no state.
 */
package com.veltanex.view;

import android.graphics.Point;

import com.veltanex.SugarAdViewManager.SugarAdViewStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import host.DeviceHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules that playback rests on: which beacons one play may send, the player's
 * timer, and fitting the video into the view.
 */
@RunWith(RobolectricTestRunner.class)
public class SugarPlaybackRulesTest {

    @Test
    public void beaconsOfOnePlayAreSentOnceUntilTheNextPlay() {
        SugarAdViewInfo info = new SugarAdViewInfo();
        info.startMovie();
        // Another ad may not start until this one stops.
        assertFalse(info.isReady());
        for (SugarAdViewStatus status : new SugarAdViewStatus[]{SugarAdViewStatus.AD_START,
                SugarAdViewStatus.AD_FINISH, SugarAdViewStatus.AD_SKIP}) {
            assertTrue(info.canSendBeacon(status, null));
            info.sendBeacon(status, null);
            // The status name is the failure message, so a failure shows which beacon was allowed
            // twice.
            assertFalse(status.name(), info.canSendBeacon(status, null));
        }
        // Pause and resume may be sent again.
        info.sendBeacon(SugarAdViewStatus.AD_PAUSE, null);
        assertTrue(info.canSendBeacon(SugarAdViewStatus.AD_PAUSE, null));
        // Each played point once, by its name.
        info.sendBeacon(SugarAdViewStatus.AD_POINT, "1sec");
        assertFalse(info.canSendBeacon(SugarAdViewStatus.AD_POINT, "1sec"));
        assertTrue(info.canSendBeacon(SugarAdViewStatus.AD_POINT, "2sec"));
        // The history written during the play (e.g. before the activity is recreated) keeps them.
        info.writeHistory(SugarAdViewStatus.AD_PLAYBACK, 1500, false);
        assertFalse(info.canSendBeacon(SugarAdViewStatus.AD_START, null));
        assertEquals(1500, info.getInterruptSeek());

        // stopMovie makes the info ready again. The next startMovie clears the sent beacons and
        // sets the interrupt seek back to 0.
        info.stopMovie();
        assertTrue(info.isReady());
        info.startMovie();
        assertTrue(info.canSendBeacon(SugarAdViewStatus.AD_START, null));
        assertTrue(info.canSendBeacon(SugarAdViewStatus.AD_POINT, "1sec"));
        assertEquals(0, info.getInterruptSeek());
    }

    @Test
    public void timerTicksPausesResumesAndStopsAtItsDuration() {
        // Ticks every 400 ms up to a duration of 1600, so exactly four ticks: 400, 800, 1200 and
        // 1600.
        SugarTimer timer = new SugarTimer(400);
        timer.setDuration(1600);
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        // Each tick: the time reached, then the seconds left / elapsed it reports.
        timer.setSugarTimerListener((rest, elapsed) -> calls.add(timer.getTime() + ":" + rest + "/" + elapsed));

        timer.start();
        // Stops after the second tick. The time holding still through the 300 ms and 800 ms idles
        // shows that stop pauses the timer rather than letting it keep counting.
        DeviceHost.idleUntil(() -> timer.getTime() >= 800, 5000);
        timer.stop();
        DeviceHost.idleFor(300);
        int paused = timer.getTime();
        DeviceHost.idleFor(800);
        assertEquals(paused, timer.getTime());

        // It goes on from the time it kept, and ends at its duration.
        timer.start();
        DeviceHost.idleUntil(() -> timer.getTime() >= 1600, 5000);
        DeviceHost.idleFor(800);
        // The listener reports whole seconds: at 400 and 800, one second remains and none has
        // elapsed; at 1200 and 1600, none remains and one has elapsed. No tick past 1600 appears
        // even after the extra 800 ms.
        assertEquals(Arrays.asList("400:1/0", "800:1/0", "1200:0/1", "1600:0/1"), calls);
    }

    @Test
    public void playerSizeFitsTheVideoIntoTheView() {
        // A 1280x720 video in a 1080x1920 view fills the width: 1080 * 720 / 1280 = 607.5, kept as
        // 607. The second case swaps both axes.
        assertEquals(new Point(1080, 607), SugarViewUtil.playerSize(1080, 1920, 1280, 720));
        assertEquals(new Point(607, 1080), SugarViewUtil.playerSize(1920, 1080, 720, 1280));
    }
}
