/*
 * Runs the main screen of a SIP intercom client: it binds a background SIP service, places and
 * answers SIP audio calls, handles doorcalls, rings, pulses external outputs and shows up to two
 * camera streams in a ViewPager. Intents reaching onNewIntent are routed to handleIncomingCall or
 * handleDoorcall. Both of these ring, then either start video through initVideo or startVideo or
 * show a contact picture, then wire the accept button. Peers are matched by SIP user name against
 * 10 profile slots in ExtUnitPrefs and 20 contact slots in IntUnitPrefs, with 10, 20 or 99
 * returned when nothing matches. Much state lives in static fields (call flags, camera views,
 * frame readers, wake lock, instance) that listener and task classes read while the activity runs.
 * closeStreams runs before every new video so earlier players and readers are stopped first.
 */
package eu.evmenia.videophone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.sip.SipAudioCall;
import android.net.sip.SipException;
import android.net.sip.SipProfile;
import android.net.sip.SipRegistrationListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import eu.evmenia.videophone.logging.PeriodicLoggingAlarm;
import eu.evmenia.videophone.logging.LogEntry;
import eu.evmenia.videophone.logging.LogFileInfo;
import eu.evmenia.videophone.logging.LoggingThread;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static fields are visible to the listener, task and runnable classes this activity creates, each
 * of which receives the activity in its constructor. instance is set at the end of onCreate and is
 * not cleared in this class, so static helpers such as reloadRingtones act on the most recently
 * created activity.
 */
@SuppressLint("HandlerLeak")
public class VPMainActivity extends Activity {

    /** Are we currently engaged in a call? */
    public static boolean callInProgress = false;
    /**
     * Set true when onCreateDialog builds the call-address, password or about dialog; building the
     * first-access dialog leaves it unchanged.
     */
    static boolean dialogShowing = false;
    /**
     * Set at the very start of startVideo, before any URL is checked, and cleared only by
     * closeStreams. A startVideo call that returns false because no camera URL is configured
     * therefore leaves it true until the next closeStreams.
     */
    public static boolean videoActive = false;
    /**
     * Holds camera1's URL as handed to its player: the prefixed HTTP URL, or the RTSP URL with any
     * credentials embedded. Camera2 never writes it, and closeStreams empties it.
     */
    public static String currentVideoUrl = "";

    /** App context */
    public static Context appContext;
    /**
     * True from the end of onCreate until onDestroy has tried to end the call, so other threads
     * can tell whether their UI updates still have a live activity to act on.
     */
    public static boolean activityActive;
    /** The running main activity. */
    static VPMainActivity instance;

    /** Default shared preferences. */
    SharedPreferences preferences;

    /** Address of callee. */
    String peerAddress = null;
    /** Current SIP call. */
    SipAudioCall sipCall = null;
    /** SIP registration listener. */
    private SipRegistrationListener registrationListener = null;
    /** Bound background service. */
    VPService sipService = null;

    /* UI elements */
    private ViewPagerAdapter pagerAdapter;
    /**
     * Looked up in startVideo, or in the call handlers when a picture is shown instead of video;
     * onDestroy sets it to null after the streams are closed.
     */
    ViewPager videoPager;
    /**
     * Ten-slot profile store created on each onResume, and by handleDoorcall if it is still null.
     * Profile indices 0 to 9 address it.
     */
    ExtUnitPrefs settings = null;
    /**
     * Twenty-slot contact store created on each onResume; contact indices 0 to 19 address it.
     */
    private IntUnitPrefs contactInfo = null;
    /** List of names and ids from prefs */
    List<String[]> contactList;

    /** Ringtone played at incoming/outgoing call. */
    MediaPlayer ringtonePlayer = null;
    /** Audio manager to handle playing/stopping of ringtone. */
    AudioManager audioManager = null;

    /** Intent of the incoming call. */
    Intent pendingIntent = null;

    /** Currently active button */
    ImageButton currentButton = null;
    /**
     * The mute button, captured by initVolumePlusButton so the volume-up listener can reach it.
     */
    ImageButton volumeButton = null;

    /** orientation in use by the android system when an activity starts. */
    public static int screenOrientation;

    /** Thread used to check for inactivity. */
    Thread idleThread = null;
    /** Date of last activity tracked in activity. */
    long lastActivityTime;

    /** Broadcast receiver used to close the app on request of the app guard */
    private final BroadcastReceiver terminateReceiver = new AppGuardReceiver(this);
    /** Runnable used for auto hangup */
    private Handler hangupHandler = new Handler();
    /**
     * Posted on hangupHandler by scheduleAutoHangup and removed by cancelAutoHangup, which runs at
     * the start of every outgoing call, incoming call and doorcall so a timer from an earlier call
     * cannot end a new one.
     */
    private Runnable autoHangupTask = new AutoHangupTask(this);

    long lastCallTime = 0;
    /** user's name as set in Preferences */
    String userName = "";

    /* video streaming */
    /** Wake lock held during calls. */
    public static PowerManager.WakeLock callWakeLock = null;
    /**
     * Camera views and frame readers are static so that the stream tasks and closeStreams share
     * them; closeStreams stops both views but sets only the readers back to null.
     */
    public static VPCamView camera1View = null;
    public static VPCamView camera2View = null;
    public static MjpegFrameReader stream1 = null;
    public static MjpegFrameReader stream2 = null;

    /**
     * Each start method cancels its predecessor in the same slot if it has not FINISHED before
     * making a new task. onDestroy cancels only those still RUNNING.
     */
    private CameraStreamTask camera1Task = null;
    private CameraStreamTask camera2Task = null;
    private RtspPlayerTask rtspTask1 = null;
    private RtspPlayerTask rtspTask2 = null;

    //logging thread
    private LoggingThread loggingThread = null;

    /**
     * Carries reRegisterRunnable; stopSipService removes it from this handler once the service is
     * stopped.
     */
    Handler uiHandler = new Handler();

    Runnable reRegisterRunnable = new RegisterRetryTask(this);

    /** Handler used to retry after a SIP registration error. */
    private Handler registerHandler = new Handler();

    /**
     * Posted 20 seconds after a SipException in setupRegistration and removed again by
     * stopSipService.
     */
    private Runnable registerRetry = new AppRestarter(this);

    /**
     * Public so that the service side can post call events to this activity through its handler.
     */
    @SuppressLint("HandlerLeak")
    public VPMainHandler callHandler = new VPMainHandler(this);

    /** Used to bind background service with current activity. */
    private ServiceConnection serviceConnection = new VPServiceConnection(this);

    /** Used for audio focus handling.*/
    AudioManager.OnAudioFocusChangeListener focusListener = new AudioFocusListener(this);

    /**
     * The logger must exist before any call to VPService.logger.log, so onCreate builds it before
     * its first log. It also fixes the screen orientation, installs the window flags, relaxes
     * StrictMode and publishes instance. It sets activityActive last, so other threads see the
     * flag only after setup has finished.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get context; set before the logging threads start, which need it for the log files
        appContext = getBaseContext();

        // The logger is static on VPService, so it outlives this activity. Only the first onCreate
        // builds its queue and starts its consumer thread; later activities reuse the running one.
        if (VPService.logger == null) {//if there is no logger we have to start it

            LinkedBlockingQueue<LogEntry> myBlockingQueue = new LinkedBlockingQueue<LogEntry>();
            VPService.logger = new LogFileInfo(myBlockingQueue, PreferenceManager.getDefaultSharedPreferences(getBaseContext()));
            Thread t = new Thread(VPService.logger);
            t.start();
        }

        // A fresh LoggingThread is started for every activity instance; onDestroy interrupts it as
        // its very first step.
        loggingThread = new LoggingThread();
        loggingThread.start();

        //from appguard
        IntentFilter guardFilter = new IntentFilter("eu.evmenia.videophone.terminate_from_appguard");
        // Registered here and unregistered in onDestroy, so every create and destroy pair stays
        // balanced.
        registerReceiver(terminateReceiver, guardFilter);

        //keep the screen on
        callWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), "VP1callWakeLock");

        //schedule periodic logging
        PeriodicLoggingAlarm.schedule(this);

        // Safe to log from here on, because the logger was created or reused above.
        VPService.logger.log("creating main activity", "MAIN");

        //get rotation of the screen from the window manager
        int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
        // Locks the activity to the orientation it shows now by combining display rotation with
        // the configuration's orientation. For example, ROTATION_180 with a landscape
        // configuration selects SCREEN_ORIENTATION_REVERSE_LANDSCAPE. If the configuration is
        // neither portrait nor landscape, screenOrientation keeps its previous static value, which
        // is 0 (SCREEN_ORIENTATION_LANDSCAPE) on a first start.
        switch(rotation) {
            case Surface.ROTATION_0:

                // 1 == portrait
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
				// 2 == landscape
                else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
                break;

            case Surface.ROTATION_90:

                // 9 == reverse portrait
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
				// 2 == landscape
                else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
                break;

            case Surface.ROTATION_180:

                // 9 == reverse portrait
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
				// 2 == landscape
                else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
                break;

            case Surface.ROTATION_270:
                // 1 == portrait
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
				// 2 == landscape
                else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
                break;
        }
		// Force the screen to the proper orientation
        setRequestedOrientation(screenOrientation);

        //layout
        setContentView(R.layout.vpmain);

        //turn screen on and show over the lock screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // hide title bar and status bar at start
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //strict mode for API level 10+
        if (Build.VERSION.SDK_INT > 9) {
            // permitAll lets the UI thread do network and disk work. The call handlers need this,
            // because they download contact pictures with HttpURLConnection directly on the UI
            // thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // reloadRingtones uses this reference to start the ringtone picker from a static context.
        instance = this;

        //set this so other threads know their uiupdates are bogus
        activityActive = true;
    }

    /**
     * Dispatches on the "action" extra; an intent without it is ignored. setIntent runs first so
     * that getIntent, and therefore pendingIntent, refer to the new intent, which takeAudioCall
     * later needs in order to pick up the SIP call.
     */
    @Override
    protected void onNewIntent(Intent newIntent) {
        VPService.logger.log("receiving intent", "MAIN");

        if (newIntent.getStringExtra("action") != null) {

            //a call is coming in
            if (newIntent.getStringExtra("action").contentEquals("call")) {
                VPService.logger.log("receiving call", "MAIN");
                setIntent(newIntent);
                pendingIntent = getIntent();
                handleIncomingCall();
            }

            //doorcall
            else if (newIntent.getStringExtra("action").contentEquals("doorcall")) {
                VPService.logger.log("receiving doorcall", "MAIN");
                setIntent(newIntent);
                pendingIntent = getIntent();
                // Missing extras default to input 0 and no video.
                handleDoorcall(pendingIntent.getIntExtra("number", 0), pendingIntent.getBooleanExtra("video", false));
            }

            //close the app
            else if (newIntent.getStringExtra("action").contentEquals("action_close_vp_app")) {
                VPService.logger.log("receiving close", "MAIN");
                this.finish();
            }
        }
    }

    /**
     * Everything that should not run in the background is released here: wake lock, idle-check
     * thread, ringtone player and camera streams. The camera button is reset to off, so video has
     * to be started again after resume. Any SIP call is left to onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
        VPService.logger.log("pausing the main activity", "MAIN");
        releaseWakeLock();

        //stop idle thread when not needed
        if (idleThread != null) {
            VPService.logger.log("onPause(), stopping idle-check thread", "MAIN");
            stopIdleThread();
        }

        if (ringtonePlayer != null) {
            ringtonePlayer.release();
            ringtonePlayer = null;
        }

        // close all camera streams
        VPService.logger.log("closing video, onPause()", "MAIN");
        //reset cam button
        currentButton = (ImageButton) this.findViewById(R.id.btn_cam);
        // Relies on btn_cam existing in the vpmain layout set in onCreate; findViewById would
        // return null otherwise.
        currentButton.setImageResource(R.drawable.camera_off);
        currentButton.setSelected(false);
        closeStreams();
    }

    /**
     * Reloads the preferences and both preference stores on every resume, so changes made in
     * VPSettings take effect. It runs the one-time camera migration, rebinds the service if
     * stopSipService or a first start left sipService null, and restarts the idle-check thread
     * from a fresh activity timestamp.
     */
    @Override
    protected void onResume() {
        super.onResume();
        VPService.logger.log("resuming the main activity", "MAIN");

        //manage screen sleep
        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        //set wakelock according to preferences
        if (preferences.getBoolean("wakelockPref", true))
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //load user's name from preferences
        userName = preferences.getString("namePref", "");

        //load extension preferences
        settings = new ExtUnitPrefs(VPMainActivity.this);

        //convert stored camera settings on first boot
        if (preferences.getBoolean("firstboot", true)) {

            for (int i = 0; i < 10; i++) {
                String camUrl = settings.getCamId(i);
                String cam2Url = settings.getCam2Id(i);
                if (settings.getType(i).contentEquals("15")) {
                    if (!camUrl.contentEquals(""))
                    {
                        settings.setCamType(i, "0");
                        settings.prefs.edit().putString("CAM_EXT_UNIT_" + (i + 1), camUrl.split("://")[1]).commit();
                    }
                } else {
                    if (!camUrl.contentEquals("")) settings.setCamType(i, "3");
                }
                if (!cam2Url.contentEquals(""))
                {
                    settings.prefs.edit().putString("CAM2TYPE_EXT_UNIT_" + (i + 1), "0").commit();
                    settings.prefs.edit().putString("CAM2_EXT_UNIT_" + (i + 1), cam2Url.split("://")[1]).commit();
                }
                // Written once per loop pass; the migration runs a single time because the flag is
                // checked only before the loop.
                preferences.edit().putBoolean("firstboot", false).commit();
            }
        }

        //load contact list from preferences
        contactInfo = new IntUnitPrefs(VPMainActivity.this);

        //bind service if not started
        if (sipService == null) {
            VPService.logger.log("service is null, binding service", "MAIN");
            bindSipService();
        }

        //start thread to check for inactivity
        if (idleThread != null) {
            VPService.logger.log("stopping idle-check thread before creating new one", "MAIN");
            stopIdleThread();
        }
        // The timestamp is refreshed before the new AutoHideRunnable starts, so the runnable
        // begins a full idle period instead of reacting at once to an old value.
        updateLastActivity();
        VPService.logger.log("starting idle-check thread", "MAIN");
        idleThread = new Thread(new AutoHideRunnable(this));
        idleThread.start();

        // Drops the cached call-address dialog so the next showDialog(1) runs onCreateDialog again
        // and rebuilds the contact list from the freshly loaded stores.
        removeDialog(1);
    }

    /**
     * Tears down in this order: logging thread, guard receiver, service binding, audio focus and
     * speaker, idle thread, then the call. A call still connected first receives its profile's
     * hangup DTMF, unless that code is "x", before endCall. Only after that are activityActive
     * cleared, the view tree stripped, streams closed and running tasks cancelled.
     */
    @Override
    public void onDestroy() {
        loggingThread.interrupt();
        super.onDestroy();

        VPService.logger.log("destroying main activity", "MAIN");

        //app closing so unregister listener
        unregisterReceiver(terminateReceiver);

        //unbind service
        if (sipService != null) {
            VPService.logger.log("unbinding service", "MAIN");
            unbindService(serviceConnection);
        }

        //unregister audio focus listener
        if (audioManager != null) {
            audioManager.abandonAudioFocus(focusListener);
            audioManager.setSpeakerphoneOn(false);
            audioManager = null;
        }

        //kill idle thread
        if (idleThread != null) {
            VPService.logger.log("onDestroy(), stopping idle-check thread", "MAIN");
            stopIdleThread();
        }

        //hangup call if not terminated
        try {
            if (sipCall != null) {

                if (sipCall.isInCall()) {
                    // Type 4 selects the profile's hangup DTMF; sendDtmf is given timer 0 so the
                    // delay comes from delaymainPref.
                    String DTMF = getCallSetting(sipCall, 4);//get dtmf for hangup

                    if (!DTMF.contentEquals("x")) {
                        VPService.logger.log("sending DTMF hangup, onDestroy()", "MAIN");
                        sendDtmf(sipCall, DTMF, 0);
                    }
                }
                // Speaker mode is turned off and endCall is issued whether or not the call was
                // still connected, so a ringing or half-set-up call is also ended.
                sipCall.setSpeakerMode(false);
                VPService.logger.log("terminating call", "MAIN");
                sipCall.endCall();
            }
        } catch (SipException se) {
            Toast.makeText(getBaseContext(), getString(R.string.error11), Toast.LENGTH_LONG).show();
            se.printStackTrace();
        }
        activityActive = false;

        //removeUI ViewPager
        clearViews(findViewById(R.id.rootView));
        System.gc();

        //stop any running cameras
        VPService.logger.log("closing video, onDestroy()", "MAIN");
        closeStreams();
        pagerAdapter = null;
        videoPager = null;

        //destroy running tasks
        if (camera1Task != null && camera1Task.getStatus().equals(AsyncTask.Status.RUNNING)) {
            camera1Task.cancel(true);
		}

        if (camera2Task != null && camera2Task.getStatus().equals(AsyncTask.Status.RUNNING)) {
            camera2Task.cancel(true);
		}

        if (rtspTask1 != null && rtspTask1.getStatus().equals(AsyncTask.Status.RUNNING)) {
            rtspTask1.cancel(true);
		}

        if (rtspTask2 != null && rtspTask2.getStatus().equals(AsyncTask.Status.RUNNING)) {
            rtspTask2.cancel(true);
		}
    }

    //remove UI elements
    @SuppressWarnings("deprecation")
    private void clearViews(View v) {

        // Walks the view tree depth first. It detaches each background drawable's callback and
        // then empties every ViewGroup after its children have been handled, so no drawable keeps
        // a reference back to a removed view.
        if (v.getBackground() != null)
            v.getBackground().setCallback(null);

        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                clearViews(((ViewGroup) v).getChildAt(i));
            }
            ((ViewGroup) v).removeAllViews();
        }
    }

    //get the camera parameters for a profile from profile preferences
    boolean initVideo(int profile) {
        // Profiles 0 to 9 forward their ten stored fields to startVideo; the camera type strings
        // must parse as integers. Any index from 10 up, meaning no matching profile (10) or no
        // call (99), returns false. The toast for that case appears only when no call is in
        // progress, so call handlers fall back to a picture without it.
        if (profile < 10) {
            VPService.logger.log("initialisizing video, reading parameters", "MAIN");
            return startVideo(settings.getCamId(profile), Integer.valueOf(settings.getCamType(profile)), settings.getCam2Id(profile), Integer.valueOf(settings.getCam2Type(profile)),
                    settings.getCamUser(profile), settings.getCamPass(profile), settings.getCam2User(profile), settings.getCam2Pass(profile), settings.getType(profile));
        } else {
            if (!callInProgress) {
                VPService.logger.log("attempted initializing video, but doorspy function is not enabled", "MAIN");
                Toast.makeText(this, getString(R.string.no_cam_4), Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }

    //initialize Sip and Video on call
    private boolean startVideo(String camUrl, int camType, String cam2Url, int cam2Type, String camUser, String camPass,
                               String cam2User, String cam2Pass, String code) {
        // Builds a new ViewPagerAdapter and adds pages for camera1 and then camera2, so page 0 is
        // always camera1. Camera2 is considered only when camera1 has a URL. With no camera1 URL
        // it returns false, after a toast if the service is bound. In every other case it returns
        // true, even when a URL was rejected or the type was unknown and so left a page without a
        // player.
        VPService.logger.log("initializing video", "MAIN");
        videoActive = true;

        videoPager = (ViewPager) this.findViewById(R.id.pager);
        videoPager.setBackgroundColor(Color.BLACK);
        //initialise PagerAdapter
        pagerAdapter = new ViewPagerAdapter();

        if (!camUrl.contentEquals("")) {
            switch (camType) {
                // The fourth task argument selects the frame mode: "2" for an MJPEG stream, "3"
                // for single JPEG pictures.
                case 0: //MJPG or MJPEG
                    VPService.logger.log("video1 of type MJPG", "MAIN");
                    camUrl = getString(R.string.url_prefix) + camUrl;
                    startHttpCamera1(camUrl, camUser, camPass, "2");
                    break;
                case 1: //JPG
                    VPService.logger.log("video1 of type JPEG", "MAIN");
                    camUrl = getString(R.string.url_prefix) + camUrl;
                    startHttpCamera1(camUrl, camUser, camPass, "3");
                    break;
                case 2: //RTSP, RTSPT, RTSP over HTTP

                    VPService.logger.log("video1 of type RTSP", "MAIN");
                    VPService.logger.log("starting camera1 RTSP task", "MAIN");
                    camera1View = new VPCamView(this, 1);
                    pagerAdapter.views.add(camera1View);
                    // Only URLs whose scheme token, the text before the first colon, is "rtsp" or
                    // "http" are played. A text between the first two colons that contains both
                    // "rtsp" and "http" is taken as two URLs joined together and rejected.
                    if (camUrl.split(":")[0].contentEquals("rtsp") || camUrl.split(":")[0].contentEquals("http")) {
                        //avoid double url
                        if (camUrl.split(":")[1].contains("rtsp") && camUrl.split(":")[1].contains("http")) {
                            VPService.logger.log("malformed RTSP URL camera1: " + camUrl, "MAIN");
                            Toast.makeText(this, getString(R.string.no_cam_1) + " " + camUrl, Toast.LENGTH_LONG).show();
                            // This break leaves the switch, so the RTSP page added above stays in
                            // the adapter with no player behind it.
                            break;
                        }
                        //initialize RTSP player task
                        String urlWithAuth = "";
                        if (!camUser.contentEquals("") && !camPass.contentEquals("")) {
                            urlWithAuth = camUrl.split("//")[0] + "//" + camUser + ":" + camPass + "@" + camUrl.split("//")[1];
                        } else {
                            urlWithAuth = camUrl;
                        }
                        currentVideoUrl = urlWithAuth;

                        //cancel pending RTSP task if any
                        if (rtspTask1 != null && rtspTask1.getStatus().compareTo(AsyncTask.Status.FINISHED) != 0) {
                            VPService.logger.log("cancelling previous camera1 RTSP task", "MAIN");
                            rtspTask1.cancel(true);
                        }
                        rtspTask1 = new RtspPlayerTask();
                        rtspTask1.execute(urlWithAuth);
                    } else {
                        VPService.logger.log("malformed RTSP URL camera1: " + camUrl, "MAIN");
                        Toast.makeText(this, getString(R.string.no_cam_1) + " " + camUrl, Toast.LENGTH_LONG).show();
                    }
                    break;
                // The profile's type code picks the URL suffix. Codes "0", "1" and "2" share one
                // suffix, and "10", "6", "11", "13" and "14" each have their own. Every other
                // code, including the empty code passed for doorcalls, uses vp_suffix. Only code
                // "6" uses the single-JPEG mode "3".
                case 3: //INTERCOM

                    VPService.logger.log("video1 of type INTERCOM", "MAIN");
                    //interpreted according to the intercom type code

                    if (code.contentEquals("0") || code.contentEquals("1") || code.contentEquals("2")) {
                        camUrl = getString(R.string.url_prefix) + camUrl + getString(R.string.od_suffix);
                        startHttpCamera1(camUrl, camUser, camPass, "2");

                    } else if (code.contentEquals("10")) {
                        camUrl = getString(R.string.url_prefix) + camUrl + getString(R.string.twon_suffix);
                        startHttpCamera1(camUrl, camUser, camPass, "2");

                    } else if (code.contentEquals("6")) {
                        camUrl = getString(R.string.url_prefix) + camUrl + getString(R.string.mo_suffix);
                        startHttpCamera1(camUrl, camUser, camPass, "3");
                    } else if (code.contentEquals("11")) {
                        camUrl = getString(R.string.url_prefix) + camUrl + getString(R.string.ada_suffix);
                        startHttpCamera1(camUrl, camUser, camPass, "2");
                    }
                    else if (code.contentEquals("13")) {
                        camUrl = getString(R.string.url_prefix) + camUrl + getString(R.string.tcsip_suffix);
                        startHttpCamera1(camUrl, camUser, camPass, "2");
                    }
                    else if (code.contentEquals("14")) {
                        camUrl = getString(R.string.url_prefix) + camUrl + getString(R.string.tcsvoip_suffix);
                        startHttpCamera1(camUrl, camUser, camPass, "2");
                    }
                    else {
                        camUrl = getString(R.string.url_prefix) + camUrl + getString(R.string.vp_suffix);
                        startHttpCamera1(camUrl, camUser, camPass, "2");
                    }
                    break;
                default: //no video
                    // An unknown type adds no page for camera1; the URL is emptied so that only
                    // the log shows it.
                    camUrl = "";
                    break;
            }
            VPService.logger.log("camera1: url = " + camUrl + " - user: " + camUser, "MAIN");

            //check presence of a 2nd camera and start it

            if (!cam2Url.contentEquals("")) {
                // Camera2 has no intercom case, so a type of 3 falls into the default branch and
                // shows nothing.
                switch (cam2Type) {
                    case 0: //MJPG or MJPEG
                        VPService.logger.log("video2 of type MJPG", "MAIN");
                        cam2Url = getString(R.string.url_prefix) + cam2Url;
                        startHttpCamera2(cam2Url, cam2User, cam2Pass, "2");
                        break;
                    case 1: //JPG
                        VPService.logger.log("video2 of type JPEG", "MAIN");
                        cam2Url = getString(R.string.url_prefix) + cam2Url;
                        startHttpCamera2(cam2Url, cam2User, cam2Pass, "3");
                        break;
                    case 2: //RTSP, RTSPT, RTSP over HTTP
                        VPService.logger.log("video1 of type RTSP", "MAIN");
                        VPService.logger.log("starting camera2 RTSP task", "MAIN");
                        camera2View = new VPCamView(this, 2);
                        pagerAdapter.views.add(camera2View);
                        if (cam2Url.split(":")[0].contentEquals("rtsp") || cam2Url.split(":")[0].contentEquals("http")) {
                            //avoid double url
                            if (cam2Url.split(":")[1].contains("rtsp") && cam2Url.split(":")[1].contains("http")) {
                                VPService.logger.log("malformed RTSP URL camera2: " + cam2Url, "MAIN");
                                Toast.makeText(this, getString(R.string.no_cam_1) + " " + cam2Url, Toast.LENGTH_LONG).show();
                                break;
                            }
                            //initialize RTSP player task
                            String urlWithAuth = "";
                            if (!cam2User.contentEquals("") && !cam2Pass.contentEquals("")) {
                                urlWithAuth = cam2Url.split("//")[0] + "//" + cam2User + ":" + cam2Pass + "@" + cam2Url.split("//")[1];
                            } else {
                                urlWithAuth = cam2Url;
                            }
                            //cancel pending RTSP task if any
                            if (rtspTask2 != null && rtspTask2.getStatus().compareTo(AsyncTask.Status.FINISHED) != 0) {
                                VPService.logger.log("cancelling previous camera2 RTSP task", "MAIN");
                                rtspTask2.cancel(true);
                            }
                            rtspTask2 = new RtspPlayerTask();
                            rtspTask2.execute(urlWithAuth);
                        } else {
                            VPService.logger.log("malformed RTSP URL camera2: " + cam2Url, "MAIN");
                            Toast.makeText(this, getString(R.string.no_cam_1) + " " + cam2Url, Toast.LENGTH_LONG).show();
                        }
                        break;
                    default: //no video
                        cam2Url = "";
                        break;
                }
                VPService.logger.log("camera2: url = " + cam2Url + " - user: " + cam2User, "MAIN");
            }

            // The adapter is attached only after both cameras have added their pages, so the pager
            // sees the complete page list at once.
            videoPager.setAdapter(pagerAdapter);
            videoPager.setOnPageChangeListener(new PagerPageListener(this));
            return true;
        } else {
            if (sipService != null) {
                VPService.logger.log("no camera set or doorspy function disabled", "MAIN");
                Toast.makeText(this, getString(R.string.no_cam_3), Toast.LENGTH_LONG).show();
            }
            return false;
        }
    }

    /* start camera 1 task */

    private void startHttpCamera1(String camUrl, String camUser, String camPass, String cameraType) {
        VPService.logger.log("starting camera1 task", "MAIN");
        camera1View = new VPCamView(this, 1);
        pagerAdapter.views.add(camera1View);
        //avoid double http url
        if (camUrl.split(":")[0].contentEquals("http") && !camUrl.split(":")[1].contains("http")) {
            currentVideoUrl = camUrl;
            //cancel pending MJPEG task if any
            if (camera1Task != null && camera1Task.getStatus().compareTo(AsyncTask.Status.FINISHED) != 0) {
                VPService.logger.log("cancelling previous camera1 task", "MAIN");
                camera1Task.cancel(true);
            }
            // The task receives URL, user, password and frame mode as four strings.
            camera1Task = new CameraStreamTask();
            camera1Task.execute(camUrl, camUser, camPass, cameraType);
        } else {
            VPService.logger.log("malformed URL camera1: " + camUrl, "MAIN");
            Toast.makeText(this, getString(R.string.no_cam_1) + " " + camUrl, Toast.LENGTH_LONG).show();
        }
    }

    /* start camera 2 task */

    private void startHttpCamera2(String cam2Url, String cam2User, String cam2Pass, String cameraType) {
        // Same checks as startHttpCamera1, but the page starts INVISIBLE and currentVideoUrl is
        // left unchanged, because that field only tracks camera1.
        VPService.logger.log("starting camera2 task", "MAIN");
        camera2View = new VPCamView(this, 2);
        camera2View.setVisibility(View.INVISIBLE);
        pagerAdapter.views.add(camera2View);
        //avoid double http url
        if (cam2Url.split(":")[0].contentEquals("http") && !cam2Url.split(":")[1].contains("http")) {
            //cancel pending MJPEG task if any
            if (camera2Task != null && camera2Task.getStatus().compareTo(AsyncTask.Status.FINISHED) != 0) {
                VPService.logger.log("cancelling previous camera2 task", "MAIN");
                camera2Task.cancel(true);
            }
            camera2Task = new CameraStreamTask();
            camera2Task.execute(cam2Url, cam2User, cam2Pass, cameraType);
        } else {
            VPService.logger.log("malformed URL camera2: " + cam2Url, "MAIN");
            Toast.makeText(this, getString(R.string.no_cam_1) + " " + cam2Url, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Method used to close all mjpeg and rtsp streams.
     */
    final void closeStreams() {
        // Stops both views, both RTSP players and both frame readers, empties the pager, and clears
        // currentVideoUrl and videoActive. A reader is set to null only when its close succeeds,
        // so after an IOException the old reference remains for the next call.
        VPService.logger.log("closing camera streams and removing views", "MAIN");

        // The pager's background is reset first so that the placeholder image shows while the
        // views are being removed.
        if (videoPager != null)
            videoPager.setBackgroundResource(R.drawable.camback);
        if (camera1View != null)
            camera1View.stopPlayback();
        if (camera2View != null)
            camera2View.stopPlayback();
        if (rtspTask1 != null)
            rtspTask1.stopPlayer();
        if (rtspTask2 != null)
            rtspTask2.stopPlayer();

        //close mjpegview streams
        if (stream1 != null) {
            try {
                stream1.close();
                stream1 = null;
            } catch (IOException ioe) {
                VPService.logger.log("unable to close camera1 stream", "MAIN");
                Toast.makeText(this, getString(R.string.error1), Toast.LENGTH_LONG).show();
            }
        }
        if (stream2 != null) {
            try {
                stream2.close();
                stream2 = null;
            } catch (IOException ioe) {
                VPService.logger.log("unable to close camera2 stream", "MAIN");
                Toast.makeText(this, getString(R.string.error1), Toast.LENGTH_LONG).show();
            }
        }
        if (videoPager != null)
            videoPager.removeAllViews();
        currentVideoUrl = "";
        videoActive = false;
    }

    /**
     * Configure and execute SIP registration listener.
     */
    public final void setupRegistration() {
        // Expects sipService to be non-null, because its fields are read first. If either the SIP
        // manager or the profile is missing the activity finishes. A SipException marks the status
        // as an error and posts registerRetry to run 20 seconds later.
        try {
            if (sipService.sipManager == null || sipService.sipProfile == null) {
                VPService.logger.log("no service/manager/profile?", "MAIN");
                finish();
            } else {
                VPService.logger.log("initializing registration listeners", "MAIN");
                registrationListener = new RegistrationListener(this);
                sipService.sipManager.setRegistrationListener(sipService.sipProfile.getUriString(), registrationListener);
            }
        } catch (SipException se) {
            se.printStackTrace();
            VPService.logger.log("connection error, invalid VoIP parameters, error: " + se.getMessage(), "MAIN");
            showStatus(getString(R.string.on_error));
            Toast.makeText(getBaseContext(), getString(R.string.error3), Toast.LENGTH_LONG).show();
            registerHandler.postDelayed(registerRetry, 20000);
        }
    }

    /**
     * Update status line with last known status.
     */
    void showStatus(final String status) {
        // Callable from any thread, because the status text is applied through runOnUiThread.
        VPService.logger.log("received status: " + status, "MAIN");
        runOnUiThread(new StatusUpdateRunnable(this, status));
    }

    /**
     * Show the connected status with the name of the peer.
     */
    void showConnectedStatus(SipAudioCall call) {
        // Uses the same name precedence as getCallerName, so a saved profile or contact name wins
        // over the SIP user name.
        String name = getCallerName(call);
        showStatus(getString(R.string.connected) + " " + name);
    }

    /**
     * Open application preferences dialog and stop service.
     */
    final void openSettings() {
        // The SIP service is stopped before VPSettings opens. Because stopSipService sets
        // sipService to null, the next onResume binds a fresh service that reads the updated
        // preferences.
        VPService.logger.log("opening preferences", "MAIN");
        //stop idle thread
        if (idleThread != null) {
            VPService.logger.log("stopping idle-check thread", "MAIN");
            stopIdleThread();
        }
        VPService.logger.log("opening preferences, stopping service", "MAIN");
        stopSipService();
        //start settings dialog
        startActivity(new Intent(getBaseContext(), VPSettings.class));
    }

    /**
     * Start a outgoing call, set an audio player for ringing and initialise the camera view.
     */
    public final void startOutgoingCall() {
        // Expects peerAddress to be set and contactList to have been built by buildCallList, since
        // the user part before '@' is looked up there. callInProgress is set before makeAudioCall
        // so the listener's callbacks already see a call in progress. The waiting tone plays only
        // when audio focus is granted and a call object exists. Video for the matched profile is
        // started if possible, otherwise the contact picture or a default image is shown. A
        // profile timeout schedules an automatic hangup.
        try {
            //ringing tone
            VPService.logger.log("outgoing call", "MAIN");
            cancelAutoHangup();
            // This first request only records audioManager; its result is not used. Ringing
            // depends on the request made after makeAudioCall.
            requestAudioFocus();

            String name = "", sipAddress = peerAddress.split("@")[0];

            // The last contact whose id matches wins, and a space is put in front of its name.
            // Example: contactList holding {"Gate", "101"} with peerAddress "101@pbx" gives name "
            // Gate" and the status "...Gate [101]". An unknown address keeps name empty.
            for (int i = 0; i < contactList.size(); i++)
                name = (contactList.get(i)[1].contentEquals(sipAddress)) ? (" " + contactList.get(i)[0]) : name;

            VPService.logger.log("calling: " + name + " [" + sipAddress + "]", "MAIN");
            this.showStatus(getString(R.string.outgoing_call) + name + " [" + sipAddress + "]");

            callInProgress = true;
            VPService.logger.log("setting up call listeners", "MAIN");
            SipAudioCall.Listener sipCallListener = new OutgoingCallListener(this);

            VPService.logger.log("starting outgoing call", "MAIN");
            // The final argument 0 is the timeout handed to SipManager.makeAudioCall.
            sipCall = sipService.sipManager.makeAudioCall(sipService.sipProfile.getUriString(), peerAddress, sipCallListener, 0);
            if (requestAudioFocus() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED && sipCall != null) {
                acquireWakeLock();
                try {
                    VPService.logger.log("outgoing call, getting ringtone", "MAIN");
                    // create returns a prepared player, and reset returns it to the idle state so
                    // setDataSource and prepare can be called on it. Any failure is caught and the
                    // call goes on without a tone.
                    ringtonePlayer = MediaPlayer.create(getBaseContext(), R.raw.wait_tone);
                    ringtonePlayer.reset();
                    ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
                    ringtonePlayer.setLooping(true);
                    String ringtonePref = "android.resource://eu.evmenia.videophone/2131099648";
                    ringtonePlayer.setDataSource(getBaseContext(), Uri.parse(ringtonePref));
                    ringtonePlayer.prepare();
                    VPService.logger.log("outgoing call, ringing", "MAIN");
                    ringtonePlayer.start();
                } catch (Exception e) {
                    VPService.logger.log("outgoing call, ringtone error", "MAIN");
                }
            }

            VPService.logger.log("outgoing call, closing previous video", "MAIN");
            closeStreams();
            // With no matching profile the index is 10, so initVideo returns false. Its toast is
            // skipped because callInProgress is already true.
            if (initVideo(findProfileIndex(sipAddress))) //get parameters for profile
            {
                VPService.logger.log("outgoing call, initializing video", "MAIN");
                currentButton = (ImageButton) this.findViewById(R.id.btn_cam);
                currentButton.setImageResource(R.drawable.camera_on);
                currentButton.setSelected(true);
            } else {
                VPService.logger.log("outgoing call, showing picture", "MAIN");
                videoPager = (ViewPager) this.findViewById(R.id.pager);
                String picId = contactInfo.getPic(findPictureIndex(sipAddress));

                if (!picId.contentEquals("")) {
                    // A picture id whose scheme token is "http" is downloaded with 3-second
                    // connect and read timeouts on the UI thread, which the StrictMode policy from
                    // onCreate permits. Any other id is treated as a local file path for
                    // BitmapDrawable.
                    if (picId.split(":")[0].contentEquals("http")) {
                        //set as video background image (downloaded from picId)
                        Bitmap bm = null;

                        try {
                            HttpURLConnection conn = (HttpURLConnection) new URL(picId).openConnection();
                            conn.setConnectTimeout(3000);
                            conn.setReadTimeout(3000);
                            conn.connect();
                            bm = BitmapFactory.decodeStream(conn.getInputStream());
                            conn.disconnect();
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // A failed download or decode leaves bm null, which falls back to the
                        // default outgoing image and a toast.
                        if (bm != null) {
                            videoPager.setBackgroundDrawable(new BitmapDrawable(bm));
                        } else {
                            VPService.logger.log("outgoing call, failed loading picture URL", "MAIN");
                            videoPager.setBackgroundResource(R.drawable.outgoing);
                            Toast.makeText(getBaseContext(), getString(R.string.error20), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        //set as video background image (local file from picId)
                        videoPager.setBackgroundDrawable(new BitmapDrawable(picId));
                    }
                } else {
                    VPService.logger.log("outgoing call, showing default picture", "MAIN");
                    videoPager.setBackgroundResource(R.drawable.outgoing);
                }
                currentButton = (ImageButton) this.findViewById(R.id.btn_cam);
                // Without video the camera button is disabled and dimmed to alpha 150 out of 255.
                currentButton.setEnabled(false);
                currentButton.setAlpha(150);
            }

            //check timeout of profile to schedule hangup
            int profile = findProfileIndex(sipAddress);
            // Index 10 means no profile matched, so no timeout is looked up. The stored seconds
            // must parse as an integer, and 0 disables the timer. Example: "30" schedules a hangup
            // in 30000 ms.
            if (profile != 10) {
                int secs = Integer.parseInt(settings.getAutoHangup(profile));
                if (secs != 0) scheduleAutoHangup(secs);
            }
            //reuse accept button
            VPService.logger.log("initialize outgoing call/accept button", "MAIN");
            // The accept button is not needed while dialling out, so it is disabled.
            currentButton = (ImageButton) this.findViewById(R.id.btn_accept);
            if (currentButton != null)
                currentButton.setEnabled(false);

        } catch (SipException se) {
            // On a SIP failure the local profile is closed in the SIP manager, and any
            // half-created call is closed as well.
            VPService.logger.log("outgoing call, error closing profile", "MAIN");
            Toast.makeText(getBaseContext(), getString(R.string.error6), Toast.LENGTH_LONG).show();
            if (sipService.sipProfile != null) {
                try {
                    VPService.logger.log("outgoing call, closing manager", "MAIN");
                    sipService.sipManager.close(sipService.sipProfile.getUriString());
                } catch (SipException se1) {
                    VPService.logger.log("outgoing call, error closing manager", "MAIN");
                    Toast.makeText(getBaseContext(), getString(R.string.error7), Toast.LENGTH_LONG).show();
                    se1.printStackTrace();
                }
            }
            if (sipCall != null) {
                VPService.logger.log("outgoing call, closing call due to error", "MAIN");
                sipCall.close();
            }
        }
    }

    /**
     * Manage incoming SIP call. Set an audio player for ringing and prepare UI for a two-party
     * audio (and maybe video).
     */
    final void handleIncomingCall() {
        // Gives up at once if the cellular phone is busy. It takes the SIP call from
        // pendingIntent, rings with a ringtone chosen per profile, per contact or globally, and
        // pulses the configured outputs. It then shows the caller's name, starts video or a
        // picture, wires the accept button and schedules the profile's auto hangup. A
        // NullPointerException or an empty caller name calls finish(), but the method still runs
        // to its end.
        VPService.logger.log("incoming call", "MAIN");
        cancelAutoHangup();

        TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Any state but idle means the cellular side is ringing or in a call.
        if (tMgr.getCallState() != TelephonyManager.CALL_STATE_IDLE) {//make sure we're not using the cellular interface
            VPService.logger.log("incoming call, device already in call", "MAIN");
            finish();//stop if phone in use
            return;
        }

        VPService.logger.log("setting up call listeners", "MAIN");
        // sipCall is cleared first, so any failure below leaves it null and the later checks skip
        // ringing and name lookup.
        sipCall = null;

        callInProgress = true;
        SipAudioCall.Listener sipCallListener = new IncomingCallListener(this);

        VPService.logger.log("starting incoming call", "MAIN");
        try {

            // takeAudioCall needs the original incoming-call intent saved by onNewIntent; without
            // it the call cannot be picked up.
            if (pendingIntent != null) {
                sipCall = sipService.sipManager.takeAudioCall(pendingIntent, null);
                sipCall.setListener(sipCallListener, false);
            } else {
                VPService.logger.log("incoming call, error: call has already been closed", "MAIN");
                Toast.makeText(getBaseContext(), getString(R.string.error8), Toast.LENGTH_LONG).show();
            }

        } catch (SipException se) {
            VPService.logger.log("incoming call, error: call can't be established: " + se.getMessage(), "MAIN");
            Toast.makeText(getBaseContext(), getString(R.string.error9), Toast.LENGTH_LONG).show();
            se.printStackTrace();
        } catch (NullPointerException npe) {
            finish();
        }
        // The ringtone is chosen in this order: the profile's ringtone, then the contact's
        // ringtone, then the global ringPref through getStringOrRingtone. The first non-empty
        // value wins.
        if (requestAudioFocus() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED && sipCall != null) {
            VPService.logger.log("incoming call, getting ringtone", "MAIN");

            //check if we have a custom ringtone for this
            String ringtonePref = settings.getRingtone(getProfileIndex(sipCall));
            if (ringtonePref.contentEquals(""))
                //check if custom ringtone is set for the contact
                ringtonePref = contactInfo.getRing(getPictureIndex(sipCall));

            if (ringtonePref.contentEquals("")) ringtonePref = settings.getStringOrRingtone("ringPref");

            try {
                VPService.logger.log("incoming call, ringing", "MAIN");
                ringtonePlayer = MediaPlayer.create(this.getBaseContext(), Uri.parse(ringtonePref));
                ringtonePlayer.reset();
                ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
                ringtonePlayer.setLooping(true);
                ringtonePlayer.setDataSource(getBaseContext(), Uri.parse(ringtonePref));
                ringtonePlayer.prepare();
                ringtonePlayer.start();
            } catch (Exception e) {
                VPService.logger.log("incoming call, ringtone error", "MAIN");
            }
        }

        // Outputs 1 to 4 whose preference is "1" are pulsed while ringing. gpioMode 1 uses
        // LegacyGpioTask and gpioMode 2 uses GpioOutputTask; any other mode drives nothing. Each
        // task receives the output number and 2000. preferences must already be loaded by
        // onResume.
        for (int i = 1; i <= 4; i++) {
            String value = preferences.getString("output" + i, "0");
            if (value.contentEquals("1")) {//if current output is on ring
                VPService.logger.log("incoming call, ring at external output #" + i, "MAIN");
                if (VPService.gpioMode == 1)
                    new LegacyGpioTask().execute(i, 2000);
                else if (VPService.gpioMode == 2)
                    new GpioOutputTask().execute(i, 2000);
            }
        }

        String name = "";

        if (sipCall != null)
            name = getCallerName(sipCall);
        if (name.contentEquals("")) {
            finish();
        }
        VPService.logger.log("incoming call from " + name, "MAIN");
        this.showStatus(getString(R.string.incoming_call) + " " + name);

        VPService.logger.log("incoming call, closing previous video", "MAIN");
        closeStreams();
        // getProfileIndex returns 99 when sipCall is null and 10 when no profile matches; in both
        // cases initVideo returns false and the picture branch runs.
        if (initVideo(getProfileIndex(sipCall))) {
            VPService.logger.log("incoming call, initializing video", "MAIN");
            currentButton = (ImageButton) this.findViewById(R.id.btn_cam);
            currentButton.setImageResource(R.drawable.camera_on);
            currentButton.setSelected(true);
        } else {
            VPService.logger.log("incoming call, showing picture", "MAIN");
            videoPager = (ViewPager) this.findViewById(R.id.pager);
            String picId = "";
            if (sipCall != null)
                picId = contactInfo.getPic(getPictureIndex(sipCall));

            if (!picId.contentEquals("")) {
                if (picId.split(":")[0].contentEquals("http")) {
                    //set as video background image (downloaded from picId)
                    Bitmap bm = null;

                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(picId).openConnection();
                        conn.setConnectTimeout(3000);
                        conn.setReadTimeout(3000);
                        conn.connect();
                        bm = BitmapFactory.decodeStream(conn.getInputStream());
                        conn.disconnect();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (bm != null) {
                        videoPager.setBackgroundDrawable(new BitmapDrawable(bm));
                    } else {
                        VPService.logger.log("incoming call, failed loading picture URL", "MAIN");
                        Toast.makeText(getBaseContext(), getString(R.string.error20), Toast.LENGTH_LONG).show();
                        videoPager.setBackgroundResource(R.drawable.incoming);
                    }
                } else {
                    videoPager.setBackgroundDrawable(new BitmapDrawable(picId));
                }
            } else {
                VPService.logger.log("incoming call, showing default picture", "MAIN");
                videoPager.setBackgroundResource(R.drawable.incoming);
            }
            currentButton = (ImageButton) this.findViewById(R.id.btn_cam);
            currentButton.setEnabled(false);
            currentButton.setAlpha(150);
        }
        initAcceptButton();
        int profile = getProfileIndex(sipCall);
        // 99 stands only for a missing call; any other index is passed to settings to read the
        // profile's timeout, and 0 disables it.
        if (profile != 99) {
            int secs = Integer.parseInt(settings.getAutoHangup(profile));
            if (secs != 0) scheduleAutoHangup(secs);
        }

        //reset intent. startActivity could overwrite the saved intent
        getIntent().putExtra("action", "");
    }

    /**
     * Manage incoming doorcall. Set an audio player for ringing and initialise the camera.
     */
    private void handleDoorcall(int number, boolean video) {
        // Like an incoming SIP call but with no SIP call object and no cellular check. It rings
        // the global ringtone, pulses the same outputs and shows the zero-based input number plus
        // one. Example: number 0 is shown as input 1. Camera settings are read from
        // CameraSettingsStore by that number. An empty type string counts as 0 (MJPEG), and an
        // empty type code sends an intercom camera to vp_suffix.
        VPService.logger.log("incoming doorcall", "MAIN");
        cancelAutoHangup();

        VPService.logger.log("initialize doorcall buttons", "MAIN");
        // The doorcall button set is applied on the UI thread, before ringing starts.
        runOnUiThread(new DoorcallButtonsRunnable(this));

        if (requestAudioFocus() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // settings is normally created by onResume; it is built here as well if it is still
            // null.
            if (settings == null) settings = new ExtUnitPrefs(VPMainActivity.this);

            VPService.logger.log("incoming doorcall, getting ringtone", "MAIN");
            String ringtonePref = settings.getStringOrRingtone("ringPref");
            try {
                // reset puts the created player back in the idle state so setDataSource can be called.
                // A null from create, or any setup error, ends in a catch without a tone.
                ringtonePlayer = MediaPlayer.create(this.getBaseContext(), Uri.parse(ringtonePref));
                ringtonePlayer.reset();
                ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
                ringtonePlayer.setLooping(true);
                ringtonePlayer.setDataSource(getBaseContext(), Uri.parse(ringtonePref));
                ringtonePlayer.prepare();
                VPService.logger.log("incoming doorcall, ringing", "MAIN");
                ringtonePlayer.start();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        for (int i = 1; i <= 4; i++) {
            String value = preferences.getString("output" + i, "0");
            if (value.contentEquals("1")) {//if current output is on ring
                VPService.logger.log("incoming doorcall, ring at external output #" + i, "MAIN");
                if (VPService.gpioMode == 1)
                    new LegacyGpioTask().execute(i, 2000);
                else if (VPService.gpioMode == 2)
                    new GpioOutputTask().execute(i, 2000);
            }
        }
        VPService.logger.log("incoming doorcall from input #" + (number + 1), "MAIN");
        this.showStatus(getString(R.string.incoming_doorcall) + " " + (number + 1));

        VPService.logger.log("incoming doorcall, closing previous video", "MAIN");
        closeStreams();
        if (video) {
            VPService.logger.log("incoming doorcall, with video", "MAIN");
            CameraSettingsStore camera = new CameraSettingsStore(getBaseContext());
            String camId = camera.getCamUrl(number);
            String cameraType = camera.getCamType(number);
            String camUser = camera.getCamUser(number);
            String camPass = camera.getCamPass(number);
            String cam2Id = camera.getCam2Url(number);
            String camera2Type = camera.getCam2Type(number);
            String cam2User = camera.getCam2User(number);
            String cam2Pass = camera.getCam2Pass(number);
            int camType = (cameraType.contentEquals("")) ? 0 : Integer.parseInt(cameraType);
            int cam2Type = (camera2Type.contentEquals("")) ? 0 : Integer.parseInt(camera2Type);
            // When startVideo returns false the camera button is left as it was, unlike the
            // no-video branch, which disables it.
            if (startVideo(camId, camType, cam2Id, cam2Type, camUser, camPass, cam2User, cam2Pass, "")) //get parameters for profile
            {
                VPService.logger.log("incoming doorcall, initializing video", "MAIN");
                currentButton = (ImageButton) this.findViewById(R.id.btn_cam);
                currentButton.setImageResource(R.drawable.camera_on);
                currentButton.setSelected(true);
            }
        } else {//no video, show background image
            VPService.logger.log("incoming doorcall, showing default picture", "MAIN");
            videoPager = (ViewPager) this.findViewById(R.id.pager);
            videoPager.setBackgroundResource(R.drawable.incoming);
            currentButton = (ImageButton) this.findViewById(R.id.btn_cam);
            currentButton.setEnabled(false);
            currentButton.setAlpha(150);
        }
        initAcceptButton();
        //reset intent. startActivity could overwrite the saved intent
        getIntent().putExtra("action", "");
    }

    /**
     * Request audio focus on device.
     */
    private int requestAudioFocus() {
        // Requests focus on STREAM_MUSIC with AUDIOFOCUS_GAIN. It also stores audioManager, which
        // onDestroy and setDoNotDisturb read later.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        return audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Initialize UI accept, mute and hang-up buttons. Updates UI on main thread.
     **/
    public final void initStandardButtons() {
        // Button wiring runs on the UI thread, so it can be triggered from the service or SIP
        // listener threads.
        VPService.logger.log("initialize standard buttons", "MAIN");
        runOnUiThread(new StandardButtonsRunnable(this));
    }

    /**
     * Initialize UI call button.
     */
    void initCallButton(int visibility) {
        // Makes the accept button act as a call button; it is also re-enabled here after
        // startOutgoingCall disabled it.
        VPService.logger.log("initialize call button", "MAIN");
        currentButton = (ImageButton) this.findViewById(R.id.btn_accept);
        if (currentButton != null) {
            currentButton.setVisibility(visibility);
            currentButton.setEnabled(true);
            currentButton.setClickable(true);
            currentButton.setOnClickListener(new CallButtonListener(this));
        }
    }

    /**
     * Initialize UI video button and close running video.
     */
    void initVideoButton(int visibility) {
        // Returns the camera button to its off, enabled, full-alpha state. closeStreams does not
        // clear camera1View, so once any camera1 view has existed this method closes the streams
        // every time; otherwise it only resets the pager background.
        VPService.logger.log("initialize video button", "MAIN");
        currentButton = (ImageButton) this.findViewById(R.id.btn_cam);
        if (currentButton != null) {
            currentButton.setVisibility(visibility);
            currentButton.setImageResource(R.drawable.camera_off);
            currentButton.setEnabled(true);
            currentButton.setAlpha(255);
            currentButton.setSelected(false);
            if (camera1View != null) {
                closeStreams();
            } else if (videoPager != null) {
                videoPager.setBackgroundResource(R.drawable.camback);
            }
            currentButton.setOnClickListener(new VideoButtonClickListener(this));
        }
    }

    /**
     * Initialize UI volume plus button.
     */
    void initVolumePlusButton() {
        // volumeButton is filled here as well, because the volume-up listener needs the mute
        // button to update its state.
        VPService.logger.log("initialize volume plus button", "MAIN");
        currentButton = (ImageButton) this.findViewById(R.id.btn_volmax);
        volumeButton = (ImageButton) this.findViewById(R.id.btn_vol);
        if (currentButton != null) {
            currentButton.setEnabled(true);
            currentButton.setClickable(true);
            currentButton.setOnClickListener(new VolumeUpClickListener(this));
        }
    }

    /**
     * Initialize UI volume minus button.
     */
    void initVolumeMinusButton() {
        // Mirrors initVolumePlusButton for the volume-down button; nothing else is captured.
        VPService.logger.log("initialize volume minus button", "MAIN");
        currentButton = (ImageButton) this.findViewById(R.id.btn_volmin);
        if (currentButton != null) {
            currentButton.setEnabled(true);
            currentButton.setClickable(true);
            currentButton.setOnClickListener(new VolumeDownClickListener(this));
        }
    }

    /**
     * Initialize UI mute button according to the do-not-disturb and microphone state.
     */
    void initMuteButton() {
        // audioManager and preferences are filled in if they are missing, because setDoNotDisturb
        // reads both. Do-not-disturb takes priority; otherwise the icon follows the microphone
        // mute state. A short click goes to the mute listener and a long click toggles
        // do-not-disturb.
        VPService.logger.log("initialize volume mute button", "MAIN");
        currentButton = (ImageButton) this.findViewById(R.id.btn_vol);
        if (currentButton != null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (preferences == null) {
                preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            }
            if (preferences.getBoolean("disturbPref", false)) {
                setDoNotDisturb(currentButton, true);
            } else {
                setDoNotDisturb(currentButton, false);
                if (!audioManager.isMicrophoneMute()) {
                    currentButton.setImageResource(R.drawable.volume_on);
                    currentButton.setSelected(false);
                } else {
                    currentButton.setImageResource(R.drawable.volume_off);
                    currentButton.setSelected(true);
                }
            }
            currentButton.setEnabled(true);
            currentButton.setClickable(true);
            currentButton.setOnClickListener(new MuteButtonClickListener(this));
            currentButton.setOnLongClickListener(new DoNotDisturbListener(this));
        }
    }

    /**
     * Initialize UI hangup button.
     */
    void initHangupButton() {
        // Gives the reject button the hangup behaviour for SIP calls; initDoorcallRejectButton
        // gives the same button doorcall behaviour instead.
        VPService.logger.log("initialize hangup button", "MAIN");
        currentButton = (ImageButton) this.findViewById(R.id.btn_reject);
        if (currentButton != null) {
            currentButton.setEnabled(true);
            currentButton.setClickable(true);
            currentButton.setOnClickListener(new HangupButtonListener(this));
        }
    }

    /**
     * Initialize UI reject button for doorcalls.
     */
    void initDoorcallRejectButton() {
        // Reuses btn_reject, so whichever of the two init methods ran last decides what the button
        // does.
        VPService.logger.log("initialize doorcall reject button", "MAIN");
        currentButton = (ImageButton) this.findViewById(R.id.btn_reject);
        if (currentButton != null) {
            currentButton.setEnabled(true);
            currentButton.setClickable(true);
            currentButton.setOnClickListener(new DoorcallRejectListener(this));
        }
    }

    /**
     * Initialize UI key button.
     */
    void initKeyButton(int visibility) {
        // Same pattern as the other init methods: the button is shown, enabled and given
        // KeyButtonListener.
        VPService.logger.log("initialize key button", "MAIN");
        currentButton = (ImageButton) this.findViewById(R.id.btn_key);
        if (currentButton != null) {
            currentButton.setVisibility(visibility);
            currentButton.setEnabled(true);
            currentButton.setClickable(true);
            currentButton.setOnClickListener(new KeyButtonListener(this));
        }
    }

    /**
     * Initialize UI lamp button.
     */
    void initLampButton(int visibility) {
        // Same pattern as initKeyButton, with LampButtonListener on btn_light.
        VPService.logger.log("initialize lamp button", "MAIN");
        currentButton = (ImageButton) this.findViewById(R.id.btn_light);
        if (currentButton != null) {
            currentButton.setVisibility(visibility);
            currentButton.setEnabled(true);
            currentButton.setClickable(true);
            currentButton.setOnClickListener(new LampButtonListener(this));
        }
    }

    /**
     * Initialize UI accept button.
     */
    private void initAcceptButton() {
        // Only attaches the listener; visibility and enabled state are left as they are, so
        // startOutgoingCall can keep the button disabled.
        VPService.logger.log("initialize accept button", "MAIN");
        currentButton = (ImageButton) this.findViewById(R.id.btn_accept);
        if (currentButton != null)
            currentButton.setOnClickListener(new AcceptClickListener(this));
    }

    /**
     * Called when the options menu is created. Adds the settings and about items.
     *
     * @return true
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 2 and 6 are matched in onOptionsItemSelected and also used as dialog ids.
        menu.add(0, 2, 0, getString(R.string.set_auth_info));
        menu.add(0, 6, 0, getString(R.string.app_about));
        return true;
    }

    /**
     * Called when user presses the Menu key or whatever. This method dispatches
     * what should happen when menu items are selected.
     *
     * @return always true
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings open directly when the stored password is empty; otherwise the password dialog
        // (5) is shown first. An unset password defaults to R.string.def_password.
        switch (item.getItemId()) {
            case 2: //settings - ask password if set
                String password = preferences.getString("pwdPref", getString(R.string.def_password));
                if (password.contentEquals("")) {
                    openSettings();
                } else
                    showDialog(5);
                return true;
            case 6: //about dialog
                showDialog(6);
                return true;
        }
        return true;
    }

    /**
     * Builds dialogs for ids 1 (call address), 5 (password), 3 (first access) and 6 (about); any
     * other id returns null. Dialogs built through showDialog are cached by the platform, so their
     * content is fixed when they are built until removeDialog drops them, as onResume does for id
     * 1.
     */
    @Override
    @SuppressLint("InflateParams")
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;
        LayoutInflater inflater;
        switch (id) {
            case (1): //call address dialog (from main screen)
                VPService.logger.log("showing start-call dialog", "MAIN");
                dialogShowing = true;
                View addressLayout = LayoutInflater.from(this).inflate(R.layout.call_address_dialog, null);
                dialog =
                        new AlertDialog.Builder(this).setTitle(R.string.call_address)
                                .setItems(buildCallList(), new ContactSelectListener(this))
                                .setView(addressLayout).setPositiveButton(android.R.string.ok, new CallAddressEntryListener(this, addressLayout))
                                .setNegativeButton(android.R.string.cancel, new DialogDismissListener(this)).create();
                break;
            case (5): //checkPassword
                VPService.logger.log("showing password dialog", "MAIN");
                dialogShowing = true;
                // The expected password is captured now and handed to PasswordCheckListener
                // together with the input field.
                String password = preferences.getString("pwdPref", getString(R.string.def_password));

                inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View layoutPwd = inflater.inflate(R.layout.password_dialog, (ViewGroup) findViewById(R.id.root));
                final EditText pwd = (EditText) layoutPwd.findViewById(R.id.EditText_Pwd1);

                AlertDialog.Builder builderPwd = new AlertDialog.Builder(this);
                builderPwd.setTitle(R.string.settings_pwd_title);
                builderPwd.setView(layoutPwd);
                builderPwd.setNegativeButton(android.R.string.cancel, new PasswordCancelListener(this));
                builderPwd.setPositiveButton(android.R.string.ok, new PasswordCheckListener(this, pwd, password));

                dialog = builderPwd.create();
                break;
            case (3): //first-access dialog
                VPService.logger.log("showing first-access dialog", "MAIN");
                dialog =
                        new AlertDialog.Builder(this).setTitle(R.string.first_access_title)
                                .setMessage(getString(R.string.first_access_mess))
                                .setPositiveButton(android.R.string.ok, new DialogPositiveListener(this))
                                .setNegativeButton(android.R.string.cancel, new FinishActivityListener(this)).create();
                break;

            case (6): //show about dialog
                VPService.logger.log("showing about dialog", "MAIN");
                dialogShowing = true;
                inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View layoutAbout = inflater.inflate(R.layout.about_dialog, null);
                AlertDialog.Builder builderAbout = new AlertDialog.Builder(this);
                builderAbout.setTitle(R.string.about_title);
                String aboutMessage = getResources().getString(R.string.about_mess2);
                // The about text shows version name and version code. If either cannot be read,
                // only about_mess2 is shown.
                try {
                    aboutMessage =
                            getResources().getString(R.string.about_mess1) + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + " rev. " + String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) + "\n" + getResources().getString(R.string.about_mess2);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("VPMainActivity.onCreateDialog", "can't read version code");
                }
                TextView msgTextView = (TextView) layoutAbout.findViewById(R.id.aboutMessageTextView);
                msgTextView.setText(aboutMessage);
                TextView privacyTextView = (TextView) layoutAbout.findViewById(R.id.aboutPrivacyTextView);

                privacyTextView.setText(R.string.about_mess3);
                //need this to make URLSpan linkified
                privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());

                builderAbout.setView(layoutAbout);
                builderAbout.setPositiveButton(android.R.string.ok, new AboutDismissListener(this));
                dialog = builderAbout.create();
                break;

            default:
                break;
        }
        return dialog;
    }

    /**
     * Mute microphone and lower ring, voice call and music volume.
     */
    static void muteDevice(ImageButton button, AudioManager manager) {
        // Mutes the microphone and lowers ring, voice-call and music by 20 steps each, which takes
        // any stream with 20 or fewer steps down to its minimum.
        VPService.logger.log("muting device", "MAIN");
        manager.setMicrophoneMute(true);
        for (int i = 0; i < 20; i++) {
            manager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_LOWER, 0);
            manager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, 0);
            manager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
        }
        button.setSelected(true);
        button.setImageResource(R.drawable.volume_off);
    }

    /**
     * Unmute microphone and raise ring, voice call and music volume.
     */
    static void unmuteDevice(ImageButton button, AudioManager manager) {
        // Unmutes the microphone, then raises ring and voice-call by 6 steps and music by 13. From
        // a muted floor this gives fixed levels, capped at each stream's maximum, rather than
        // restoring earlier ones.
        VPService.logger.log("unmuting device", "MAIN");
        manager.setMicrophoneMute(false);
        for (int i = 0; i < 6; i++) {
            manager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_RAISE, 0);
            manager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, 0);
        }
        for (int i = 0; i < 13; i++) {
            manager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
        }
        button.setSelected(false);
        button.setImageResource(R.drawable.volume_on);
    }

    /**
     * Start/stop DO NOT DISTURB mode.
     */
    void setDoNotDisturb(ImageButton currentButton, boolean dnd) {

        // set preference value
        SharedPreferences.Editor prefEditor;
        // The state is saved to disturbPref first. Entering the mode disables both volume buttons
        // and dims them to alpha 150. Leaving it restores them and sets the mute icon from the
        // microphone state, which needs audioManager to be set.
        prefEditor = preferences.edit();
        prefEditor.putBoolean("disturbPref", dnd);
        prefEditor.commit();

        ImageButton volMaxButton = (ImageButton) findViewById(R.id.btn_volmax);
        ImageButton volMinButton = (ImageButton) findViewById(R.id.btn_volmin);

        if (dnd) {
            VPService.logger.log("enter do-not-disturb", "MAIN");
            currentButton.setImageResource(R.drawable.donotdisturb);
            if (volMaxButton != null && volMinButton != null) {
                volMaxButton.setEnabled(false);
                volMaxButton.setAlpha(150);
                volMinButton.setEnabled(false);
                volMinButton.setAlpha(150);
            }
        } else {
            VPService.logger.log("exit do-not-disturb", "MAIN");
            if (audioManager.isMicrophoneMute() == false) {
                VPService.logger.log("exit do-not-disturb, device is not mute", "MAIN");
                currentButton.setImageResource(R.drawable.volume_on);
                currentButton.setSelected(false);
            } else {
                VPService.logger.log("exit do-not-disturb, device is mute", "MAIN");
                currentButton.setImageResource(R.drawable.volume_off);
                currentButton.setSelected(true);
            }
            if (volMaxButton != null && volMinButton != null) {
                volMaxButton.setEnabled(true);
                volMaxButton.setAlpha(255);
                volMinButton.setEnabled(true);
                volMinButton.setAlpha(255);
            }
        }
    }

    /** kill SIP service and unbind **/
    final void stopSipService() {
        // Order: stop the service, drop any pending re-register or restart callbacks, unbind, then
        // set sipService to null so onResume binds again. An unbind failure is only logged.
        stopService(new Intent(VPService.class.getName()));
        uiHandler.removeCallbacks(reRegisterRunnable);//service no longer running
        registerHandler.removeCallbacks(registerRetry);//service no longer running
        if (sipService != null)//service started and ...
        {
            try {
                VPService.logger.log("unbinding service", "MAIN");
                unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
                VPService.logger.log("possible error unbinding service: " + e.getMessage(), "MAIN");
            }
        }
        sipService = null;
    }

    /** start, bind SIP service **/
    final void bindSipService() {
        // The service is started as well as bound, so it keeps running after this activity
        // unbinds. BIND_AUTO_CREATE creates it if needed.
        VPService.logger.log("binding service", "MAIN");
        Intent intent = new Intent(VPService.class.getName());
        startService(intent);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * This method is called when "Preferences" button is pressed on main screen.
     **/
    public void openPrefs(View c) {
        // Ignored while a call is in progress; otherwise it behaves like the settings menu item.
        if (callInProgress == false) {
            String password = preferences.getString("pwdPref", getString(R.string.def_password));
            if (password.contentEquals(""))
                openSettings();
            else
                showDialog(5);
        }
    }

    /**
     * Get display name of caller in call.
     * First checks the saved profiles and contacts, then the peer profile of the SIP call.
     **/
    private String getCallerName(SipAudioCall call) {
        // Name precedence: saved profile name, then contact name, then the peer's SIP display
        // name, then the peer's user name. Example: peer user "101" with no profile or contact
        // name and display name "Door" gives "Door". A null call or peer profile gives "", as does
        // any NullPointerException.
        String name = "";
        try {
            if (call != null) {
                if (call.getPeerProfile() != null) {
                    name = call.getPeerProfile().getUserName();
                    String nameinPref = settings.getName(getProfileIndex(call));

                    if (nameinPref.contentEquals("")) nameinPref = contactInfo.getName(getPictureIndex(call));

                    if (nameinPref.contentEquals("") && call != null) {
                        SipProfile sip = call.getPeerProfile();
                        nameinPref = sip.getDisplayName();
                    }
                    if (!nameinPref.contentEquals("")) name = nameinPref;
                }
            }
        } catch (NullPointerException npe) {
            name = "";
        }
        return name;
    }

    /**
     * Returns the peer's SIP user name, or "" when the call, its peer profile or the name is
     * missing.
     */
    private static String getPeerUserName(SipAudioCall call) {
        String user = "";

        if (call != null) {
            if (call.getPeerProfile() != null) {
                try {
                    user = call.getPeerProfile().getUserName();
                } catch (NullPointerException npe) {
                    user = "";
                }
            }
        }
        return user;
    }

    /** return a dtmf setting of a caller **/
    String getCallSetting(SipAudioCall call, int type) {
        // Types 1 to 4 select DTMF 1, DTMF 2, accept and hangup codes from the caller's profile;
        // any other type returns "". When call is null, profile index 99 is handed to the store.
        String code = "";
        int profile = getProfileIndex(call);

        switch (type) {
            case 1:
                code = settings.getDtmf1(profile);
                break;
            case 2:
                code = settings.getDtmf2(profile);
                break;
            case 3:
                code = settings.getDtmfAccept(profile);
                break;
            case 4:
                code = settings.getDtmfHangup(profile);
                break;
        }
        return code;
    }

    //get ID of profile for a call
    int getProfileIndex(SipAudioCall call) {
        // 99 stands for no call; otherwise the result is 0 to 9 for a matching profile, or 10.
        int prof = 99;
        if (call != null) {
            String sipUser = getPeerUserName(call);
            prof = findProfileIndex(sipUser);
        }
        return prof;
    }

    //get ID of picture index for a call
    private int getPictureIndex(SipAudioCall call) {
        // 99 stands for no call; otherwise the result is 0 to 19 for a matching contact, or 20.
        int prof = 99;

        if (call != null) {
            String sipUser = getPeerUserName(call);
            prof = findPictureIndex(sipUser);
        }
        return prof;
    }

    //get ID of profile for an user
    private int findProfileIndex(String user) {
        // Scans every slot, so the last matching profile wins. Example: user "101" stored in slots
        // 2 and 5 gives 5, and no match gives 10.
        int prof = 10;
        for (int i = 0; i < 10; i++)
            if (user.contentEquals(settings.getId(i))) prof = i;
        return prof;
    }

    //get ID of picture index for an user
    private int findPictureIndex(String user) {
        // Same scan over the 20 contact slots; the last match wins and no match gives 20.
        int prof = 20;
        for (int i = 0; i < 20; i++) {
            if (user.contentEquals(contactInfo.getId(i))) {
                prof = i;
            }
        }
        return prof;
    }

    /**
     * Sleeps before every digit on the calling thread, then sends '*' as 10, '#' as 11 and a digit
     * as its value. Any other character fails Integer.valueOf with NumberFormatException. Example:
     * "12#" with a 250 ms delay sends 1, 2 and 11 over roughly 750 ms.
     */
    final void sendDtmf(SipAudioCall call, String DTMF, int timer) {
        VPService.logger.log("sending DTMF " + DTMF, "MAIN");
        String delay = "";
        switch (timer) {
            case 0:
                delay = settings.getString("delaymainPref");
                break;
            case 1:
                delay = settings.getString("delayauxPref");
                break;
        }
        if (!delay.contentEquals("")) {
            // The timer argument only picks which preference holds the delay: 0 for main, 1 for
            // aux. It is then replaced by that value in milliseconds, or by 250 when the
            // preference is empty. Any other argument leaves delay empty and also gives 250.
            timer = Integer.valueOf(delay);
        } else {
            timer = 250;
        }
        if (DTMF.length() > 0) {
            for (int i = 0; i < DTMF.length(); i++) {
                try {
                    Thread.sleep(timer);
                    if (DTMF.charAt(i) == '*')
                        call.sendDtmf(10);
                    else if (DTMF.charAt(i) == '#')
                        call.sendDtmf(11);
                    else
                        call.sendDtmf(Integer.valueOf(Character.toString(DTMF.charAt(i))));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * build contact list from stored SIPprofiles
     **/
    private CharSequence[] buildCallList() {
        // Lists quick-dial profiles 0 to 9 first, then quick-dial contacts 0 to 19. Each shows its
        // name, or its id when the name is empty. contactList is rebuilt in the same order, so
        // dialog row i matches contactList.get(i). When nothing qualifies, one "empty" label is
        // returned and contactList stays empty.
        contactList = new ArrayList<String[]>();//reset contact list
        List<CharSequence> quickDialTmp = new ArrayList<CharSequence>();
        for (int i = 0; i < 10; i++) {
            String contact[] = new String[2];//name and id are saved here
            String unitId = "", name = "";
            if (settings.isQuickDial(i)) {
                name = settings.getName(i);
                unitId = settings.getId(i);
                if (name.contentEquals("")) {
                    contact[0] = unitId;
                    contact[1] = unitId;
                    quickDialTmp.add(unitId);
                } else {
                    contact[0] = name;
                    contact[1] = unitId;
                    quickDialTmp.add(name);
                }
                contactList.add(contact);
            }
        }
        for (int i = 0; i < 20; i++) {
            String contact[] = new String[2];//name and id are saved here
            String unitId = "", name = "";
            if (contactInfo.isQuickDial(i)) {
                name = contactInfo.getName(i);
                unitId = contactInfo.getId(i);
                if (name.contentEquals("")) {
                    contact[0] = unitId;
                    contact[1] = unitId;
                    quickDialTmp.add(unitId);
                } else {
                    contact[0] = name;
                    contact[1] = unitId;
                    quickDialTmp.add(name);
                }
                contactList.add(contact);
            }
        }
        if (quickDialTmp.isEmpty()) quickDialTmp.add(getString(R.string.empty));
        return quickDialTmp.toArray(new CharSequence[quickDialTmp.size()]);
    }

    /**
     * Read the kernel build user and host from /proc/version
     */
    public static String readKernelVersion() {
        String kernelVersion = "Unavailable";
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/version"), 256);
            try {
                kernelVersion = bufferedReader.readLine();
            } finally {
                bufferedReader.close();
            }

            String PROC_VERSION_REGEX = "\\w+\\s+\\w+\\s+([^\\s]+)\\s+\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+\\(.*?(?:\\(.*?\\)).*?\\)\\s+([^\\s]+)\\s+(?:PREEMPT\\s+)?(.+)";

        /*
         * Regex Explained:
         * \w+\s+\w+\s+ 				-> Discards "Linux version"
         * ([^\s]+)\s+					-> Captures the kernel version (i.e. 2.6.22.5-31-default)
         * \(([^\s@]+(?:@[^\s.]+)?)[^)]*\)\s+	-> Captures the username and hostname of the build user
         * \(.*?(?:\(.*?\)).*?\)\s+ 	-> Discards the GCC version
         * ([^\s]+)\s+					-> Captures the build date of the kernel
         * (?:PREEMPT\s+)?				-> Optionally matches "PREEMPT"
         * (.+)							-> Captures the remaining part of the string
         */
            Pattern p = Pattern.compile(PROC_VERSION_REGEX);
            Matcher m = p.matcher(kernelVersion);
            if (!m.matches())
                return "Unavailable";
            else if (m.groupCount() < 4)
                return "Unavailable";
            return m.group(2);

        } catch (IOException e) {
            return "Unavailable";
        }
    }

    /**
     * interrupt is followed by join, so the caller blocks until the idle thread has ended. If this
     * thread is itself interrupted while waiting, idleThread is left set.
     */
    private void stopIdleThread() {
        try {
            idleThread.interrupt();
            idleThread.join();
            idleThread = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * synchronized because the idle-check thread reads lastActivityTime while the UI thread writes
     * it.
     */
    public final synchronized void updateLastActivity() {
        lastActivityTime = System.currentTimeMillis();
    }

    /**
     * Every touch or key press restarts the idle timer watched by AutoHideRunnable.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        updateLastActivity();
    }

    /**
     * Stop and release the ringtone player, if playing.
     */
    void stopRinging() {
        // stop comes before release; the field is set to null so a second call does nothing.
        if (ringtonePlayer != null) {
            VPService.logger.log("stop ringing", "MAIN");
            ringtonePlayer.stop();
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
    }

    /**
     * Platform wake locks are reference counted by default, so isHeld keeps this at one acquire
     * and lets a single release free it. Nothing happens before onCreate has created the lock.
     */
    public static void acquireWakeLock() {
        if (callWakeLock != null && !callWakeLock.isHeld())
            callWakeLock.acquire();
    }

    /**
     * Checking isHeld avoids releasing a lock that is not held.
     */
    public static void releaseWakeLock() {
        if (callWakeLock != null && callWakeLock.isHeld())
            callWakeLock.release();
    }

    /**
     * Removes only a pending autoHangupTask; a hangup already running is not affected.
     */
    void cancelAutoHangup() {
        VPService.logger.log("scheduled auto hangup cancelled, if any", "MAIN");
        hangupHandler.removeCallbacks(autoHangupTask);
    }

    /**
     * Seconds are turned into milliseconds; for example 45 gives a delay of 45000 ms.
     */
    private void scheduleAutoHangup(int secs) {
        VPService.logger.log("auto hangup scheduled in " + secs + "s", "MAIN");
        hangupHandler.postDelayed(autoHangupTask, secs * 1000);
    }

    /**
     * The SIP account as "name@domain".
     */
    static String getAccount() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        return prefs.getString("namePref", "") + "@" + prefs.getString("domainPref", "");
    }

    /**
     * Let the running main activity pick the ring tone; the result is stored under ringPref.
     */
    static void reloadRingtones() {
        // Needs instance to be non-null. Request code 7 is the one onActivityResult checks for.
        Intent picker = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        picker.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        instance.startActivityForResult(picker, 7);
    }

    /**
     * Only request 7 with data is handled. A picker result with no URI leaves ringPref unchanged;
     * otherwise the URI string is saved for getStringOrRingtone to read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 7 && data != null) {
            Uri picked = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (picked != null)
                PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putString("ringPref", picked.toString()).commit();
        }
    }
}
