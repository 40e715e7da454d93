package orion.acquila.libra.support;

import com.pelriren.softpos.utils.SoftPosInfo;

import okhttp3.HttpUrl;

public class ServiceProvider {
    static synchronized LogApi getService() {
        return (LogApi) callStatic(103406);
    }

    public static Object callStatic(int id, Object... args) {
        switch (id % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {
            case 2: {
                synchronized (ServiceProvider.class) {
                    String baseUrl = ApiClient2.getBaseUrl();
                    String logApiUrl = SoftPosInfo.getLogApiURL();
                    int seed1 = SeedGenerator.getSeedInt();
                    int seed2 = SeedGenerator.getSeedInt();
                    String expectedUrl = HttpUrl.parse(logApiUrl + ErrorNotifier.Debug("",
                            (short) (~seed1 & ~0x8D7 | 0x8D7 & seed1),
                            (short) ((~seed2 | 0x3BF8) & (seed2 | 0xFFFFC407))))
                            .newBuilder()
                            .toString();
                    // the cached service is dropped when the log API address no longer matches
                    if (!baseUrl.equalsIgnoreCase(expectedUrl)) {
                        ServiceHolder.primaryService = null;
                        ApiClient2.rebuildRequired = true;
                    } else {
                        ApiClient2.rebuildRequired = false;
                    }
                    if (ServiceHolder.primaryService == null) {
                        ServiceHolder.primaryService = ApiClient2.getRetrofit()
                                .create(LogApi.class);
                    }
                    return ServiceHolder.primaryService;
                }
            }
            case 3: {
                synchronized (ServiceProvider.class) {
                    ServiceHolder.primaryService = null;
                }
                return null;
            }
            default: return null;
        }
    }

    public static synchronized void reset() {
        callStatic(40626);
    }
}
