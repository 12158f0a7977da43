/*
 * Hosts the native game view and connects it to Android: it builds the layout, runs the startup
 * sequence and exposes the methods the game view calls. Startup goes from OnGLReady through the
 * resolution and data checks, then either straight to LoadGame or through a size dialog and
 * DownloaderActivity, whose result returns through onActivityResult. LoadGame starts native init
 * while the logo fades play, and the game layout comes forward once they end or the loading screen
 * is dismissed. Requests from other threads reach the views as messages to mViewCommandHandler or
 * runnables posted to mHandler. Many hooks return fixed values or do nothing, so subclasses can
 * override them.
 */
package com.welberex;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.welberex.Billing.EngineBillingManager;
import com.welberex.moregames.api.LaunchEnum;
import com.welberex.moregames.api.MoreGamesAction;
import com.welberex.moregames.api.NewContentHelper;
import com.welberex.platform.AwPlatform;
import com.welberex.properties.WelberexProperties;
import com.welberex.socialconnect.FacebookSC;
import com.welberex.statistics.FlurryReportAPI;
import com.welberex.statistics.KontagentAPI;
import com.welberex.subscriber.SubscriberActivity;
import com.azakh.zge.AssetsFileDescriptorData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Implements TextWatcher so the activity receives edits of mTextEdit and can forward them to the
 * game view, and GameView.GameViewCB so the view can call back into it once InitiateLayout has
 * passed the activity to GameView.Init.
 */
public abstract class BaseGameActivity extends Activity implements TextWatcher, MoreGamesAction, GameView.GameViewCB
{    
    protected static final String TAG = BaseGameActivity.class.getSimpleName();

    /**
     * Container for the running game; showGameLayout brings it forward and isGameViewShown reports
     * its visibility.
     */
    private ViewGroup              mGameLayout      = null;
    private ViewGroup              mLogoLoading     = null;
    /**
     * Doubles as the loading-screen layer: launchLoadingScreen sets the loading picture on it, and
     * whether it is shown decides what StopLogos and SetProgressValue do.
     */
    private ViewGroup              mBlackBackground = null;
    private ProgressBar            mProgressBar     = null;
    private View                   mProgressView    = null;    
    /**
     * Bound in InitiateLayout; many methods below dereference it directly, so they depend on
     * onCreate having run.
     */
    private GameView               mGameView    = null;
    private EditText               mTextEdit        = null;
    /**
     * Created in onCreate on the UI thread; runnables posted here run there, which is why
     * OnGLReady, SetProgressValue and StopLogos go through it.
     */
    private Handler                mHandler      = null;

    /**
     * Drawable ids set by localizePictures and read by StartLogos and launchLoadingScreen; they
     * stay 0 until localizePictures runs.
     */
    private int                    mResLogoWelberex        = 0;
    private int                    mResLogoFridays       = 0;
    private int                    mResLoadingScreen = 0;

    /**
     * Keep the last alert with a non-empty title or message, so an ALERT_SHOW with both strings
     * empty shows that earlier alert again.
     */
    private String                 mMessageTitle  = null;
    private String                 mMessage       = null;

    /**
     * Used as the lock in StartGame and destroyGame so native init and native destroy cannot
     * overlap; StartGame does its work only while the value is false.
     */
    private Boolean                m_bCloseApp    = false;

    /**
     * Makes OnGLReady start the data check once per activity instance, even if the GL-ready
     * callback arrives again.
     */
    private boolean                m_needAskDownloadData = true;

    private NativeCallsReciever    m_nativeReciever = null;
    private FacebookSC             m_facebook = null;

    /**
     * Hours between repeating offline notifications; the default -1 makes StartOfflineNotification
     * schedule nothing until InitOfflineNotifications sets a value of 0 or more.
     */
    private int                    m_offlineNotificationPeriod = -1;
    private String                 m_offlineNotificationTitle  ="";
    private String                 m_offlineNotificationMessage="";

    /**
     * The toast currently shown by ToastNotification, kept so ToastHide (called from onStop) can
     * remove it.
     */
    private CustomToast toast = null;

    private FlurryRewardAPI flurryRewardAPI = null;

    /**
     * Created in StartGame, so startMoreGamesModule needs the game to have started; destroyGame
     * stops its service connection when it exists.
     */
    private NewContentHelper mMoreGamesHelper;
    
    /**
     * Values from EDIT_SHOW to GAME_SCREEN_SHOW are "what" codes for mViewCommandHandler; the URL_
     * constants select targets in ShowBrowser(int) instead, so overlaps between the two groups do
     * not clash.
     */
    protected static final int     EDIT_SHOW   	                   = 0;
    protected static final int     EDIT_HIDE   	                   = 1;
    protected static final int     ALERT_SHOW                          = 20;
    protected static final int     RATE_SHOW                           = 4;
    protected static final int     URL_MORE_GAMES                      = 0;
    protected static final int     URL_RATE_ME                         = 2;
    protected static final int     SUBSCRIBER_SHOW                     = 5;
    protected static final int     LOADING_SCREEN_SHOW                 = 6;
    protected static final int     OTHER                               = 6;
    protected static final int     GAME_FEED_HIDE                      = 7;
    protected static final int     GAME_FEED_SHOW                      = 8;
    protected static final int     ENABLE_OPEN_FEINT                   = 9;
    /**
     * Passed as the response code to nativeOnPurchase when BillingDisconnected reports that
     * billing is lost.
     */
    protected static final int     ERR_BILLING_RESPONSE                = -1;
    protected static final int     SUBMIT_HIGH_SCORE                   = 30;
    protected static final int     RETRIEVE_SCORE                      = 31;
    protected static final int     GAME_SCREEN_SHOW                    = 32;
    protected static final int     REQUEST_PURCHASE_FORTUMO            = 11;

    /**
     * Boolean in the UserDetails preferences; a missing entry reads as true in onStart, which
     * marks the first start.
     */
    private static final String    FIRST_RUN_PREFERENCES_VALUE_ID  = "FirstRun";
    static final String            USER_DETAILS_PREFERENCES_ID     = "UserDetails";
    static final String            REFERRER_PREFERENCES_VALUE_ID   = "ReferrerValue";

    /**
     * Last values passed to SubmitHighscore and retrieveScore; the RETRIEVE_SCORE handling reads
     * mRange and mLeaderBoardId from here rather than from its message.
     */
    private String 		           mLeaderboard                    = null;
    private int                    mSubmitScoreValue               = 0;
    private int 		           mRange                          = 0;
    private int                    mLeaderBoardId                  = 0;

  /**
   * This handler is created while the activity is constructed, so it runs on that thread's looper.
   * Callers from other threads use it to have view changes run there. A score to submit travels
   * in its message; the score retrieval case reads fields the caller stored just before sending,
   * so if two retrievals arrive before one is handled, both handlings use the latest values.
   */
  private Handler    mViewCommandHandler = new Handler()
  {
    // Every case runs inside one try/catch of Throwable, so a failing command is printed and the
    // looper goes on with the next message.
    public void handleMessage(Message msg)
    {
        try
        {
            switch(msg.what)
            {
                case GAME_SCREEN_SHOW:
                {
                    showGameLayout();
                    break;
                }

                case EDIT_SHOW:
                {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

                    // The text is cleared before the field becomes visible; afterTextChanged
                    // forwards only while the field is visible, so when it was hidden this
                    // clearing does not reach the game view.
                    mTextEdit.setText(new String());
                    mTextEdit.setVisibility(View.VISIBLE);
                    mTextEdit.requestFocus();
                    imm.showSoftInput(mTextEdit, InputMethodManager.SHOW_FORCED);
                    break;
                }

                case EDIT_HIDE:
                {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mTextEdit.getWindowToken(), 0);

                    // Besides hiding the keyboard, the window's soft-input mode is set to always
                    // hidden so the keyboard does not come back when focus moves; focus goes to
                    // the game layout before the field is removed.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    mGameLayout.requestFocus();

                    mTextEdit.setVisibility(View.GONE);
                    break;
                }
                case ALERT_SHOW:
                {
                    // The sender must put "Title" and "Message" strings in the bundle. For
                    // example, after ("A", "B") has been shown, a later ("", "") shows "A" and "B"
                    // again, while ("", "C") replaces both stored values.
                    String title   = msg.getData().getString("Title");
                    String message = msg.getData().getString("Message");

                    if(title.length()!=0 || message.length()!=0)
                    {
                        mMessageTitle = title;
                        mMessage      = message;
                    }
                    showAlert(mMessageTitle, mMessage);
                    break;
                }
                case GAME_FEED_SHOW:
                {
                    if(!IsAmazonVersion())
                    {
                    }
                    break;
                }
                case GAME_FEED_HIDE:
                {
                    if(!IsAmazonVersion())
                    {
                    }
                    break;
                }
                case ENABLE_OPEN_FEINT:
                {
                    if(!IsAmazonVersion())
                    {
                    }
                    break;
                }
                case RATE_SHOW:
                {
                    createRateMyApp();
                    break;
                }
                case SUBMIT_HIGH_SCORE:
                {
                    // Unlike retrieval, the score travels in arg1 and the leaderboard name in obj,
                    // so each queued submission keeps its own values.
                    SubmitHighscoreHandle(msg.arg1, (String) msg.obj);
                    break;
                }
                case RETRIEVE_SCORE:
                {
                    RetrieveScoreHandle(mRange, mLeaderBoardId);
                    break;
                }
                case SUBSCRIBER_SHOW:
                {
                    launchSubscriberActivity();
                    break;
                }
                case LOADING_SCREEN_SHOW:
                {
                    launchLoadingScreen();
                    break;
                }
                default:
                {
                    break;
                }
            }
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }        
    }
  };
    
  /**
   * Reads the application's manifest meta-data bundle; returns null when the package lookup fails
   * or no meta-data is declared. Static so it can be used with any Context, and
   * getValueFromAppMetadata builds on it.
   */
  public static Bundle GetAppMetadata(Context context)
  {
                ApplicationInfo ai = null;
            try {
                    ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            }   catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG,"NameNotFoundException: " + e.getMessage());
                    return null;
            }
      
        if ( ai != null ) {
                    if ( ai.metaData != null ) {
                        return ai.metaData;
            }
                    else {
                            return null;
            }
            }
            else {
                    return null;           
        }   
  }     
    
  /**
   * Always returns an empty string, which is what OpenSendMessageWindow appends and what
   * ShowBrowser(URL_RATE_ME) opens.
   */
  private String GetRateUrl()
  {
    return "";
  }     

    public void EnableScoreLoop()
    {
        try{
            Log.w(TAG, "init ScoreLoop");
       }catch(Throwable t){
            t.printStackTrace();
        }
    }

    public void EnableInAppPurchases()
    {		
         // Delegates to the billing manager; setup happens separately in onStart through
         // EngineBillingManager.init.
         EngineBillingManager.enable();
    }

    public void GameFeedHide()
    {
        Log.w(TAG, "GameFeedHide()");
        // The three feed and feint calls only queue a message, so they can be called from any
        // thread; the handling runs on the handler's thread.
        mViewCommandHandler.sendEmptyMessage(GAME_FEED_HIDE);
    }

    public void GameFeedShow()
    {
        Log.w(TAG, "GameFeedShow()");
        mViewCommandHandler.sendEmptyMessage(GAME_FEED_SHOW);
    }

    public void EnableOpenFeint()
    {
        Log.w(TAG, "EnableOpenFeint()");
        mViewCommandHandler.sendEmptyMessage(ENABLE_OPEN_FEINT);
    }

    public boolean IsSupportedGles2()
    {      
        return false;
    }

    /**
     * Sends a plain-text ACTION_SEND through the system chooser; GetRateUrl's result is appended
     * after a newline. If no chooser can start, the exception is printed and the call returns
     * normally.
     */
    public void OpenSendMessageWindow(String subject, String body)
    {
        try
        {
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body + "\n" + GetRateUrl());
            startActivity(Intent.createChooser(emailIntent, "Email:"));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
      }

    public boolean IsWifiConnected()
    {
        // Starts as true and is cleared when there is no connectivity service or when the Wi-Fi
        // network is unavailable or not in the CONNECTED detailed state; connecting or suspended
        // states therefore count as false.
        boolean result = true;

        ConnectivityManager connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connManager!=null)
        {
            NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(!wifi.isAvailable()||wifi.getDetailedState()!=NetworkInfo.DetailedState.CONNECTED)
            {
                result = false;
            }
        }
        else
            result = false;

        return result;
    }
  
    public void SetFlurryAPIKey(String key, String userId)
    {
    }

    public void showMessageToast(final String message)
    {
        Log.d(TAG, "showMessageToast(String message): Method implementstion is Empty! message = " + message);
    }

    protected void StartStatisticsSesion()
    {
    }
  
    protected void EndStatisticsSesion()
    {
    }
  
    public void SendStatisticsEvent(String event, final Map<String,String> params, boolean timed)
    {
    }

    public void EndFlurryTimedEvent(String event)
    {
    }
  
    public void SetStatisticsDetails(String key)
    {
    }
    
  public String MarketReferrer()
  {
    // Returns an empty string when referrer capture is disabled in SupportedFeaturesHelper.
    if(SupportedFeaturesHelper.isGettingReferrerEnabled())
      return ReferralReceiver.Referrer(getApplicationContext());
    else
      return "";
  }

    public AssetsFileDescriptorData GetAssetsFileDescriptorData(String resource_name)
    {
        AssetsFileDescriptorData data = null;

        // Lookups are serialized on the activity monitor, so calls from several native threads
        // reach the pack files manager one at a time.
        synchronized (this)
        {
            data = AppData.GetPackFilesManager().GetAssetsFileDescriptorData(resource_name);
        }
        return data;
    }

    public int GetABSegmentIdx()
    {
        int nIdx = 0;

        int hash = GetUniqueIdHash();
        // Java's % keeps the sign of the dividend, so hash % 2 is -1, 0 or 1, and abs maps it to 0
        // or 1. For example, a hash of -7 gives -1 and then 1, and a hash of 10 gives 0. The index
        // depends only on the device ids read by GetUniqueId.
        nIdx = StrictMath.abs(hash % 2);

        return nIdx;
    }

    public String MarketURL()
    {
        return "";
    }

    private boolean IsChartBoostAllowed()
    {
        return false;
    }

    private void RegisterSponsorPay()
    {
    }

    /**
     * Only stores the values; the alarm is scheduled when the activity stops, through
     * StartOfflineNotification in onStop.
     */
    public void InitOfflineNotifications(int periodInHours, String title, String message)
    {
        m_offlineNotificationPeriod  = periodInHours;
        m_offlineNotificationTitle   = title;
        m_offlineNotificationMessage = message;
    }

    private void StartOfflineNotification()
    {
        Log.d(TAG, "Start Notify");
        if(m_offlineNotificationPeriod>=0)
        {
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent intent = new Intent(this, TimeNotification.class);
            intent.putExtra("title", m_offlineNotificationTitle);
            intent.putExtra("message", m_offlineNotificationMessage);
            // The intent, request code 0 and FLAG_CANCEL_CURRENT give each call the same
            // pending-intent identity, so this call replaces the previous one and the cancel below
            // removes any alarm set by an earlier stop.
            PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            // Stop alarm
            am.cancel(sender);

            // Converts hours to milliseconds; for example, a period of 24 gives 1000*60*60*24 =
            // 86,400,000 ms. The first alarm fires one full period after now and then repeats at
            // the same interval.
            double interval = 1000 * 60 * 60 * m_offlineNotificationPeriod;

            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+(long)interval, (long)interval, sender);
        }
    }

    private void initChartBoost()
    {
    }
    
  /**
   * Returns the name of the first account of type "com.google", or an empty string when the device
   * has none.
   */
  public String GoogleUsername()
  {    
    AccountManager manager = AccountManager.get(this); 
    Account[] accounts = manager.getAccountsByType("com.google");
    String possibleEmail = "";

    if(accounts.length > 0)
    {
      possibleEmail = accounts[0].name;
    }
    return possibleEmail;
  }
  
    protected String getFlurryAPIKey()
    {
        // Reads the string resource named "flurryAPIKey" through ResValuesManager.
        return ResValuesManager.getStringValue(this, "flurryAPIKey");
    }

    /**
     * @return used with flurry
     */
    protected String getFlurryUserId()
    {
        return null;
    }

    /**
     * The order matters: SupportedFeaturesHelper must be initialised before
     * setupOrientationForActivity queries it, mHandler must exist before anything posts to it, and
     * AppData is initialised before InitiateLayout hands the activity to the game view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Toast.makeText(this, "\u793a\u4f8b\u7f51\u5206\u4eab\u66f4\u591a\u7cbe\u5f69\u6e38\u620fSample.Example", Toast.LENGTH_LONG).show();
        Toast.makeText(this, "\u793a\u4f8b\u7f51\u5206\u4eab\u66f4\u591a\u7cbe\u5f69\u6e38\u620fSample.Example", Toast.LENGTH_LONG).show();
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        mHandler = new Handler();
        m_nativeReciever = NativeCallsReciever.Instance(this);
        SupportedFeaturesHelper.Init(this);
        setupOrientationForActivity(this);
        AwPlatform.setAppContext(getApplicationContext());
        AppData.Init(getApplicationContext());

        if (SupportedFeaturesHelper.isWelberexPropertiesEnabled())
        {
            WelberexProperties.loadProperties(this);
        }

        InitiateLayout();
        Log.d(TAG, "onCreate end");
    }

    /**
     * Billing is initialised on every start. On the first start the flag is written with a
     * synchronous commit before the tracking call, so that call is made at most once while the
     * preferences survive.
     */
    @Override
    protected void onStart()
    {
        Log.d(TAG, "onStart");

        super.onStart();
        EngineBillingManager.init(this);

         SharedPreferences preferences = getSharedPreferences(USER_DETAILS_PREFERENCES_ID, MODE_PRIVATE);
         boolean isFirstRun = preferences.getBoolean(FIRST_RUN_PREFERENCES_VALUE_ID, true);
         if (isFirstRun)
         {
             preferences.edit().putBoolean(FIRST_RUN_PREFERENCES_VALUE_ID, false).commit();

             if (SupportedFeaturesHelper.isLeadBoltSupported())
             {
                 LeadBoltTracker.TrackApp(this);
             }
        }
    }

    /**
     * Set by StopLogos when the loading screen is not shown yet, so a later launchLoadingScreen
     * goes straight to the game layout instead of showing the loading picture.
     */
    private boolean mStopAnim = false;

    /**
     * Hook for subclasses; launchLoadingScreen applies the returned visibility to the logo
     * progress bar.
     */
    protected int getProgressBarVisibility()
    {       
        return View.VISIBLE;   
    }
    
    /**
     * Hides any toast and schedules the offline notification before the game view stops, so the
     * alarm is set each time the activity leaves the screen.
     */
    @Override
    protected void onStop() 
    {       
        Log.d(TAG, "OnStop");
        ToastHide();
        StartOfflineNotification();
        super.onStop();

        if(mGameView != null)
          mGameView.onStop();        
    }
    
    @Override
    protected void onRestart()
    {
       Log.d(TAG, "onRestart");
       super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        Log.d(TAG, "qqq: onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        Log.d(TAG, "qqq: onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() 
    {
        // Lifecycle calls are forwarded to the game view only when it exists; onResume and onPause
        // call the superclass first.
        super.onResume();
        Log.d(TAG, "onResume");
        if(mGameView != null)
            mGameView.onResume();
    }
   
    @Override
    protected void onPause() 
    {
        super.onPause();
        Log.d(TAG, "onPause");
        if(mGameView != null)
          mGameView.onPause();       
    }

    /**
     * Receives the GL extension string; the work is posted to the UI thread because the data check
     * may show dialogs or start activities. The flag is read and cleared there, so repeated calls
     * run DownloadData at most once.
     */
    public void OnGLReady(final String glExtensionStringF)
    {
        mHandler.post(new Runnable()
        {
            public void run()
            {
                if(m_needAskDownloadData)
                {
                    DownloadData(glExtensionStringF);
                    m_needAskDownloadData = false;
                }
            }
        });
    }

    public void requestShowGameView()
    {
        // Queues GAME_SCREEN_SHOW so showGameLayout runs on the handler's thread whatever thread
        // calls this.
        mViewCommandHandler.sendEmptyMessage(GAME_SCREEN_SHOW);
    }
  
    public String GetWelberexServicesProtocolVersion()
    {
        return "";
    }
    
    /**
     * URL_MORE_GAMES picks a store URL according to IsAmazonVersion, URL_RATE_ME uses GetRateUrl,
     * and any other value leaves url null. The result is opened through ShowBrowser(String).
     */
    public void ShowBrowser(int param)
    {
        String url = null;

        switch(param)
        {
            case URL_MORE_GAMES:
            {
                if(IsAmazonVersion())
                {
                    url = "http://www.amazon.com/gp/mas/dl/android?p=" + getPackageName().toLowerCase() + "&showAll=1";
                }
                else
                {
                    url = "market://search?q=welberex";
                }
                break;
            }
            case URL_RATE_ME:
            {
                url = GetRateUrl();
                break;
            }
            default:
            {
                break;
            }
        }
        ShowBrowser(url);
    }
    
    private void launchSubscriberActivity()
    {
        // Passes the app name under the extra key "Application Name" to SubscriberActivity.
        Intent settingsActivity = new Intent(this, SubscriberActivity.class);
        settingsActivity.putExtra("Application Name", getString(R.string.app_name));
        startActivity(settingsActivity);
    }
  
    public void showRateMyApp( boolean alwaysShow)
    {
    }

    /**
     * Hook run on the handler's thread for each SUBMIT_HIGH_SCORE message; this version only logs.
     */
    public void SubmitHighscoreHandle(int value, String category)
    {
        Log.w(TAG, "SubmitHighscoreHandle(final int scoreValue, final String leaderboard): Method Implementation is Empty!");
    }

    /**
     * Stores the values in fields and also puts them in the message, which is what the handler
     * passes to SubmitHighscoreHandle.
     */
    public void SubmitHighscore(final int scoreValue, final String leaderboard)
    {
        mSubmitScoreValue = scoreValue;
        mLeaderboard      = leaderboard;

        Log.w(TAG, "SubmitHighscore(final int scoreValue, final String leaderboard): submitScore " + scoreValue);
        mViewCommandHandler.obtainMessage(SUBMIT_HIGH_SCORE, scoreValue, 0, leaderboard).sendToTarget();
    }

    public void RetrieveScoreHandle(int range, int leaderBoardId)
    {
        Log.w(TAG, "RetrieveScoreHandle(int range, int leaderBoardId): Method Implementation is Empty!");
    }

    /**
     * Stores range and leaderboard id in fields before queuing an empty message, because the
     * handler reads them from the fields.
     */
    public void retrieveScore(int range, int leaderBoardId)
    {
        mRange         = range;
        mLeaderBoardId = leaderBoardId;

        mViewCommandHandler.sendEmptyMessage(RETRIEVE_SCORE);
    }

    /**
     * The three buttons report 0 (yes), 1 (no) and 2 (later) to the game through nativeOnRated,
     * and only yes goes on to open the rating target. The message text depends on which store
     * version SupportedFeaturesHelper reports.
     */
    public void createRateMyApp()
    {
        AlertDialog dialog = new AlertDialog.Builder(this).create(); 
        Context context = getApplicationContext();
        
        dialog.setTitle(context.getString(R.string.rate_me_title));
        if (SupportedFeaturesHelper.isAmazonVersion())
        {
            dialog.setMessage(context.getString(R.string.rate_me_text_amazon_store));
        }
        else
        {
            dialog.setMessage(context.getString(R.string.rate_me_text_google_play));
        }
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.rate_me_yes), new DialogInterface.OnClickListener() 
        {           
            public void onClick(DialogInterface dialog, int which) 
            {
                mGameView.nativeOnRated(0);
                dialog.dismiss();
                ShowBrowser(URL_RATE_ME);
            }
        });
    
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.rate_me_no), new DialogInterface.OnClickListener() 
        {       
            public void onClick(DialogInterface dialog, int which) 
            {
                mGameView.nativeOnRated(1);
                dialog.dismiss();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.rate_me_later), new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which) 
            {
                mGameView.nativeOnRated(2);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
  
    /**
     * Static so other activities can share it. With autorotate support on API 9 or later, the
     * system accelerometer-rotation setting decides: 0 (rotation locked) gives fixed landscape,
     * any other value sensor landscape. If the setting is missing, the orientation is left as it
     * was. Older APIs get fixed landscape, and without autorotate support nothing is set here.
     */
    public static void setupOrientationForActivity(Activity activity)
    {
        if (SupportedFeaturesHelper.isAutorotateSupported())
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            {             
                try
                {
                   int result = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
                   if(result == 0)
                       activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                   else
                       activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
                catch (Settings.SettingNotFoundException e)
                {
                   e.printStackTrace();
                }
            }
            else
            {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // handling volume button presses
        if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            // Changes the music stream by one step per key press and shows the system volume UI,
            // so game volume follows the keys whatever stream would be active by default.
            int steps = (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) ? -1 : +1;
            AudioManager remoteVolumeManager = (AudioManager) this.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

            int initialAudioLevel = remoteVolumeManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            remoteVolumeManager.setStreamVolume(AudioManager.STREAM_MUSIC, initialAudioLevel + steps, AudioManager.FLAG_SHOW_UI);
        }
        else if ( mGameView != null )
            mGameView.nativeOnKeyEvent(event.getAction(), event.getKeyCode(), event.getUnicodeChar());
        else if( keyCode == KeyEvent.KEYCODE_BACK )
            finish();

        // Returns true on every path, so each key down is consumed and never reaches the default
        // handling.
        return true;
    }
   
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // As in onKeyDown, keys go to the game view when it exists; without it a released back key
        // asks for confirmation through showMessageAndQuit.
        if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            // volume key releases are consumed, the volume is changed in onKeyDown
        }
        else if ( mGameView != null )
            mGameView.nativeOnKeyEvent(event.getAction(), event.getKeyCode(), event.getUnicodeChar());
        else if( keyCode == KeyEvent.KEYCODE_BACK )
            showMessageAndQuit();
       
        return true;
    }

    /**
     * Music follows window focus rather than the lifecycle, so a dialog or system window covering
     * the game also pauses music; the game view is told about the focus change after the music
     * call.
     */
    public void onWindowFocusChanged(boolean hasFocus)
    {
        Log.d(TAG, "qqq: onWindowFocusChanged hasFocus: " + hasFocus);
        if ( mGameView != null )
        {
            if (hasFocus)
            {
                Log.d(TAG, "qqq: before nativeOnResumeMusic");
                mGameView.nativeOnResumeMusic();
                Log.d(TAG, "qqq: after nativeOnResumeMusic");
            }
            else
            {
                mGameView.nativeOnPauseMusic();
            }

            // Let know GL
            mGameView.onFocusChanged(hasFocus);
        }
    } 
  
    @Override
    protected void onDestroy() 
    {
        Log.w(TAG, "OnDestroy");      
        // The superclass runs first and the game teardown after it.
        super.onDestroy();
        destroyGame();
    }
  
    /**
     * Billing is released first. Under the lock, when native init has completed the native side is
     * destroyed and the process is killed, so the more-games helper below is stopped only when
     * native init never finished.
     */
    public void destroyGame()
    {
        EngineBillingManager.onDestroy(this);

        synchronized (m_bCloseApp)
        {
            if(mGameView != null && mGameView.IsNativeInited())
            {
                mGameView.nativeOnDestroy();
                // terminate the whole process
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }


        if (mMoreGamesHelper != null)
        {
            mMoreGamesHelper.stopServiceConnection();
        }


    }

    /**
     * Offer-wall and reward hooks for subclasses; in this class they do nothing or return fixed
     * values, with SponsorPayCallRewarder returning -1.
     */
    public void RequestRewards(final GameView gameView, final long amount)
    {
    }

    public void ShowSponsorPayFeatureUnlockWall(String securityToken, String currencyId, String currencyName, String appId, String userId,String encryptKey)
    {        
    }

  
    public void ShowSponsorPayOfferwall(String securityToken, String currencyId, String appId, String userId)
    {        
    }

    
    public int SponsorPayRequestFeatureUnlockStatus(String unlockKey, String currencyId, String userId)
    {
        return 0;
    }
  
    public int SponsorPayCallRewarder(String securityToken, String currencyId, String currencyName, String appId, String userId)
    {        
        Log.e(TAG, "SponsorPayCallRewarder: not implemented");
        return -1;
    }
    
    public int SponsorPayGetCurrency(String unlockKey, String currencyId, String userId)
    {
        return 0;
    }    
    
    
    /**
     * The mode argument is not read; this opens the URL exactly like ShowBrowser(String).
     */
    public void ShowBrowser(String url, int mode)
    {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
    
    public void ShowFlurryOffers(String location)
    {
        Log.w(TAG, "Flurry offers have been temporary turned off");
    } 
    
    /**
     * Opens the URL with an ACTION_VIEW intent, so the system picks the handling app from the URI
     * scheme, such as a browser for http or a store app for market.
     */
    public void ShowBrowser(String url)
    {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
    
    public boolean IsAmazonVersion()
    {
        return SupportedFeaturesHelper.isAmazonVersion();
    }
    
    /**
     * Returns the manifest versionName, or an empty string if the package lookup fails.
     */
    @SuppressWarnings("deprecation")
	public String GetAppVersion()
    {
        String appversion = "";

        try
        {
            appversion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }
        catch(PackageManager.NameNotFoundException nnfe)
        {
            Log.e(TAG, "Self package not found, something really weird is going on.");
            nnfe.printStackTrace();
        }

        return appversion;
    }
    
    /**
     * Returns the manifest versionCode as text, or "0" if the package lookup fails.
     */
    public String GetAppVersionCode()
    {
        String sVersionCode = null;
        int    iVersionCode = 0;
        try
        {
            iVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        }
        catch(PackageManager.NameNotFoundException nnfe)
        {
            Log.e(TAG, "Self package not found, something really weird is going on.");
            nnfe.printStackTrace();
        }
        sVersionCode = String.valueOf(iVersionCode);
        return sVersionCode;
    }

    /**
     * Returns an empty string when AppData has no pack files manager.
     */
    public String GetDeviceUpdatableResourcesFolder()
    {
        String result = "";
        if (AppData.GetPackFilesManager() != null)
        {
            result = AppData.GetPackFilesManager().GetDataSDFolderForUpdatableResources();
        }
        return result;
    }
    
    public String GetRemoteUpdatableResourcesFolder()
    {
        //do not support remote updates
        return "";
    }
    
    
    public String GetProfileStorePath()
    {
        return "";
    }
    
    public String GetGivenBalanceGroupId()
    {
        return "";
    }
    
    public String GetWelberexServicesPath()
    {
        return "";
    }
    
  
    /**
     * Prefers the SIM's country code and falls back to the network's when the SIM code is null or
     * empty; without a telephony service it returns an empty string.
     */
    public String CountryIsoCode()
    {
        TelephonyManager tm	= (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        String code;
        
        if(tm != null)
        {
            code = tm.getSimCountryIso();

            if(code == null || code.length()==0)
            {
                code = tm.getNetworkCountryIso();
            }
        }
        else
        {
            code = "";
        }
        

        return code;
    }   
    
    public String ActualLanguage()
    {
    	  return AppData.GetPackFilesManager().GetActualLanguage();
    }

    public PackFilesManager GetPackFilesManager()
    {
        return AppData.GetPackFilesManager();
    }
    
    /**
     * getIdentifier returns 0 for a missing resource, and if either array is missing the method
     * returns null. Otherwise the result is the manifest array followed by the app version and one
     * compression name.
     */
    public String[] DownloadManagerProperties()
    {
        int manifestId = getResources().getIdentifier("downloadable_resources_properties", "array", getPackageName());
        int textureCompressionsId = getResources().getIdentifier("texture_compression_types", "array", getPackageName());

        if (manifestId != 0 && textureCompressionsId != 0)
        {
            String[] temp_arr = this.getResources().getStringArray(manifestId);
            List<String> fill = new ArrayList<String>(Arrays.asList(temp_arr));
            fill.add(GetAppVersion());
            
            String[] compressionTypesArray = this.getResources().getStringArray(textureCompressionsId);
            // The texture type is used as a 1-based index: with three compression names, type 2
            // appends the second name, while a type above 3 appends "pvr".
            int type = AppData.GetPackFilesManager().GetTexturesType();
            if (type <= compressionTypesArray.length)
                fill.add(compressionTypesArray[type-1]);
            else
                fill.add("pvr");

            temp_arr = fill.toArray(new String[fill.size()]);
            return temp_arr;
        }

        return null;
    }
    
   public boolean RequestPurchase(String productID) 
   {     
        return EngineBillingManager.makePurchase(productID);
   }
    
    public boolean RestorePurchase()
    {
        return EngineBillingManager.restorePurchases();
    }

    /**
     * Scales a 0..1 fraction to percent, for example 0.375 becomes 37. The update is posted to the
     * UI thread and applied only while the loading background is on screen.
     */
    public void SetProgressValue(double progress)
    {
        final int pos = (int)(100.0 * progress);
        mHandler.post(new Runnable()
        {
            public void run()
            {
                if(mBlackBackground.isShown())
                {
                    mProgressBar.setProgress(pos);
                }
            }
        });
    }
    
    /**
     * Touches views directly, so it must be called on the UI thread. A progress of 0 on the bar
     * means the overlay is not up yet, so that first call hides the logo and background layers and
     * brings the progress view forward. For example, 0.5 shows 50.
     */
    public void ShowProgressView(final float absPercents)
    {        
        final int  iProgress   = (int)(absPercents*100.0f);
        final ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressViewProgressBar);
        
        if (progressBar.getProgress() == 0)
        {
            Log.d(TAG, "ShowProgressView: mProgressView == null");
            
            mLogoLoading.setVisibility(View.INVISIBLE);
            mBlackBackground.setVisibility(View.INVISIBLE);
            mProgressView.setVisibility(View.VISIBLE);
    
            mProgressView.bringToFront();
    
            mProgressView.invalidate();
            mGameView.invalidate();
            mLogoLoading.invalidate();
            mBlackBackground.invalidate();       
        }       
        progressBar.setProgress(iProgress);
              
        // At 100 or more the overlay fades out; the end of the fade hides it and resets the bar to
        // 0, so a later call shows it again from the start.
        if(iProgress >= 100)
        {
            Log.d(TAG, "qqq: ShowProgressView iProgress >= 100");
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.progress_hide);            
            
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                          
                public void onAnimationStart(Animation animation)
                {
                    mGameView.requestRender();
                }
                
                public void onAnimationRepeat(Animation animation)
                {
                    
                }
                
                public void onAnimationEnd(Animation animation)
                {
                    mProgressView.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                }

            });
            mProgressView.startAnimation(animation);
        }
    }

    /**
     * Decodes any image format BitmapFactory supports and re-encodes it as PNG; PNG is lossless,
     * so the quality value 100 has no effect. For undecodable data decodeByteArray returns null,
     * and the exception that follows is caught, so the method returns null.
     */
    byte[] ConertJPGtoPNG(byte[] jpgData)
    {
        byte[] pngData;
        try
        {
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpgData, 0, jpgData.length);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            pngData = stream.toByteArray();
        }
        catch(Exception e)
        {
            Log.e(TAG, "Failed to execute ConertJPGtoPNG");
            e.printStackTrace();
            pngData = null;
        }
        return pngData;
    }
  
    public String getUDID()
    {
        // Returns the ANDROID_ID from secure settings.
        String udid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        return udid;
    }
    
    
    /**
    * Get the device id (IMEI) from the telephony service
    */
    public String getIMEI()
    {
        TelephonyManager tele = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tele.getDeviceId();
    }
    
    public String GetUniqueId()
    {
        // String concatenation turns a null part into the text "null", so a device without an IMEI
        // still gets a stable string.
        String uuid = "UID:" + getIMEI() + getUDID();
        return uuid;
    }
    
    public int GetUniqueIdHash()
    {
        String uuid = GetUniqueId();
        // Feeds GetABSegmentIdx; the hash stays the same as long as both device ids stay the same.
        return uuid.hashCode();
    }

    public void showEditText()
    {     
        // Both edit-field calls only queue messages, so callers on other threads do not touch the
        // views.
        mViewCommandHandler.sendEmptyMessage(EDIT_SHOW);
    }
    
    public void hideEditText()
    {
        mViewCommandHandler.sendEmptyMessage(EDIT_HIDE);
    }

    public boolean isGameViewShown()
    {
        // isShown is true only when the layout and all its ancestors are visible.
        return mGameLayout.isShown();
    }

    public void InstallExternalApk(Context context, File filePath)
    {
        Log.d(TAG, "InstallExternalApk(Context context, File file): BEGIN." + " filePath = " + filePath.getAbsolutePath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type is looked up from the file extension. FLAG_ACTIVITY_NEW_TASK is added
        // because the given context may not be an activity.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(filePath).toString());
        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        intent.setDataAndType(Uri.fromFile(filePath), mimetype);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Log.w(TAG, "InstallExternalApk(Context context, File file): END.");
    }

    void runDownload()
    {
        // Request code 1 is what onActivityResult checks for the downloader result; the transition
        // animation is disabled.
        startActivityForResult(new Intent( this, DownloaderActivity.class ),1);
        this.overridePendingTransition(0,0);
    }

    /**
     * A background thread polls every 100 ms until native init is done, then calls the game view
     * between Lock and Unlock. An interrupt does not end the wait, and nothing happens when there
     * is no game view.
     */
    public void processNewData(int what, int iDataSize)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                if ( mGameView != null )
                {
                    Log.i(TAG, "nativeOnMoreGamesDataReceived" );
                    while (!mGameView.IsNativeInited()) {
                        try
                        {
                            Thread.sleep(100);
                        } catch (InterruptedException e)
                        {

                        }
                    }

                    mGameView.Lock();
                    mGameView.nativeOnMoreGamesDataReceived();
                    mGameView.Unlock();
                }
            }
        }).start();
    }

  
    public void ToastNotification(final String aMessage, final float aTimeout, final int aVerticalAlign)
    {
        // Built and shown on the UI thread; the vertical alignment is used as the toast gravity,
        // and the toast is stored so ToastHide can remove it.
        runOnUiThread(new Runnable() 
        { 
            public void run() 
            { 
                toast = CustomToast.makeToast(getApplicationContext(), aMessage, aTimeout);
                toast.setGravity(aVerticalAlign, 0, 0);    
                toast.show();                    
            }
        });
    }
    
    public void ToastHide()
    {
        // Does nothing when no toast is stored, and clears the reference after hiding.
        if(toast != null)
        {
            toast.hide();
            toast = null;
        }              
    }

    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // The intent is set for checkMessage and then replaced with an empty one, so later
        // getIntent calls do not see the same event extras again.
        setIntent(intent);
        checkMessage(intent);
        setIntent(new Intent());
    }

    private void checkMessage(Intent intent)
    {
        if (intent != null)
        {
            // Only the first matching extra, in the order checked here, is reported;
            // showMessageToast in this class only logs.
            if (intent.hasExtra("PUSH_RECEIVE_EVENT"))
            {
                showMessageToast("push message is " + intent.getExtras().getString("PUSH_RECEIVE_EVENT"));
            }
            else if (intent.hasExtra("REGISTER_EVENT"))
            {
                showMessageToast("register");
            }
            else if (intent.hasExtra("UNREGISTER_EVENT"))
            {
                showMessageToast("unregister");
            }
            else if (intent.hasExtra("REGISTER_ERROR_EVENT"))
            {
                showMessageToast("register error");
            }
            else if (intent.hasExtra("UNREGISTER_ERROR_EVENT"))
            {
                showMessageToast("unregister error");
            }
        }
    }

    public boolean UseLocalDownloadableResources()
    {
        return false;
    }

    public boolean HasExpansionPatch()
    {
        boolean result = true;
        // False when the meta-data entry is missing, empty or "0". A numeric entry such as 3 is
        // read through toString as "3" and gives true.
        String patchCode = getValueFromAppMetadata("EXPANSION_VERSION_CODE_PATCH");
        if (patchCode == null || patchCode.length() == 0 || patchCode.equals("0"))
            result = false;
        return result;
    }

    public void startMoreGamesModule(LaunchEnum forWhat)
    {
        // Needs mMoreGamesHelper, which StartGame creates.
        mMoreGamesHelper.startMoreGamesModule(forWhat);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every result goes to billing first. Request code 1 is the downloader: a failed result
        // finishes the activity, a downloaded result loads the game, and other result codes do
        // nothing.
        EngineBillingManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1)
        {
            if ( resultCode == DownloaderActivity.RESULT_FAILED )
            {
                finish();
            }
            else if (resultCode == DownloaderActivity.RESULT_DOWNLOADED)
            {
                afterDownload();
            }
        }
        else
        {
            Log.d(TAG, "onActivityResult(int requestCode, int resultCode, Intent data).");
            super.onActivityResult(requestCode, resultCode, data);
            if (m_facebook != null)
            {
            }
        }
    }

    /**
     * Tells the game about the lost service with an error purchase (ERR_BILLING_RESPONSE, empty
     * product and receipt fields) and then a purchase error for the product id "NO_ID".
     */
    public void BillingDisconnected()
    {
        final String error = "Billing is unavailable";
        Log.e(TAG, "Billing service disconnected!");
        //send empty purchase error
        mGameView.nativeOnPurchase(ERR_BILLING_RESPONSE, "", 0, "");
        mGameView.nativeOnPurchaseError("NO_ID", error);
    }

    /**
     * Returns an empty string unless the feature is enabled in SupportedFeaturesHelper.
     */
    public String KontagentSenderId()
    {
        String senderId = new String();
        if (SupportedFeaturesHelper.isKontagentEnabled())
        {
            senderId = KontagentAPI.UserID();
        }

        return senderId;
    }

    public void showInterstitial(final String location)
    {
    }
    


    public boolean isOnline()
    {
        Logger.Debug(BaseGameActivity.TAG, "isOnline");
        boolean result = false;

        ConnectivityManager conMgr;
        try
        {
            conMgr = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);

            // getActiveNetworkInfo returns null when there is no active network; the exception
            // that follows is caught, so the method returns false in that case too.
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            result = netInfo.isConnectedOrConnecting();
        }
        catch (Exception e)
        {
            // Ignore any issue.
            Log.e(TAG, "isOnline Exception: " + e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Converts a value of any meta-data type with toString; returns null when there is no bundle
     * or no entry of that name.
     */
    public String getValueFromAppMetadata(String propName) {
            String result = null;
            Bundle bundle = GetAppMetadata(this);
            if ( bundle != null ) {
                    Object value = bundle.get(propName);
                    if ( value != null ) {
                            result = value.toString();
                    }
            }
            return result;
    }

    public FacebookSC GetFacebookSC()
    {
        return m_facebook;
    }

    /**
     * Step for AnimateBackground: 0 loads the next logo and fades it in, 1 holds it, 2 fades it
     * out and returns to 0. The queue holds the drawable ids still to show.
     */
    private int m_logoFadeState = 0;
    private Queue<Integer> m_logoResQueue;
    /**
     * Each step lasts 1000 ms and its end starts the next one. With two logos that gives fade in,
     * hold and fade out twice, six steps or about 6 s, and afterLogos is called when the state is
     * back to 0 with an empty queue.
     */
    private void AnimateBackground()
    {
        if (m_logoFadeState == 0 && m_logoResQueue.isEmpty())
        {
            mGameView.afterLogos();
        }
        else
        {
            Animation animation;
            if (m_logoFadeState == 0)
            {
                mLogoLoading.setBackgroundResource(m_logoResQueue.poll());
                animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(1000);
                m_logoFadeState = 1;
            }
            else if (m_logoFadeState == 1)
            {
                animation = new AlphaAnimation(1.0f, 1.0f);
                animation.setDuration(1000);
                m_logoFadeState = 2;
            }
            else
            {
                animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(1000);
                m_logoFadeState = 0;
            }

            animation.setAnimationListener(new Animation.AnimationListener()
            {
                public void onAnimationStart(Animation animation)
                {

                }

                public void onAnimationRepeat(Animation animation)
                {

                }

                public void onAnimationEnd(Animation animation)
                {
                    AnimateBackground();
                }
            });

            mLogoLoading.startAnimation(animation);
        }
    }

    /**
     * The logos play in queue order; the drawable ids must be set first, which setupLogoSplashes
     * does by calling localizePictures before this.
     */
    private void StartLogos()
    {
        m_logoResQueue = new LinkedList<Integer>();
        m_logoResQueue.add(mResLogoWelberex);
        m_logoResQueue.add(mResLogoFridays);

        showLogoLoading();
        AnimateBackground();
    }

    /**
     * Posted to the UI thread. If the loading background is already on screen the game layout is
     * shown now; otherwise mStopAnim makes a later launchLoadingScreen skip the loading picture.
     */
    public void StopLogos( boolean afterGLOnPauseCall )
    {
        mHandler.post( new Runnable()
        {
            public void run()
            {
                if(mBlackBackground.isShown())
                {
                    showGameLayout();
                }
                else
                {
                    mStopAnim = true;
                }
            }
        });
    }
    
    private void  setupLogoSplashes()
    {
        // A touch down skips the logos and is consumed; other touch actions are left to the view.
        mLogoLoading.setOnTouchListener(new View.OnTouchListener()
        {
            @TargetApi(Build.VERSION_CODES.FROYO)
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    SkipLogo();
                    return true;
                }
                return false;
            };
        });

        localizePictures();

        StartLogos();
    }

    /**
     * Resetting the state to 0 makes a later AnimateBackground start from loading a logo instead
     * of resuming mid-fade. The running step's listener is dropped first, as its end would go on
     * with the queued logos.
     */
    private void SkipLogo()
    {
        // Clearing the animation without removing the listener would still fire onAnimationEnd and
        // continue the sequence.
        m_logoFadeState = 0;
        if (mLogoLoading.getAnimation() != null)
            mLogoLoading.getAnimation().setAnimationListener(null);
        mLogoLoading.clearAnimation();

        mGameView.afterLogos();
    }

    /**
     * Also runs from onConfigurationChanged. The ids are fixed; the resource system picks the
     * variant that matches the configuration when a drawable is loaded.
     */
    private void localizePictures()
    { 
        mResLogoWelberex        = R.drawable.logo_welberex;
        mResLogoFridays       = R.drawable.logo_fridays;

        mResLoadingScreen  = R.drawable.load_game;
    }
  
    public void afterDownload()
    {
        // Called from onActivityResult once DownloaderActivity reports the data as downloaded.
        LoadGame();
    }

    private void LoadGame()
    {
        // All three layers are made visible and the logo layer is put on top, so native init,
        // started next, runs behind the logo fades.
        showAllLayoutElements();
        mLogoLoading.bringToFront();
        // Start Game.
        StartGame();
        setupLogoSplashes();
    }

    /**
     *  Starts Native library inicialization, sets callbacks.
     */
    private void StartGame()
    {
        synchronized (m_bCloseApp)
        {
            if(!m_bCloseApp)
            {
                mGameView.setId(777);
                mGameView.setFocusable(true);
                mGameView.setFocusableInTouchMode(true);
                // The texture type is set before StartNativeInit so native init sees the format
                // chosen by the pack files manager.
                mGameView.setTextureCompressionType(AppData.GetPackFilesManager().GetTexturesType());


                mGameView.StartNativeInit();


                if (mGameView == null)
                {
                    Log.e(TAG, "xxx: mGameView == null");
                }

                // Keeps the screen on for as long as the window is shown.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                // Get A/B segment index
                GetABSegmentIdx();

                // The more-games helper is created only here, once native init has started.
                mMoreGamesHelper = new NewContentHelper(this);
                mMoreGamesHelper.getModuleUpdates(this);
            }
        }
    }

    /**
     * Must run before any code that uses the view fields. The edit field starts hidden with the
     * activity as its watcher, the progress overlay starts invisible, and the game view receives
     * the activity as both its arguments.
     */
    void InitiateLayout()
    {        
        setContentView(R.layout.engine);
        
        mProgressView    = findViewById(R.id.progress_view_id);
        mLogoLoading     = (ViewGroup)findViewById(R.id.LogoLayoutInMain);
        mProgressBar     = (ProgressBar)findViewById(R.id.LogoProgressBarInMain);
        mGameLayout      = (ViewGroup)findViewById(R.id.GameLayout);
        mTextEdit        = (EditText)findViewById(R.id.EditText);
        mTextEdit.setVisibility(View.GONE);
        mTextEdit.addTextChangedListener(this);
        mProgressView.setVisibility(View.INVISIBLE);       
        mBlackBackground = (ViewGroup)findViewById(R.id.BlackBackground);
        mGameView        = ((GameView)findViewById(R.id.GameView));        
        mGameView.Init(this, this);        
    }


    /**
     * Sums the content lengths of the files that still need to be downloaded.
     */
    private class CountDownloadingSizeTask extends AsyncTask<String[], Integer, Long>
    {
        /**
         * Counts only files the pack files manager still needs. A redirect status ends the whole
         * count with 0, and a failing URL adds nothing and the loop goes on. For example, needed
         * files of 10 MB and 5 MB give 15,728,640 bytes.
         */
        @Override
        protected Long doInBackground(String[]... urls)
        {
            String a[] = urls[0];
            long sum = 0;
            for ( int i = 0; i < a.length; i++ )
            {
                try
                {
                    String urlAsString = a[i];

                    if(!AppData.GetPackFilesManager().IsNeedFile(urlAsString))
                    {
                        continue;
                    }

                    URL url = new URL(urlAsString);
                    URLConnection connection = url.openConnection();

                    HttpURLConnection httpConnection = (HttpURLConnection) connection;
                    httpConnection.setInstanceFollowRedirects(true);

                    int responseCode = httpConnection.getResponseCode();
                    Log.v(TAG, httpConnection.getResponseMessage());
                    Log.v(TAG, "code:"+responseCode);
                    if(responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                            || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                            || responseCode == HttpURLConnection.HTTP_SEE_OTHER
                            || responseCode == 307 )
                    {
                        Log.v(TAG, httpConnection.getResponseMessage());
                        httpConnection.disconnect();
                        return 0l;
                    }

                    sum += connection.getContentLength();
                    httpConnection.disconnect();

                } catch (MalformedURLException e)
                {
                    e.printStackTrace();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            return sum;
        }

        /**
         * Runs on the UI thread, so the dialog can be built directly.
         */
        @Override
        protected void onPostExecute(Long total)
        {
            askUserForDownload(total);
        }
    }

    /**
     * The download URLs come from resources through ResValuesManager, and the size count runs off
     * the UI thread.
     */
    public void preDownload()
    {
        // Call the download service
        String[] downloadUrls = ResValuesManager.getUrls(this, AppData.GetPackFilesManager());
        new CountDownloadingSizeTask().execute(downloadUrls);
    }

    /**
     * When APK expansions are supported the downloader starts at once with no size dialog;
     * otherwise the sizes are counted first and the user is asked.
     */
    public void DownloadData()
    {

        if (SupportedFeaturesHelper.isApkExpansionsSupported())
        {
            runDownload();
        }
        else
        {
            preDownload();
        }

    }

    /**
     * If the resolution check fails, nothing further happens here: neither loading nor downloading
     * starts. Otherwise the data directory is prepared and the game loads when the data is ready,
     * or the download path runs.
     */
    private void DownloadData(String glExtensionString)
    {
        AppData.GetPackFilesManager().SetUpGLExtensionsString(glExtensionString);
        boolean result = AppData.GetPackFilesManager().SetUpAndCheckResolutions(this);

        if(result)
        {
            AppData.GetPackFilesManager().PrepareDataDirectory();
            if( AppData.GetPackFilesManager().IsDataReady() )
            {
                LoadGame();
            }
            else
            {
                DownloadData();
            }

        }

    }

  
    /**
     * The dialog cannot be cancelled; yes finishes the activity and tears the game down, which
     * kills the process once native init has completed.
     */
    public void showMessageAndQuit()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.confirm_message))
               .setCancelable(false)
               .setPositiveButton(R.string.confirm_yes, new DialogInterface.OnClickListener() 
               {                   
                    public void onClick(DialogInterface dialog, int id)
                    {
                        finish();
                        destroyGame();
                    }
                })
                .setNegativeButton(R.string.confirm_no, new DialogInterface.OnClickListener()
               {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }
  
    /**
     * Both the OK button and cancelling the dialog finish the activity, so it has no way to stay
     * open.
     */
    public void showMessageAndQuit(String message)
    {
        AlertDialog dialog = new AlertDialog.Builder(this).create(); 
        dialog.setTitle(R.string.app_name);
        dialog.setMessage(message);
        dialog.setButton("OK", new DialogInterface.OnClickListener() 
        {           
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                finish();
            }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
            {
                public void onCancel(DialogInterface dialog)
                {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();
    }

    public void askUserForDownload(long size)
    {
        try
        {
            Resources res = getResources();
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(R.string.app_name);
            dialog.setMessage(res.getString(R.string.NeedToDownloadMsg).
                    replaceFirst("#", Long.toString(size/1024/1024)));
            dialog.setButton(res.getString(android.R.string.ok), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    if (SupportedFeaturesHelper.isFlurryReportFromEngineEnabled())
                        FlurryReportAPI.ReportDownloadEvent(BaseGameActivity.this, FlurryReportAPI.DownloadEventValue.REQUESTED, null);
                    runDownload();
                }
            });
            // Cancelling, for example with the back key, finishes the activity, since the game
            // cannot run without the data.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                public void onCancel(DialogInterface dialog)
                {
                    if (SupportedFeaturesHelper.isFlurryReportFromEngineEnabled())
                        FlurryReportAPI.ReportDownloadEvent(BaseGameActivity.this, FlurryReportAPI.DownloadEventValue.CANCELED, null);
                    finish();
                }
            });
            if (SupportedFeaturesHelper.isFlurryReportFromEngineEnabled())
            {
                FlurryReportAPI.ReportDownloadEvent(BaseGameActivity.this, FlurryReportAPI.DownloadEventValue.SCREEN_SHOWN, null);
                FlurryReportAPI.ReportEvent(this, R.string.DownloadEvent, R.string.DownloadResolutionsParam, AppData.GetPackFilesManager().GetDisplayResolutionString() + " " + AppData.GetPackFilesManager().GetResolution());
            }
            dialog.show();
        }
        catch (Exception e)
        {
            if (SupportedFeaturesHelper.isFlurryReportFromEngineEnabled())
            {
                FlurryReportAPI.EndTimedEvent(getString(R.string.DownloadTimeEvent));
                FlurryReportAPI.ReportDownloadEvent(BaseGameActivity.this, FlurryReportAPI.DownloadEventValue.FAILED, e.getMessage());
            }
            // A failure while building the dialog ends the timed event, reports the failure and
            // then posts a connection-failure quit dialog to the UI thread.
            mHandler.post(new Runnable() {
                public void run() {
                    showMessageAndQuit(getString(R.string.ConnectionFailed));
                }
            });
        }
    }

    public void terminateGame()
    {
        // Posted to the UI thread so callers on other threads can ask for the quit confirmation.
        mHandler.post(new Runnable()
        {
            public void run()
            {
                showMessageAndQuit();
            }
        });
    }

    public void showAlert( String title, String message )
    {
        // The dialog is built on the calling thread and only shown on the UI thread.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton(android.content.DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                dialog.show();
            }
        });
    }

    public void showNewsSubscriber()
    {
        // Queues SUBSCRIBER_SHOW so the activity is launched from the handler's thread.
        mViewCommandHandler.sendEmptyMessage( SUBSCRIBER_SHOW );
    }

    /**
     * Brings the game layout forward and hides both the logo and the loading background; StopLogos
     * and GAME_SCREEN_SHOW both end here.
     */
    public void showGameLayout()
    {
        Log.w(TAG, "showGameLayout");
        mGameLayout.setVisibility(View.VISIBLE);
        mGameLayout.bringToFront();
        mBlackBackground.setVisibility(View.GONE);
        mLogoLoading.setVisibility(View.GONE);
    }

   /**
    * Shows only the logo layer, with the loading background and the game layout hidden.
    */
   public void showLogoLoading()
   {
        mBlackBackground.setVisibility(View.GONE);
        mGameLayout.setVisibility(View.GONE);
        mLogoLoading.setVisibility(View.VISIBLE);       
   }
    
   /**
    * Makes all three layers visible; bringToFront calls elsewhere decide which one is on top.
    */
   public void showAllLayoutElements()
    {
        mLogoLoading.setVisibility(View.VISIBLE);  
    	mGameLayout.setVisibility(View.VISIBLE);   	
        mBlackBackground.setVisibility(View.VISIBLE);
    }
    
    /**
     * Reached through LOADING_SCREEN_SHOW. When StopLogos came earlier or native init is done, it
     * goes straight to the game layout; otherwise the loading picture goes on top with the
     * progress bar visibility taken from getProgressBarVisibility.
     */
    public void launchLoadingScreen()
    {	
    	if(mStopAnim || mGameView.IsNativeInited())
    	{
    		showGameLayout();
    	}
    	else
    	{
            Log.w(TAG, "launchLoadingScreen()");
            mGameLayout.setVisibility(View.VISIBLE);
            mBlackBackground.setVisibility(View.VISIBLE);

            mBlackBackground.setBackgroundResource(mResLoadingScreen);
            mBlackBackground.bringToFront();
            mProgressBar.setVisibility(getProgressBarVisibility());
    	}
    }
  
  public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
  	  	  
  }
                
  public void beforeTextChanged(CharSequence s, int start, int count, int after) 
	{
  	  	
	}
                
  public void afterTextChanged(Editable s) 
	{
  // Forwards only while the field is visible, so text changes made while it is hidden do not reach
  // the game view.
  if ( mTextEdit.getVisibility() == View.VISIBLE )
    mGameView.OnEditTextChanged(s.toString());
	}

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // Sets the drawable ids again after a configuration change.
    localizePictures();
  }
}
