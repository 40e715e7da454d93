/*
 * Callback receiving a stored file or directory, or null, plus a status text.
 */
package com.bellera.app.top.uilayer.createstorage;

import java.io.File;

public interface StorageFileListener {

    void getFileLocation(File location, String error);
}
