/*
 * Static holder for a 5000 ms timeout, a last-update timestamp, a list of PackageInfo entries and
 * a lock object; the private constructor blocks instances.
 */
package orion.acquila.libra.support;

import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

public class PackageInfoCache {
    private static final int TIMEOUT_MS = 5000;

    private static long lastUpdateTime = 0;
    private static List<PackageInfo> packageInfos = new ArrayList<>();

    private static final Object lock = new Object();

    private PackageInfoCache() {
        // Private constructor to prevent instantiation
    }

}
