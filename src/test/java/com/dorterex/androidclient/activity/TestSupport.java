package com.dorterex.androidclient.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;

import com.zhy.http.okhttp.OkHttpUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockWebServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public final class TestSupport {

    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Starts the activity as Android would, to be destroyed by destroyAll. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Destroys what the test started, so that nothing it registered outlives it. */
    public static void destroyAll() {
        for (ActivityController<?> controller : started) {
            controller.destroy();
        }
        started.clear();
    }

    /** Clicks, then lets ButterKnife's debouncing take the next click. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends every request that OkHttpUtils makes, whatever host it names, to the server on this machine. */
    public static void serveFrom(final MockWebServer server) {
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            HttpUrl url = chain.request().url().newBuilder().scheme("http")
                    .host(server.getHostName()).port(server.getPort()).build();
            return chain.proceed(chain.request().newBuilder().url(url).build());
        }).build());
    }

    public static final String HOME = "https://login.service.example/p2p-front/services/home?userId=42";

    /** Plays the login page reaching the home url with a cookie set for it. */
    public static void reachHome(LoginActivity login) {
        CookieManager.getInstance().setCookie(HOME, "sid=abc");
        shadowOf(login.webView).getWebViewClient().shouldOverrideUrlLoading(login.webView, HOME);
    }

    public static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** What was sent to the HTML5 side, as "name extra". */
    public static List<String> html5() {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Html5")) {
            sent.add(item.msg);
        }
        return sent;
    }
}
