/*
 * Base for screens that fetch the shared AccountManager in onCreate, then run initView and
 * initListener in onPostCreate. By then the subclass's own onCreate has set its content, so both
 * hooks can use views and userSession.
 */
package com.dorterex.androidclient.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.dorterex.androidclient.global.AccountManager;
import com.growingio.android.sdk.agent.VdsAgent;

public abstract class BaseActivity extends Activity {

    protected AccountManager userSession;
    protected ProgressDialog progressDialog;
    protected boolean loginFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSession = AccountManager.getInstance(this);
    }

    // the subclass has bound its views in onCreate
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initView();
        initListener();
    }

    public abstract void initView();

    public abstract void initListener();

    /**
     * Reuses one non-cancelable dialog per activity and changes only its message. The dialog is
     * shown through VdsAgent.showDialog.
     */
    protected void showLoading(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        VdsAgent.showDialog(progressDialog);
    }
}
