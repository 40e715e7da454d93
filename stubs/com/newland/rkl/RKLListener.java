// Stand-in for the Newland terminal SDK (a device SDK, not rebuilt): called members only.
package com.newland.rkl;

public interface RKLListener {
    void onStatusChanged(RKLStatus status, int code, String message);
}
