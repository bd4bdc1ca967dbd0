/*
 * Process-wide static flag, read by StartActivity, that records whether the app is in background
 * mode.
 */
package com.tv.igratv;

public class LifeCycle {
    private static boolean mode=false;
    public static boolean getBackgroundMode() {
        return mode;
    }
    public static void setBackGroundMode(boolean m){
        mode = m;
    }
}
