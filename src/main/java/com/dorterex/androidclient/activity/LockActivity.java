/*
 * Saves the typed lock pattern and returns RESULT_OK to the activity that started it. An empty
 * entry only shows a toast and leaves the screen open, so the caller gets a result only after a
 * non-empty pattern is stored.
 */
package com.dorterex.androidclient.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dorterex.androidclient.R;
import com.dorterex.androidclient.global.AccountManager;
import com.dorterex.androidclient.util.ToastUtil;

/**
 * Sets the lock pattern asked for when the app opens.
 */
public class LockActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        final EditText etLockPattern = findViewById(R.id.et_lock_pattern);
        findViewById(R.id.btn_lock_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pattern = etLockPattern.getText().toString().trim();
                // trim() runs first, so input made only of spaces counts as empty.
                if (TextUtils.isEmpty(pattern)) {
                    ToastUtil.show("请输入开机密码");
                    return;
                }
                AccountManager.getInstance(LockActivity.this).setLockPattern(pattern);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
