/*
 * Callback that ReportManager calls on every report-fetch failure.
 */
package com.bellera.app.top.uilayer.reports;

public interface ResponseListener {
    void onFetchFail();
}
