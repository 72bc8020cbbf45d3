// Stand-in for okhttputils' PostStringBuilder: url, tag and a text body.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringBuilder {
    private static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private String url;
    private Object tag;
    private String content = "";
    private MediaType mediaType = MEDIA_TYPE_PLAIN;

    public PostStringBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostStringBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostStringBuilder content(String content) {
        // Null becomes an empty body here, whereas okhttputils throws IllegalArgumentException for
        // null content.
        this.content = content == null ? "" : content;
        return this;
    }

    public RequestCall build() {
        if (url == null) throw new IllegalArgumentException("url can not be null.");
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(mediaType, content));
        if (tag != null) builder.tag(tag);
        return new RequestCall(builder.build());
    }
}
