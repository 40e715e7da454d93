package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class DetectionThread extends Thread {
    public DetectionThread(int a0, String a1, String a2) {
    }

    public DetectionThread() {
    }
}
