/*
 * Callbacks for progress percent, byte result, cancel, coded error and finish.
 */
package com.jalvonor.valorvp500sdk;

public interface ProcessCallback {
    void onProgress(int percent);
    void onResult(byte[] data);
    void onCancel();
    void onError(int code, String message);
    void onFinish();
}
