/*
 * Shows a long toast and schedules its own cancel after a chosen time, so it can vanish sooner
 * than the system length.
 */
package com.welberex;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * A toast that stays for the given number of seconds, then hides itself.
 */
public class CustomToast
{
    private final Toast    mToast;
    private final long     mDuration;
    /**
     * Created without a looper argument, so it posts to the thread that builds the toast; that
     * thread needs a Looper.
     */
    private final Handler  mHandler = new Handler();
    private final Runnable mHide    = new Runnable()
    {
        public void run()
        {
            hide();
        }
    };

    private CustomToast(Context context, String text, float seconds)
    {
        mToast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        // Seconds become milliseconds, truncated: 2.5 gives 2500.
        mDuration = (long) (seconds * 1000);
    }

    public static CustomToast makeToast(Context context, String text, float seconds)
    {
        return new CustomToast(context, text, seconds);
    }

    public void setGravity(int gravity, int xOffset, int yOffset)
    {
        mToast.setGravity(gravity, xOffset, yOffset);
    }

    public void show()
    {
        mToast.show();
        mHandler.postDelayed(mHide, mDuration);
    }

    public void hide()
    {
        // Removing the pending hide first means a manual hide leaves no timer to fire again later.
        mHandler.removeCallbacks(mHide);
        mToast.cancel();
    }
}
