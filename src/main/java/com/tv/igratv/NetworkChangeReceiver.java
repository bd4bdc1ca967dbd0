/*
 * On every broadcast it receives, it asks ServiceManager whether a network is available and sends
 * "closeErrorPopup" or "networkError" through Msg to the app's handler.
 */
package com.tv.igratv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {
    Msg msg;
    NetworkChangeReceiver(Msg _msg) {
        msg = _msg;
    }
    boolean checkInternet(Context context)
    {
        // A new ServiceManager is created for each check.
        ServiceManager serviceManager = new ServiceManager(context);
        return serviceManager.isNetworkAvailable();
    }
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        if(checkInternet(context))
        {
            Log.d("MY_DEBUGGER_RESPONSE", "Internet AVAILABLE");
            msg.set("closeErrorPopup");
        }
        else
        {
            msg.set("networkError");
            Log.d("MY_DEBUGGER_RESPONSE", "Internet UNAVAILABLE");

        }
    }
}
