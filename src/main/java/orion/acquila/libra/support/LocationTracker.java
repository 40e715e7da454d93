/*
 * Keeps one shared tracker that combines two LocationTracker2 sources, one built with
 * ProviderConfig.GPS and one with ProviderConfig.NETWORK. getInstance creates it lazily under the
 * class lock and keeps it in LocationTrackerHolder. In _dispatch2, the lookup branches ask the
 * GPS-built source first and fall back to the network-built one, and the availability branches OR
 * the two. onLocationUpdate feeds the branch that keeps the latest accepted fix and its time. All
 * public calls go through _dispatch2 with a key whose branch depends on the runtime divisor.
 */
package orion.acquila.libra.support;

import android.content.Context;
import android.location.Location;

public class LocationTracker implements LocationCallback
{
    /**
     * Guards the start and stop branches so that listeners are attached once per start and the
     * sources are stopped only when they were started.
     */
    private boolean enabled;
    /**
     * Written only by the update branch, together with lastLocation, when a fix is accepted; it is
     * compared with the next fix's time.
     */
    long lastTime;
    Location lastLocation;
    
    private LocationTracker2 gpsProvider;
    
    private LocationTracker2 networkProvider;
    
    private LocationTracker (Context context)
    {
        gpsProvider = new LocationTracker2 (context, ProviderConfig.GPS);
        networkProvider = new LocationTracker2 (context, ProviderConfig.NETWORK);
    }//end method LocationTracker
    
    /* Routes a call by its key modulo the runtime dispatch constant. */
    public static Object _dispatchStatic (int key, Object ... args)
    {
        if (key % (KeySource.getMagicNumber () ^ 0xeaea77f8) != 8)
        {
            return null;
        }
        Context context = (Context) args[0];
        LocationTracker tracker;
        // getInstance is itself static synchronized on this same class monitor, which Java lets
        // the thread re-enter. Only the first call's context is kept, and contexts from later
        // calls are ignored.
        synchronized (LocationTracker.class)
        {
            if (LocationTrackerHolder.instance == null)
            {
                LocationTrackerHolder.instance = new LocationTracker (context);
            }
            tracker = LocationTrackerHolder.instance;
        }//end synchronized
        return tracker;
    }//end method _dispatchStatic
    
    public static synchronized LocationTracker getInstance (Context context)
    {
        return (LocationTracker) _dispatchStatic (11087, context);
    }//end method getInstance
    
    private Object _dispatch2 (int key, Object ... args)
    {
        Location location;
        switch (key % (KeySource.getMagicNumber () ^ 0xeaea77f8))
        {
            // Returns null only when neither source has a location.
            case 1:
                location = gpsProvider.getLastGpsLocation ();
                if (location == null)
                {
                    location = networkProvider.getLastGpsLocation ();
                }
                return location;
            case 2:
                location = gpsProvider.getLastNetworkLocation ();
                if (location == null)
                {
                    location = networkProvider.getLastNetworkLocation ();
                }
                return location;
            case 3:
                return gpsProvider.isNetworkAvailable ()
                        || networkProvider.isNetworkAvailable ();
            case 4:
                return gpsProvider.isGpsAvailable () || networkProvider
                        .isGpsAvailable ();
            case 5:
                // Each source registers this tracker as its listener, so updates from both arrive
                // through onLocationUpdate.
                if (!enabled)
                {
                    gpsProvider.setListener (this);
                    networkProvider.setListener (this);
                    enabled = true;
                }
                break;
            case 6:
                if (enabled)
                {
                    gpsProvider.stop ();
                    networkProvider.stop ();
                    enabled = false;
                }
                break;
            case 629:
                Location newLoc = (Location) args[0];
                // args[1] must be a boxed Long; a null there throws NullPointerException on
                // unboxing.
                long newTime = (Long) args[1];
                if (newLoc != null)
                {
                    Location current = lastLocation;
                    // A fix with no earlier fix, or from the same provider as the last one, is
                    // always accepted. A current fix whose provider is null would throw
                    // NullPointerException here.
                    if (current != null && !current.getProvider ().equals (newLoc.getProvider ()))
                    {
                        String provider = newLoc.getProvider ();
                        int firstKey = ByteKeySource.get ();
                        int secondKey = ByteKeySource.get ();
                        // a fix from another provider is taken only if it comes from the decoded
                        // provider or the current fix is more than a minute old
                        if (!provider.equals (KeyedStringDecoder.decode ("",
                                (short) ((~firstKey | 0xffff821d) & (firstKey | 0x7de2)),
                                (short) ((~secondKey | 0xffffd96d) & (secondKey | 0x2692))))
                                && newTime - lastTime <= 60000L)
                        {
                            // Rejected fixes leave both fields unchanged. For example, with
                            // lastTime 10000 a fix at 70000 is rejected (gap 60000), and a fix at
                            // 70001 is accepted (gap 60001).
                            return null;
                        }
                    }
                    lastLocation = newLoc;
                    lastTime = newTime;
                }
                break;
            default:
                break;
        }//end switch key
        return null;
    }//end method _dispatch2
    
    public boolean isEnabled ()
    {
        // If the key lands on a branch that returns null, unboxing the result throws
        // NullPointerException; the same holds for isAvailable.
        return (Boolean) _dispatch2 (48012);
    }//end method isEnabled
    
    public boolean isAvailable ()
    {
        return (Boolean) _dispatch2 (17238);
    }//end method isAvailable
    
    public void stopTracking ()
    {
        _dispatch2 (27088);
    }//end method stopTracking
    
    public Location getLocation ()
    {
        return (Location) _dispatch2 (116946);
    }//end method getLocation
    
    @Override
    public void onLocationUpdate (Location newLoc, long newTime)
    {
        // newTime is boxed as a Long here, which matches the cast in the update branch.
        _dispatch2 (83106, newLoc, newTime);
    }//end method onLocationUpdate
    
    public Object invoke (int key, Object ... args)
    {
        return _dispatch2 (key, args);
    }//end method invoke
    
    public Location getLastKnownLocation ()
    {
        return (Location) _dispatch2 (45549);
    }//end method getLastKnownLocation
    
    public void startTracking ()
    {
        _dispatch2 (107102);
    }//end method startTracking

    /**
     * Same as getInstance(a0), so it shares the single instance.
     */
    public static LocationTracker forContext(Context a0) {
        return getInstance(a0);
    }


}//end class LocationTracker
