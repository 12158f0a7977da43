/*
 * Checks the services the activity sets up around the game: offline reminder alarms and their
 * notifications, and timed toasts. It also covers the install referrer, the more-games content
 * fetch, analytics and tracking switched by meta-data flags, store-specific addresses, and the
 * push and score handlers. Flags are set with setFlag before startGame. Results are read from the
 * alarm, notification, toast and log shadows, or from EngineShadows.calls. Fetching starts only
 * after OnGLReady with data present, which startGameWithData provides.
 */
package com.welberex;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.Toast;

import com.welberex.moregames.api.LaunchEnum;
import com.welberex.treasuresofmontezuma3.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ServicesTest extends GameTestBase
{
    private static String logs(String tag)
    {
        // Joins every message logged under one tag, so tests can search the whole log with
        // contains.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    private void startGameWithData() throws Exception
    {
        startGame();
        putDataOnDevice();
        activity.OnGLReady(GL_EXTENSIONS);
        idle();
    }

    @Test
    public void leavingTheScreenSchedulesTheReminderWhoseAlarmPostsItsNotification() throws Exception
    {
        startGame();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // A negative hour count schedules no reminder, even when the screen is left.
        activity.InitOfflineNotifications(-1, "Title", "Message");
        controller.pause().stop();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        activity.InitOfflineNotifications(24, "Come back", "Your game waits");
        // restart and resume bring the stopped activity back, so it can be left again with the new
        // settings.
        controller.restart().resume().pause().stop();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The interval is the hour count in milliseconds: 24 h is 86,400,000 ms.
        assertEquals(24L * 60 * 60 * 1000, alarm.getIntervalMs());

        // Firing the alarm's PendingIntent by hand posts the notification, and tapping it opens
        // MainActivity.
        alarm.operation.send();
        idle();
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your game waits", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aToastHidesAfterItsTimeOrSoonerOnToastHideAndOnStop()
    {
        startGame();
        activity.ToastNotification("Hello", 2f, Gravity.TOP);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.TOP, toast.getGravity());
        // A 2 s toast is still up at 1.9 s and cancelled by 2.1 s, so the duration is in seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(shadowOf(toast).isCancelled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(shadowOf(toast).isCancelled());

        activity.ToastNotification("Later", 60f, Gravity.BOTTOM);
        // ToastHide cancels a long toast early, and so does leaving the screen.
        activity.ToastHide();
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
        activity.ToastNotification("Leaving", 60f, Gravity.BOTTOM);
        controller.pause().stop();
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
    }

    @Test
    public void theInstallReferrerIsKeptAndGivenOnlyWithItsFlag()
    {
        startGame();
        // The referrer broadcast goes to the app's own package and its referrer extra is returned.
        // With GettingReferrerEnabled false, a new activity returns an empty string instead.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", "utm_source=test"));
        idle();
        assertEquals("utm_source=test", activity.MarketReferrer());
        setFlag("GettingReferrerEnabled", false);
        startGame();
        assertEquals("", activity.MarketReferrer());
    }

    @Test
    public void moreGamesContentIsFetchedAndReachesTheEngineAfterItsInit() throws Exception
    {
        // The content is served at moregames/google/content.xml and fetched into the updatable
        // folder.
        File content = new File(serverFolder, "moregames/google/content.xml");
        content.getParentFile().mkdirs();
        Files.write(content.toPath(), "<games/>".getBytes());
        // Holding engine init shows that the fetched file arrives first, while the moreGames call
        // waits until init completes.
        EngineShadows.initGate = new CountDownLatch(1);
        startGameWithData();
        File fetched = new File(activity.GetDeviceUpdatableResourcesFolder(), "content.xml");
        runUntil(fetched::exists);
        // A short real wait shows that the content is not passed on while init is still blocked.
        Thread.sleep(300);
        assertFalse(EngineShadows.calls.contains("moreGames"));
        EngineShadows.initGate.countDown();
        runUntil(() -> EngineShadows.calls.contains("moreGames"));
        assertEquals("<games/>", new String(Files.readAllBytes(fetched.toPath())));

        activity.startMoreGamesModule(LaunchEnum.MORE_GAMES);
        // The more-games page is the more_games_url resource plus "more_games.html".
        assertEquals(app.getString(R.string.more_games_url) + "more_games.html", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void destroyingTheGameStopsAFetchStillRunning() throws Exception
    {
        server.stop(0);
        // A socket on the freed port accepts the fetch but never answers, so the fetch stays in
        // flight.
        try (ServerSocket hanging = new ServerSocket(server.getAddress().getPort()))
        {
            EngineShadows.initGate = new CountDownLatch(1);
            startGameWithData();
            Socket fetch = hanging.accept();
            fetch.setSoTimeout(5000);
            // destroyGame must close the connection. Then read returns -1 and the loop ends; if
            // the socket stays open, the 5 s timeout fails the test.
            activity.destroyGame();
            InputStream request = fetch.getInputStream();
            while (request.read() != -1)
            {
            }
        }
    }

    @Test
    public void aMoreGamesServerThatIsDownLeavesTheGameRunning() throws Exception
    {
        server.stop(0);
        startGameWithData();
        // A failed fetch is only logged; the game view stays shown and the activity keeps running.
        runUntil(() -> logs("NewContentHelper").contains("not fetched"));
        assertTrue(activity.isGameViewShown());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void flurryHearsOfTheDownloadQuestionAndPurchaseRequests() throws Exception
    {
        // With FlurryReportFromEngineEnabled, the download question, its acceptance and each
        // purchase request are logged as events under the FlurryAgent tag.
        setFlag("FlurryReportFromEngineEnabled", true);
        serveDataFile("textures.pak", 100);
        startGame();
        activity.OnGLReady(GL_EXTENSIONS);
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        activity.RequestPurchase("unlocktofull");
        String events = logs("FlurryAgent");
        assertTrue(events, events.contains("event Download {SCREEN_SHOWN=}"));
        assertTrue(events, events.contains("event Download {Resolutions=800x480 800x480}"));
        assertTrue(events, events.contains("event Download {REQUESTED=}"));
        assertTrue(events, events.contains("event IAP_AndroidEngine {RequestPurchase=unlocktofull}"));
    }

    @Test
    public void kontagentLeadBoltPropertiesAndAutorotateFollowTheirFlags()
    {
        setFlag("KontagentEnabled", true);
        setFlag("LeadBoltSupported", true);
        setFlag("WelberexPropertiesEnabled", true);
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        startGame();
        // The sender id has 36 characters and stays the same on repeated calls; with
        // KontagentEnabled false it is empty.
        String id = activity.KontagentSenderId();
        assertEquals(36, id.length());
        assertEquals(id, activity.KontagentSenderId());
        assertEquals("install tracked: " + app.getPackageName(), logs("LeadBolt"));
        // With WelberexPropertiesEnabled, the properties are loaded and their count is logged.
        assertTrue(logs("WelberexProperties").startsWith("Loaded 2 properties"));
        // With auto-rotation off the orientation is fixed landscape; with it on, it is sensor
        // landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        setFlag("KontagentEnabled", false);
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        startGame();
        assertEquals("", activity.KontagentSenderId());
        // The log still holds one line, so the install is tracked once, even though a second
        // activity starts with the flag still on.
        assertEquals("install tracked: " + app.getPackageName(), logs("LeadBolt"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void theAmazonFlagSwitchesTheRateTextAndTheMoreGamesAddresses() throws Exception
    {
        // AmazonVersion switches three things: the rate text to the Amazon store text, the
        // more-games browser address to the Amazon listing of the package, and the more-games
        // module to the more_games_url_amazon base.
        setFlag("AmazonVersion", true);
        startGameWithData();
        activity.createRateMyApp();
        assertEquals(app.getString(R.string.rate_me_text_amazon_store), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        activity.ShowBrowser(BaseGameActivity.URL_MORE_GAMES);
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=" + app.getPackageName() + "&showAll=1", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.startMoreGamesModule(LaunchEnum.NEW_GAMES);
        assertEquals(app.getString(R.string.more_games_url_amazon) + "new_games.html", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void pushIntentsAndScoreCallsReachTheirHandlers()
    {
        startGame();
        // A push extra in a new intent is logged, and the extras are then cleared from the
        // activity's intent.
        controller.newIntent(new Intent().putExtra("PUSH_RECEIVE_EVENT", "hello"));
        assertNull(activity.getIntent().getExtras());
        activity.SubmitHighscore(100, "board");
        // The score handlers log from the main looper, so idle runs before the log is read.
        activity.retrieveScore(10, 2);
        idle();
        String log = logs("BaseGameActivity");
        assertTrue(log.contains("message = push message is hello"));
        assertTrue(log.contains("SubmitHighscoreHandle"));
        assertTrue(log.contains("RetrieveScoreHandle"));
    }
}
