package orion.acquila.libra.support;

import android.location.Location;

/**
 * Location update source.
 */
public interface LocationSource {

    /**
     * Sets location listener.
     */
    void setListener(LocationCallback listener);

    /**
     * Starts location updates.
     */
    void start();

    /**
     * Stops location updates.
     */
    void stop();

    boolean isGpsAvailable();

    boolean isNetworkAvailable();

    Location getLastGpsLocation();

    Location getLastNetworkLocation();
}
