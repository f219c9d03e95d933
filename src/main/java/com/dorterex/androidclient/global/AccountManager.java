/*
 * Wraps the "account" SharedPreferences file. Each setter writes one key through put and returns
 * this, so calls can chain. Each getter reads its key back with a default of "", false or 0.
 * getInstance keeps one instance bound to the application context and rebuilds it when handed a
 * different application context. App info is stored as a Gson JSON string and parsed again on
 * every read.
 */
package com.dorterex.androidclient.global;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorterex.androidclient.bean.response.HomeCodeOut;
import com.google.gson.Gson;

/**
 * The one store of the account and the app's settings, over SharedPreferences.
 */
public class AccountManager {

    private static AccountManager instance;

    /**
     * Always the application context, since the private constructor is only called from
     * getInstance with getApplicationContext(), so the singleton never holds an Activity.
     */
    private final Context context;
    private final SharedPreferences preferences;

    private AccountManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads cannot both see null and build separate instances. An
     * Activity argument is reduced to its application context before the comparison.
     */
    public static synchronized AccountManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AccountManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Picks the typed editor call from the value's runtime class. Anything that is not a Boolean
     * or an Integer is cast to String, so a Long, for example, would throw ClassCastException.
     * apply() writes to disk in the background, while getters see the new value at once.
     */
    private AccountManager put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
        return this;
    }

    public String getCookie() {
        return preferences.getString("cookie", "");
    }

    public AccountManager setCookie(String cookie) {
        return put("cookie", cookie);
    }

    public String getUserId() {
        return preferences.getString("userId", "");
    }

    public AccountManager setUserId(String userId) {
        return put("userId", userId);
    }

    public String getUserName() {
        return preferences.getString("userName", "");
    }

    public AccountManager setUserName(String userName) {
        return put("userName", userName);
    }

    public String getPassword() {
        return preferences.getString("password", "");
    }

    public AccountManager setPassword(String password) {
        return put("password", password);
    }

    public String getUserIcon() {
        return preferences.getString("userIcon", "");
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean("loggedIn", false);
    }

    public AccountManager setLoggedIn(boolean loggedIn) {
        return put("loggedIn", loggedIn);
    }

    // 0: password login, 1: WeChat login
    public int getLoginType() {
        return preferences.getInt("loginType", 0);
    }

    public AccountManager setLoginType(int loginType) {
        return put("loginType", loginType);
    }

    public String getLockPattern() {
        return preferences.getString("lockPattern", "");
    }

    public AccountManager setLockPattern(String lockPattern) {
        return put("lockPattern", lockPattern);
    }

    public boolean isLockSet() {
        return preferences.getBoolean("lockSet", false);
    }

    public AccountManager setLockSet(boolean lockSet) {
        return put("lockSet", lockSet);
    }

    public boolean isFirstLoginChecked() {
        return preferences.getBoolean("firstLoginChecked", false);
    }

    public AccountManager setFirstLoginChecked(boolean checked) {
        return put("firstLoginChecked", checked);
    }

    /**
     * With nothing stored, getString returns null and Gson returns null for it, so callers must
     * handle a missing app info.
     */
    public HomeCodeOut.BodyBean.AppInfoBean getAppInfo() {
        return new Gson().fromJson(preferences.getString("appInfo", null), HomeCodeOut.BodyBean.AppInfoBean.class);
    }

    public AccountManager setAppInfo(HomeCodeOut.BodyBean.AppInfoBean appInfo) {
        return put("appInfo", new Gson().toJson(appInfo));
    }
}
