/*
 * Runs the app on the JVM and plays the portal page against its bridge. main runs the single JUnit
 * method run under Robolectric, prints each failure's trace and exits with 0 on success or 1
 * otherwise. run lets StartActivity pick the intent, builds FullscreenActivity from it, then turns
 * each line of the calls file into a bridge call and prints what RecordingWebView recorded in
 * reply. It returns as soon as the activity is finishing.
 */
package com.tv.igratv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (README), not a test: Robolectric hosts the app as Android would, then this plays the
 * portal page's part with the bridge calls in the file named by -Dcalls, one a line.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class AppStart {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(AppStart.class, "run"));
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Intent intent = shadowOf(Robolectric.buildActivity(StartActivity.class).setup().get()).getNextStartedActivity();
        FullscreenActivity app = Robolectric.buildActivity(FullscreenActivity.class, intent).setup().get();
        // A second of main-looper time lets the session start and the portal URL load before the
        // URL is printed.
        looper.idleFor(Duration.ofSeconds(1));
        System.out.println("page: " + shadowOf(app.webView).getLastLoadedUrl());
        JavaScriptInterface page = (JavaScriptInterface) shadowOf(app.webView).getJavascriptInterface("AndroidApp");
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // Runs of spaces separate tokens; a blank line trims to nothing and splits into one
            // empty token, which is skipped below.
            String[] a = line.trim().split(" +");
            if (a[0].isEmpty()) continue;
            System.out.println("> " + line.trim());
            RecordingWebView.sent.clear();
            // The token count picks the CallSub overload: a name alone, one or two string
            // arguments, or four integers for five tokens, where a non-integer throws and main
            // prints the trace.
            if (a.length == 1 && a[0].equals("getCurrentTime")) System.out.println(page.getCurrentTime());
            else if (a.length == 1) page.CallSub(a[0], true);
            else if (a.length == 2) page.CallSub(a[0], true, a[1]);
            else if (a.length == 3) page.CallSub(a[0], true, a[1], a[2]);
            else if (a.length == 5) page.CallSub(a[0], true, Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
            else System.out.println("no CallSub takes " + (a.length - 1) + " arguments");
            // Replies are posted to the main looper, so they appear in sent only after this idle.
            looper.idleFor(Duration.ofSeconds(1));
            RecordingWebView.sent.forEach(System.out::println);
            if (app.isFinishing()) {
                System.out.println("finished");
                return;
            }
        }
    }
}
