/*
 * Checks how the game gets missing data files before it starts the engine. Files served by
 * StubServer under the display's folder are sized, and the player is asked with a dialog.
 * DownloaderActivity then runs for a result, and after it the game either inits the engine or
 * finishes. With the ApkExpansionsSupported flag, the question is skipped and the downloader
 * starts at once.
 */
package com.welberex;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends GameTestBase
{
    /**
     * OnGLReady starts the data check, which shows its question later, so the looper runs until a
     * dialog appears.
     */
    private AlertDialog askedQuestion() throws Exception
    {
        activity.OnGLReady(GL_EXTENSIONS);
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void missingDataIsSizedAskedForDownloadedAndPlayed() throws Exception
    {
        // 3 << 20 bytes is 3 MiB and 5 << 19 is 2.5 MiB.
        serveDataFile("textures.pak", 3 << 20);
        serveDataFile("sounds.pak", 5 << 19);
        startGame();
        AlertDialog question = askedQuestion();
        // 5.5 MiB in whole MiB
        assertEquals(app.getString(R.string.NeedToDownloadMsg).replace("#", "5"), shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Result 1 means the download finished. Both files then sit under data on external storage
        // with the served sizes.
        assertEquals(1, runDownloader(false));
        File data = new File(app.getExternalFilesDir(null), "data");
        assertEquals(3 << 20, new File(data, "textures.pak").length());
        assertEquals(5 << 19, new File(data, "sounds.pak").length());
        // Once the result is handed back, the engine is inited with type 3 and the game view is
        // shown.
        runUntil(() -> EngineShadows.calls.contains("init 3") && activity.isGameViewShown());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancellingTheQuestionFinishesTheGame() throws Exception
    {
        serveDataFile("textures.pak", 100);
        startGame();
        askedQuestion().cancel();
        idle();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aServerThatIsDownIsToldAndFinishesTheGame() throws Exception
    {
        // With the server stopped, the size found is 0 but the question is still asked. The
        // downloader then fails with result 2, the game finishes, and the engine is never inited.
        server.stop(0);
        startGame();
        AlertDialog question = askedQuestion();
        assertEquals(app.getString(R.string.NeedToDownloadMsg).replace("#", "0"), shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(2, runDownloader(true));
        assertTrue(activity.isFinishing());
        assertTrue(EngineShadows.calls.stream().noneMatch(c -> c.startsWith("init")));
    }

    @Test
    public void withApkExpansionsTheDownloaderStartsWithoutAQuestionAndBackGivesUp() throws Exception
    {
        setFlag("ApkExpansionsSupported", true);
        serveDataFile("textures.pak", 100);
        startGame();
        activity.OnGLReady(GL_EXTENSIONS);
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        DownloaderActivity downloader = Robolectric.buildActivity(DownloaderActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).create().get();
        downloader.onBackPressed();
        assertTrue(downloader.isFinishing());
        // Pressing back in the downloader gives up with result code 2, the same code a failed
        // download returns.
        assertEquals(2, shadowOf(downloader).getResultCode());
    }
}
