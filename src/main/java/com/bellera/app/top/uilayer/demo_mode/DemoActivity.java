package com.bellera.app.top.uilayer.demo_mode;

import android.os.Bundle;

import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.BaseActivity;

/**
 * Explains demo mode: transactions run against no host and nothing is charged.
 */
public class DemoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        findViewById(R.id.ad_backLinear).setOnClickListener(v -> finish());
    }
}
