/*
 * Reports either a ready Integration configuration or an error message.
 */
package com.bellera.app.top.business.webservice;

import com.bellera.app.top.business.models.Integration;

public interface IntegrationConfigCallback {
    void onConfigReady(Integration integration);

    void onConfigError(String message);
}
