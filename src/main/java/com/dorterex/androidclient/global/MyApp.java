package com.dorterex.androidclient.global;

import android.app.Application;
import android.content.Context;

public class MyApp extends Application {

    // true while a LoginActivity is open, so that the HTML5 side opens only one
    public static boolean isLoginPageOpen;

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }
}
