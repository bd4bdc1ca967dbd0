// Stand-in for libVLC (stubs/, see README): the video output that a MediaPlayer draws into.
package org.videolan.libvlc.interfaces;

public interface IVLCVout {
    interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
    }

    /** Attaches the views and reports each new video layout to the listener. */
    void attachViews(OnNewVideoLayoutListener listener);

    boolean areViewsAttached();

    void setWindowSize(int width, int height);
}
