/*
 * Replaces the native methods of GameView and ResponseHandler with recorders. Each call appends
 * one short text to a single shared list, which the tests read to see what reached the engine and
 * in what order. Engine init can block on initGate while the test thread opens it, so calls arrive
 * on other threads. That is why the list is a CopyOnWriteArrayList. GameTestBase resets the list
 * and the gate before each test.
 */
package com.welberex;

import com.welberex.Billing.ResponseHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/** Records the calls that reach the native engine, whose natives do nothing under Robolectric. */
public class EngineShadows
{
    /**
     * Each entry is a call name plus some of its arguments, such as "init 3", "key 0 4" or
     * "purchase -1". Tests match these strings exactly, so changing a format breaks them.
     */
    public static final List<String> calls = new CopyOnWriteArrayList<String>();
    /** When set, the engine's init waits for it, so the logos end before the init does. */
    public static volatile CountDownLatch initGate = null;

    @Implements(GameView.class)
    public static class View extends ShadowGLSurfaceView
    {
        /**
         * Awaiting before recording means "init" appears only after the gate opens; the calling
         * thread stays blocked until then.
         */
        @Implementation protected void nativeInit(String packageName, int type) throws InterruptedException
        {
            if (initGate != null)
                initGate.await();
            calls.add("init " + type);
        }
        @Implementation protected void onPause() { calls.add("pause"); }
        @Implementation protected void onResume() { calls.add("resume"); }
        @Implementation protected void nativeOnEditTextChanged(String text) { calls.add("text " + text); }
        @Implementation protected void nativeOnFocusChanged(boolean focus) { calls.add("focus " + focus); }
        @Implementation protected void nativeOnStop() { calls.add("stop"); }
        @Implementation protected void nativeOnRated(int choice) { calls.add("rated " + choice); }
        /**
         * The character argument is dropped; only action and key code are kept, so back pressed
         * down reads "key 0 4".
         */
        @Implementation protected void nativeOnKeyEvent(int action, int key, int c) { calls.add("key " + action + " " + key); }
        @Implementation protected void nativeOnResumeMusic() { calls.add("resumeMusic"); }
        @Implementation protected void nativeOnPauseMusic() { calls.add("pauseMusic"); }
        @Implementation protected void nativeOnDestroy() { calls.add("destroy"); }
        @Implementation protected void nativeOnMoreGamesDataReceived() { calls.add("moreGames"); }
        /**
         * A purchase keeps only its result code, and an error keeps only the product id.
         */
        @Implementation protected void nativeOnPurchase(int r, String id, int q, String order) { calls.add("purchase " + r); }
        @Implementation protected void nativeOnPurchaseError(String id, String error) { calls.add("purchaseError " + id); }
    }

    @Implements(ResponseHandler.class)
    public static class Billing
    {
        /**
         * The order id is recorded so that tests can match its pattern.
         */
        @Implementation protected static void nativeOnProductPurchased(String id, int q, String order) { calls.add("purchased " + id + " " + order); }
        @Implementation protected static void nativeOnProductError(String error) { calls.add("productError " + error); }
    }
}
