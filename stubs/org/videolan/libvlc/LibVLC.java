// Stand-in for libVLC (stubs/, see README): the real one is a native Android library that this
// machine's JVM cannot load. Nothing here decodes or draws.
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {
    /** The options tune the native player; the stand-in has nothing to tune. */
    public LibVLC(Context context, List<String> options) {
    }

    /** Nothing native is held, so there is nothing to free. */
    public void release() {
    }
}
