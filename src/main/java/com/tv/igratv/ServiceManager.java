package com.tv.igratv;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Asks the system's ConnectivityManager whether there is a network to reach the portal through.
 */
class ServiceManager {
    private final Context context;

    ServiceManager(Context _context) {
        context = _context;
    }

    boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
