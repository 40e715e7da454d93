// Stand-in for the Kozen magnetic stripe reader's callback.
package vendor.kozen.hardware.msr.V1_0;

public interface IMsrCallback {

    void onSwipe(String trackData);

    void onTimeOut();
}
