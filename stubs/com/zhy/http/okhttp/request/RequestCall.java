/* Part of the okhttputils stand-in (see OkHttpUtils): runs a built request and answers its callback on the main thread. */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the request asynchronously on a client copied with any positive timeouts, and reports the
 * parsed body or failure on the main thread.
 */
public class RequestCall {

    private final Request request;
    private long readTimeOut, writeTimeOut, connTimeOut;

    public RequestCall(Request request) {
        this.request = request;
    }

    public RequestCall readTimeOut(long millis) {
        readTimeOut = millis;
        return this;
    }

    public RequestCall writeTimeOut(long millis) {
        writeTimeOut = millis;
        return this;
    }

    public RequestCall connTimeOut(long millis) {
        connTimeOut = millis;
        return this;
    }

    @SuppressWarnings("unchecked")
    public void execute(final Callback callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        OkHttpClient.Builder client = utils.getOkHttpClient().newBuilder();
        if (readTimeOut > 0) {
            client.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
        }
        if (writeTimeOut > 0) {
            client.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
        }
        if (connTimeOut > 0) {
            client.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
        }
        // Unlike okhttputils, this stub never calls onBefore or onAfter and always passes id 0
        // instead of the request's id.
        client.build().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                fail(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response answer = response) {
                    if (!answer.isSuccessful()) {
                        throw new IOException("request failed, response's code is : " + answer.code());
                    }
                    final Object result = callback.parseNetworkResponse(answer, 0);
                    utils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, 0);
                        }
                    });
                } catch (Exception e) {
                    fail(call, e);
                }
            }

            private void fail(final Call call, final Exception e) {
                utils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e, 0);
                    }
                });
            }
        });
    }
}
