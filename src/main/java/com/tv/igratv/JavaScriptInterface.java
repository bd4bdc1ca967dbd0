/*
 * Bridges script running in a WebView page to the native player, the settings store and the app's
 * message handler. Each @JavascriptInterface method logs its call and dispatches on a command
 * string. Most work is posted to the WebView with a short delay, so it runs on the WebView's
 * thread instead of the bridge thread that calls in. Results go back to the page by loading a
 * "javascript:" URL or evaluating script that calls a page function, with values escaped by
 * jsString.
 */
package com.tv.igratv;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Date;

public class JavaScriptInterface {
    private final Context context;
    private final WebView webView;
    private final SharedData sharedData;
    private final Msg msg;
    private MyPlayer player;

    JavaScriptInterface(Context _context, WebView _webview, SharedData _sharedData, Msg _msg) {
        context = _context;
        webView = _webview;
        sharedData = _sharedData;
        msg = _msg;
    }

    /**
     * Returns the current Unix time in whole seconds, rounded to the nearest second: 1700000000499
     * ms gives 1700000000.499, which rounds to 1700000000, while 1700000000500 ms rounds up to
     * 1700000001.
     */
    @JavascriptInterface
    public long getCurrentTime() {
        long time = Math.round(new Date().getTime() / 1000.0);
        Log.d("MY_DEBUGGER_RESPONSE", "UTC: " + time);
        return time;
    }

    /**
     * Two-argument commands run 50 ms later on the WebView thread. "exitApp" goes to the app's
     * handler, and the video commands reach the player only once it reports isInit().
     */
    @JavascriptInterface
    public void CallSub(final String method, final boolean callback) {
        Log.d("MY_DEBUGGER_RESPONSE", "JS_METHOD: "+ method +", FLAG: "+ callback);
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (method) {
                    case "exitApp":
                        msg.set(method);
                        break;
                    case "VideoStop":
                        if (player.isInit()) {
                            player.Stop();
                        }
                        break;
                    case "VideoPlay":
                        if (player.isInit()) {
                            player.Play();
                        }
                        break;
                    case "VideoPause":
                        if (player.isInit()) {
                            player.Pause();
                        }
                        break;
                }
            }
        }, 50);

    }

    /**
     * "VideoLoadChannel" calls setMedia directly, because setMedia already defers its work to the
     * player's handler.
     */
    @JavascriptInterface
    public void CallSub(String method, boolean callback, final String arg) {
        Log.d("MY_DEBUGGER_RESPONSE", "JS_METHOD: "+ method +", PARAM: "+ arg);
       switch (method) {
           case "VideoLoadChannel":
               if (player.isInit()) {
                   player.setMedia(Uri.parse(arg));
               }
               break;
           case "GetVolume":
               if (player.isInit()) {
                   webView.postDelayed(() -> {

                       // Checked again inside the task, so a destroy() during the 10 ms wait is
                       // seen.
                       if (player.isInit()) {
                           int vol = player.getVolume();
                           Log.d("MY_DEBUGGER_RESPONSE", "PLAYER_GET_VOLUME: " + vol);
                           // A volume of 75 is sent to the page as Device.onGetVolume('75').
                           webView.loadUrl("javascript:Device.onGetVolume('" + vol + "')");
                       }

                   }, 10);
               }
               break;
           case "SetVolume":
               webView.postDelayed(() -> {
                   if (player.isInit()) {
                       player.setVolume(Integer.parseInt(arg));
                       Log.d("MY_DEBUGGER_RESPONSE", "PLAYER_SET_VOLUME: " + arg);
                   }
               }, 10);
               break;
           case "DeviceInfo":
               webView.postDelayed(() -> {

                   Device dev = new Device(context);
                   String info = dev.getDeviceInfo();
                   Log.d("MY_DEBUGGER_RESPONSE", "INFO: " + info);
                   webView.loadUrl("javascript:onGetDeviceInfo(" + jsString(info) + ")");


                   webView.evaluateJavascript("App.infoScreen.setPortalVersion('" + BuildConfig.VERSION_NAME + "')", null);

               }, 1);
               break;
            case "selectAudioTrack":
                webView.postDelayed(() -> {
                    // arg is parsed as an integer for setAudioTrack, then echoed back to the page
                    // as an escaped string.
                    player.getPlayer().setAudioTrack(Integer.parseInt(arg));

                    webView.loadUrl("javascript:Device.setSelectedAudioTrack(" + jsString(arg) + ")");
                }, 1);
                break;

           case "setStandbyMode":
               break;
           case "VideoSeek":
               break;
           case "setAspectRation":
               break;
           case "setTopWin":
               break;
           case "showSystemSettings":
               break;
           case "openAppById":
               break;
           case "selectSubtitlesTrack":
               break;
        }
    }

    /**
     * "settingsSet" writes value under setting at once. "settingsGet" reads the key passed in
     * value and returns the stored string, or "{}" if the key is absent, to Device.onSetSettings.
     */
    @JavascriptInterface
    public void CallSub(String method, boolean callback, String setting, String value) {
        Log.d("MY_DEBUGGER_RESPONSE", "JS_METHOD: "+ method + ", PARAM: "+ setting + ", VALUE: "+ value);

        switch (method) {
            case "settingsGet":
                webView.postDelayed(() -> {
                    String val = sharedData.get(value);
                    webView.loadUrl("javascript:Device.onSetSettings("+ jsString(val) +")");
                }, 1);
                break;
            case "settingsSet":
                sharedData.set(setting, value);
                break;
        }
    }

    /**
     * Only logs the command and its four numbers.
     */
    @JavascriptInterface
    public void CallSub(String method, boolean callback, int val1, int val2, int val3, int val4) {
        Log.d("MY_DEBUGGER_RESPONSE", "JS_METHOD: "+ method +" => "+ val1 +","+ val2 +","+ val3 +","+ val4);
    }

    void setPlayer(MyPlayer _player) {
        // Must be called before page script sends any player command, since those commands
        // dereference player.
        player = _player;
    }

    private static String jsString(String value) {
        StringBuilder sb = new StringBuilder("'");
        for (char c : String.valueOf(value).toCharArray()) {
            if (c < 128 && (Character.isLetterOrDigit(c) || c == ' ' || c == '.' || c == ',' || c == '_' || c == '-' || c == ':')) {
                sb.append(c);
            } else {
                sb.append('\\').append('u').append(String.format("%04x", (int) c));
            }
        }
        return sb.append('\'').toString();
    }
}
