/* Stand-in for GrowingIO's VdsAgent (analytics, not served): it records nothing and only shows the dialog. */
package com.growingio.android.sdk.agent;

import android.app.Dialog;

public class VdsAgent {

    public static void showDialog(Dialog dialog) {
        dialog.show();
    }
}
