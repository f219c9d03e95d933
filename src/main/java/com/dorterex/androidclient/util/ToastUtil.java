/*
 * Shows a short toast on MyApp's application context, which MyApp.onCreate sets.
 */
package com.dorterex.androidclient.util;

import android.widget.Toast;

import com.dorterex.androidclient.global.MyApp;

public class ToastUtil {

    public static void show(String msg) {
        Toast.makeText(MyApp.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
