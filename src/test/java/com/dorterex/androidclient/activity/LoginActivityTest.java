/*
 * Robolectric tests of the login screen's flows: the remembered-account display, the password
 * toggle and button state, password login, wrong and unanswered logins, input checks, leaving the
 * page, and WeChat login for unbound, bound and cancelled cases. Each test starts a fresh
 * LoginActivity and drives its views or its WebView client directly. It then checks the stored
 * account values, toasts, the last URL loaded in the WebView and the result handed back.
 */
package com.dorterex.androidclient.activity;

import static com.dorterex.androidclient.activity.TestSupport.click;
import static com.dorterex.androidclient.activity.TestSupport.start;
import static com.dorterex.androidclient.activity.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.webkit.WebViewClient;

import com.dorterex.androidclient.R;
import com.dorterex.androidclient.global.AccountManager;
import com.dorterex.androidclient.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The page that stays loaded when no sign-in script has run. Tests compare the last loaded URL
     * with it to show that nothing else was loaded, or that the page was reloaded.
     */
    private static final String LOGIN_PAGE = "https://login.service.example/p2p-front/secure/fedservlet"
            + "?url=https://login.service.example/p2p-front/services/home";
    /**
     * Navigating to this URL is how the tests make the page report a failed sign-in.
     */
    private static final String LOGIN_ERROR = "https://login.service.example/federation/up/login?error";

    /**
     * A new server for each test, since JUnit creates a new instance for every test method;
     * tearDown shuts it down.
     */
    private final MockWebServer server = new MockWebServer();
    private AccountManager account;
    private LoginActivity login;

    @Before
    public void setUp() {
        // Sends the app's HTTP calls to the mock server, as the token path taken from it in the
        // WeChat test shows.
        TestSupport.serveFrom(server);
        account = AccountManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.destroyAll();
        server.shutdown();
    }

    /**
     * Each call replaces login, so the helpers below act on the newest activity.
     */
    private LoginActivity startLogin() {
        login = start(LoginActivity.class, null);
        return login;
    }

    private WebViewClient page() {
        return shadowOf(login.webView).getWebViewClient();
    }

    private String lastLoaded() {
        return shadowOf(login.webView).getLastLoadedUrl();
    }

    private void signIn(String phone, String password) {
        login.etPhoneNum.setText(phone);
        login.etPwd.setText(password);
        click(login.btnLogin);
    }

    @Test
    public void rememberedAccountIsMaskedAndCanBeChanged() {
        account.setUserName("13812345678");
        startLogin();
        // Eleven digits are shown as the first three, five stars and the last three.
        assertEquals("138*****678", login.tvPhoneNum.getText().toString());
        assertEquals(View.INVISIBLE, login.etPhoneNum.getVisibility());
        click(login.tvChangeAccount);
        assertEquals("", account.getUserName());
        assertEquals(View.VISIBLE, login.etPhoneNum.getVisibility());
    }

    @Test
    public void passwordToggleAndLoginButtonState() {
        startLogin();
        // The first click shows the password as plain text with the kejian icon. The second click
        // restores the password variation and the bukejian icon.
        click(login.ivShowPassword);
        assertEquals(InputType.TYPE_CLASS_TEXT, login.etPwd.getInputType());
        assertEquals(R.mipmap.kejian_icon, shadowOf(login.ivShowPassword.getDrawable()).getCreatedFromResId());
        click(login.ivShowPassword);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, login.etPwd.getInputType());
        assertEquals(R.mipmap.bukejian_icon, shadowOf(login.ivShowPassword.getDrawable()).getCreatedFromResId());

        // With phone "1381", a 5-character password leaves the button off and a 6-character one
        // turns it on. Shortening the phone to "138" turns it off again.
        login.etPhoneNum.setText("1381");
        login.etPwd.setText("12345");
        assertFalse(login.btnLogin.isEnabled());
        login.etPwd.setText("123456");
        assertTrue(login.btnLogin.isEnabled());
        login.etPhoneNum.setText("138");
        assertFalse(login.btnLogin.isEnabled());
    }

    @Test
    public void passwordLoginStoresAccountAndOpensLock() {
        startLogin();
        signIn("13812345678", "secret1");
        TestSupport.idleFor(3);
        // Sign-in goes through the page: the expected URL calls its signin function with the phone
        // and password as quoted strings.
        assertEquals("javascript: signin(\"13812345678\",\"secret1\")", lastLoaded());
        // Once the home page is reached, the cookie, the user id and the typed name and password
        // are stored. The activity then returns RESULT_OK with from 10003, and LockActivity is
        // started next.
        TestSupport.reachHome(login);
        assertEquals("sid=abc", account.getCookie());
        assertEquals("42", account.getUserId());
        assertEquals("13812345678", account.getUserName());
        assertEquals("secret1", account.getPassword());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(10003, shadowOf(login).getResultIntent().getIntExtra("from", 0));
        assertTrue(login.isFinishing());
        assertEquals(LockActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordThenNoAnswerReloadsLoginPage() {
        startLogin();
        page().onPageFinished(login.webView, "https://login.service.example/login/default");
        signIn("13812345678", "secret1");
        assertEquals("javascript: signin(\"13812345678\",\"secret1\")", lastLoaded());
        // The error redirect toasts at once, and idling 15 afterwards adds no second toast.
        page().shouldOverrideUrlLoading(login.webView, LOGIN_ERROR);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        TestSupport.idleFor(15);
        assertEquals(1, ShadowToast.shownToastCount());
        // A second attempt that gets no answer ends, after idling 15, with the login-failed toast
        // and a reload of LOGIN_PAGE.
        click(login.btnLogin);
        TestSupport.idleFor(15);
        assertEquals("登录失败,请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LOGIN_PAGE, lastLoaded());
    }

    @Test
    public void loginChecksNameAndPasswordLength() {
        startLogin();
        // A name made only of spaces is refused, and so is a 21-character password. Neither
        // attempt loads a sign-in script, so the page stays at LOGIN_PAGE.
        signIn("   ", "secret1");
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        signIn("13812345678", "123456789012345678901");
        assertEquals("密码过长", ShadowToast.getTextOfLatestToast());
        assertEquals(LOGIN_PAGE, lastLoaded());
    }

    @Test
    public void registerForgotAndCloseLeaveLoginPage() {
        startLogin();
        // Each exit is checked on a fresh activity: register answers with from 10001, forgot
        // password with 10002, and close finishes with RESULT_CANCELED.
        click(login.findViewById(R.id.tv_register));
        assertEquals(10001, shadowOf(login).getResultIntent().getIntExtra("from", 0));
        startLogin();
        click(login.findViewById(R.id.tv_forget_pwd));
        assertEquals(10002, shadowOf(login).getResultIntent().getIntExtra("from", 0));
        startLogin();
        click(login.findViewById(R.id.iv_close));
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
    }

    /**
     * Fakes WeChat's reply. A SendAuth response is written into a bundle and sent with
     * MMessageActV2 to this package's WXEntryActivity. The intent the application recorded is then
     * started as that activity, and the helper waits until it finishes.
     */
    private void answerFromWechat(String code, int errCode) throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = login.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        args.flags = MMessageActV2.Args.INVALID_FLAGS;
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.send(app, args);
        WXEntryActivity entry = start(WXEntryActivity.class, shadowOf(app).getNextStartedActivity());
        waitFor(entry::isFinishing);
    }

    @Test
    public void wechatLoginOfUnboundAccountReturnsForBinding() throws Exception {
        startLogin();
        click(login.findViewById(R.id.iv_weixin_login));
        page().onPageFinished(login.webView, "https://login.service.example/login/default");
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"t\",\"openid\":\"o\",\"unionid\":\"u\"}"));
        answerFromWechat("c1", BaseResp.ErrCode.ERR_OK);
        // The token request must carry the app id, the secret, the code from WeChat and the
        // authorization_code grant.
        assertEquals("/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=c1"
                + "&grant_type=authorization_code", server.takeRequest().getPath());
        // The sign-in passes the unionid with a ~~union~~ prefix as the name, and the token and
        // openid as a query string in place of a password.
        assertEquals("javascript: signin('~~union~~u','access_token=t&openid=o')", lastLoaded());
        // A failed sign-in after WeChat counts as an unbound account. The toast shows, and the
        // result carries from 10004 plus the three token values.
        page().shouldOverrideUrlLoading(login.webView, LOGIN_ERROR);
        assertEquals("未绑定微信", ShadowToast.getTextOfLatestToast());
        Intent result = shadowOf(login).getResultIntent();
        assertEquals(10004, result.getIntExtra("from", 0));
        assertEquals("t", result.getStringExtra("access_token"));
        assertEquals("o", result.getStringExtra("openid"));
        assertEquals("u", result.getStringExtra("unionid"));
    }

    @Test
    public void wechatLoginOfBoundAccountCompletes() throws Exception {
        account.setUserName("13812345678").setPassword("secret1");
        startLogin();
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"t\",\"openid\":\"o\",\"unionid\":\"u\"}"));
        answerFromWechat("c2", BaseResp.ErrCode.ERR_OK);
        TestSupport.idleFor(3);
        assertEquals("javascript: signin('~~union~~u','access_token=t&openid=o')", lastLoaded());
        // Reaching home completes the login with from 10003 and keeps the stored name and
        // password. Unlike password login, no LockActivity is started.
        TestSupport.reachHome(login);
        assertEquals(10003, shadowOf(login).getResultIntent().getIntExtra("from", 0));
        assertEquals("42", account.getUserId());
        assertEquals("13812345678", account.getUserName());
        assertEquals("secret1", account.getPassword());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void cancelledWechatAnswerOnlyFinishes() throws Exception {
        startLogin();
        // A cancelled answer with no code must send no request and must leave the login page as it
        // was first loaded.
        answerFromWechat(null, BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals(0, server.getRequestCount());
        assertEquals(LOGIN_PAGE, lastLoaded());
    }
}
