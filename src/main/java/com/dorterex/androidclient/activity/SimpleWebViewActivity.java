package com.dorterex.androidclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorterex.androidclient.R;
import com.dorterex.androidclient.util.CommonUtils;

import java.util.Map;

/**
 * Shows a web page (extra webUrl); httpRequestType 1 POSTs postString to it. A page that goes to a url whose
 * query holds CmdId ends it with RESULT_OK and that query's CmdId, id, returnMsg and returnCode.
 */
public class SimpleWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Map<String, String> query = CommonUtils.getUrlParams(url);
                if (!query.containsKey("CmdId")) {
                    return false;
                }
                Intent intent = new Intent();
                for (String key : new String[]{"CmdId", "id", "returnMsg", "returnCode"}) {
                    intent.putExtra(key, query.get(key));
                }
                setResult(RESULT_OK, intent);
                finish();
                return true;
            }
        });
        String url = getIntent().getStringExtra("webUrl");
        if (getIntent().getIntExtra("httpRequestType", 0) == 1) {
            webView.postUrl(url, getIntent().getStringExtra("postString").getBytes());
        } else {
            webView.loadUrl(url);
        }
    }
}
