package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class DownloadTask implements Runnable {
    public DownloadTask(CachedImage a0) {
    }

    public DownloadTask() {
    }

    public void run() {
    }
}
