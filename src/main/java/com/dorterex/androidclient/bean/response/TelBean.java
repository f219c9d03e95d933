/*
 * Gson model holding a phone number, such as AppUtils.callPhone dials.
 */
package com.dorterex.androidclient.bean.response;

public class TelBean {
    private String tel;

    public String getTel() {
        return tel;
    }
}
