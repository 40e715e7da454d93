package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public class LocationTrackerTask {
    public LocationTrackerTask(SoftPosSession a0) {
    }

    public LocationTrackerTask() {
    }
}
