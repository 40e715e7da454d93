/*
 * Runs a subclass's doInBackground on a new thread each time execute is called and stores the
 * returned object in a private field; execute returns at once without waiting.
 */
package com.bellera.app.top.business.communication;

import android.app.Activity;

public abstract class Socket {
    private final Activity activity;

    private Object object;

    public Socket(Activity activity) {
        this.activity = activity;
    }

    public void execute() {
        startBackground();
    }

    private void startBackground() {
        Thread thread = new Thread(
                () -> {
                    Socket.this.object = Socket.this.doInBackground();
                }
        );
        thread.start();
    }

    public abstract Object doInBackground();
}
