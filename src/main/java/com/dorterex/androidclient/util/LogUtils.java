/*
 * String.valueOf turns a null message, such as one from an exception without a message, into
 * "null".
 */
package com.dorterex.androidclient.util;

import android.util.Log;

public class LogUtils {

    public static void log(String msg) {
        Log.d("androidclient", String.valueOf(msg));
    }
}
