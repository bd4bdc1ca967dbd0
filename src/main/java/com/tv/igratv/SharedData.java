/*
 * Stores string settings in a private SharedPreferences file whose name comes from the
 * shared_container string resource.
 */
package com.tv.igratv;

import android.content.Context;
import android.content.SharedPreferences;

class SharedData {
    private final Context context;
    private SharedPreferences sharedPref;
    SharedData(Context _context) {
        context = _context;
    }

    void set(String key, String value) {
        String container = context.getResources().getString(R.string.shared_container);
        sharedPref = context.getSharedPreferences(container, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following get sees the new value.
        editor.apply();
    }

    String get(String key) {
        String container = context.getResources().getString(R.string.shared_container);
        sharedPref = context.getSharedPreferences(container, Context.MODE_PRIVATE);

        // An absent key yields "{}" rather than null.
        return sharedPref.getString(key, "{}");
    }

}
