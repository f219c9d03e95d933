/*
 * Static helpers that hand work to other apps: the dialer with a number filled in, and an update
 * dialog whose confirm button opens the download URL.
 */
package com.dorterex.androidclient.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dorterex.androidclient.bean.response.HomeCodeOut;

public class AppUtils {

    public static void callPhone(Activity activity, String tel) {
        // ACTION_DIAL only opens the dialer, so no call permission is needed and the user still
        // presses call.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
    }

    /**
     * appInfo must not be null, since its fields are read to build the message and again on click.
     */
    public static void showUpdateDialog(final Activity activity, final HomeCodeOut.BodyBean.AppInfoBean appInfo) {
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage("新版本 " + appInfo.getVersionNo() + " 可以更新了")
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appInfo.getDownloadUrl())));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
