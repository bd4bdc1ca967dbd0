package com.tv.igratv;

import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView keeps only the last URL; this keeps every URL and script sent to the page.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    static final List<String> sent = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        checkThread();
        super.loadUrl(url);
        sent.add(url);
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        checkThread();
        super.evaluateJavascript(script, callback);
        sent.add(script);
    }

    /** As on Android, a WebView may only be used on the main thread. */
    private static void checkThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("A WebView method was called on thread '" + Thread.currentThread().getName() + "'");
        }
    }
}
