/*
 * Robolectric tests of the newsletter sign-up screen that the game opens. openAndSubmit starts the
 * game, takes the Intent the game fires for SubscriberActivity and builds the screen from it. It
 * then fills in the name and email fields and presses Subscribe. The tests read the progress and
 * alert dialogs, the layouts shown, and newsletter.txt in serverFolder, where the server from
 * GameTestBase records each sign-up.
 */
package com.welberex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welberex.subscriber.R.id;
import com.welberex.subscriber.R.string;
import com.welberex.subscriber.SubscriberActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SubscriberTest extends GameTestBase
{
    /**
     * Replaced by each openAndSubmit; shows() always reads the most recent screen.
     */
    private SubscriberActivity screen;

    /** Opens the newsletter screen as the game does and fills in the form. */
    private void openAndSubmit(String name, String email) throws Exception
    {
        startGame();
        activity.showNewsSubscriber();
        idle();
        // Robolectric only records started activities, so the screen is built from the recorded
        // Intent, and the info text must then contain the app name.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubscriberActivity.class.getName(), started.getComponent().getClassName());
        screen = Robolectric.buildActivity(SubscriberActivity.class, started).setup().get();
        assertTrue(((TextView) screen.findViewById(id.welberex_subscriber_InfoTextView)).getText().toString()
                .contains(app.getString(R.string.app_name)));
        ((EditText) screen.findViewById(id.welberex_subscriber_NameEditText)).setText(name);
        ((EditText) screen.findViewById(id.welberex_subscriber_EmailEditText)).setText(email);
        screen.findViewById(id.welberex_subscriber_SubscribeButton).performClick();
    }

    private boolean shows(int id)
    {
        // isShown is true only when the view and all its ancestors are visible, so a layout hidden
        // through its parent also counts as not shown.
        return screen.findViewById(id).isShown();
    }

    private String error()
    {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null when no alert has been shown yet, so the waits that compare against it keep
        // polling instead of throwing.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private File signups()
    {
        return new File(serverFolder, "newsletter.txt");
    }

    @Test
    public void aValidSignUpReachesTheServerAndThanks() throws Exception
    {
        openAndSubmit("Ann Lee", "ann@example.com");
        // Right after the click, the latest dialog must be the progress dialog with the wait
        // message.
        assertEquals(app.getString(string.welberex_subscriber_wait),
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        // The request goes out to the HTTP server, so the test polls for the thank-you layout
        // instead of idling once.
        runUntil(() -> shows(id.welberex_subscriber_ThankLayout));
        assertFalse(shows(id.welberex_subscriber_SubscribeLayout));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The server turns "&" into tabs and decodes the form, so "Ann Lee" comes back with its
        // space. A single line ending in one newline also proves the form was sent only once.
        assertEquals("name=Ann Lee\temail=ann@example.com\tapplication=" + app.getString(R.string.app_name) + "\n",
                new String(Files.readAllBytes(signups().toPath()), "UTF-8"));
        screen.findViewById(id.welberex_subscriber_ThankButton).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anInvalidOrEmptyEmailShowsTheErrorAndSendsNothing() throws Exception
    {
        // Both a malformed address and an empty one must give the invalid-email alert.
        for (String email : new String[] {"ann@", ""})
        {
            openAndSubmit("Ann", email);
            assertEquals(app.getString(string.welberex_subscriber_invalid_email_text), error());
        }
        // A real pause gives any request that was wrongly sent time to reach the server before the
        // file is checked.
        Thread.sleep(100);
        assertFalse(signups().exists());
    }

    @Test
    public void aServerThatIsDownShowsTheFailureAndKeepsTheForm() throws Exception
    {
        // Stopping the server with a zero delay makes the sign-up request fail.
        server.stop(0);
        openAndSubmit("Ann", "ann@example.com");
        // The failure alert must appear, and the form must stay visible, with the thank-you layout
        // still hidden.
        runUntil(() -> app.getString(string.welberex_subscriber_request_failed).equals(error()));
        assertTrue(shows(id.welberex_subscriber_SubscribeLayout));
        assertFalse(shows(id.welberex_subscriber_ThankLayout));
    }

    @Test
    public void theBackButtonClosesTheScreen() throws Exception
    {
        // The form is submitted empty, and the back button must still close the screen.
        openAndSubmit("", "");
        screen.findViewById(id.welberex_subscriber_BackButton).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(id.welberex_subscriber_PrivacyTextView).getVisibility());
    }
}
