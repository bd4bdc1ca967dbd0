/*
 * Holds one process-wide LibVLC, created lazily by the first get and released by destroy;
 * getLibVLC returns it, or null.
 */
package com.tv.igratv;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.util.VLCUtil;

public class MyPlayerInstance {
    
    private static final String TAG = "VLC/Util/VLCInstance";

    private static LibVLC sLibVLC = null;

    static synchronized LibVLC get(Context context, ArrayList<String> options) throws IllegalStateException {
        if (sLibVLC == null) {
            // An unsupported CPU is reported as IllegalStateException rather than returned as
            // null.
            if (!VLCUtil.hasCompatibleCPU(context)) {
                Log.e(TAG, VLCUtil.getErrorMsg());
                throw new IllegalStateException("LibVLC initialisation failed: " + VLCUtil.getErrorMsg());
            }

            // Any other creation failure is printed and swallowed, leaving the field null, so get
            // returns null and the next call tries again.
            try {
                sLibVLC = new LibVLC(context, options);

            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    return sLibVLC;
    }

    static void destroy() {
        if (sLibVLC != null) {
            sLibVLC.release();
            sLibVLC = null;
        }
    }

    static LibVLC getLibVLC(){
        return sLibVLC;
    }

}
