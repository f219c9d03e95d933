package com.dorterex.androidclient.base;

import android.content.Context;
import android.webkit.WebView;

/**
 * The login page's JavaScript bridge, added to its WebView as "HostApp". The page calls nothing on it yet.
 */
public class UserSession {

    public UserSession(WebView webView, Context context) {
    }
}
