/*
 * Signs the user in through an embedded web login page, using either phone and password or a
 * WeChat authorization delivered as a "WXlogin" EventBus event. Both paths show a loading dialog,
 * start a 15-second timeout task and inject a JavaScript signin call into the page. The call runs
 * at once if pageLoaded is set, otherwise after 3 seconds. The WebViewClient then watches
 * redirects. An error URL ends the attempt with a message, or returns the WeChat tokens with code
 * 10004. A home URL carrying userId stores the cookie and user id in userSession and returns code
 * 10003. Every other result is also handed back through setResult and finish.
 */
package com.dorterex.androidclient.activity;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dorterex.androidclient.R;
import com.dorterex.androidclient.util.CommonUtils;
import com.dorterex.androidclient.util.LogUtils;
import com.dorterex.androidclient.util.ToastUtil;
import com.dorterex.androidclient.base.BaseActivity;
import com.dorterex.androidclient.base.TextWatcherAdapter;
import com.dorterex.androidclient.base.UserSession;
import com.dorterex.androidclient.bean.WxBean;
import com.dorterex.androidclient.global.MyApp;
import com.dorterex.androidclient.ui.CircleTransform;
import com.growingio.android.sdk.collection.GrowingIO;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class LoginActivity extends BaseActivity {
    @BindView(R.id.et_phone_num)
    EditText etPhoneNum;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.tv_phone_num)
    TextView tvPhoneNum;
    @BindView(R.id.tv_change_account)
    TextView tvChangeAccount;
    @BindView(R.id.iv_user_icon)
    ImageView ivUserIcon;
    @BindView(R.id.iv_show_password)
    ImageView ivShowPassword;
    @BindView(R.id.webView)
    WebView webView;

    /**
     * phoneFilled and passwordFilled decide whether the login button is enabled, and
     * passwordVisible records the state of the show-password toggle.
     */
    private boolean phoneFilled, passwordFilled,passwordVisible;
    /**
     * Filled by validateInput; the signin script reads them, and onLoginSuccess saves them for
     * password logins.
     */
    private String password;
    private String phone;

    private String wxAppId = "YOUR_WX_APP_ID"; //WX_APP_ID
    /**
     * Static, so the instance created on the latest WeChat click is shared by every instance of
     * this activity.
     */
    private static IWXAPI wxApi;
    /**
     * Set to null in onDestroy, which is why the other uses check it for null first.
     */
    private Handler timeoutHandler = new Handler();
    // Gives up a sign-in that got no answer in time and reloads the login page
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            // Clearing the cookies makes the reloaded page start without the half-finished
            // session.
            CookieSyncManager.createInstance(LoginActivity.this);
            CookieManager.getInstance().removeAllCookie();
            // Resetting loggedIn lets onLoginSuccess act on a later attempt, and clearing
            // pageLoaded makes the next sign-in wait until the reloaded page has finished.
            userSession.setLoggedIn(false);
            pageLoaded=false;
            ToastUtil.show("登录失败,请重新登录");
            webView.loadUrl("https://login.service.example/p2p-front/secure/fedservlet?url=https://login.service.example/p2p-front/services/home");

        }
    };
    /**
     * Kept in a field so the delayed runnable in getWxData can read it after the method has
     * returned.
     */
    private StringBuffer wxSignInScript;
    private boolean pageLoaded;
    /**
     * Kept so the error redirect can pass the WeChat tokens back to the caller when the account is
     * not bound.
     */
    private WxBean wxBean;
    /**
     * Cleared on each WeChat click; getWxData sets it so that only the first WxBean event after a
     * click is handled.
     */
    private boolean wxLoginPending;

    /**
     * Every clickable view lands here; register and forgot-password return codes 10001 and 10002
     * to the caller and then close.
     */
    @OnClick({R.id.tv_forget_pwd, R.id.tv_register, R.id.iv_close, R.id.iv_weixin_login, R.id.iv_show_password, R.id.tv_change_account, R.id.btn_login})
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_show_password:
                // Switching the input type shows or masks the text, and the cursor is then placed
                // after the trimmed text.
                if (!passwordVisible) {
                    passwordVisible=true;
                    ivShowPassword.setImageResource(R.mipmap.kejian_icon);
                    etPwd.setInputType(InputType.TYPE_CLASS_TEXT );
                    etPwd.setSelection(etPwd.getText().toString().trim().length());
                }else {
                    passwordVisible=false;
                    ivShowPassword.setImageResource(R.mipmap.bukejian_icon);
                    etPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    etPwd.setSelection(etPwd.getText().toString().trim().length());

                }

                break;
            case R.id.btn_login:
                doLogin();
                break;
            case R.id.iv_close:
                finish();
                break;
            case R.id.tv_register:
                intent.putExtra("from", 10001);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_forget_pwd:
                intent.putExtra("from", 10002);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.iv_weixin_login:
                // The authorization result is expected back as a "WXlogin" event, which getWxData
                // handles.
                wxLoginPending = false;
                wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
                wxApi.registerApp(wxAppId);
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_login";
                wxApi.sendReq(req);
                break;
            case R.id.tv_change_account:
                // Clearing the stored user name stops validateInput from falling back to it, so
                // the typed phone number is used.
                tvChangeAccount.setVisibility(View.INVISIBLE);
                etPhoneNum.setVisibility(View.VISIBLE);
                tvPhoneNum.setVisibility(View.INVISIBLE);
                ivUserIcon.setImageResource(R.mipmap.cycle_icon);
                userSession.setUserName("");
                etPhoneNum.requestFocus();
                break;
            default:
                break;
        }

    }

    @Override
    public void initView() {
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        String phone = userSession.getUserName();
        if (!TextUtils.isEmpty(phone)) {
            String avatarUrl = userSession.getUserIcon();
            // "default" is treated like an empty avatar URL, so the placeholder icon stays.
            if (!TextUtils.isEmpty(avatarUrl) && !"default".equals(avatarUrl)) {
                Glide.with(this).load(avatarUrl).placeholder(R.mipmap.cycle_icon)
                        .transform(new CircleTransform(this)).into(ivUserIcon);
            }
            if (phone.length() == 11) {
                tvPhoneNum.setText(phone.substring(0, 3) + "*****" + phone.substring(8));
            } else {
                tvPhoneNum.setText(phone);
            }
            phoneFilled = true;
            etPhoneNum.setVisibility(View.INVISIBLE);
        } else {
            tvChangeAccount.setVisibility(View.INVISIBLE);
            etPhoneNum.setVisibility(View.VISIBLE);
        }

        setupWebView();
    }

    @Override
    public void initListener() {
        setupTextWatchers();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must come before the GrowingIO calls, because the EditText fields are
        // null until they are bound. The EventBus registration is undone in onDestroy.
        MyApp.isLoginPageOpen = true;
        loginFinished = false;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        GrowingIO.getInstance().trackEditText(etPhoneNum);
        GrowingIO.getInstance().trackEditText(etPwd);
        // The session starts out logged out, so the isLoggedIn guard in onLoginSuccess lets the
        // first success redirect through.
        userSession.setLoggedIn(false);
    }

    @Subscriber(tag = "WXlogin")
    public void getWxData(WxBean wxBean) {
        if (wxLoginPending) {
            return;
        }
        wxLoginPending = true;
        this.wxBean = wxBean;
        // 1: WeChat login
        userSession.setLoginType(1);
        LogUtils.log("WXlogin");
        showLoading("登录中");
        timeoutHandler.postDelayed(timeoutTask, 15000);
        wxSignInScript = new StringBuffer();
        LogUtils.log(wxBean.toString());
        wxSignInScript
                .append("javascript: signin('")
                .append("~~union~~")
                .append(wxBean.getUnionid())
                .append("','")
                .append("access_token=")
                .append(wxBean.getAccess_token())
                .append("&openid=")
                .append(wxBean.getOpenid())
                .append("')");

        if (pageLoaded) {
            webView.loadUrl(wxSignInScript.toString());
        } else {
            // The 3-second wait does not check pageLoaded again, so the script runs whether or not
            // the page has finished by then.
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(wxSignInScript.toString());
                }
            }, 3000);
        }
    }


    /**
     * JavaScript and DOM storage are turned on because sign-in works by calling the page's signin
     * function. Any SSL error cancels the load.
     */
    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtils.log(url);
				// When the page finishes on the bare servlet URL, it is loaded again with the home
				// URL as its query.
				if (url.equals("https://login.service.example/p2p-front/secure/fedservlet")) {
					webView.loadUrl("https://login.service.example/p2p-front/secure/fedservlet?url=https://login.service.example/p2p-front/services/home");
				}
				// Only a page whose URL contains "/login/default" marks the page as ready for the
				// signin script.
				if (url.contains("/login/default")) {
					pageLoaded = true;
				}
				super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.log(url);
                if (url.contains("federation/up/login?error")) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    if (timeoutHandler != null) {
                        timeoutHandler.removeCallbacks(timeoutTask);
                    }
                    // Login type 0 means a password login. Any other type is taken to be WeChat,
                    // and nothing happens if no WxBean has arrived.
                    if (userSession.getLoginType() == 0) {
                        ToastUtil.show("账号或密码错误");
                    } else {
                        if (wxBean != null) {
                            ToastUtil.show("未绑定微信");
                            Intent intent = new Intent();
                            intent.putExtra("from", 10004);
                            intent.putExtra("access_token", wxBean.getAccess_token());
                            intent.putExtra("openid", wxBean.getOpenid());
                            intent.putExtra("unionid", wxBean.getUnionid());
                            setResult(RESULT_OK, intent);
                            finish();

                        }

                    }
                } else if (url.startsWith("https://login.service.example/p2p-front/services/home?userId")) {
                    LogUtils.log("loginFinsh");
                    onLoginSuccess(url);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        // The page can call the UserSession built here under the name "HostApp".
        webView.addJavascriptInterface(new UserSession(webView, this), "HostApp");
        webView.loadUrl("https://login.service.example/p2p-front/secure/fedservlet?url=https://login.service.example/p2p-front/services/home");
    }

    /**
     * The isLoggedIn guard means a repeated success redirect does nothing. If no cookie is stored
     * for the URL, nothing is saved and the pending timeout is left to fire.
     */
    public void onLoginSuccess(String url) {
        if (!userSession.isLoggedIn()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            CookieManager cookieManager = CookieManager.getInstance();
            String cookie = cookieManager.getCookie(url);
            if (!TextUtils.isEmpty(cookie)) {
                userSession.setCookie(cookie);
                Map<String, String> query = CommonUtils.getUrlParams(url);
                // The userId comes from the query of the redirect URL, parsed by
                // CommonUtils.getUrlParams.
                userSession.setUserId(query.get("userId"))
                        .setLoggedIn(true);
                if (userSession.getLoginType() == 0) {
                    userSession.setUserName(phone).setPassword(password);
                }
                GrowingIO.getInstance().setCS1("user_id", userSession.getUserId());
                Intent intent = new Intent();
                intent.putExtra("from", 10003);
                setResult(RESULT_OK, intent);
                // The lock screen opens only once, after the first password login. lockSet is set
                // right away, so it is not shown again.
                if (!userSession.isLockSet() && userSession.getLoginType() == 0) {
                    startActivity(new Intent(this, LockActivity.class));
                    userSession.setLockSet(true);
                }
                if (timeoutHandler != null) {
                    timeoutHandler.removeCallbacks(timeoutTask);
                }

                finish();

            }
        }
    }

    /**
     * If the phone field is empty, for example when it was hidden by initView, the saved user name
     * is used instead. A trimmed password must be 6 to 20 characters long, so a 5-character
     * password is rejected.
     */
    private boolean validateInput() {
        phone = etPhoneNum.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            phone = userSession.getUserName();
        }
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "用户名不能为空", Toast.LENGTH_LONG).show();
            return false;
        }
        password = etPwd.getText().toString().trim();
        int length = password.length();
        if (length < 6 || length > 20) {
            Toast.makeText(this, "密码过长", Toast.LENGTH_LONG).show();

            return false;
        }
        return true;
    }

    private void setupTextWatchers() {
        etPhoneNum.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The thresholds are more than 3 characters for the phone and more than 5 for the
                // password. The second matches the 6-character minimum in validateInput.
                phoneFilled = s.length() > 3;
                updateLoginButton();
            }
        });

        etPwd.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordFilled = s.length() > 5;
                updateLoginButton();
            }
        });
    }

    private void updateLoginButton() {
        if (phoneFilled && passwordFilled) {
            btnLogin.setEnabled(true);
        } else {
            btnLogin.setEnabled(false);
        }
    }

    /**
     * JSONObject.quote wraps each value in double quotes and escapes it, so phone and password
     * reach signin as JavaScript string literals. The password is saved to the session before the
     * outcome is known.
     */
    private void doLogin() {
        if (validateInput()) {
            showLoading("登录中");
            // 0: password login
            userSession.setLoginType(0);
            timeoutHandler.postDelayed(timeoutTask, 15000);
            if (pageLoaded) {
                webView.loadUrl("javascript: signin(" + JSONObject.quote(phone) + "," + JSONObject.quote(password) + ")");
            } else {
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript: signin(" + JSONObject.quote(phone) + "," + JSONObject.quote(password) + ")");
                    }
                }, 3000);
            }

            userSession.setPassword(password);
        }

    }

    @Override
    protected void onDestroy() {
        // The pending timeout is removed before the handler is set to null, so it cannot run on a
        // destroyed activity.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutTask);
        }

        timeoutHandler = null;
        MyApp.isLoginPageOpen = false;
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }
}
