/*
 * Plays through the game's first run in one method. It serves two data files, starts the activity,
 * accepts the download question, runs the downloader and waits for the game view. After each stage
 * it prints what the screen shows. print reports the last shown layer beside GameLayout and its
 * background drawable, any alert dialog still showing, and the toasts shown so far. The server,
 * looper helpers and downloader run come from GameTestBase.
 */
package com.welberex;

import android.app.Dialog;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's start: launches it as the launcher does, hands it the GL surface as GameView's GL
 * thread would, lets its looper and clock run, and prints what the screen shows. Not a test:
 * the README's start command runs it.
 */
public class GameLauncher extends GameTestBase
{
    private void print(String when)
    {
        // The layers are GameLayout and its siblings, so its parent is the root. Later children
        // are drawn over earlier ones.
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.GameLayout).getParent();
        String top = "nothing";
        for (int i = 0; i < root.getChildCount(); i++)
        {
            View layer = root.getChildAt(i);
            Drawable background = layer.getBackground();
            // Each shown layer overwrites top, so the last shown child wins. The background's
            // resource name is added only when the drawable was created from a resource id above
            // 0.
            if (layer.isShown())
                top = app.getResources().getResourceEntryName(layer.getId())
                        + (background != null && shadowOf(background).getCreatedFromResId() > 0
                           ? " showing " + app.getResources().getResourceEntryName(shadowOf(background).getCreatedFromResId()) : "");
        }
        System.out.println("[" + when + "] top layer: " + top);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only an AlertDialog that is still showing is printed; a dismissed one is skipped.
        if (dialog instanceof AlertDialog && dialog.isShowing())
            System.out.println("    dialog: " + shadowOf((AlertDialog) dialog).getMessage());
        System.out.println("    toasts shown: " + ShadowToast.shownToastCount()
                + (ShadowToast.getLatestToast() == null ? "" : ", latest: " + ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void play() throws Exception
    {
        serveDataFile("textures.pak", 3 << 20);
        serveDataFile("sounds.pak", 1 << 20);
        startGame();
        print("started");

        activity.OnGLReady(GL_EXTENSIONS);
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        print("GL ready, data missing");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        System.out.println("[downloader] result: " + runDownloader(false));
        // Runs one pending main-looper task before the print, so it reflects what the game did
        // with the downloader's result.
        shadowOf(Looper.getMainLooper()).runOneTask();
        print("downloaded");
        // The game view shows only after the logos end and the engine is inited, so the looper and
        // its clock run until then.
        runUntil(() -> activity.isGameViewShown());
        print("logos over, engine inited");
    }
}
