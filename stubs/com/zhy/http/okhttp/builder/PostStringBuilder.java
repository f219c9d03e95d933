/* Part of the okhttputils stand-in (see OkHttpUtils): a POST of a string body. */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {

    private String content;

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    @Override
    public RequestCall build() {
        return new RequestCall(requestBuilder()
                .post(RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), content)).build());
    }
}
