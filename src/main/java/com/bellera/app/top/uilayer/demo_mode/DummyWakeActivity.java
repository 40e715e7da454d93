/*
 * Shows the wake-up layout and then finishes at once in onCreate, so the screen appears only
 * briefly.
 */
package com.bellera.app.top.uilayer.demo_mode;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bellera.app.top.R;

public class DummyWakeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wakeup);
        finish();
    }
}
