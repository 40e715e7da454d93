/*
 * Shows the approved-result layout as a full screen, adding nothing beyond the base activity's own
 * setup.
 */
package com.bellera.app.top.uilayer.result;

import android.os.Bundle;

import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.BaseActivity;

public class ApprovedActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the base activity has initialised before the layout is set.
        setContentView(R.layout.layout_approved);
    }
}
