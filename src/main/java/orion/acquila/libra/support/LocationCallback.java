package orion.acquila.libra.support;

import android.location.Location;

/**
 * Callback interface for location updates
 */
public interface LocationCallback {
    void onLocationUpdate(Location location, long locationFetchTime);
}
