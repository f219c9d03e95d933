/*
 * Holds the token, openid and unionid that Gson parses from the access-token reply. toString
 * leaves out access_token, so logging it shows only the two ids.
 */
package com.dorterex.androidclient.bean;

public class WxBean {
    private String access_token;
    private String openid;
    private String unionid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }

    @Override
    public String toString() {
        return "WxBean{openid=" + openid + ", unionid=" + unionid + "}";
    }
}
