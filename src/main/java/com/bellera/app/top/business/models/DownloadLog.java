package com.bellera.app.top.business.models;

/**
 * Log of an app or firmware download, sent inside UpdateStatusRequest.
 */
public class DownloadLog {
}
