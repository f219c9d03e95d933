/*
 * Robolectric tests drive MainActivity by raising HTML5 events with dispatchHtml5Event, then check
 * the activities it starts, the dialogs and toasts it shows, the events it sends back (read as log
 * lines through html5()) and the requests it makes. setUp points OkHttpUtils at a MockWebServer
 * before MainActivity starts, clears the static login-page flag and keeps the splash intent. Each
 * test queues one answer per request it expects, in request order. Robolectric only records
 * started activities, so tests launch them by hand with start and feed their results back with
 * receiveResult; tearDown destroys them all before the server shuts down.
 */
package com.dorterex.androidclient.activity;

import static com.dorterex.androidclient.activity.TestSupport.html5;
import static com.dorterex.androidclient.activity.TestSupport.start;
import static com.dorterex.androidclient.activity.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import com.dorterex.androidclient.R;
import com.dorterex.androidclient.global.AccountManager;
import com.dorterex.androidclient.global.MyApp;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setUp reroutes every OkHttpUtils request here whatever host it names; queued MockResponses
     * answer requests in order, and takeRequest reads the requests back in that order.
     */
    private final MockWebServer server = new MockWebServer();
    private MainActivity main;
    private AccountManager account;
    private Intent splash;

    @Before
    public void setUp() {
        // Installed before MainActivity starts so that any request from creation onward reaches
        // the mock server.
        TestSupport.serveFrom(server);
        // The flag is static and outlives activities, so it is cleared here; otherwise a page left
        // open by an earlier test would keep this test's login event from opening one.
        MyApp.isLoginPageOpen = false;
        main = start(MainActivity.class, null);
        account = AccountManager.getInstance(main);
        splash = shadowOf(main).getNextStartedActivity();
        // Pops the first activity started for result during creation, if any, so that a test's own
        // nextForResult sees only what its events start.
        nextForResult();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.destroyAll();
        server.shutdown();
    }

    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    private ShadowActivity.IntentForResult nextForResult() {
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /**
     * TestSupport.click idles the main looper after the click, so its effects have run when this
     * returns.
     */
    private static void clickDialog(int button) {
        TestSupport.click(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
    }

    private void answer(String body) {
        server.enqueue(new MockResponse().setBody(body));
    }

    /**
     * The answer is queued before the splash starts because its request goes out during start; the
     * wait ends once the splash finishes, which happens both on a parsed answer and on HTTP 500.
     */
    private SplashActivity splashAnswering(MockResponse response) throws Exception {
        server.enqueue(response);
        SplashActivity activity = start(SplashActivity.class, splash);
        waitFor(activity::isFinishing);
        return activity;
    }

    @Test
    public void startOpensSplashWhichPromptsForNewerVersion() throws Exception {
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        TestSupport.destroyAll();
        main = start(MainActivity.class, null);
        splash = next();
        // With "1" no prompt appears (next test), so "2" is newer than the app and takes the
        // prompting branch, whose dialog carries downloadUrl.
        splashAnswering(new MockResponse().setBody(
                "{\"body\":{\"appInfo\":{\"versionNo\":\"2\",\"downloadUrl\":\"https://d.example/app.apk\"}}}"));
        RecordedRequest request = server.takeRequest();
        assertEquals("/p2p-front/services/api/v2/getHomeCode", request.getPath());
        assertEquals("app_terminal=ANDROID", request.getBody().readUtf8());
        // Accepting opens the download link as the started intent's data and shows no second
        // dialog.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("https://d.example/app.apk", next().getDataString());
    }

    @Test
    public void splashPromptsForNoSameVersionNorFailedRequest() throws Exception {
        // Neither an equal version nor a failed request may prompt, yet each splash still
        // finishes.
        splashAnswering(new MockResponse().setBody("{\"body\":{\"appInfo\":{\"versionNo\":\"1\"}}}"));
        splashAnswering(new MockResponse().setResponseCode(500));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void appUpdatePromptsOnlyWhenNewer() {
        // The same comparison from HTML5: "1" gives only the up-to-date toast, "3" shows the
        // prompt.
        main.dispatchHtml5Event("appUpdate", "{\"versionNo\":\"1\"}");
        assertEquals("app已是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        main.dispatchHtml5Event("appUpdate", "{\"versionNo\":\"3\",\"downloadUrl\":\"https://d.example/3.apk\"}");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void shareHandsTitleContentAndLinkToShareSheet() {
        main.dispatchHtml5Event("share", "{\"linkUrl\":\"https://l.example\",\"title\":\"T\",\"content\":\"C\"}");
        // Sharing asks first; the positive button starts a chooser whose EXTRA_INTENT is the send
        // intent.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("T", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("C https://l.example", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void callOpensDialer() {
        // The padding shows the extra is accepted with whitespace around the JSON.
        main.dispatchHtml5Event("call", " {\"tel\":\"10086\"} ");
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void openNewWebShowsPage() {
        main.dispatchHtml5Event("openNewWeb", "{\"url\":\"https://p.example/a\"}");
        SimpleWebViewActivity web = start(SimpleWebViewActivity.class, next());
        assertEquals("https://p.example/a", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void openLoginWebReturnsHuiFuResult() {
        main.dispatchHtml5Event("openLoginWeb", "{\"url\":\"https://p.example/pay\",\"data\":{\"a\":1}}");
        ShadowActivity.IntentForResult opened = nextForResult();
        // The data object travels as its JSON text in postString, and the page answers under
        // request code 10000003.
        assertEquals(10000003, opened.requestCode);
        assertEquals("{\"a\":1}", opened.intent.getStringExtra("postString"));
        SimpleWebViewActivity web = start(SimpleWebViewActivity.class, opened.intent);
        WebView webView = web.findViewById(R.id.webView);
        // An ordinary URL is left to the web view; only the return URL below ends the page.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://p.example/next"));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "https://p.example/back?CmdId=NetSave&id=7&returnCode=000");
        assertTrue(web.isFinishing());
        // MainActivity turns the page's result into huiFuCallBack with the query's CmdId, id and
        // returnCode, plus returnMsg as "" since the URL has none.
        shadowOf(main).receiveResult(opened.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        assertEquals("[huiFuCallBack {\"CmdId\":\"NetSave\",\"id\":\"7\",\"returnMsg\":\"\",\"returnCode\":\"000\"}]",
                html5().toString());
    }

    @Test
    public void loginOpensOneLoginPageAndReportsSuccess() throws Exception {
        // Raised twice, yet only one login page starts: the second nextForResult is null.
        main.dispatchHtml5Event("login", "{}");
        main.dispatchHtml5Event("login", "{}");
        ShadowActivity.IntentForResult opened = nextForResult();
        assertEquals(LoginActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertNull(nextForResult());

        // Answers the checkFirstLogin request that the successful login makes.
        answer("ok");
        account.setCookie("sid=abc").setUserId("42");
        // from=10003 is the plain login: success toast, then loginFinish type 0 with the cookie
        // and user id stored in AccountManager.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, new Intent().putExtra("from", 10003));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("[loginFinish {\"type\":0,\"data\":{\"cookie\":\"sid=abc\",\"userId\":\"42\"}}]", html5().toString());
        RecordedRequest request = server.takeRequest();
        assertEquals("/p2p-front/services/api/v2/welfare/checkFirstLogin", request.getPath());
        assertEquals("sid=abc", request.getHeader("cookie"));
        // The answer arrives through the main looper, so the test idles it until the check is
        // recorded.
        waitFor(account::isFirstLoginChecked);

        // After the login page is started and finished and everything destroyed, a fresh
        // MainActivity's login event opens a page again, so the one-page guard was released.
        start(LoginActivity.class, opened.intent).finish();
        TestSupport.destroyAll();
        main = start(MainActivity.class, null);
        main.dispatchHtml5Event("login", "{}");
        assertEquals(LoginActivity.class.getName(), nextForResult().intent.getComponent().getClassName());
    }

    @Test
    public void loginPageResultsForRegisterForgotAndWechat() {
        main.dispatchHtml5Event("login", "{}");
        Intent login = nextForResult().intent;
        // Each from code maps to an event: 10001 to loginFinish type 1, 10002 to type 2, and 10004
        // to bindWechat carrying the three WeChat extras.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("from", 10001));
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("from", 10002));
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("from", 10004)
                .putExtra("access_token", "t").putExtra("openid", "o").putExtra("unionid", "u"));
        assertEquals("[loginFinish {\"type\":1}, loginFinish {\"type\":2}, "
                + "bindWechat {\"access_token\":\"t\",\"openid\":\"o\",\"unionid\":\"u\"}]", html5().toString());
    }

    @Test
    public void registerLoginSignsInAndReportsLoginFinish() {
        main.dispatchHtml5Event("registerLogin", "{\"userName\":\"13800000000\",\"password\":\"secret1\"}");
        RegisterLoginActivity login = start(RegisterLoginActivity.class, next());
        // Advances the main looper three seconds, by which time the page has been told to sign in
        // with the given user name and password.
        TestSupport.idleFor(3);
        assertEquals("javascript: signin(\"13800000000\",\"secret1\")", shadowOf(login.webView).getLastLoadedUrl());
        // Reaching HOME with "sid=abc" set ends the login with loginFinish type 0 carrying that
        // cookie.
        TestSupport.reachHome(login);
        assertEquals("[loginFinish {\"type\":0,\"data\":{\"cookie\":\"sid=abc\",\"userId\":\"42\"}}]",
                html5().toString());
    }

    @Test
    public void exitLoginClearsStoredLogin() {
        account.setLoggedIn(true).setUserName("13812345678").setPassword("secret1");
        main.dispatchHtml5Event("exitLogin", "{}");
        assertFalse(account.isLoggedIn());
        assertEquals("", account.getUserName());
        assertEquals("", account.getPassword());
    }

    @Test
    public void lockStatusIsSetAndCleared() {
        // Expected log, in order: 1 from this query with no pattern stored, 0 once the pattern is
        // set, 0 from the second query, and 1 when setLockStatus 1 clears it.
        main.dispatchHtml5Event("getLockStatus", "{}");
        main.dispatchHtml5Event("setLockStatus", "{\"status\":0}");
        ShadowActivity.IntentForResult opened = nextForResult();
        LockActivity lock = start(LockActivity.class, opened.intent);
        lock.findViewById(R.id.btn_lock_save).performClick();
        // An empty pattern is refused with a toast and the page stays open.
        assertEquals("请输入开机密码", ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        ((android.widget.EditText) lock.findViewById(R.id.et_lock_pattern)).setText("1234");
        lock.findViewById(R.id.btn_lock_save).performClick();
        assertEquals("1234", account.getLockPattern());
        shadowOf(main).receiveResult(opened.intent, shadowOf(lock).getResultCode(), null);
        main.dispatchHtml5Event("getLockStatus", "{}");
        main.dispatchHtml5Event("setLockStatus", "{\"status\":1}");
        assertEquals("", account.getLockPattern());
        assertEquals("[lockStatus {\"status\":1}, lockStatus {\"status\":0}, lockStatus {\"status\":0}, "
                + "lockStatus {\"status\":1}]", html5().toString());
    }

    @Test
    public void invitationCodeIsTheManifestChannel() {
        main.dispatchHtml5Event("getInvitationCode", "{}");
        assertEquals("[invitationCode {\"invitationCode\":\"dorterex\"}]", html5().toString());
    }

    @Test
    public void openPdfAsksPermissionDownloadsAndOpens() throws Exception {
        // An empty URL stops at a toast, before any permission request or download.
        main.dispatchHtml5Event("openPdf", "{\"url\":\"\"}");
        assertEquals("暂无协议", ShadowToast.getTextOfLatestToast());
        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        main.dispatchHtml5Event("openPdf", "{\"url\":\"https://p.example/a.pdf\"}");
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(write[0], asked.requestedPermissions[0]);
        main.onRequestPermissionsResult(asked.requestCode, write, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请打开读取本地文件权限", ShadowToast.getTextOfLatestToast());

        answer("%PDF-1.4");
        // Cleared so that the viewer intent is the next started activity; the download answers
        // through the main looper, hence the wait.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main.getApplication()).grantPermissions(write);
        main.onRequestPermissionsResult(asked.requestCode, write, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent view = next();
        assertEquals("application/pdf", view.getType());
        // serveFrom rewrote the host, so only the path shows the PDF URL was fetched.
        assertEquals("/a.pdf", server.takeRequest().getPath());
        assertEquals("com.dorterex.androidclient.fileprovider", view.getData().getAuthority());
        // The file lands under external storage's download folder, named by the URI's last
        // segment.
        File pdf = new File(Environment.getExternalStorageDirectory(), "download/" + view.getData().getLastPathSegment());
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(pdf.toPath())));

        // With the server down the same grant ends in the network-error toast, and the progress
        // dialog is dismissed.
        server.shutdown();
        main.onRequestPermissionsResult(asked.requestCode, write, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(main.progressDialog.isShowing());
    }

    @Test
    public void imgUploadPicksAndUploadsImage() throws Exception {
        // Answers the account-info request that imgUpload makes before asking for the read
        // permission.
        answer("{}");
        main.dispatchHtml5Event("imgUpload", "{}");
        assertEquals("/p2p-front/services/api/v2/getUserAccountInfo", server.takeRequest().getPath());
        String[] read = {Manifest.permission.READ_EXTERNAL_STORAGE};
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(read[0], asked.requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(read);
        main.onRequestPermissionsResult(asked.requestCode, read, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = nextForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());

        File image = File.createTempFile("picked", ".png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        // errCode "0" counts as success; the url comes back as imgUrl with "/" escaped by
        // org.json.
        answer("{\"errCode\":\"0\",\"body\":{\"url\":\"https://img.example/1.jpg\"}}");
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[uploadFinish {\"imgUrl\":\"https:\\/\\/img.example\\/1.jpg\"}]", html5().toString());
        String upload = server.takeRequest().getBody().readUtf8();
        assertTrue(upload.contains("name=\"fileuage\"\r\nContent-Length: 3\r\n\r\n101"));

        // Picking again with the server down ends in the network-error toast.
        server.shutdown();
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
    }
}
