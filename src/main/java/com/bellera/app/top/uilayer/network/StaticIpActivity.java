/*
 * Screen that only shows the static-IP Ethernet layout; it sets no listeners and loads no data.
 */
package com.bellera.app.top.uilayer.network;

import android.os.Bundle;

import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.BaseActivity;

public class StaticIpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ethernet_static_ip);

    }
}
