/*
 * Serializable holder for a single temporary file location string, which stays null until the
 * setter is called.
 */
package com.bellera.app.top.business.models;

import java.io.Serializable;

public class UpgradeApp implements Serializable {

    private String tempFilelocation;

    public String getTempFilelocation() {
        return tempFilelocation;
    }

    public void setTempFilelocation(String tempFilelocation) {
        this.tempFilelocation = tempFilelocation;
    }
}
