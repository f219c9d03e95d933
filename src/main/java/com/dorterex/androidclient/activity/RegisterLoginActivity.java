package com.dorterex.androidclient.activity;

import org.simple.eventbus.EventBus;

/**
 * Signs in by itself with the name and password just registered, and tells MainActivity with "LoginSuccess".
 */
public class RegisterLoginActivity extends LoginActivity {

    @Override
    public void initListener() {
        super.initListener();
        etPwd.setText(userSession.getPassword());
        onClick(btnLogin);
    }

    @Override
    public void onLoginSuccess(String url) {
        boolean wasLoggedIn = userSession.isLoggedIn();
        super.onLoginSuccess(url);
        if (!wasLoggedIn && userSession.isLoggedIn()) {
            EventBus.getDefault().post("", "LoginSuccess");
        }
    }
}
