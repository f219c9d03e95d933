/*
 * Posts the stored cookie and the terminal type to the home-code endpoint and keeps any app info
 * from the reply in AccountManager. It then closes itself and posts "creditFinish" on the
 * EventBus. Both the error callback and the success callback end in creditFinish, so the splash
 * goes away whether the request fails or succeeds.
 */
package com.dorterex.androidclient.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dorterex.androidclient.R;

import com.dorterex.androidclient.bean.response.HomeCodeOut;
import com.dorterex.androidclient.global.AccountManager;
import com.dorterex.androidclient.util.LogUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.simple.eventbus.EventBus;

/**
 * Shown over MainActivity at start: fetches the app info, then hands on to MainActivity with "creditFinish".
 */
public class SplashActivity extends Activity {

    private AccountManager mAccountManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mAccountManager = AccountManager.getInstance(this);
        OkHttpUtils.post().tag(this).url("https://login.service.example/p2p-front/services/api/v2/getHomeCode")
                .addHeader("cookie", mAccountManager.getCookie())
                .addParams("app_terminal", "ANDROID")
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int i) {
                LogUtils.log(e.getMessage());
                creditFinish();
            }

            @Override
            public void onResponse(String s, int i) {
                LogUtils.log(s);
                HomeCodeOut out = new Gson().fromJson(s, HomeCodeOut.class);
                // Any level of the reply can be missing. The stored app info is replaced only when
                // body and appInfo are both present; otherwise the earlier value stays.
                if (out != null && out.getBody() != null && out.getBody().getAppInfo() != null) {
                    mAccountManager.setAppInfo(out.getBody().getAppInfo());
                }
                creditFinish();
            }
        });
    }

    private void creditFinish() {
        finish();
        EventBus.getDefault().post("", "creditFinish");
    }
}
