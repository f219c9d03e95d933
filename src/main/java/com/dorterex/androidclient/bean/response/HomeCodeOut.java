/*
 * Gson model of the home-code reply: body.appInfo carries a version number and a download URL,
 * which AccountManager stores and AppUtils shows in the update dialog. Any level is null when the
 * JSON lacks it.
 */
package com.dorterex.androidclient.bean.response;

public class HomeCodeOut {
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {
        private AppInfoBean appInfo;

        public AppInfoBean getAppInfo() {
            return appInfo;
        }

        public static class AppInfoBean {
            private String versionNo;
            private String downloadUrl;

            public String getVersionNo() {
                return versionNo;
            }

            public String getDownloadUrl() {
                return downloadUrl;
            }
        }
    }
}
