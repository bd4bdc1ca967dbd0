package com.tv.igratv;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * This device's identity for the portal.
 */
class Device {
    private final Context context;

    Device(Context _context) {
        context = _context;
    }

    /**
     * A JSON object: the model, the manufacturer, the Android release and the app's version name.
     */
    String getDeviceInfo() {
        Map<String, String> info = new HashMap<>();
        info.put("model", Build.MODEL);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("androidVersion", Build.VERSION.RELEASE);
        info.put("appVersion", BuildConfig.VERSION_NAME);
        return new JSONObject(info).toString();
    }
}
