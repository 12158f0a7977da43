/*
 * Robolectric tests of game start-up, run on the activity and helpers that GameTestBase provides.
 * They check what startGame alone leaves behind: toasts, layout, the first-run flag and billing.
 * They then walk the two-logo sequence that OnGLReady sets off, including a touch that skips to
 * the loading screen while engine init is held by a latch, and a display too small for the game.
 * Each test drives the main looper by hand, so the order of OnGLReady, runOneTask, idleFor and
 * idle decides what the asserts see.
 */
package com.welberex;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends GameTestBase
{
    /**
     * Gives the resource id that Robolectric recorded for the logo layout's background drawable,
     * which tells the tests which logo is on screen.
     */
    private int logo()
    {
        return shadowOf(activity.findViewById(R.id.LogoLayoutInMain).getBackground()).getCreatedFromResId();
    }

    @Test
    public void startShowsTheToastsAndTheEngineLayoutAndSetsUpBilling()
    {
        startGame();
        // Exactly two toasts must have been shown, and one of them must carry exactly the text
        // checked next.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("\u793a\u4f8b\u7f51\u5206\u4eab\u66f4\u591a\u7cbe\u5f69\u6e38\u620fSample.Example"));
        assertTrue(activity.findViewById(R.id.GameView) instanceof GameView);
        assertEquals(View.GONE, activity.findViewById(R.id.EditText).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_view_id).getVisibility());
        // The default of true means the test also fails if start-up never wrote FirstRun.
        assertFalse(activity.getSharedPreferences("UserDetails", 0).getBoolean("FirstRun", true));
        // A purchase request for this id must be accepted, which shows that start-up already set
        // billing up.
        assertTrue(activity.RequestPurchase("unlocktofull"));
    }

    @Test
    public void dataReadyPlaysBothLogosThenShowsTheGameOnceTheEngineIsInited() throws Exception
    {
        startGame();
        putDataOnDevice();
        activity.OnGLReady(GL_EXTENSIONS);
        // A second GL-ready call is made on purpose: the check below on the init calls demands
        // that engine init starts only once.
        activity.OnGLReady(GL_EXTENSIONS);
        // Running just one queued task shows the first logo before any later or delayed task can
        // replace it.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(R.drawable.logo_welberex, logo());
        assertFalse(activity.isGameViewShown());
        runUntil(() -> EngineShadows.calls.contains("init 3"));
        assertEquals(1, EngineShadows.calls.stream().filter(c -> c.startsWith("init")).count());
        idle();
        assertEquals(R.drawable.logo_fridays, logo());
        // Robolectric's clock must have moved at least 6000 ms before the game view appears, so
        // both logos kept their full time.
        assertTrue(SystemClock.uptimeMillis() >= 6000);
        assertTrue(activity.isGameViewShown());
        assertFalse(shown(R.id.LogoLayoutInMain) || shown(R.id.BlackBackground));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aTouchSkipsTheLogosToTheLoadingScreenUntilTheEngineIsInited() throws Exception
    {
        // The latch has one count and is opened only by the countDown near the end. The
        // loading-screen checks therefore run while engine init cannot finish.
        EngineShadows.initGate = new CountDownLatch(1);
        startGame();
        putDataOnDevice();
        activity.OnGLReady(GL_EXTENSIONS);
        ShadowChoreographer.setPaused(true);
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The test waits 500 ms into the first logo and then touches it at (10, 10).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View logos = activity.findViewById(R.id.LogoLayoutInMain);
        logos.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Even after 6000 ms more, the first logo must still be the background. The touch must
        // have sent the game to the loading screen exactly once, without moving on to the second
        // logo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(R.drawable.logo_welberex, logo());
        assertEquals(1, ShadowLog.getLogsForTag("BaseGameActivity").stream().filter(l -> l.msg.equals("launchLoadingScreen()")).count());
        assertTrue(shown(R.id.BlackBackground));
        assertEquals(R.drawable.load_game, shadowOf(activity.findViewById(R.id.BlackBackground).getBackground()).getCreatedFromResId());
        assertTrue(shown(R.id.LogoProgressBarInMain));

        EngineShadows.initGate.countDown();
        // Once the latch opens, the game view must appear and both the black background and the
        // logos must be hidden.
        runUntil(() -> activity.isGameViewShown() && !shown(R.id.BlackBackground) && !logos.isShown());
    }

    @Test
    @Config(qualifiers = "w470dp-h320dp-land")
    public void aDisplaySmallerThanEveryResolutionIsToldAndNothingStarts() throws Exception
    {
        startGame();
        putDataOnDevice();
        activity.OnGLReady(GL_EXTENSIONS);
        idle();
        assertEquals(app.getString(R.string.UnsupportedResolution),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A real sleep followed by another idle gives work from other threads time to reach the
        // main looper. A logo drawable or an activity started late would then still fail the
        // checks below.
        Thread.sleep(200);
        idle();
        assertTrue(activity.findViewById(R.id.LogoLayoutInMain).getBackground() instanceof ColorDrawable);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
