/*
 * Hosts a full-screen WebView interface that drives a libVLC player and forwards remote, gamepad
 * and joystick input to the page's JavaScript. onCreate builds the helpers (Msg around msgHandler,
 * SharedData, the network receiver, MyPlayer), then one posted tick later either calls
 * startSession or shows the network error view. startSession installs the JavaScript bridge and
 * loads the interface page. String messages from other components arrive through msgHandler and
 * become javascript: URL calls. Pause stops and detaches the player; resume reattaches and
 * restarts it after 500 ms; libVLC layout callbacks resize the video views according to the shared
 * CURRENT_SIZE mode.
 */
package com.tv.igratv;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.util.VLCVideoLayout;

/**
 * The activity is attached as the vout layout listener in onResume, so onNewVideoLayout receives
 * the decoded video geometry.
 */
public class FullscreenActivity extends AppCompatActivity implements IVLCVout.OnNewVideoLayoutListener {

    @SuppressLint("StaticFieldLeak")
    private VLCVideoLayout myVideoPlayerView = null;
    @SuppressLint("StaticFieldLeak")
    private FrameLayout frameLayout = null;
    /**
     * Static, so it is shared by every instance; both changeMediaPlayerLayout and
     * updateVideoSurfaces branch on it, and it starts as fit-screen.
     */
    static MediaPlayer.ScaleType CURRENT_SIZE = MediaPlayer.ScaleType.SURFACE_FIT_SCREEN;
    /**
     * These six geometry fields are filled only by onNewVideoLayout; while width or height is
     * still 0, updateVideoSurfaces treats the video size as unknown.
     */
    int mVideoHeight = 0;
    int mVideoWidth = 0;
    int mVideoVisibleHeight = 0;
    int mVideoVisibleWidth = 0;
    int mVideoSarNum = 0;
    int mVideoSarDen = 0;
    Msg msg;
    MyPlayer player;
    JavaScriptInterface JSInterface;
    SharedData sharedData;
    WebView webView;
    Handler timer;
    AudioManager audioManager;
    ProgressBar progressBar;
    FrameLayout NetworkError;
    /**
     * Cleared by the networkError message and set again by closeErrorPopup; the delayed start in
     * onCreate reads it to choose between startSession and the error view.
     */
    boolean isNetworkexists = true;
    /**
     * One debounce flag shared by the RZ volume axis and the WebView direction listener, so a step
     * on either blocks the other until its timer clears it.
     */
    boolean isJoystickBlocked = false;
    String joystickLastAction;
    /**
     * Set in onPause only when the player was playing, then consumed and cleared by the delayed
     * task in onResume.
     */
    boolean isPlayingBeforeOnStop = false;
    boolean isEnterKeyBlocked = false;
    /**
     * Until startSession runs, onKeyDown finishes the activity on a key press, and closeErrorPopup
     * starts the session instead of hiding a popup.
     */
    boolean isApplicationStarted = false;
    /**
     * 0 means no DPAD_CENTER press is being timed; otherwise it holds the time of the first
     * ACTION_DOWN of the current press.
     */
    long enterEventStartTime = 0;
    ArrayList<String> playerOptions = new ArrayList<>();
    /**
     * Built with the single-argument Handler constructor at field initialisation, so it runs on
     * the creating thread's looper, the same main looper that timer uses.
     */
    Handler msgHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message received) {
            // Message.obj must be a non-null String: a switch on a null String throws
            // NullPointerException, and any other type fails the cast.
            String message = (String)received.obj;
            switch (message) {
                case "networkError":
                    isNetworkexists = false;
                    webView.loadUrl("javascript:App.device.onConnectionFailed()");
                    break;
                case "closeErrorPopup":
                    isNetworkexists = true;
                    // If the error appeared before any session existed, closing it starts the
                    // session; otherwise it only hides the page's popup.
                    if (!isApplicationStarted) {
                        startSession();
                    } else {
                        webView.loadUrl("javascript:App.popupMessageScreen.hide()");
                    }
                    break;
                case "exitApp":
                    finish();
                    break;
                case "getAudioTracks":
                    // The 500 ms delay gives the player time before its track list is read.
                    timer.postDelayed(() -> {
                        // The player can be destroyed during the 500 ms delay.
                        if (!player.isInit()) return;
                        try {
                            ArrayList<Map<String, String>> array = new ArrayList<>();
                            // A NullPointerException anywhere in this block, including a null
                            // track array, is caught below and no list is sent.
                            MediaPlayer.TrackDescription[] tracks = player.getPlayer().getAudioTracks();
                            int currentAudioTrack = player.getPlayer().getAudioTrack();
                            for (MediaPlayer.TrackDescription td: tracks) {
                                Map<String, String> trackInfo = new HashMap<>();
                                // Entries with a negative id are skipped, so only tracks with a
                                // real id are listed.
                                if (td.id >= 0) {
                                    IMedia media = player.getPlayer().getMedia();
                                    if (media != null) {
                                        IMedia.Track track = media.getTrack(td.id);
                                        // When the track or its language is missing, the fixed
                                        // string "rus" is sent as the language.
                                        String lang = track != null && track.language != null ? track.language : "rus";
                                        trackInfo.put("trackId", String.valueOf(td.id));
                                        trackInfo.put("language", lang);
                                        array.add(trackInfo);
                                        // Each getMedia call is paired with a release within the
                                        // same iteration.
                                        media.release();
                                    }
                                }
                            }

                            // Resulting JSON shape, for example:
                            // {"tracks":[{"trackId":"1","language":"eng"}],"selectedTrackId":"1"};
                            // the selected id is sent as a string.
                            Map<String, ArrayList> trackList = new HashMap<>();
                            trackList.put("tracks", array);
                            JSONObject json = new JSONObject(trackList);
                            json.put("selectedTrackId", String.valueOf(currentAudioTrack));
                            Log.d("MY_DEBUGGER_RESPONSE", "TrackInfo: " + json);
                            // The JSON is placed inside single quotes in a javascript: URL, so the
                            // page receives it as a string argument; onStreamInfoReady is then
                            // called.
                            webView.loadUrl("javascript:onAudioTrackList('" + json + "')");
                            webView.loadUrl("javascript:Device.onStreamInfoReady()");

                        } catch (NullPointerException | JSONException e) {
                            e.printStackTrace();
                        }
                    }, 500);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Takes the first pointer whose x or y exceeds 0.01 in magnitude and returns the dominant axis
     * direction. Example: x=0.5, y=-0.2 gives "right", and y=0.7, x=0.1 gives "down". Equal
     * magnitudes fall through to the next pointer, and if no pointer qualifies, MyException is
     * thrown.
     */
    String getMotionAction(MotionEvent ev) throws MyException {
        int pointerCount = ev.getPointerCount();
        for (int p = 0; p < pointerCount; p++) {
            float x = ev.getX(p);
            float y = ev.getY(p);
            if (Math.abs(x) > 0.01 || Math.abs(y) > 0.01) {
                if (Math.abs(x) > Math.abs(y)) {
                    return x > 0 ? "right" : "left";
                } else if (Math.abs(y) > Math.abs(x)) {
                    return y > 0 ? "down" : "up";
                }
            }
        }
        throw new MyException("Event Undefined");
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) ==
                InputDevice.SOURCE_JOYSTICK
        ) {
            // RZ acts as a volume axis with a 0.05 dead zone: a negative value raises the music
            // stream one step, a positive value lowers it. The event is consumed with no change
            // while blocked or already at the limit. After each step, input is ignored for 150 ms,
            // so a held stick changes the volume at most about once per 150 ms.
            float z = event.getAxisValue(MotionEvent.AXIS_RZ);
            if (Math.abs(z) > 0.05) {
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (isJoystickBlocked) {
                    return true;
                }
                if (z < 0) {
                    if (curVolume == maxVolume) {
                        return true;
                    }
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                } else {
                    if (curVolume == 0) {
                        return true;
                    }
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                }
                isJoystickBlocked = true;
                timer.postDelayed(() -> isJoystickBlocked = false, 150);
            }
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_GAMEPAD)
                == InputDevice.SOURCE_GAMEPAD
        ) {
            // For a gamepad, the first press of a fire or D-pad key is consumed here; repeated
            // events continue below.
            if (event.getRepeatCount() == 0 && isFireKey(keyCode)) {
                return true;
            }
        }
        // Before the session has started, any key that reaches this point closes the activity.
        if (!isApplicationStarted) {
            this.finish();
        } else {
            // Back and backslash are sent to the page as 'back' and consumed, so the system back
            // action does not close the activity.
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_BACKSLASH) {
                webView.loadUrl("javascript:App.display.keyDown('back')");
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private static boolean isFireKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_BUTTON_A
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
    }

    /**
     * Stores the geometry reported by libVLC, then recomputes the view sizes from it.
     */
    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        mVideoWidth = width;
        mVideoHeight = height;
        mVideoVisibleWidth = visibleWidth;
        mVideoVisibleHeight = visibleHeight;
        mVideoSarNum = sarNum;
        mVideoSarDen = sarDen;
        Log.d("MY_DEBUGGER_RESPONSE", "NEW_VIDEO_LAYOUT");
        updateVideoSurfaces();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("MY_DEBUGGER_RESPONSE", "ON_DESTROY");
        // Guarded by isInit; playback is stopped before destroy when it is still playing.
        if (player.isInit()) {
            if (player.getPlayer().isPlaying()) {
                player.Stop();
            }
            player.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver unregistered here is registered again in every onResume, so the two calls
        // stay paired.
        LifeCycle.setBackGroundMode(true);
        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
        }
        if (player.isInit()) {
            if (player.getPlayer().isPlaying()) {
                // Remembers that playback was active so onResume restarts it.
                isPlayingBeforeOnStop = true;
                player.Stop();
            }
            // Views are detached on every pause; onResume reattaches them when areViewsAttached
            // reports false.
            player.getPlayer().detachViews();
        }
        Log.d("MY_DEBUGGER_RESPONSE", "ON_PAUSE");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("MY_DEBUGGER_RESPONSE", "ON_STOP, IS_PAUSED: " + player.isPaused());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("MY_DEBUGGER_RESPONSE", "ON_START");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifeCycle.setBackGroundMode(false);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkReceiver, filter);
        // Runs 500 ms after resume. If the player exists, it reattaches both the video layout and
        // this layout listener when they are detached, and restarts playback if it was playing at
        // pause. The flag is cleared in every case.
        timer.postDelayed(() -> {
            if (player.isInit()) {
                if (!player.getPlayer().getVLCVout().areViewsAttached()) {
                    player.getPlayer().attachViews(myVideoPlayerView, null, true, false);
                    player.getPlayer().getVLCVout().attachViews(this);
                }
                if (isPlayingBeforeOnStop) {
                    player.Play();
                }
            }
            isPlayingBeforeOnStop = false;
        }, 500);
        Log.d("MY_DEBUGGER_RESPONSE", "ON_RESUME");
    }

    /**
     * Created in onCreate and registered in onResume; onPause unregisters it only when it is
     * non-null.
     */
    private BroadcastReceiver mNetworkReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Below Android R, the fullscreen window flag is used; from R onwards, the status bars are
        // hidden through the insets controller.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            getWindow().getDecorView().getWindowInsetsController().hide(WindowInsets.Type.statusBars());
        }
        Log.d("MY_DEBUGGER_RESPONSE", "ON_CREATE");
        //UI
        timer = new Handler(getMainLooper());
        // Msg wraps msgHandler and is handed to the receiver, the player and the JavaScript
        // bridge.
        msg = new Msg(msgHandler);
        sharedData = new SharedData(this);
        mNetworkReceiver = new NetworkChangeReceiver(msg);
        myVideoPlayerView = findViewById(R.id.video_layout);
        frameLayout = findViewById(R.id.ll_vlc);
        progressBar = findViewById(R.id.loading_main);
        NetworkError = findViewById(R.id.networkError);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        //Player Options
        playerOptions.add("-vvv");
        playerOptions.add("--http-reconnect");
        // The player is created once here, and the lifecycle methods assume it is non-null; its
        // isInit tells whether the libVLC player exists.
        player = new MyPlayer(this, playerOptions, getWindow(), progressBar, msg, timer);

        //Start WebView
        webView = findViewById(R.id.webView);
        // Posted instead of run inline, so the check happens after onCreate returns and sees any
        // networkError message handled before it.
        timer.postDelayed(() -> {
            if (isNetworkexists) {
                startSession();
            } else {
                NetworkError.setVisibility(View.VISIBLE);
            }
        }, 1);
    }
    /**
     * Reached from onCreate's delayed task or from closeErrorPopup. It marks the session as
     * started, hides the error view, enables JavaScript, wires joystick input, exposes JSInterface
     * to the page as "AndroidApp", and loads the interface URL.
     */
    void startSession() {
        isApplicationStarted = true;
        NetworkError.setVisibility(View.GONE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setOnGenericMotionListener((v, event) -> {
            // Joystick directions become key events on the page. The same direction is dropped for
            // 220 ms after being sent, but a different direction passes at once. Example: right,
            // then right 100 ms later, sends one event; right, then up 100 ms later, sends two.
            // The listener returns false, so the WebView still receives the event.
            if ((event.getSource() & InputDevice.SOURCE_JOYSTICK)
                    == InputDevice.SOURCE_JOYSTICK) {
                try {
                    String action = getMotionAction(event);
                    if (isJoystickBlocked && action.equals(joystickLastAction)) {
                        return true;
                    }
                    webView.loadUrl("javascript:App.display.keyDown('" + action + "')");
                    isJoystickBlocked = true;
                    joystickLastAction = action;
                    timer.postDelayed(() -> isJoystickBlocked = false, 220);
                } catch (MyException e) {
                    e.printStackTrace();
                }
            }
            return false;
        });
        JSInterface = new JavaScriptInterface(this, webView, sharedData, msg);
        JSInterface.setPlayer(player);
        webView.addJavascriptInterface(JSInterface, "AndroidApp");
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        webView.setWebViewClient(new MyWebViewClient());
        // Page console output is written to the log and marked as handled by returning true.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("MY_DEBUGGER_RESPONSE_CR","MSG: " + cm.message() + ", LINE: " + cm.lineNumber() + ", SOURCE: " + cm.messageLevel().name());
                return true;
            }
        });
        //Load the interface page
        webView.loadUrl(getString(R.string.interface_url));
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap pageIcon) {
            Log.d("MY_DEBUGGER_RESPONSE","START_LOADING: " + url);
            super.onPageStarted(webView, url, pageIcon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Every navigation is loaded inside this same WebView, and the request is reported as
            // handled.
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            Log.d("MY_DEBUGGER_RESPONSE","URL_FINISHED: " + url);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            // Distinguishes long and short presses of DPAD_CENTER from repeated ACTION_DOWN
            // events. The first down stores the start time. Once a repeat arrives more than 600 ms
            // later, 'long_enter' is sent once and Enter is blocked. Returning true keeps the
            // WebView from handling the center key's down events itself.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                    long cur_time = new Date().getTime();
                    if (enterEventStartTime == 0) {
                        enterEventStartTime = cur_time;
                    }
                    if (cur_time - enterEventStartTime > 600 && !isEnterKeyBlocked) {
                        webView.loadUrl("javascript:App.display.keyDown('long_enter')");
                        isEnterKeyBlocked = true;
                    }
                    return true;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                    // A short press sends 'enter' on release. After a long press, the block and
                    // start time stay set for 500 ms, so a press and release in that window sends
                    // nothing.
                    if (!isEnterKeyBlocked) {
                        webView.loadUrl("javascript:App.display.keyDown('enter')");
                        enterEventStartTime = 0;
                    } else {
                        timer.postDelayed(() -> {
                            isEnterKeyBlocked = false;
                            enterEventStartTime = 0;
                        }, 500);
                    }
                }
            }
            return false;
        }
    }

    /**
     * Used while the video size is unknown: scaling is left to libVLC through setScale and
     * setAspectRatio instead of view sizes. A scale of 0 with a null ratio leaves the fit to
     * libVLC.
     */
    private void changeMediaPlayerLayout(int displayW, int displayH) {
        switch (CURRENT_SIZE) {
            case SURFACE_BEST_FIT:
                player.getPlayer().setAspectRatio(null);
                player.getPlayer().setScale(0);
                break;
            case SURFACE_FIT_SCREEN:
            case SURFACE_FILL: {
                IMedia.VideoTrack vtrack = player.getPlayer().getCurrentVideoTrack();
                // With no current video track, the layout is left unchanged.
                if (vtrack == null) return;
                // Video rotated by a quarter turn has its width and height swapped before any
                // ratio is computed.
                final boolean videoSwapped = vtrack.orientation == IMedia.VideoTrack.Orientation.LeftBottom
                        || vtrack.orientation == IMedia.VideoTrack.Orientation.RightTop;
                if (CURRENT_SIZE == MediaPlayer.ScaleType.SURFACE_FIT_SCREEN) {
                    int videoW = vtrack.width;
                    int videoH = vtrack.height;

                    if (videoSwapped) {
                        int swap = videoW;
                        videoW = videoH;
                        videoH = swap;
                    }
                    // The sample aspect ratio widens or narrows the width with integer arithmetic;
                    // for example, width 720 with SAR 4:3 becomes 960.
                    if (vtrack.sarNum != vtrack.sarDen) videoW = videoW * vtrack.sarNum / vtrack.sarDen;

                    float ar = videoW / (float) videoH;
                    float dar = displayW / (float) displayH;

                    float scale;
                    // Fit-screen covers the display. Example: 1280x720 video (ar 1.78) on
                    // 1920x1200 (dar 1.6) takes the vertical branch, scale = 1200/720 ≈ 1.67,
                    // giving a width of about 2133, wider than 1920.
                    if (dar >= ar) scale = displayW / (float) videoW; /* horizontal */
                    else scale = displayH / (float) videoH; /* vertical */
                    player.getPlayer().setScale(scale);
                    player.getPlayer().setAspectRatio(null);
                } else {
                    player.getPlayer().setScale(0);
                    // Fill forces the display's own ratio, for example "1920:1080", reversed for
                    // rotated video, so the picture is stretched to the screen.
                    player.getPlayer().setAspectRatio(!videoSwapped ? "" + displayW + ":" + displayH
                            : "" + displayH + ":" + displayW);
                }
                break;
            }
            case SURFACE_16_9:
                player.getPlayer().setAspectRatio("16:9");
                player.getPlayer().setScale(0);
                break;
            case SURFACE_4_3:
                player.getPlayer().setAspectRatio("4:3");
                player.getPlayer().setScale(0);
                break;
            case SURFACE_ORIGINAL:
                player.getPlayer().setAspectRatio(null);
                player.getPlayer().setScale(1);
                break;
        }

    }
    private void updateVideoSurfaces() {
        int sw = getWindow().getDecorView().getWidth();
        int sh = getWindow().getDecorView().getHeight();

        // A zero width or height means the decor view has not been laid out yet, so nothing is
        // resized.
        if (sw * sh == 0) {
            return;
        }

        player.getPlayer().getVLCVout().setWindowSize(sw, sh);

        ViewGroup.LayoutParams lp = myVideoPlayerView.getLayoutParams();
        // With no video size yet, both views fill their parent and the MediaPlayer API does the
        // placement.
        if (mVideoWidth * mVideoHeight == 0) {
            /* Video size unknown: handles the placement of the video using MediaPlayer API */
            lp.width  = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            myVideoPlayerView.setLayoutParams(lp);
            lp = frameLayout.getLayoutParams();
            lp.width  = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            frameLayout.setLayoutParams(lp);
            changeMediaPlayerLayout(sw, sh);
            return;
        }

        // When the views still fill their parent from the branch above, libVLC scaling is reset,
        // since the view sizes computed below now carry the aspect.
        if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            /* We handle the placement of the video using Android View LayoutParams */
            player.getPlayer().setAspectRatio(null);
            player.getPlayer().setScale(0);
        }

        double dw = sw, dh = sh;
        final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // If the decor dimensions disagree with the configured orientation, they are swapped so
        // dw/dh match that orientation.
        if (sw > sh && isPortrait || sw < sh && !isPortrait) {
            dw = sh;
            dh = sw;
        }

        // compute the aspect ratio
        double ar, vw;
        // Example: visible 720x576 with SAR 16:15 gives vw = 768 and ar = 768/576 ≈ 1.33.
        if (mVideoSarDen == mVideoSarNum) {
            /* No indication about the density, assuming 1:1 */
            vw = mVideoVisibleWidth;
            ar = (double) mVideoVisibleWidth / (double) mVideoVisibleHeight;
        } else {
            /* Use the specified aspect ratio */
            vw = mVideoVisibleWidth * (double) mVideoSarNum / mVideoSarDen;
            ar = vw / mVideoVisibleHeight;
        }

        // compute the display aspect ratio
        double dar = dw / dh;

        switch (CURRENT_SIZE) {
            case SURFACE_BEST_FIT:
                // Best fit shrinks one side so the video fits inside the display. Example:
                // 1920x1080 (dar 1.78) with ar 1.33 gives dw = 1080×1.33 = 1440.
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_FIT_SCREEN:
                // Fit-screen grows one side to cover the display instead. With the same numbers,
                // dh = 1920/1.33 = 1440, taller than the 1080 screen.
                if (dar >= ar)
                    dh = dw / ar; /* horizontal */
                else
                    dw = dh * ar; /* vertical */
                break;
            case SURFACE_16_9:
                ar = 16.0 / 9.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_4_3:
                ar = 4.0 / 3.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_ORIGINAL:
                // Original mode uses the visible size itself, SAR-corrected width included.
                dh = mVideoVisibleHeight;
                dw = vw;
                break;
            // Fill keeps the full display size, so the picture is stretched to it.
            case SURFACE_FILL:
                break;
        }

        // The video layout is enlarged by the full-to-visible ratio and rounded up, so the visible
        // part occupies dw×dh. Example: dh 1080 with height 1088 and visible height 1080 gives
        // 1088. The frame gets dw×dh rounded down.
        lp.width  = (int) Math.ceil(dw * mVideoWidth / mVideoVisibleWidth);
        lp.height = (int) Math.ceil(dh * mVideoHeight / mVideoVisibleHeight);
        myVideoPlayerView.setLayoutParams(lp);
        ViewGroup.LayoutParams lp1 = frameLayout.getLayoutParams();
        lp1.width  = (int) Math.floor(dw);
        lp1.height = (int) Math.floor(dh);
        frameLayout.setLayoutParams(lp1);
        myVideoPlayerView.invalidate();
    }
}
