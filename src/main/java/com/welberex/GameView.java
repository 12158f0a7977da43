/*
 * Acts as its own GL renderer and forwards surface, input and lifecycle events to the zge native
 * library. Calls made from other threads are queued onto the GL thread with queueEvent, and every
 * native call is wrapped in one ReentrantLock that other code can also take through Lock and
 * Unlock. Drawing is skipped until StartNativeInit has run nativeInit and set mNativeInited, and
 * the callback is told when the GL extension string is known, when init ends and when the loading
 * screen should start.
 */
package com.welberex;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The surface the native engine draws on. The engine itself is a native library that is not part
 * of this code: the native methods below are its entry points.
 */
public class GameView extends GLSurfaceView implements GLSurfaceView.Renderer
{
    public interface GameViewCB
    {
        void OnGLReady(String glExtensionString);
        void launchLoadingScreen();
        void StopLogos(boolean afterGLOnPauseCall);
    }

    static
    {
        System.loadLibrary("zge");
    }

    private GameViewCB             mCallback                = null;
    /**
     * Volatile since it is set on the GL thread and read by IsNativeInited from other threads.
     */
    private volatile boolean       mNativeInited            = false;
    /**
     * Read when nativeInit runs, so it must be set before StartNativeInit.
     */
    private int                    mTextureCompressionType  = 0;
    private final ReentrantLock    mLock                    = new ReentrantLock();

    public GameView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void Init(Context context, GameViewCB callback)
    {
        mCallback = callback;
        // setRenderer starts the GL thread, so the callback is stored first; onSurfaceCreated uses
        // it.
        setRenderer(this);
    }

    public void setTextureCompressionType(int type)
    {
        mTextureCompressionType = type;
    }

    /**
     * Runs the engine's init on the GL thread; the logos are stopped once it is done.
     */
    public void StartNativeInit()
    {
        queueEvent(new Runnable()
        {
            public void run()
            {
                Lock();
                try
                {
                    nativeInit(getContext().getPackageName(), mTextureCompressionType);
                    // Runs on the GL thread, the same one that calls onDrawFrame, so rendering
                    // starts with the next frame after init.
                    mNativeInited = true;
                }
                finally
                {
                    Unlock();
                }
                // Called after Unlock, so the callback runs without holding the engine lock.
                mCallback.StopLogos(false);
            }
        });
    }

    public boolean IsNativeInited()
    {
        return mNativeInited;
    }

    public void Lock()
    {
        mLock.lock();
    }

    public void Unlock()
    {
        mLock.unlock();
    }

    public void afterLogos()
    {
        mCallback.launchLoadingScreen();
    }

    public void OnEditTextChanged(final String text)
    {
        queueEvent(new Runnable()
        {
            public void run()
            {
                Lock();
                nativeOnEditTextChanged(text);
                Unlock();
            }
        });
    }

    public void onFocusChanged(final boolean hasFocus)
    {
        queueEvent(new Runnable()
        {
            public void run()
            {
                Lock();
                nativeOnFocusChanged(hasFocus);
                Unlock();
            }
        });
    }

    public void onStop()
    {
        queueEvent(new Runnable()
        {
            public void run()
            {
                Lock();
                nativeOnStop();
                Unlock();
            }
        });
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        // Runs on the GL thread each time the surface is created, passing the raw extension string
        // to the callback.
        mCallback.OnGLReady(gl.glGetString(GL10.GL_EXTENSIONS));
    }

    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        Lock();
        // Called even before nativeInit, since resize is not gated by mNativeInited.
        nativeOnResize(width, height);
        Unlock();
    }

    public void onDrawFrame(GL10 gl)
    {
        // Frames before init make no native call.
        if (!mNativeInited)
            return;
        Lock();
        nativeRender();
        Unlock();
    }

    private native void nativeInit(String packageName, int textureCompressionType);
    private native void nativeOnResize(int width, int height);
    private native void nativeRender();
    private native void nativeOnEditTextChanged(String text);
    private native void nativeOnFocusChanged(boolean hasFocus);
    private native void nativeOnStop();

    public native void nativeOnRated(int choice);
    public native void nativeOnKeyEvent(int action, int keyCode, int unicodeChar);
    public native void nativeOnResumeMusic();
    public native void nativeOnPauseMusic();
    public native void nativeOnDestroy();
    public native void nativeOnMoreGamesDataReceived();
    public native void nativeOnPurchase(int response, String productId, int quantity, String orderId);
    public native void nativeOnPurchaseError(String productId, String error);
}
