/*
 * Sends command strings to a Handler as Message.obj, so they are processed on that handler's
 * thread.
 */
package com.tv.igratv;

import android.os.Handler;
import android.os.Message;

class Msg {
    private final Handler handler;

    Msg(Handler _handler) {
        handler = _handler;
    }

    void set(String type) {
        Message message = Message.obtain();
        message.obj = type;
        handler.sendMessage(message);

    }
}
