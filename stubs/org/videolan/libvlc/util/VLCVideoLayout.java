// Stand-in for libVLC (stubs/, see README): the frame that a layout file holds for the video.
// Nothing is drawn in it here.
package org.videolan.libvlc.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VLCVideoLayout extends FrameLayout {
    public VLCVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
