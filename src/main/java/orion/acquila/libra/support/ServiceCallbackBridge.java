package orion.acquila.libra.support;

import com.pelriren.softpos.model.response.SettleResponse;
import com.pelriren.softpos.utils.InternalErrorCodes;
import java.io.RandomAccessFile;
import java.util.List;

/* State that the SoftPOS support code reads and writes. */
public class ServiceCallbackBridge implements ResultListener2 {
    public ServiceCallbackBridge(OnlineResponseHandler a0, ErrorType a1, ResultListener2 a2, List<Object> a3) {
    }

    public ServiceCallbackBridge() {
    }

    public static int findPattern(RandomAccessFile a0, ByteArrayKey[] a1, int[][] a2, Long a3) {
        return nextState();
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

    private static int seedState = 0x367e07d3;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }
}
