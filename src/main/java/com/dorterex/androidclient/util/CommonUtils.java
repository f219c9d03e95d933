/*
 * Static helpers for URL queries, JSON text, the version code, text hashes and opening files.
 */
package com.dorterex.androidclient.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CommonUtils {

    /**
     * Keeps the first decoded value of each query name. For example, "p?a=1&a=2&b=x%20y" gives
     * {a=1, b=x y}.
     */
    public static Map<String, String> getUrlParams(String url) {
        Map<String, String> params = new HashMap<>();
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }

    public static String toJsonString(JsonObject jsonObject) {
        return jsonObject.toString();
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Hex of String.hashCode: for example, "a" gives 61. Negative hashes print as eight hex digits
     * in two's complement.
     */
    public static String hashOf(String text) {
        return Integer.toHexString(text.hashCode());
    }

    public static void openFile(Context context, File file) {
        // The authority is the package name plus ".fileprovider" and must match a declared
        // FileProvider. The viewer gets read access through the grant flag, and the type is always
        // PDF.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/pdf")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
