/*
 * Gson model holding a single url.
 */
package com.dorterex.androidclient.bean.response;

public class NewWebBean {
    private String url;

    public String getUrl() {
        return url;
    }
}
