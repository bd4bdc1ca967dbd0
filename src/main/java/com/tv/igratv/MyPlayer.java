/*
 * Wraps one libVLC MediaPlayer built on the shared LibVLC from MyPlayerInstance. Its event
 * listener toggles the progress bar, the window's keep-screen-on flag and the isPaused state. When
 * new video output appears, it asks the app through Msg to fetch audio tracks. setMedia, Play,
 * Pause and Stop post their work to the timer handler 50 ms later, and skip it if the shared
 * LibVLC has been destroyed in the meantime. The volume getter and setter act at once.
 */
package com.tv.igratv;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;

class MyPlayer {

    /**
     * True only after a MediaPlayer was created; destroy() clears it. Callers test it before using
     * the player.
     */
    private boolean isInit = false;
    private MediaPlayer mediaPlayer;
    private final ProgressBar progressBar;
    private final Window currentWindow;
    private final Msg msg;
    /**
     * Set by a pause that actually happened, and cleared by buffering, playing, new video output
     * and position changes.
     */
    private boolean isPaused = false;
    private final Handler timer;
    /**
     * If LibVLC cannot be created, the player stays uninitialised and mediaPlayer stays null. An
     * incompatible CPU instead throws IllegalStateException from MyPlayerInstance.get out of this
     * constructor.
     */
    MyPlayer(Context context, ArrayList<String> options, Window window, ProgressBar _progressBar, Msg _msg, Handler _timer) {
        currentWindow = window;
        progressBar = _progressBar;
        msg = _msg;
        timer = _timer;

        // Init only if the shared LibVLC instance could be created
        LibVLC libVLC = MyPlayerInstance.get(context, options);
        if (libVLC != null) {
            mediaPlayer = new MediaPlayer(libVLC);
            mediaPlayer.setEventListener(new MediaPlayer.EventListener() {

                public void onEvent(MediaPlayer.Event event) {
                    // Buffering and Playing both show the progress bar; it is hidden again on the
                    // first PositionChanged or on Stopped.
                    if (MediaPlayer.Event.Buffering == event.type) {
                        progressBar.setVisibility(View.VISIBLE);
                        isPaused = false;
                        Log.d("MY_DEBUGGER_RESPONSE", "BUFFERING");

                    }

                    if (MediaPlayer.Event.Playing == event.type) {
                        progressBar.setVisibility(View.VISIBLE);
                        isPaused = false;
                        Log.d("MY_DEBUGGER_RESPONSE", "PLAYING");
                    }

                    if (MediaPlayer.Event.Paused == event.type) {
                        Log.d("MY_DEBUGGER_RESPONSE", "PAUSED");
                    }
                    // Vout count is the number of active video outputs. At zero the keep-screen-on
                    // bit is cleared in the window attributes; otherwise it is set, and the audio
                    // track list is requested. The attributes are written back to the window.
                    if (MediaPlayer.Event.Vout == event.type) {
                        if (event.getVoutCount() == 0)
                        {
                            WindowManager.LayoutParams params = currentWindow.getAttributes();
                            params.flags  &= ~(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            currentWindow.setAttributes(params);
                        } else {
                            WindowManager.LayoutParams params = currentWindow.getAttributes();
                            params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                            currentWindow.setAttributes(params);

                            isPaused = false;
                            msg.set("getAudioTracks");
                        }

                        Log.d("MY_DEBUGGER_RESPONSE", "VOUT");
                    }

                    if(MediaPlayer.Event.Stopped == event.type) {
                        if (progressBar.getVisibility() == View.VISIBLE)
                            progressBar.setVisibility(View.GONE);
                        Log.d("MY_DEBUGGER_RESPONSE", "STOP");
                    }

                    if(MediaPlayer.Event.MediaChanged == event.type) {
                       Log.d("MY_DEBUGGER_RESPONSE", "MEDIA_CHANGE");
                    }

                    if(MediaPlayer.Event.EncounteredError == event.type) {
                        Log.d("MY_DEBUGGER_RESPONSE", "MEDIA_PLAYER_ERROR");
                    }

                    // This event fires repeatedly while playing; the bar is changed only while it
                    // is still visible.
                    if (MediaPlayer.Event.PositionChanged == event.type) {
                        if (progressBar.getVisibility() == View.VISIBLE)
                            progressBar.setVisibility(View.GONE);
                        isPaused = false;
                    }
                }
            });
            isInit = true;
        }
    }

    boolean isInit() {
        return isInit;
    }


    /**
     * Releases the player and then the process-wide LibVLC as well. Deferred commands queued after
     * this do nothing, because getLibVLC() then returns null.
     */
    void destroy() {
        if (mediaPlayer != null) mediaPlayer.release();
        if (MyPlayerInstance.getLibVLC() != null) MyPlayerInstance.destroy();
        isInit = false;
    }


    void setMedia(final Uri uri) {
        timer.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (MyPlayerInstance.getLibVLC() != null) {
                    // getMedia retains the player's current Media; that reference is released
                    // before the new one is attached.
                    IMedia current = mediaPlayer.getMedia();
                    if (current != null) current.release();
                    Media media = new Media(MyPlayerInstance.getLibVLC(), uri);
                    mediaPlayer.setMedia(media);
                    // Drops the reference this method got from new Media once the media has been
                    // given to the player.
                    media.release();
                }
            }
        }, 50);
    }

    /**
     * Each Play resets the aspect ratio to 16:9 and the volume to 100 before starting, so a volume
     * set earlier through setVolume is overridden.
     */
    void Play() {
        timer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MyPlayerInstance.getLibVLC() != null) {
                    mediaPlayer.setAspectRatio("16:9");
                    mediaPlayer.setVolume(100);
                    mediaPlayer.play();
                }
            }
        }, 50);

    }
    void Pause() {
        timer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Pause and Stop act only while the player reports isPlaying, so calling them when
                // stopped or already paused does nothing. isPaused is set only when the pause
                // actually happened.
                if (MyPlayerInstance.getLibVLC() != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    isPaused = true;
                }
            }
        }, 50);

    }
    void Stop() {
        timer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MyPlayerInstance.getLibVLC() != null && mediaPlayer.isPlaying()) mediaPlayer.stop();
            }
        }, 50);
    }

    int getVolume() {
        // Runs directly, not deferred, and requires isInit(), since mediaPlayer is null otherwise.
        return mediaPlayer.getVolume();
    }

    void setVolume(int vol) {
        mediaPlayer.setVolume(vol);
    }

    boolean isPaused () {
        return isPaused;
    }

    /**
     * Exposes the underlying MediaPlayer for calls this class does not wrap, such as audio track
     * selection.
     */
    MediaPlayer getPlayer() {
        return mediaPlayer;
    }

}
