// Stand-in for the Kozen scan service's callback (vendor.kozen.hardware.scan@1.0).
package vendor.kozen.hardware.scan.V1_0;

public interface IScanCallback {

    void onScanResult(String id, String data);

    void onTimeOut();
}
