/*
 * Entry activity that only launches FullscreenActivity. When LifeCycle reports background mode, an
 * existing instance is brought to the front with REORDER_TO_FRONT. Otherwise the task is cleared
 * and the activity starts afresh in a new task.
 */
package com.tv.igratv;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class StartActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MY_DEBUGGER_RESPONSE", "StartActivity CREATE: " );
        Intent myIntent = new Intent(this, FullscreenActivity.class);

        boolean mode = LifeCycle.getBackgroundMode();

        if (mode)
            myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        else
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(myIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("MY_DEBUGGER_RESPONSE", "StartActivity DESTROY" );
    }
}
