/*
 * Checked exception that logs its message when it is constructed.
 */
package com.tv.igratv;

import android.util.Log;

class MyException extends Exception {
    MyException(String _message) {
        super(_message);
        Log.d("MY_DEBUGGER_EXCEPTION", "Message: "+ _message);
    }
}
