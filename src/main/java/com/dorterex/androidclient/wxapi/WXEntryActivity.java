/*
 * Receives WeChat's callback intent and lets the SDK dispatch it to onReq or onResp. It finishes
 * at once for requests and for failed or non-auth responses, and after the token reply otherwise.
 * A successful auth code is sent with the app id and secret to the OAuth access_token endpoint,
 * and the JSON reply is parsed into a WxBean.
 */
package com.dorterex.androidclient.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.dorterex.androidclient.bean.WxBean;
import com.dorterex.androidclient.util.LogUtils;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.simple.eventbus.EventBus;

/**
 * WeChat's answer to the login request: trades the code for the access token and hands it to LoginActivity
 * on the bus as "WXlogin".
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent reads the response from the launching intent and calls back onReq or onResp
        // on this activity.
        WXAPIFactory.createWXAPI(this, WX_APP_ID, false).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // A cancelled or denied login, or any other response type, ends here without a network
        // call.
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
            return;
        }
        OkHttpUtils.get().url("https://api.weixin.qq.com/sns/oauth2/access_token")
                .addParams("appid", WX_APP_ID)
                .addParams("secret", WX_APP_SECRET)
                .addParams("code", ((SendAuth.Resp) resp).code)
                .addParams("grant_type", "authorization_code")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.log(e.getMessage());
                // On a network error nothing is posted, so the login screen receives no WXlogin
                // event.
                finish();
            }

            @Override
            public void onResponse(String response, int id) {
                EventBus.getDefault().post(new Gson().fromJson(response, WxBean.class), "WXlogin");
                finish();
            }
        });
    }
}
