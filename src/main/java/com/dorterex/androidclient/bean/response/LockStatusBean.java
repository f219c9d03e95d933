package com.dorterex.androidclient.bean.response;

public class LockStatusBean {
    // 0: set a lock pattern, 1: clear it
    private int status;

    public int getStatus() {
        return status;
    }
}
