/*
 * Hosts the app's HTML5 pages and bridges them to native Android features. registerHtml5Listeners
 * binds named events from the web layer to handlers that parse the event payload with Gson. Each
 * handler then starts another activity, calls a native helper, or answers at once through
 * sendEventToHtml5. Work that needs another activity or a runtime permission is resumed in
 * onActivityResult and onRequestPermissionsResult, which turn the outcome into events such as
 * loginFinish, lockStatus and huiFuCallBack. Uploads and downloads go through OkHttpUtils and
 * share one progress dialog, and two EventBus subscribers react to tagged posts.
 */
package com.dorterex.androidclient.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.dorterex.androidclient.util.AppUtils;
import com.dorterex.androidclient.util.CommonUtils;
import com.dorterex.androidclient.util.FileChooser;
import com.dorterex.androidclient.util.ImageCompressor;
import com.dorterex.androidclient.util.LogUtils;
import com.dorterex.androidclient.util.ToastUtil;
import com.dorterex.androidclient.bean.response.HomeCodeOut;
import com.dorterex.androidclient.bean.response.LockStatusBean;
import com.dorterex.androidclient.bean.response.LoginBean;
import com.dorterex.androidclient.bean.response.NewWebBean;
import com.dorterex.androidclient.bean.response.SharedInfoOut;
import com.dorterex.androidclient.bean.response.TelBean;
import com.dorterex.androidclient.bean.response.UpLoadBody;
import com.dorterex.androidclient.global.AccountManager;
import com.dorterex.androidclient.global.MyApp;
import com.dorterex.androidclient.ui.ShareDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.agent.VdsAgent;
import com.uzmap.pkg.openapi.ExternalActivity;
import com.uzmap.pkg.openapi.Html5EventListener;
import com.uzmap.pkg.openapi.WebViewProvider;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileNotFoundException;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Extends ExternalActivity, whose addHtml5EventListener and sendEventToHtml5 are the two
 * directions of the web bridge; results of launched activities come back under the request codes
 * declared further down.
 */
public class MainActivity extends ExternalActivity {

    /**
     * Recreated on every imgUpload event and kept in a field so that activity and permission
     * results can be forwarded to the latest picker.
     */
    private FileChooser imagePicker;

    /**
     * Runs when an EventBus post tagged "LoginSuccess" arrives, and sends the web layer the same
     * loginFinish payload as a successful LoginActivity result.
     */
    @Subscriber(tag = "LoginSuccess")
    private void loginSuccess(String data) {
        JSONObject result = new JSONObject();

        JSONObject account = new JSONObject();

        try {
            account.put("cookie", mAccountManager.getCookie());

            account.put("userId", mAccountManager.getUserId());

            // Type 0 means a successful login carrying account data; the login result path uses 1
            // and 2 for its other outcomes.
            result.put("type", 0);
            result.put("data", account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEventToHtml5("loginFinish", result);
    }

    /**
     * Assigned in onCreate after the listeners are registered; the handlers read it only when they
     * run, not when they are added.
     */
    private AccountManager mAccountManager;

    /**
     * Each listener is keyed by an event name from the web layer, and its extra argument is the
     * payload, read through toString(); handlers run whenever that event fires, so they must not
     * assume any order between events.
     */
    private void registerHtml5Listeners() {
        //分享
        addHtml5EventListener(new Html5EventListener("share") {


            @Override
            public void onReceive(WebViewProvider webViewProvider, Object extra) {
                LogUtils.log(extra.toString());
                Gson gson = new Gson();
                // The payload must be JSON with linkUrl, imgUrl, title and content; these four
                // values are passed straight to a new ShareDialog.
                SharedInfoOut info = gson.fromJson(extra.toString(), SharedInfoOut.class);

                new ShareDialog(MainActivity.this, info.linkUrl, info.imgUrl, info.title, info.content);
            }
        });

        //拨打电话
        addHtml5EventListener(new Html5EventListener("call") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object extra) {
                Gson gson = new Gson();
                // The payload is trimmed before parsing so surrounding whitespace does not break
                // Gson; only the tel value is used.
                TelBean bean = gson.fromJson(extra.toString().trim(), TelBean.class);
                AppUtils.callPhone(MainActivity.this, bean.getTel());
            }
        });


        //打开新页面
        addHtml5EventListener(new Html5EventListener("openNewWeb") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object extra) {
                LogUtils.log(extra.toString());
                Gson gson = new Gson();
                NewWebBean bean = gson.fromJson(extra.toString().trim(), NewWebBean.class);
                // Opens the URL in SimpleWebViewActivity without asking for a result.
                startActivity(new Intent(MainActivity.this, SimpleWebViewActivity.class).putExtra("webUrl", bean.getUrl()));
            }
        });


        //打开登录页面
        addHtml5EventListener(new Html5EventListener("openLoginWeb") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object extra) {
                LogUtils.log("openLoginWeb:" + extra.toString());
                // The payload carries a "url" string and a "data" object; the object is serialised
                // back to a string and handed over as postString with httpRequestType 1.
                JsonObject jsonObject = new Gson().fromJson(extra.toString(), JsonObject.class);
                String postString = CommonUtils.toJsonString(jsonObject.getAsJsonObject("data"));
                // Uses REQUEST_CODE_RECHARGE, so the page's result is reported back to the web
                // layer as huiFuCallBack in onActivityResult.
                startActivityForResult(new Intent(MainActivity.this, SimpleWebViewActivity.class)
                        .putExtra("webUrl", jsonObject.get("url").getAsString()).putExtra("httpRequestType", 1).putExtra("postString",
                                postString), REQUEST_CODE_RECHARGE);
            }
        });


        //退出登录
        addHtml5EventListener(new Html5EventListener("exitLogin") {

            @Override
            public void onReceive(WebViewProvider webViewProvider, Object extra) {
                // Clears the logged-in flag, user name and password through the account manager's
                // chained setters.
                mAccountManager.setLoggedIn(false).setUserName("").setPassword("");
            }
        });

        //打开pdf
        addHtml5EventListener(new Html5EventListener("openPdf") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object extra) {
                try {
                    // Any parse failure, for example a payload that is not JSON, falls to the
                    // catch block and shows the same toast.
                    NewWebBean bean = new Gson().fromJson(extra.toString().trim(), NewWebBean.class);
                    if (TextUtils.isEmpty(bean.getUrl())) {
                        ToastUtil.show("暂无协议");
                    }
                    openPdf(MainActivity.this, bean.getUrl());
                } catch (Exception e) {
                    ToastUtil.show("暂无协议");
                }
            }
        });

        //获取开机密码
        addHtml5EventListener(new Html5EventListener("getLockStatus") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object extra) {
                JSONObject object = new JSONObject();
                // Status 1 is reported when no lock pattern is stored and status 0 when one is,
                // for example an empty pattern gives {"status":1}.
                if (TextUtils.isEmpty(mAccountManager.getLockPattern())) {
                    try {
                        object.put("status", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        object.put("status", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                sendEventToHtml5("lockStatus", object);
            }
        });

        //设置开机密码
        addHtml5EventListener(new Html5EventListener("setLockStatus") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object extra) {
                LogUtils.log(extra.toString());
                Gson gson = new Gson();
                LockStatusBean bean = gson.fromJson(extra.toString().trim(), LockStatusBean.class);
                // Status 0 opens LockActivity to set a pattern, and its answer arrives later under
                // REQUEST_CODE_LOCK; any other status clears the pattern and reports status 1 at
                // once.
                if (bean.getStatus() == 0) {
                    startActivityForResult(new Intent(MainActivity.this, LockActivity.class), REQUEST_CODE_LOCK);
                } else {
                    mAccountManager.setLockPattern("");
                    JSONObject object = new JSONObject();
                    try {
                        object.put("status", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LogUtils.log(object.toString());
                    sendEventToHtml5("lockStatus", object);
                }
            }

        });

        //图片上传
        addHtml5EventListener(new Html5EventListener("imgUpload") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object extra) {

                // Sends an empty JSON body with the session cookie; the response and any error are
                // only logged, and the picker below opens without waiting for the reply.
                OkHttpUtils
                        .postString()
                        .tag(this)
                        .url("https://login.service.example/p2p-front/services/api/v2/getUserAccountInfo")
                        .addHeader("cookie", mAccountManager.getCookie())
                        .content(
                                "{}"
                        )
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Log.e("callback:", "onError:" + e.getMessage());
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                Log.e("callback:", "onResponse:" + response);
                            }
                        });
                // A fresh picker replaces any earlier one, so only the latest picker receives
                // forwarded results.
                imagePicker = new FileChooser(MainActivity.this);
                imagePicker.show();
                // The chosen path goes to uploadImage, which sends it to the server and reports
                // uploadFinish to the web layer.
                imagePicker.setOnFileChosenListener(new FileChooser.OnFileChosenListener() {
                    @Override
                    public void onFileChosen(String imagePath) {
                        uploadImage(imagePath);
                    }
                });

            }
        });


        //登录
        addHtml5EventListener(new Html5EventListener("login") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object extra) {
                // The static flag keeps repeated login events from stacking several LoginActivity
                // instances; this code only sets it to true, so a later open needs it to be false
                // again.
                if (!MyApp.isLoginPageOpen) {
                    MyApp.isLoginPageOpen = true;
                    startActivityForResult(new Intent(MainActivity.this, LoginActivity.class), REQUEST_CODE_LOGIN);
                }
            }
        });


        //获取注册跳转登录需要的信息
        addHtml5EventListener(new Html5EventListener("registerLogin") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object extra) {
                Gson gson = new Gson();
                // Stores the payload's user name and password in the account manager before
                // RegisterLoginActivity is opened.
                LoginBean bean = gson.fromJson(extra.toString(), LoginBean.class);
                mAccountManager.setUserName(bean.getUserName()).setPassword(bean.getPassword());
                startActivity(new Intent(MainActivity.this, RegisterLoginActivity.class));
            }
        });


        //appUpdate
        addHtml5EventListener(new Html5EventListener("appUpdate") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object extra) {
                HomeCodeOut.BodyBean.AppInfoBean infoBean = new Gson().fromJson(extra.toString(), HomeCodeOut.BodyBean.AppInfoBean.class);
                if (infoBean != null) {
                    String versionNo = infoBean.getVersionNo();
                    // A versionNo that is not an integer, such as "1.2.0", leaves code at 0; "25"
                    // against an installed version code of 24 shows the update dialog.
                    int code = 0;
                    try {
                        code = Integer.parseInt(versionNo);
                    } catch (Exception ignored) {

                    }
                    if (code > CommonUtils.getVersionCode(MainActivity.this)) {
                        AppUtils.showUpdateDialog(MainActivity.this, infoBean);
                    } else {
                        ToastUtil.show("app已是最新版本");
                    }
                }
            }
        });

        //获取邀请码
        addHtml5EventListener(new Html5EventListener("getInvitationCode") {
            @Override
            public void onReceive(WebViewProvider webViewProvider, Object extra) {
                JSONObject object = new JSONObject();
                try {
                    // "ft" is put first as a fallback that stays in place if reading the package
                    // meta-data throws.
                    object.put("invitationCode", "ft");
                    ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                    // Overwrites the fallback with the UMENG_CHANNEL value from the application
                    // meta-data.
                    object.put("invitationCode", appInfo.metaData.getString("UMENG_CHANNEL"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtils.log(object.toString());
                sendEventToHtml5("invitationCode", object);
            }
        });

    }

    /**
     * Request codes that route onActivityResult; each launch above must use the matching constant.
     */
    private final int REQUEST_CODE_LOCK = 10000004;
    private final int REQUEST_CODE_LOGIN = 10000002;
    private final int REQUEST_CODE_RECHARGE = 10000003;
    /**
     * Request code for the storage permission that openPdf asks for before downloading.
     */
    private static final int REQUEST_WRITE_EXTERNAL_CODE = 10001;
    /**
     * Remembers the URL from the last openPdf call so the download can resume once the permission
     * is granted.
     */
    private String pendingUrl;

    /**
     * Downloads at once when write permission is already held; otherwise it requests the
     * permission and onRequestPermissionsResult calls downloadFile with pendingUrl.
     */
    private void openPdf(@NonNull Activity context, @NonNull String url) {

        pendingUrl = url;
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_CODE);
        } else {
            downloadFile(url);
        }
    }

    /**
     * Posts the platform marker with the session cookie only until a response has been received
     * once; an error leaves the flag unset, so the check runs again after the next successful
     * login.
     */
    private void checkFirstLogin() {
        if (!mAccountManager.isFirstLoginChecked()) {
            OkHttpUtils.post().tag(this).url("https://login.service.example/p2p-front/services/api/v2/welfare/checkFirstLogin")
                    .addHeader("cookie", mAccountManager.getCookie())
                    .addParams("app_terminal", "ANDROID")
                    .build().execute(new StringCallback() {

                @Override
                public void onError(Call call, Exception e, int i) {
                    LogUtils.log(e.getMessage());
                }

                @Override
                public void onResponse(String s, int i) {
                    LogUtils.log(s);
                    // Any response, whatever its content, marks the check as done.
                    mAccountManager.setFirstLoginChecked(true);
                }
            });
        }
    }


    /**
     * Shared between uploadImage's calling thread, its worker thread and the UI thread; it is
     * assigned before the worker starts.
     */
    private PostFormBuilder uploadBuilder;
    /**
     * One dialog reused by showProgress for both uploads and downloads; the network callbacks
     * cancel it.
     */
    protected ProgressDialog progressDialog;


    /**
     * Decodes the file into a bitmap and passes both the bitmap and the same file to
     * ImageCompressor.compress; a FileNotFoundException is only printed.
     */
    public void compressImage(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        try {
            ImageCompressor.compress(bitmap, file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // BitmapFactory.decodeFile returns null for unreadable or non-image files, hence the check
        // before recycling.
        if (bitmap != null) {
            bitmap.recycle();
        }
    }


    /**
     * Shows the progress dialog and prepares the form post on the calling thread, compresses the
     * image on a worker thread, then builds and sends the request back on the UI thread.
     */
    private void uploadImage(final String imagePath) {
        LogUtils.log("cookies set: " + !TextUtils.isEmpty(mAccountManager.getCookie()));

        showProgress("正在上传中");
        uploadBuilder = OkHttpUtils.post()
                .url("https://login.service.example/p2p-front/services/api/v2/upload")
                .addHeader("cookie", mAccountManager.getCookie())
                .addParams("uid", String.valueOf(mAccountManager.getUserId()))
                .addParams("fileuage", "101");
        // Decoding and compressing an image can be slow, so it runs off the UI thread.
        new Thread() {
            @Override
            public void run() {
                final File file = new File(imagePath);
                if (file.exists()) {
                    compressImage(file);
                    // The file is attached after compression, under the form field name "file".
                    uploadBuilder.addFile("file", file.getName(), file);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Read and write time out after 15 seconds and connecting after 10
                            // seconds; a timeout ends in onError, which cancels the dialog.
                            uploadBuilder.build().readTimeOut(15000).writeTimeOut(15000).connTimeOut(
                                    10000).execute(new StringCallback() {

                                @Override
                                public void onError(Call call, Exception e, int i) {
                                    ToastUtil.show("网络错误");
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.cancel();
                                    }
                                    LogUtils.log(e.getMessage());
                                }

                                @Override
                                public void onResponse(String s, int i) {
                                    LogUtils.log(s);
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.cancel();
                                    }
                                    UpLoadBody body = new Gson().fromJson(s, UpLoadBody.class);
                                    // Only errCode "0" sends uploadFinish with the returned image
                                    // URL; any other code just closes the dialog.
                                    if ("0".equals(body.getErrCode())) {
                                        JSONObject object = new JSONObject();
                                        try {
                                            object.put("imgUrl", body.getBody().getUrl());
                                            sendEventToHtml5("uploadFinish", object);
                                            ToastUtil.show("上传成功");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                            Log.e("DataUpFragment", "开始上传了");
                        }
                    });
                } else {
                    // A missing file path still has to close the dialog opened earlier, which must
                    // happen on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.cancel();
                            }
                            ToastUtil.show("未获取到图片，请确认读取本地文件权限是否已经打开");
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * An empty or null URL does nothing, and no dialog is shown; otherwise the document is fetched
     * and handed to CommonUtils.openFile.
     */
    private void downloadFile(@Nullable String url) {
        if (!TextUtils.isEmpty(url)) {

            // The time in milliseconds is joined with CommonUtils.hashOf(url), so repeated
            // downloads of one URL get different names; no extension is added here.
            final String fileName = System.currentTimeMillis() + CommonUtils.hashOf(url);
            showProgress("获取文档中");
            // The file is written to the "download" folder at the root of external storage, which
            // is why WRITE_EXTERNAL_STORAGE is requested first.
            OkHttpUtils//
                    .get()//
                    .url(url)//
                    .build()//
                    .execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath() + "/download", fileName)//
                    {
                        @Override
                        public void onResponse(File response, int id) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.cancel();
                            }
                            // Opens the saved file only if it exists after the callback.
                            if (response.exists()) {
                                CommonUtils.openFile(MainActivity.this, response);
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.cancel();
                            }
                            ToastUtil.show("网络错误");
                        }

                        // Progress values are passed to the superclass and not shown in the
                        // dialog.
                        @Override
                        public void inProgress(float progress, long total, int id) {
                            super.inProgress(progress, total, id);

                        }
                    });
        }
    }

    /**
     * Runs on an EventBus post tagged "creditFinish" and repeats the update check with the app
     * info stored in the account manager, but stays silent when already up to date.
     */
    @Subscriber(tag = "creditFinish")
    private void creditFinish(String data) {
        if (mAccountManager.getAppInfo() != null) {
            String versionNo = mAccountManager.getAppInfo().getVersionNo();
            // A versionNo that fails to parse leaves code at 0, so no dialog is shown for any
            // positive installed version code.
            int code = 0;
            try {
                code = Integer.parseInt(versionNo);
            } catch (Exception ignored) {

            }
            if (code > CommonUtils.getVersionCode(this)) {
                AppUtils.showUpdateDialog(MainActivity.this, mAccountManager.getAppInfo());
            }
        }
    }

    /**
     * Creates the dialog only on first use, then updates its message; it is not cancelable, so it
     * stays up until a network callback cancels it.
     */
    protected void showProgress(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        VdsAgent.showDialog(progressDialog);
    }

    /**
     * The picker receives every result first, whatever the request code; only RESULT_OK results
     * are then turned into events for the web layer.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (imagePicker != null) {
            imagePicker.handleActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == RESULT_OK) {
           // Each field is copied only when non-empty, except returnMsg, which is always present
           // and set to "" when missing.
           if(requestCode == REQUEST_CODE_RECHARGE){
               JSONObject object = new JSONObject();
               try {
                   if (!TextUtils.isEmpty(data.getStringExtra("CmdId"))){
                       object.put("CmdId", data.getStringExtra("CmdId"));
                   }
                   if (!TextUtils.isEmpty(data.getStringExtra("id"))){
                       object.put("id", data.getStringExtra("id"));
                   }

                   if (!TextUtils.isEmpty(data.getStringExtra("returnMsg"))){
                       object.put("returnMsg", data.getStringExtra("returnMsg"));
                   } else {
                       object.put("returnMsg", "");
                   }
                   if (!TextUtils.isEmpty(data.getStringExtra("returnCode"))){
                       object.put("returnCode", data.getStringExtra("returnCode"));
                   }
               } catch (JSONException e) {
                   e.printStackTrace();
               }
               LogUtils.log(object.toString());
               sendEventToHtml5("huiFuCallBack", object);
           }
            if(requestCode==REQUEST_CODE_LOGIN){
                JSONObject object = new JSONObject();
                // The "from" extra selects the outcome: 10001 and 10002 send loginFinish with type
                // 1 and 2, 10003 is a full login, 10004 binds WeChat, and a missing extra reads as
                // 0 and sends nothing.
                switch (data.getIntExtra("from", 0)) {
                    case 10001:
                        try {
                            object.put("type", 1);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendEventToHtml5("loginFinish", object);
                        break;
                    case 10002:
                        try {
                            object.put("type", 2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendEventToHtml5("loginFinish", object);
                        break;
                    // After a successful login the first-login check runs and the web layer gets
                    // type 0 with the cookie and user id, as in loginSuccess.
                    case 10003:
                        ToastUtil.show("登录成功");
                        checkFirstLogin();
                        JSONObject result = new JSONObject();
                        JSONObject account = new JSONObject();
                        try {
                            account.put("cookie", mAccountManager.getCookie());
                            account.put("userId", mAccountManager.getUserId());
                            result.put("type", 0);
                            result.put("data", account);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendEventToHtml5("loginFinish", result);
                        break;
                    // Each WeChat value is put only when present, so the bindWechat payload can
                    // have fewer keys.
                    case 10004:
                        //绑定微信
                        try {
                            if (!TextUtils.isEmpty(data.getStringExtra("access_token")))
                                object.put("access_token", data.getStringExtra("access_token"));
                            if (!TextUtils.isEmpty(data.getStringExtra("openid"))) {
                                object.put("openid", data.getStringExtra("openid"));
                            }
                            if (!TextUtils.isEmpty(data.getStringExtra("unionid"))) {
                                object.put("unionid", data.getStringExtra("unionid"));
                            }
                            sendEventToHtml5("bindWechat", object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }

            // A successful LockActivity result means a pattern is now set, so status 0 is
            // reported.
            if (requestCode == REQUEST_CODE_LOCK) {
                JSONObject object = new JSONObject();
                try {
                    object.put("status", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtils.log(object.toString());
                sendEventToHtml5("lockStatus", object);
            }
        }
    }

    /**
     * Starts SplashActivity on top first, then registers with EventBus and adds the web listeners;
     * the account manager is fetched last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startActivity(new Intent(this, SplashActivity.class));
        // Registration lets the @Subscriber methods loginSuccess and creditFinish receive their
        // tagged posts.
        EventBus.getDefault().register(this);
        registerHtml5Listeners();
        mAccountManager = AccountManager.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops posts from reaching the activity after it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Results go to the picker first; then, for REQUEST_WRITE_EXTERNAL_CODE, the pending download
     * runs only if no entry was denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (imagePicker != null) {
            imagePicker.handlePermissionResult(requestCode, permissions, grantResults);
        }
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_CODE: {
                // One denied entry shows a toast and abandons the download; an empty grantResults
                // array skips the loop.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        ToastUtil.show("请打开读取本地文件权限");
                        return;
                    }
                }
                // Resumes the download that openPdf deferred, using the URL it stored.
                downloadFile(pendingUrl);
                return;
            }

        }
    }
}
