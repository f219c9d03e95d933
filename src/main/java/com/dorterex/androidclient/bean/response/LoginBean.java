/*
 * Gson model of a user name and password pair, read through getters only.
 */
package com.dorterex.androidclient.bean.response;

public class LoginBean {
    private String userName;
    private String password;

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
