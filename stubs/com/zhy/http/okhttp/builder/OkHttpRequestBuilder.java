/* Part of the okhttputils stand-in (see OkHttpUtils): what every request builder holds. */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

@SuppressWarnings("unchecked")
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {

    protected String url;
    protected Object tag;
    protected final Headers.Builder headers = new Headers.Builder();
    protected final Map<String, String> params = new LinkedHashMap<>();

    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    /**
     * A repeated key adds a second header here; okhttputils keeps headers in a map, where it
     * replaces the first.
     */
    public T addHeader(String key, String value) {
        headers.add(key, value);
        return (T) this;
    }

    public T addParams(String key, String value) {
        params.put(key, value);
        return (T) this;
    }

    protected Request.Builder requestBuilder() {
        return new Request.Builder().url(url).tag(tag).headers(headers.build());
    }

    public abstract RequestCall build();
}
