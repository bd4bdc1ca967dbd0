// Stand-in for libVLC (stubs/, see README): what a channel holds.
package org.videolan.libvlc.interfaces;

public interface IMedia {
    class Track {
        /** The track's index in its media. */
        public final int id;
        public final String language;

        public Track(int id, String language) {
            this.id = id;
            this.language = language;
        }
    }

    class VideoTrack extends Track {
        public enum Orientation { TopLeft, LeftBottom, RightTop }

        public final int width;
        public final int height;
        public final int sarNum = 1;
        public final int sarDen = 1;
        public final Orientation orientation = Orientation.TopLeft;

        public VideoTrack(int id, int width, int height) {
            super(id, null);
            this.width = width;
            this.height = height;
        }
    }

    /** The video track first, then the audio tracks in order; null past the end. */
    Track getTrack(int index);

    void release();
}
