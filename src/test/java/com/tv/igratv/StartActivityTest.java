/*
 * Checks the launcher activity's intent and the fresh session's first state. The first test
 * launches StartActivity twice more around pausing and resuming a FullscreenActivity and compares
 * the task flags of the intent it starts each time. The second builds FullscreenActivity directly
 * and checks the hidden action bar, the player, the loaded portal URL, the bridge and the hidden
 * network error.
 */
package com.tv.igratv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * The mask keeps only these three task flags, so other flags on the intent don't affect the
     * comparisons.
     */
    private static final int FLAGS = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;

    private static Intent launch() {
        return shadowOf(Robolectric.buildActivity(StartActivity.class).setup().get()).getNextStartedActivity();
    }

    @Test
    public void launcherStartsANewTaskThenBringsTheBackgroundOneForward() {
        LifeCycle.setBackGroundMode(false); // statics outlive a test in Robolectric's sandbox
        Intent intent = launch();
        assertEquals(FullscreenActivity.class.getName(), intent.getComponent().getClassName());
        // With no session in the background, the launcher clears and starts a new task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags() & FLAGS);

        ActivityController<FullscreenActivity> app = Robolectric.buildActivity(FullscreenActivity.class, intent).setup();
        app.pause();
        // While the session is paused, only reorder-to-front is set, so the running task is
        // brought forward rather than replaced.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, launch().getFlags() & FLAGS);
        app.resume();
        // Once resumed, the launcher clears and starts a new task again.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, launch().getFlags() & FLAGS);
    }

    @Test
    public void sessionLoadsThePortalWithTheBridgeFullScreen() {
        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue(activity.player.isInit());
        // One millisecond of looper time runs the posted portal load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));

        ShadowWebView web = shadowOf(activity.webView);
        assertEquals(activity.getString(R.string.interface_url), web.getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(web.getJavascriptInterface("AndroidApp") instanceof JavaScriptInterface);
        assertEquals(View.GONE, activity.NetworkError.getVisibility());
    }
}
