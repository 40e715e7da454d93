package com.bellera.app.top.uilayer;

/**
 * Base of the screens that confirm a finished step (set-up, registration).
 */
public abstract class SuccessBaseActivity extends BaseActivity {
}
