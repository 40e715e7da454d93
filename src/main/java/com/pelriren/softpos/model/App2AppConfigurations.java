/*
 * Holds three on/off switches that Moshi fills from JSON under the keys given in each @Json
 * annotation. Outside code can only read them through the public getters, because every setter is
 * private. The class also implements Parcelable, with CREATOR handing back a new instance on the
 * receiving side.
 */
package com.pelriren.softpos.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.Json;

public class App2AppConfigurations implements Parcelable {

    @Json(name = "app2appIntegration")
    private boolean app2appIntegration;
    @Json(name = "allowStandAlone")
    private boolean allowStandAlone;
    @Json(name = "autoReceipt")
    private boolean autoReceipt;

    private void setApp2appIntegration(boolean app2appIntegration) {
        this.app2appIntegration = app2appIntegration;
    }

    private void setAllowStandAlone(boolean allowStandAlone) {
        this.allowStandAlone = allowStandAlone;
    }

    private void setAutoReceipt(boolean autoReceipt) {
        this.autoReceipt = autoReceipt;
    }

    public boolean isApp2appIntegration() {
        return app2appIntegration;
    }

    public boolean isAllowStandAlone() { return allowStandAlone; }

    public boolean isAutoReceipt() {
        return autoReceipt;
    }

    @Override
    public int describeContents() {
        // Zero marks that no file descriptors are stored in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are not written to the parcel.
    }

    /**
     * Android finds this static field by the name CREATOR when it needs to rebuild the object from
     * a parcel.
     */
    public static final Creator<App2AppConfigurations> CREATOR = new Creator<App2AppConfigurations>() {
        @Override
        public App2AppConfigurations createFromParcel(Parcel in) {
            return new App2AppConfigurations();
        }

        @Override
        public App2AppConfigurations[] newArray(int size) {
            return new App2AppConfigurations[size];
        }
    };
}
