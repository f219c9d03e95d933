/*
 * Gson model of an upload reply: an error code string and a body whose url field holds the
 * resulting address.
 */
package com.dorterex.androidclient.bean.response;

public class UpLoadBody {
    private String errCode;
    private BodyBean body;

    public String getErrCode() {
        return errCode;
    }

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
