// Stand-in for libVLC (stubs/, see README): a player that reads what its media holds and reports
// libVLC's events on the main looper, as libVLC does. Nothing is decoded or drawn.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.util.VLCVideoLayout;

public class MediaPlayer {
    public enum ScaleType { SURFACE_BEST_FIT, SURFACE_FIT_SCREEN, SURFACE_FILL, SURFACE_16_9, SURFACE_4_3, SURFACE_ORIGINAL }

    public static class Event {
        public static final int MediaChanged = 1;
        public static final int Buffering = 2;
        public static final int Playing = 3;
        public static final int Paused = 4;
        public static final int Stopped = 5;
        public static final int EncounteredError = 6;
        public static final int PositionChanged = 7;
        public static final int Vout = 8;

        public final int type;
        private final int voutCount;

        Event(int type, int voutCount) {
            this.type = type;
            this.voutCount = voutCount;
        }

        public int getVoutCount() {
            return voutCount;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static class Vout implements IVLCVout {
        boolean attached;
        OnNewVideoLayoutListener listener;

        @Override
        public void attachViews(OnNewVideoLayoutListener listener) {
            this.listener = listener;
            attached = true;
        }

        @Override
        public boolean areViewsAttached() {
            return attached;
        }

        /** Nothing is drawn, so the window's size changes nothing. */
        @Override
        public void setWindowSize(int width, int height) {
        }
    }

    /** How long after playback starts its position first moves. */
    private static final long POSITION_DELAY_MS = 250;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Vout vout = new Vout();
    private EventListener listener;
    private Media media;
    private boolean playing = false;
    private int volume = 100;
    private Integer audioTrack;
    private boolean released = false;

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setMedia(IMedia media) {
        this.media = (Media) media;
        audioTrack = null;
        send(Event.MediaChanged, 0);
    }

    public IMedia getMedia() {
        return media;
    }

    /**
     * The stub reads the playlist synchronously on the calling thread and reports the result
     * through posted events, whereas libVLC opens media on its own native threads.
     */
    public void play() {
        checkAlive();
        if (media == null || !media.parse()) {
            send(Event.EncounteredError, 0);
            return;
        }
        playing = true;
        send(Event.Buffering, 0);
        send(Event.Playing, 0);
        IMedia.VideoTrack video = media.videoTrack();
        if (vout.attached && video != null) {
            send(Event.Vout, 1);
            main.post(() -> {
                if (vout.listener != null) {
                    vout.listener.onNewVideoLayout(vout, video.width, video.height, video.width, video.height, video.sarNum, video.sarDen);
                }
            });
        }
        main.postDelayed(() -> {
            if (playing) send(Event.PositionChanged, 0);
        }, POSITION_DELAY_MS);
    }

    public void pause() {
        checkAlive();
        if (playing) {
            playing = false;
            send(Event.Paused, 0);
        }
    }

    public void stop() {
        checkAlive();
        playing = false;
        send(Event.Vout, 0);
        send(Event.Stopped, 0);
    }

    public boolean isPlaying() {
        checkAlive();
        return playing;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /** "Disable" (-1), then each audio track, whose id is its index in the media. */
    public TrackDescription[] getAudioTracks() {
        checkAlive();
        List<TrackDescription> list = new ArrayList<>();
        list.add(new TrackDescription(-1, "Disable"));
        if (media != null) {
            for (IMedia.Track track : media.audioTracks()) list.add(new TrackDescription(track.id, track.language));
        }
        return list.toArray(new TrackDescription[0]);
    }

    /** The selected audio track: the first one until another is set. */
    public int getAudioTrack() {
        if (audioTrack != null) return audioTrack;
        TrackDescription[] tracks = getAudioTracks();
        return tracks.length > 1 ? tracks[1].id : -1;
    }

    public boolean setAudioTrack(int id) {
        for (TrackDescription track : getAudioTracks()) {
            if (track.id == id) {
                audioTrack = id;
                return true;
            }
        }
        return false;
    }

    public IMedia.VideoTrack getCurrentVideoTrack() {
        return media == null ? null : media.videoTrack();
    }

    /** Nothing is drawn, so the aspect ratio changes nothing. */
    public void setAspectRatio(String aspect) {
    }

    /** Nothing is drawn, so the scale changes nothing. */
    public void setScale(float scale) {
    }

    /**
     * The layout, display manager, subtitle and texture-view arguments are ignored; only a flag is
     * set, while libVLC attaches its video output to the given layout.
     */
    public void attachViews(VLCVideoLayout layout, Object displayManager, boolean enableSubtitles, boolean useTextureView) {
        vout.attached = true;
    }

    public void detachViews() {
        vout.attached = false;
        vout.listener = null;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void release() {
        released = true;
        playing = false;
        listener = null;
        media = null;
    }

    /** A released player has no native instance left to call. */
    private void checkAlive() {
        if (released) throw new IllegalStateException("MediaPlayer used after release");
    }

    private void send(int type, int voutCount) {
        main.post(() -> {
            if (listener != null) listener.onEvent(new Event(type, voutCount));
        });
    }
}
