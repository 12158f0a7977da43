/*
 * Shared base for the game's Robolectric tests. Before each test it empties the recorded engine
 * calls and starts an HTTP server on the port of the download_url resource, serving a temporary
 * folder. Helpers start MainActivity, place data on the server or the device, run the downloader
 * for its result and drive the main looper. The Config qualifiers give an 800x480 landscape
 * display, which fixes the server path data/800x480/etc, and install the EngineShadows recorders.
 */
package com.welberex;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;
import com.welberex.treasuresofmontezuma3.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the game as the launcher does, on an 800x480 display, with the server stand-in running. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", shadows = {EngineShadows.View.class, EngineShadows.Billing.class})
public abstract class GameTestBase
{
    // ETC1 is the only compressed-texture extension listed, so the game picks the etc format that
    // serveDataFile's path uses.
    public static final String   GL_EXTENSIONS = "GL_OES_compressed_ETC1_RGB8_texture GL_OES_depth24";
    // The files that putDataOnDevice writes, so that the game finds its data present and starts
    // without a download.
    public static final String[] DATA_FILES    = {"textures.pak", "sounds.pak"};

    @Rule public TemporaryFolder temp = new TemporaryFolder();

    protected final Application app = RuntimeEnvironment.getApplication();
    protected File serverFolder;
    protected HttpServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception
    {
        // The call list and the gate are static, so they are reset here; otherwise a previous
        // test's entries would leak into the next.
        EngineShadows.calls.clear();
        EngineShadows.initGate = null;
        // Auto-rotation is on by default here; ServicesTest turns it off to check the fixed
        // landscape orientation.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        serverFolder = temp.newFolder("server");
        // The server listens on the port taken from the download_url string, so the game's
        // requests reach this folder.
        server = StubServer.start(serverFolder, new URL(app.getString(R.string.download_url)).getPort());
    }

    @After
    public void stopServer()
    {
        // Opening a gate left closed lets a blocked engine init finish instead of hanging after
        // the test.
        if (EngineShadows.initGate != null)
            EngineShadows.initGate.countDown();
        server.stop(0);
    }

    /** Sets a meta-data entry of the app, as a build's manifest would. */
    protected void setMetadata(String name, String value)
    {
        // Writes into the package's live meta-data, so any later read sees the new value, even on
        // an activity that is already running.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString(name, value);
    }

    protected void setFlag(String name, boolean on)
    {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putBoolean(name, on);
    }

    protected MainActivity startGame()
    {
        // setup takes the activity through create, start and resume. Calling startGame again
        // builds a second activity and replaces both controller and activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Puts a data file on the server for this display (800x480) and the ETC format. */
    protected void serveDataFile(String name, int size) throws Exception
    {
        // The path is data/<width>x<height>/<format>/<name>, here for 800x480 and ETC.
        File file = new File(serverFolder, "data/800x480/etc/" + name);
        file.getParentFile().mkdirs();
        // The content is all zero bytes; only the size matters to the tests.
        Files.write(file.toPath(), new byte[size]);
    }

    protected void putDataOnDevice() throws Exception
    {
        // Files of 16 zero bytes under data on external storage are enough for OnGLReady to go
        // straight to engine init.
        File folder = new File(app.getExternalFilesDir(null), "data");
        folder.mkdirs();
        for (String name : DATA_FILES)
            Files.write(new File(folder, name).toPath(), new byte[16]);
    }

    /** Runs the downloader that the game started, as the system would, and returns its result. */
    protected int runDownloader(boolean clickFailure) throws Exception
    {
        // The game must have started DownloaderActivity for a result with request code 1;
        // otherwise the asserts fail here.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DownloaderActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(1, request.requestCode);
        DownloaderActivity downloader = Robolectric.buildActivity(DownloaderActivity.class, request.intent).setup().get();
        // On failure the downloader shows the ConnectionFailed message, and its positive button is
        // pressed so that it finishes.
        if (clickFailure)
        {
            runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(app.getString(R.string.ConnectionFailed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        runUntil(downloader::isFinishing);
        int result = shadowOf(downloader).getResultCode();
        // Handing the result back to the game, as the system would, drives what the game does
        // next.
        shadowOf(activity).receiveResult(request.intent, result, null);
        return result;
    }

    protected static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, and its clock by steps of 100 ms, until the condition holds. */
    protected static void runUntil(BooleanSupplier condition) throws InterruptedException
    {
        // Allows at most 500 rounds of 10 ms real sleep plus 100 ms of looper clock, about 5 s
        // real and 50 s simulated, before the final assert fails. The real sleep gives background
        // threads time to progress.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    protected boolean shown(int id)
    {
        return activity.findViewById(id).isShown();
    }
}
