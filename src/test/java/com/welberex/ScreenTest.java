/*
 * Checks the activity's on-screen parts: the loading and progress bars, the text field that feeds
 * the engine, and the alert, quit and rate dialogs. It also checks how keys, focus and lifecycle
 * steps are passed to the engine. Most calls post their work to the main looper, so each is
 * followed by idle or runUntil before its effect is read. Engine calls are read from
 * EngineShadows.calls, and dialogs from the latest one Robolectric recorded.
 */
package com.welberex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ScreenTest extends GameTestBase
{
    private static AlertDialog dialog()
    {
        // Casts the latest dialog of any kind to AlertDialog; every dialog these tests open is
        // one.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String message()
    {
        return shadowOf(dialog()).getMessage().toString();
    }

    @Test
    public void loadingProgressMovesTheBarOnlyOnTheLoadingScreenAndTheProgressViewFadesAtTheEnd() throws Exception
    {
        startGame();
        ProgressBar loading = activity.findViewById(R.id.LogoProgressBarInMain);
        activity.findViewById(R.id.BlackBackground).setVisibility(View.GONE);
        // Before launchLoadingScreen the value is ignored and the bar stays at 0.
        activity.SetProgressValue(0.3);
        idle();
        assertEquals(0, loading.getProgress());
        activity.launchLoadingScreen();
        // The fraction becomes a percentage by truncation: 0.459 gives 45, not 46, and 0.425 below
        // gives 42.
        activity.SetProgressValue(0.459);
        idle();
        assertEquals(45, loading.getProgress());

        ProgressBar bar = activity.findViewById(R.id.progressViewProgressBar);
        activity.ShowProgressView(0.425f);
        assertTrue(shown(R.id.progress_view_id));
        assertFalse(shown(R.id.BlackBackground));
        assertEquals(42, bar.getProgress());
        // A value of 1.0 fades the progress view out; once it is gone, its bar is back at 0.
        activity.ShowProgressView(1.0f);
        runUntil(() -> activity.findViewById(R.id.progress_view_id).getVisibility() == View.GONE);
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void typedTextReachesTheEngineOnlyWhileTheFieldShows() throws Exception
    {
        startGame();
        EditText field = activity.findViewById(R.id.EditText);
        // Text set before the field is shown, or after it is hidden, never reaches the engine.
        // Text set while it shows does, even when the field is hidden right after.
        field.setText("hidden");
        activity.showEditText();
        idle();
        assertEquals(View.VISIBLE, field.getVisibility());
        assertTrue(field.hasFocus());
        field.setText("abc");
        activity.hideEditText();
        idle();
        assertEquals(View.GONE, field.getVisibility());
        field.setText("gone");
        activity.showEditText();
        idle();
        field.setText("ok");
        // Text changes reach the engine later, so the looper runs until the last one arrives. No
        // call is made for empty text.
        runUntil(() -> EngineShadows.calls.contains("text ok"));
        assertTrue(EngineShadows.calls.contains("text abc"));
        assertFalse(EngineShadows.calls.contains("text hidden") || EngineShadows.calls.contains("text gone") || EngineShadows.calls.contains("text "));
    }

    @Test
    public void alertAndQuitDialogs()
    {
        startGame();
        activity.showAlert("Title", "Message");
        idle();
        assertEquals("Title", shadowOf(dialog()).getTitle().toString());
        assertEquals("Message", message());

        // terminateGame asks for confirmation: the negative button only closes the dialog, while
        // the positive one finishes the activity.
        activity.terminateGame();
        idle();
        assertEquals(activity.getString(R.string.confirm_message), message());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog().isShowing());
        assertFalse(activity.isFinishing());
        activity.terminateGame();
        idle();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());

        // A fresh activity is started because the previous one is already finishing.
        startGame();
        activity.showMessageAndQuit("Bye");
        assertEquals("Bye", message());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateDialogTellsTheEngineEachChoiceAndYesOpensTheRateAddress()
    {
        startGame();
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        // The buttons report choices 0, 1 and 2 in this order, and only choice 0 opens an
        // ACTION_VIEW intent.
        for (int i = 0; i < 3; i++)
        {
            activity.createRateMyApp();
            assertEquals(activity.getString(R.string.rate_me_text_google_play), message());
            dialog().getButton(buttons[i]).performClick();
            idle();
            assertTrue(EngineShadows.calls.contains("rated " + i));
            assertFalse(dialog().isShowing());
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(i == 0, browser != null && Intent.ACTION_VIEW.equals(browser.getAction()));
        }
    }

    @Test
    public void keysFocusAndLifecycleReachTheEngine() throws Exception
    {
        startGame();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Each volume key press moves STREAM_MUSIC by one step and is not sent to the engine; 24
        // and 25 are the volume key codes.
        int volume = 5;
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(volume - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Back is consumed and passed on as key code 4, down (action 0) and then up (action 1),
        // without finishing the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(EngineShadows.calls.contains("key 0 4") && EngineShadows.calls.contains("key 1 4"));
        assertFalse(EngineShadows.calls.stream().anyMatch(c -> c.contains(" 24") || c.contains(" 25")));
        assertFalse(activity.isFinishing());

        // Losing and regaining focus pauses and resumes music and reports both focus states.
        activity.onWindowFocusChanged(false);
        activity.onWindowFocusChanged(true);
        runUntil(() -> EngineShadows.calls.contains("focus true"));
        assertTrue(EngineShadows.calls.containsAll(java.util.Arrays.asList("pauseMusic", "resumeMusic", "focus false")));

        // With data present, OnGLReady inits the engine; after that, lifecycle steps reach it.
        putDataOnDevice();
        activity.OnGLReady(GL_EXTENSIONS);
        runUntil(() -> EngineShadows.calls.contains("init 3"));
        // Clearing the list isolates the lifecycle calls, which must arrive exactly in the
        // controller's order.
        EngineShadows.calls.clear();
        controller.pause().resume().pause().stop();
        runUntil(() -> EngineShadows.calls.contains("stop"));
        assertEquals(java.util.Arrays.asList("pause", "resume", "pause", "stop"), EngineShadows.calls);
        // Destroying the activity notifies the engine and also kills the process.
        controller.destroy();
        assertTrue(EngineShadows.calls.contains("destroy"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
