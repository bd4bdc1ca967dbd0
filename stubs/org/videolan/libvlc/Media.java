// Stand-in for libVLC (stubs/, see README): finds what a channel holds by reading its stream as an
// HLS playlist. Nothing is decoded.
package org.videolan.libvlc;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.videolan.libvlc.interfaces.IMedia;

public class Media implements IMedia {
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");
    private final Uri uri;
    private List<Track> tracks;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    /**
     * Reads the playlist once: a video track from the first #EXT-X-STREAM-INF's RESOLUTION, then
     * an audio track for each #EXT-X-MEDIA of TYPE=AUDIO. False when the stream can't be read.
     */
    boolean parse() {
        if (tracks != null) return true;
        int[] size = null;
        List<String> languages = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(uri.toString()).openStream(), StandardCharsets.UTF_8))) {
            if (!"#EXTM3U".equals(in.readLine())) return false;
            for (String line; (line = in.readLine()) != null; ) {
                Map<String, String> attributes = attributes(line);
                if (line.startsWith("#EXT-X-STREAM-INF:") && size == null && attributes.containsKey("RESOLUTION")) {
                    String[] wh = attributes.get("RESOLUTION").split("x");
                    size = new int[] {Integer.parseInt(wh[0]), Integer.parseInt(wh[1])};
                } else if (line.startsWith("#EXT-X-MEDIA:") && "AUDIO".equals(attributes.get("TYPE"))) {
                    languages.add(attributes.get("LANGUAGE"));
                }
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
        tracks = new ArrayList<>();
        if (size != null) tracks.add(new VideoTrack(0, size[0], size[1]));
        for (String language : languages) tracks.add(new Track(tracks.size(), language));
        return true;
    }

    private static Map<String, String> attributes(String line) {
        Map<String, String> attributes = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (m.find()) attributes.put(m.group(1), m.group(2).replace("\"", ""));
        return attributes;
    }

    VideoTrack videoTrack() {
        return tracks != null && !tracks.isEmpty() && tracks.get(0) instanceof VideoTrack ? (VideoTrack) tracks.get(0) : null;
    }

    List<Track> audioTracks() {
        List<Track> audio = new ArrayList<>();
        if (tracks != null) for (Track t : tracks) if (!(t instanceof VideoTrack)) audio.add(t);
        return audio;
    }

    @Override
    public Track getTrack(int index) {
        return tracks != null && index >= 0 && index < tracks.size() ? tracks.get(index) : null;
    }

    /** Nothing native is held, so there is nothing to free. */
    @Override
    public void release() {
    }
}
