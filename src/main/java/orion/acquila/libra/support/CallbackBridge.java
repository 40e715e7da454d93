package orion.acquila.libra.support;

import com.pelriren.softpos.model.response.SettleResponse;
import com.pelriren.softpos.utils.InternalErrorCodes;
import dalvik.system.PathClassLoader;
import java.nio.ByteBuffer;

/* State that the SoftPOS support code reads and writes. */
public class CallbackBridge implements ResultListener2 {
    public CallbackBridge(LocationUploadTask a0) {
    }

    public CallbackBridge() {
    }

    public static void cancel(CallbackBridge a0) {
    }

    public static void loadDexClasses(PathClassLoader a0, ByteBuffer[] a1) {
    }

    public void onComplete(ErrorResponse a0) {
    }

    public void onComplete(Object a0) {
    }

    public void onError(InternalErrorCodes errorCode, String message) {
    }

    public void onErrorCode(int a0, int a1, String a2) {
    }

    public void onFailure(int a0, int a1, String a2) {
    }

    public void onInternalError(InternalErrorCodes errorCode, String message) {
    }

    public void onOperationError(InternalErrorCodes errorCode, String message) {
    }

    public void onPinDataReady(EncryptedPinData a0) {
    }

    public void onResult(Object a0) {
    }

    public void onSdkError(int a0, int a1, String a2) {
    }

    public void onServiceError(int a0, int a1, String a2) {
    }

    public void onStatus(int a0, int a1, String a2) {
    }

    public void onSuccess(SettleResponse a0) {
    }

    public void onSuccess(String a0) {
    }

    public void reportError(InternalErrorCodes errorCode, String message) {
    }

    public void reportFailure(int a0, int a1, String a2) {
    }
}
