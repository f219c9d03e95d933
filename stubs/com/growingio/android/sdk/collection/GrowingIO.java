/* Stand-in for GrowingIO's analytics client (not served): it tracks and sends nothing. */
package com.growingio.android.sdk.collection;

import android.widget.EditText;

public class GrowingIO {

    private static final GrowingIO INSTANCE = new GrowingIO();

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    public void trackEditText(EditText editText) {
    }

    public void setCS1(String key, String value) {
    }
}
