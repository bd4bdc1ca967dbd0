/*
 * Checks FullscreenActivity from the outside, as the portal page and a remote would see it.
 * RecordingWebView collects every URL and script the activity sends to its WebView in one static
 * list. Each test either builds the activity itself or calls start, then calls the page's bridge,
 * sends broadcasts, keys or joystick motion, and advances the paused main looper with idle so that
 * posted work and the stub player's events run. Assertions compare the recorded scripts, view
 * visibility, window flags and the stub player's state.
 */
package com.tv.igratv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebViewClient;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;

/**
 * Because the shadowed WebView's list is static, it keeps entries from earlier tests in the same
 * JVM unless clearPage empties it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class FullscreenActivityTest {
    /**
     * Playlist files are written here and removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final List<String> sent = RecordingWebView.sent;
    private ActivityController<FullscreenActivity> controller;
    private FullscreenActivity activity;
    private JavaScriptInterface page;

    @Before
    public void clearPage() {
        sent.clear();
    }

    /** Runs the app until the session has started and the video views are attached (500 ms). */
    private void start() {
        // setup runs create, start, postCreate, resume and visible; without the idle that follows,
        // nothing posted to the looper has run yet.
        controller = Robolectric.buildActivity(FullscreenActivity.class).setup();
        activity = controller.get();
        idle(600);
        page = (JavaScriptInterface) shadowOf(activity.webView).getJavascriptInterface("AndroidApp");
        // Drops the portal URL load, so later assertions see only replies to the test's own calls.
        sent.clear();
    }

    private static void idle(long ms) {
        // Robolectric's main looper stays paused until idled; this moves its clock and runs every
        // task due in that span, including the stub player's delayed events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String last() {
        // Throws if nothing was sent, so callers use it only after a call that must reply.
        return sent.get(sent.size() - 1);
    }

    /** A 1280x720 channel with Russian and English audio. */
    private String playlist() throws Exception {
        File file = folder.newFile("channel.m3u8");
        // One variant and two audio renditions; the stub Media turns this into a 1280x720 video
        // track at index 0 and audio tracks 1 (rus) and 2 (eng).
        Files.write(file.toPath(), String.join("\n", "#EXTM3U",
                "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"Russian\",LANGUAGE=\"rus\",URI=\"rus.m3u8\"",
                "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"English\",LANGUAGE=\"eng\",URI=\"eng.m3u8\"",
                "#EXT-X-STREAM-INF:BANDWIDTH=2500000,RESOLUTION=1280x720,AUDIO=\"aud\"", "video.m3u8").getBytes());
        // A file URI, so the stub's URL.openStream reads the playlist straight from disk.
        return file.toURI().toString();
    }

    private void play(String url) {
        page.CallSub("VideoLoadChannel", true, url);
        page.CallSub("VideoPlay", true);
        // 150 ms runs the player's Buffering, Playing and Vout events but not its PositionChanged
        // at 250 ms.
        idle(150);
    }

    /** What the window manager was given, not the window's own attributes. */
    private boolean keepsScreenOn() {
        // Reads the view root's copy of the attributes, so a flag set on the window but never
        // passed on reads as off.
        return (activity.getWindow().getDecorView().getViewRootImpl().mWindowAttributes.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void clockGivesTheCurrentWholeSecond() {
        start();
        // A tolerance of one second covers the clock crossing a second boundary between the two
        // reads.
        assertTrue(Math.abs(page.getCurrentTime() - System.currentTimeMillis() / 1000) <= 1);
    }

    @Test
    public void connectivityBroadcastsReachThePageAndStartTheSession() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager network = shadowOf(manager);
        // Kept so that the connected state can be restored after the no-network case.
        NetworkInfo connected = manager.getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        // Android hands a new receiver the last (sticky) connectivity broadcast.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Built after the sticky broadcast, so the activity's receiver gets that broadcast as soon
        // as it registers.
        activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        idle(10);
        assertEquals(View.VISIBLE, activity.NetworkError.getVisibility());
        assertEquals(List.of("javascript:App.device.onConnectionFailed()"), sent);

        network.setActiveNetworkInfo(connected);
        sent.clear();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(10);
        assertEquals(View.GONE, activity.NetworkError.getVisibility());
        // Once the network returns, the only thing sent is the portal URL, so the session starts
        // then and not before.
        assertEquals(List.of(activity.getString(R.string.interface_url)), sent);

        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(10);
        // A further broadcast while connected hides the page's popup instead of loading the portal
        // again.
        assertEquals("javascript:App.popupMessageScreen.hide()", last());
    }

    @Test
    public void deviceInfoAnswersWithTheModelThenThePortalVersion() {
        start();
        page.CallSub("DeviceInfo", true, "");
        idle(10);
        // Device.getDeviceInfo builds the JSON with Build.MODEL, so the model's presence shows its
        // output reached the page; the portal version follows as a second script with no
        // javascript: prefix.
        assertTrue(sent.get(0).startsWith("javascript:onGetDeviceInfo('") && sent.get(0).contains(Build.MODEL));
        assertEquals("App.infoScreen.setPortalVersion('1.7-b5')", sent.get(1));
    }

    @Test
    public void settingsAreStoredAndReadBackByTheFourthArgument() {
        start();
        page.CallSub("settingsSet", true, "theme", "dark");
        page.CallSub("settingsGet", true, "", "theme");
        page.CallSub("settingsGet", true, "", "never-stored");
        idle(10);
        // The key is read from the fourth CallSub argument, not the third; a key never stored gets
        // a reply that is not an empty string.
        assertEquals(List.of("javascript:Device.onSetSettings('dark')", "javascript:Device.onSetSettings('\\u007b\\u007d')"), sent);
    }

    @Test
    public void exitAppClosesTheApp() {
        start();
        page.CallSub("exitApp", true);
        idle(100);
        // 100 ms is enough for the posted exit to reach finish.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void channelPlaysReportsItsAudioTracksAndObeysThePage() throws Exception {
        start();
        play(playlist());
        // Right after play, the progress bar is shown and the screen is kept on; the bar hides
        // only once playback has moved.
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertTrue(keepsScreenOn());
        idle(1000);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        // Track ids are the stub's media indexes, so the audio tracks are 1 and 2, and the first
        // one is selected until the page picks another.
        assertEquals(List.of("javascript:onAudioTrackList('{\"tracks\":[{\"trackId\":\"1\",\"language\":\"rus\"},"
                + "{\"trackId\":\"2\",\"language\":\"eng\"}],\"selectedTrackId\":\"1\"}')",
                "javascript:Device.onStreamInfoReady()"), sent);

        // Called from a thread named as WebView names its bridge thread; RecordingWebView throws
        // off the main thread, so a passing test shows the reply is posted to the main looper.
        Thread bridge = new Thread(() -> page.CallSub("selectAudioTrack", true, "2"), "JavaBridge");
        bridge.start();
        bridge.join();
        idle(10);
        assertEquals("javascript:Device.setSelectedAudioTrack('2')", last());
        assertEquals(2, activity.player.getPlayer().getAudioTrack());

        page.CallSub("VideoPause", true);
        idle(150);
        assertTrue(activity.player.isPaused());
        assertFalse(activity.player.getPlayer().isPlaying());
        page.CallSub("VideoPlay", true);
        // Play and stop are queued in the same instant; after idling, the stop has won and the
        // keep-screen-on flag is cleared.
        page.CallSub("VideoStop", true);
        idle(300);
        assertFalse(activity.player.getPlayer().isPlaying());
        assertFalse(keepsScreenOn());
    }

    @Test
    public void unreadableChannelPlaysNothing() {
        start();
        // The stub cannot read a missing file, so play gets EncounteredError: nothing plays and
        // nothing is sent to the page.
        play(new File(folder.getRoot(), "missing.m3u8").toURI().toString());
        idle(1000);
        assertFalse(activity.player.getPlayer().isPlaying());
        assertFalse(keepsScreenOn());
        assertTrue(sent.isEmpty());
    }

    @Test
    public void volumeIsSetAndReadAndPlayResetsIt() {
        start();
        page.CallSub("SetVolume", true, "40");
        idle(20);
        page.CallSub("GetVolume", true, "");
        idle(20);
        assertEquals("javascript:Device.onGetVolume('40')", last());
        // Starting playback puts the volume back to 100, whatever SetVolume set before.
        page.CallSub("VideoPlay", true);
        idle(150);
        page.CallSub("GetVolume", true, "");
        idle(20);
        assertEquals("javascript:Device.onGetVolume('100')", last());
    }

    @Test
    @Config(qualifiers = "w1000dp-h600dp-land-mdpi")
    public void newVideoLayoutFitsTheVideoToTheScreen() throws Exception {
        start();
        assertEquals(1000, activity.getWindow().getDecorView().getWidth());
        assertEquals(600, activity.getWindow().getDecorView().getHeight());
        play(playlist());
        // 1280x720 in 1000x600: the height fills the screen, the width is 600 * 16 / 9.
        ViewGroup.LayoutParams video = activity.findViewById(R.id.video_layout).getLayoutParams();
        ViewGroup.LayoutParams frame = activity.findViewById(R.id.ll_vlc).getLayoutParams();
        // 600 * 1280 / 720 is 1066.67, which the video layout rounds to 1067 while the frame keeps
        // 1066.
        assertEquals(List.of(1067, 600, 1066, 600), List.of(video.width, video.height, frame.width, frame.height));
    }

    @Test
    public void remoteKeysReachThePage() throws Exception {
        // Only create, start and resume, with no postCreate, visible or idle, so the session has
        // not started and the first remote key closes the app.
        FullscreenActivity early = Robolectric.buildActivity(FullscreenActivity.class).create().start().resume().get();
        early.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertTrue(early.isFinishing());

        start();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of("javascript:App.display.keyDown('back')"), sent);
        KeyEvent a = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 0, 0, 0, InputDevice.SOURCE_GAMEPAD);
        // A gamepad A press is consumed without closing the app once the session runs.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, a));
        assertFalse(activity.isFinishing());

        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        sent.clear();
        client.shouldOverrideKeyEvent(activity.webView, down);
        client.shouldOverrideKeyEvent(activity.webView, up);
        // A short press of the centre key reaches the page once, as enter.
        assertEquals(List.of("javascript:App.display.keyDown('enter')"), sent);
        sent.clear();
        client.shouldOverrideKeyEvent(activity.webView, down);
        Thread.sleep(650); // the client times the hold on the wall clock
        client.shouldOverrideKeyEvent(activity.webView, down);
        client.shouldOverrideKeyEvent(activity.webView, down); // key repeat
        client.shouldOverrideKeyEvent(activity.webView, up);
        // Held past 650 ms, the key gives one long_enter; the repeat and the release add nothing.
        assertEquals(List.of("javascript:App.display.keyDown('long_enter')"), sent);
    }

    /**
     * A single-pointer ACTION_MOVE from a joystick source with just one axis set.
     */
    private static MotionEvent stick(int axis, float value) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(axis, value);
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] {properties},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_JOYSTICK, 0);
    }

    @Test
    public void joystickStepsTheVolumeAndMovesOverThePage() {
        start();
        AudioManager audio = activity.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
        activity.onGenericMotionEvent(stick(MotionEvent.AXIS_RZ, -1));
        // A step up from max - 1 reaches max; the step down in the same instant falls inside the
        // 150 ms gap and is dropped.
        activity.onGenericMotionEvent(stick(MotionEvent.AXIS_RZ, 1)); // within 150 ms: ignored
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        idle(150);
        activity.onGenericMotionEvent(stick(MotionEvent.AXIS_RZ, -1)); // at max: stays
        // The raise at max changed nothing, so this lower in the same instant is not held back by
        // the gap: max goes to max - 1.
        activity.onGenericMotionEvent(stick(MotionEvent.AXIS_RZ, 1));
        assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        idle(150);
        activity.onGenericMotionEvent(stick(MotionEvent.AXIS_RZ, 1));
        // At zero a step down leaves the volume at zero.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        idle(150);
        activity.webView.dispatchGenericMotionEvent(stick(MotionEvent.AXIS_X, 1));
        activity.webView.dispatchGenericMotionEvent(stick(MotionEvent.AXIS_X, 1));
        // Two equal stick moves in the same instant give a single right key to the page.
        assertEquals(List.of("javascript:App.display.keyDown('right')"), sent);
    }

    @Test
    public void backgroundStopsTheChannelAndReturnPlaysItAgain() throws Exception {
        start();
        play(playlist());
        controller.pause();
        idle(100);
        assertTrue(LifeCycle.getBackgroundMode());
        assertFalse(activity.player.getPlayer().isPlaying());
        assertFalse(activity.player.getPlayer().getVLCVout().areViewsAttached());
        // Going to the background stops the channel, detaches the video views and unregisters the
        // connectivity receiver.
        assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));

        controller.resume();
        // 700 ms lets the receiver register again, the views reattach and the channel play again.
        idle(700);
        assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        assertTrue(activity.player.getPlayer().getVLCVout().areViewsAttached());
        assertTrue(activity.player.getPlayer().isPlaying());

        controller.pause().stop().destroy();
        idle(600);
        assertFalse(activity.player.isInit());
        // Destroying the activity leaves no player and no LibVLC instance.
        assertNull(MyPlayerInstance.getLibVLC());
    }
}
