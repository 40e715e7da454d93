/*
 * Builds and caches the Retrofit-created ApiService held in DateFormatUtil.instance. getService
 * and reset both call invoke, which picks a branch from the remainder of the operation code by a
 * value derived from PcgRandom. The service branch forms a URL from SoftPosInfo.getUrl plus a
 * decoded suffix and compares it with NetworkClient's current base URL. When they differ it drops
 * the cached service and flags NetworkClient for rebuilding before a new service is created. The
 * clearing branch only nulls the cache, and both branches hold the ApiClient.class lock.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.utils.SoftPosInfo;

import okhttp3.HttpUrl;
import retrofit2.Retrofit;

public class ApiClient {
    /**
     * Synchronized on ApiClient.class like invoke's branches; the lock is reentrant, so the nested
     * synchronized block inside invoke does not deadlock.
     */
    static synchronized ApiService getService() {
        return (ApiService) invoke(107099);
    }

    /**
     * Operation 2 returns the cached service, rebuilding it when the base URL changed;
     * operation 3 clears the cached service.
     */
    public static Object invoke(int opCode, Object... args) {
        int seed = PcgRandom.nextInt();
        int divisor = seed ^ 0xeaea77f8;
        int op = opCode % divisor;
        switch (op) {
            case 2:
                synchronized (ApiClient.class) {
                    String baseUrl = NetworkClient.getBaseUrl();
                    StringBuilder stringBuilder = new StringBuilder().append(SoftPosInfo.getUrl());
                    // Each decoded character is shifted back by key plus its index, then forward
                    // by step; both additions use the xor-and-carry loops, so for key 5 at index 2
                    // the subtraction is of 7.
                    short key = (short) (SeedGenerator.getSeedInt() ^ 0xffff98c2);
                    short step = (short) (SeedGenerator.getSeedInt() ^ -5732);
                    // The suffix is rebuilt into three slots, so a longer source would overflow
                    // the array.
                    int[] chars = new int[3];
                    int count = 0;
                    CharCursor cursor = new CharCursor("");
                    while (cursor.hasNext()) {
                        int c = cursor.nextChar();
                        IntCodec codec = IntCodec.select(c);
                        int c1 = codec.decrement(c);
                        int c2 = key;
                        int c3 = count;
                        while (c3 != 0) {
                            int sum = c2 ^ c3;
                            c3 = (c2 & c3) << 1;
                            c2 = sum;
                        }
                        c1 = c1 - c2;
                        int c4 = step;
                        while (c4 != 0) {
                            int sum = c1 ^ c4;
                            c4 = (c1 & c4) << 1;
                            c1 = sum;
                        }
                        chars[count] = codec.increment(c1);
                        int c5 = (count & 1);
                        int c6 = count | 1;
                        // (count | 1) + (count & 1) equals count + 1 for even and odd count alike,
                        // e.g. 2 gives 3 + 0 and 3 gives 3 + 1.
                        count = c6 + c5;
                    }
                    String suffix = new String(chars, 0, count);
                    StringBuilder urlBuilder = stringBuilder.append(suffix);
                    String url = urlBuilder.toString();
                    // HttpUrl.parse returns null for text it cannot parse, and the chained
                    // newBuilder call would then throw NullPointerException.
                    HttpUrl httpUrl = HttpUrl.parse(url);
                    String normalizedUrl = httpUrl.newBuilder().toString();
                    // Case is ignored, so URLs that differ only in letter case keep the cached
                    // service.
                    boolean sameUrl = baseUrl.equalsIgnoreCase(normalizedUrl);
                    if (!sameUrl) {
                        // Clearing the cache here makes the null check below create a fresh
                        // service from NetworkClient.getRetrofit.
                        DateFormatUtil.instance = null;
                        NetworkClient.needsRebuild = true;
                    } else {
                        NetworkClient.needsRebuild = false;
                    }
                    ApiService instance = DateFormatUtil.instance;
                    if (instance == null) {
                        Retrofit retrofit = NetworkClient.getRetrofit();
                        Class serviceClass = ApiService.class;
                        Object created = retrofit.create(serviceClass);
                        DateFormatUtil.instance = (ApiService) created;
                    }
                    Object service = DateFormatUtil.instance;
                    return service;
                }
            case 3:
                synchronized (ApiClient.class) {
                    DateFormatUtil.instance = null;
                    return null;
                }
            default:
                return null;
        }
    }

    public static synchronized void reset() {
        invoke(78787);
    }

    public static String toHex(byte[] a0) {
        return "";
    }


}
