package com.bellera.app.top.business.webservice;

/**
 * Provide method for progress countdown purpose
 */
public interface DownloadListener {
    void onAttachmentDownloadUpdate(int percent);
}
