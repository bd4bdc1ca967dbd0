// Stand-in for libVLC (stubs/, see README): the real one is a native Android library that this
// machine's JVM cannot load.
package org.videolan.libvlc.util;

import android.content.Context;

public class VLCUtil {
    /** The stand-in runs on any processor. */
    public static boolean hasCompatibleCPU(Context context) {
        return true;
    }

    public static String getErrorMsg() {
        return "no error";
    }
}
