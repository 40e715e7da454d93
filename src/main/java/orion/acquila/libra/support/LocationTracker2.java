/*
 * Supplies device locations to a registered LocationCallback through Android's LocationManager,
 * acting both as the platform LocationListener and as a LocationSource. The constructor obtains
 * the LocationManager reflectively from the Context and fixes one provider name according to the
 * ProviderConfig. Each interface method and invokeDispatch forward to dispatch with a numeric
 * code, and dispatch picks a branch from the remainder of that code. Fixes arriving through
 * onLocationChanged go to the callback and are cached with their wall-clock arrival time, which
 * the availability and last-location queries read back. The updatesRequested flag makes start
 * register only once until stop clears it, and setListener calls start itself before storing the
 * callback.
 */
package orion.acquila.libra.support;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.pelriren.softpos.utils.SoftPosInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public class LocationTracker2 implements LocationListener, LocationSource {
    /**
     * Kept for the permission checks made before registering for updates or reading a last known
     * fix.
     */
    private Context context;
    private LocationManager locationManager;
    /**
     * Receives each fix before it is cached; null until setListener runs and again after stop.
     */
    private LocationCallback listener;
    /**
     * Fixed in the constructor; start only registers when this name matches one of two names built
     * at runtime and that provider is enabled.
     */
    private String providerName;
    /**
     * Set by start and cleared only by stop, so repeated start calls do nothing and stop acts only
     * after a start.
     */
    private boolean updatesRequested;
    private Location lastLocation;
    /**
     * Wall-clock time of the cached fix from System.currentTimeMillis, not the fix's own
     * timestamp; the freshness checks compare against it.
     */
    private long lastFixTime;

    public LocationTracker2(Context context2, ProviderConfig providerConfig) {
        try {
            this.context = context2;
            int seed = MersenneRandom.nextInt();
            // The argument for the reflective call is produced at runtime from a seed combined
            // with a constant, so its value cannot be read from this line.
            String serviceName = DaoWriteTask.decodeString("", (short) ((~seed | 0xffffbc65) & (seed | 0x439a)));
            int seed2 = MersenneRandom.nextInt();
            short key = (short) (~seed2 & 0xd74 | ~0xd74 & seed2);
            short step = (short) (MersenneRandom.nextInt() ^ 0x296f);
            int[] codes = new int[23];
            CodeReader reader = new CodeReader("");
            int count = 0;
            while (reader.hasNext()) {
                int ch = reader.next();
                CharCodec codec = CharCodec.forChar(ch);
                // Each character is shifted down by (count * step) XOR key, so the shift changes
                // with the character's position.
                codes[count] = codec.fromInt(codec.toInt(ch) - (count * step ^ key));
                // (count | 1) + (count & 1) always equals count + 1: for count 2 it gives 3 + 0 =
                // 3, for count 3 it gives 3 + 1 = 4.
                count = (count | 1) + (count & 1);
            }
            // A name that fails to resolve throws ClassNotFoundException, which the outer catch
            // passes on unchanged through rethrow.
            Class<?> targetClass = Class.forName(new String(codes, 0, count));
            short key2 = (short) (StringDecryptor.getSeedInt() ^ 0xffff9d6e);
            int seed3 = StringDecryptor.getSeedInt();
            short step2 = (short) ((~seed3 | 0xd8a) & (seed3 | 0xfffff275));
            int[] codes2 = new int[16];
            CodeReader reader2 = new CodeReader("");
            int count2 = 0;
            while (reader2.hasNext()) {
                int ch = reader2.next();
                CharCodec codec = CharCodec.forChar(ch);
                int value = codec.toInt(ch);
                short tableKey = KeyTable.keyTable[count2 % KeyTable.keyTable.length];
                int product = count2 * step2;
                // (p & k) + (p | k) equals p + k, so the offset is count2 * step2 + key2.
                int offset = (product & key2) + (product | key2);
                // (~t | ~o) & (t | o) is t XOR o, so each character is lowered by the table entry
                // for its position XOR the running offset.
                codes2[count2] = codec.fromInt(value - ((~tableKey | ~offset) & (tableKey | offset)));
                count2 = (count2 | 1) + (count2 & 1);
            }
            Class[] parameterTypes = {Class.forName(new String(codes2, 0, count2))};
            Object[] arguments = {serviceName};
            int seed4 = PDFProcessor.getSeedInt();
            short key3 = (short) ((~seed4 | 0x4458) & (seed4 | 0xffffbba7));
            short step3 = (short) (PDFProcessor.getSeedInt() ^ 0xffffaed9);
            int[] codes3 = new int[16];
            CodeReader reader3 = new CodeReader("");
            int count3 = 0;
            while (reader3.hasNext()) {
                int ch = reader3.next();
                CharCodec codec = CharCodec.forChar(ch);
                int value = codec.toInt(ch);
                int product = count3 * step3;
                // (~p & k | ~k & p) is p XOR k, here added to the character value instead of
                // subtracted.
                codes3[count3] = codec.fromInt((~product & key3 | ~key3 & product) + value);
                count3 = (count3 | 1) + (count3 & 1);
            }
            // getMethod finds only public methods, including inherited ones, with exactly the
            // parameter type resolved above.
            Method method = targetClass.getMethod(new String(codes3, 0, count3), parameterTypes);
            Object service;
            try {
                method.setAccessible(true);
                service = method.invoke(context2, arguments);
            } catch (InvocationTargetException e) {
                // Unwrapping the cause makes a failure inside the invoked method surface as its
                // own exception rather than as InvocationTargetException.
                throw e.getCause();
            }
            // A result that is not a LocationManager throws ClassCastException, which also leaves
            // the constructor through rethrow.
            this.locationManager = (LocationManager) service;
            String provider;
            // PRIMARY and every other configuration select different runtime-built provider names;
            // the choice matters later only through the name comparisons in start.
            if (providerConfig == ProviderConfig.PRIMARY) {
                short key4 = (short) (ScrambledRandom.nextInt2() ^ 0xffffc37e);
                int seed5 = ScrambledRandom.nextInt2();
                provider = BEncoder.decodeString("", key4, (short) ((~seed5 | 0x1984) & (seed5 | 0xffffe67b)));
            } else {
                int seed5 = SeedStream.nextInt3();
                short key4 = (short) ((~seed5 | 0xffffbf56) & (seed5 | 0x40a9));
                int[] codes4 = new int[3];
                CodeReader reader4 = new CodeReader("");
                int count4 = 0;
                while (reader4.hasNext()) {
                    int ch = reader4.next();
                    CharCodec codec = CharCodec.forChar(ch);
                    int value = codec.toInt(ch);
                    short tableKey = KeyTable.keyTable[count4 % KeyTable.keyTable.length];
                    // offset is 2 * key4 + count4, so the per-character key grows by one at each
                    // position before the XOR with the table entry.
                    int offset = key4 + key4 + count4;
                    codes4[count4] = codec.fromInt(((~tableKey | ~offset) & (tableKey | offset)) + value);
                    count4++;
                }
                provider = new String(codes4, 0, count4);
            }
            this.providerName = provider;
        } catch (Throwable throwable) {
            // Any Throwable, checked or not, leaves the constructor unwrapped, so callers see the
            // original type.
            throw rethrow(throwable);
        }
    }

    // Routes every public entry point by the remainder of its code.
    private Object dispatch(int code, Object... args) {
        // Java's % keeps the dividend's sign, and every code used in this class is positive, so
        // slot is never negative; a divisor of zero would throw ArithmeticException.
        int slot = code % (SeededRandom.getSeedInt() ^ 0xeaea77f8);
        // Starts true and is cleared only by the availability branch at the end; the other
        // branches either ignore it or return it untouched.
        boolean available = true;
        if (slot != 75) {
            if (slot != 78) {
                if (slot != 94) {
                    if (slot != 625) {
                        if (slot != 786) {
                            if (slot != 835) {
                                if (slot != 1057) {
                                    if (slot != 1068) {
                                        if (slot == 1227) {
                                            LocationCallback callback = (LocationCallback) args[0];
                                            // start re-enters dispatch and registers only if
                                            // updates are not yet requested; the callback is
                                            // stored afterwards and replaces any earlier one.
                                            start();
                                            this.listener = callback;
                                            return null;
                                        }
                                        if (slot == 811) {
                                            // Provider enable and disable events only unpack their
                                            // argument and change nothing.
                                            String provider = (String) args[0];
                                            return null;
                                        }
                                        if (slot == 812) {
                                            String provider = (String) args[0];
                                            return null;
                                        }
                                    } else if (this.updatesRequested) {
                                        // Unregisters this listener and drops the callback, so
                                        // later fixes are neither delivered nor cached until start
                                        // and setListener run again.
                                        this.locationManager.removeUpdates(this);
                                        this.updatesRequested = false;
                                        this.listener = null;
                                        return null;
                                    }
                                } else {
                                    // The flag gates the permission checks and the first provider
                                    // name; when false, only the second name below is tried.
                                    boolean isGeoCoordinates = SoftPosInfo.isGeoCoordinates();
                                    if (!this.updatesRequested) {
                                        if (isGeoCoordinates) {
                                            int seed = PDFProcessor.getSeedInt();
                                            short key = (short) (~seed & ~0x7924 | 0x7924 & seed);
                                            short key2 = (short) (PDFProcessor.getSeedInt() ^ 0xfffffaf1);
                                            int[] codes = new int[39];
                                            CodeReader reader = new CodeReader("");
                                            int count = 0;
                                            while (reader.hasNext()) {
                                                int ch = reader.next();
                                                CharCodec codec = CharCodec.forChar(ch);
                                                int value = codec.toInt(ch);
                                                int sum = key;
                                                int carry = count;
                                                // Shift-and-XOR addition: the loop leaves sum = key
                                                // + count, e.g. key 5 and count 3 pass through 6, 4,
                                                // 0 and end at 8.
                                                while (carry != 0) {
                                                    int partial = sum ^ carry;
                                                    carry = (carry & sum) << 1;
                                                    sum = partial;
                                                }
                                                int result = value - sum;
                                                int carry2 = key2;
                                                // Adds key2 to result with the same carry loop, so
                                                // the character becomes value - key - count + key2.
                                                while (carry2 != 0) {
                                                    int partial = result ^ carry2;
                                                    carry2 = (result & carry2) << 1;
                                                    result = partial;
                                                }
                                                codes[count] = codec.fromInt(result);
                                                count = (count | 1) + (count & 1);
                                            }
                                            // A result other than 0
                                            // (PackageManager.PERMISSION_GRANTED) means this
                                            // permission is missing, so a second permission is
                                            // checked; either one granted is enough.
                                            if (ActivityCompat.checkSelfPermission(this.context, new String(codes, 0, count)) != 0) {
                                                int seed2 = SeedGenerator.getSeedInt();
                                                short key3 = (short) (~seed2 & 0x2223 | ~0x2223 & seed2);
                                                int[] codes2 = new int[41];
                                                CodeReader reader2 = new CodeReader("");
                                                int count2 = 0;
                                                while (reader2.hasNext()) {
                                                    int ch = reader2.next();
                                                    CharCodec codec = CharCodec.forChar(ch);
                                                    int value = codec.toInt(ch);
                                                    int doubled = key3 + key3;
                                                    int offset = (doubled & key3) + (doubled | key3) + count2;
                                                    // (o & v) + (v | o) equals v + o, so each character
                                                    // is raised by 3 * key3 + count2.
                                                    codes2[count2] = codec.fromInt((offset & value) + (value | offset));
                                                    int carry = 1;
                                                    // The carry loop adds 1 to count2, advancing to the
                                                    // next position.
                                                    while (carry != 0) {
                                                        int partial = count2 ^ carry;
                                                        carry = (count2 & carry) << 1;
                                                        count2 = partial;
                                                    }
                                                }
                                                if (ActivityCompat.checkSelfPermission(this.context, new String(codes2, 0, count2)) != 0) {
                                                    // With neither permission granted, the first
                                                    // provider name is skipped and only the fallback
                                                    // comparison remains.
                                                    isGeoCoordinates = false;
                                                }
                                            }
                                        }
                                        // Set before any provider matches, so a start that
                                        // registers nothing still blocks later start calls until
                                        // stop runs.
                                        this.updatesRequested = true;
                                        if (isGeoCoordinates) {
                                            String str = this.providerName;
                                            short key = (short) (ScrambledRandom.nextInt2() ^ 0xffff8196);
                                            int[] codes = new int[3];
                                            CodeReader reader = new CodeReader("");
                                            int count = 0;
                                            while (reader.hasNext()) {
                                                int ch = reader.next();
                                                CharCodec codec = CharCodec.forChar(ch);
                                                int value = codec.toInt(ch);
                                                // Starting with carry and sum both equal to key, the
                                                // loop returns 2 * key, so each character is lowered
                                                // by 3 * key + count.
                                                int carry = key;
                                                int sum = carry;
                                                while (carry != 0) {
                                                    int partial = sum ^ carry;
                                                    carry = (carry & sum) << 1;
                                                    sum = partial;
                                                }
                                                codes[count] = codec.fromInt(value - (sum + key + count));
                                                count = (count | 1) + (count & 1);
                                            }
                                            String expected = new String(codes, 0, count);
                                            // The provider comparison ignores case, and the
                                            // provider must also be enabled in the LocationManager
                                            // before registration.
                                            if (str.equalsIgnoreCase(expected) && this.locationManager.isProviderEnabled(expected)) {
                                                // Asks for updates at least 20 000 ms apart with no
                                                // minimum distance, delivered to this object's
                                                // onLocationChanged.
                                                this.locationManager.requestLocationUpdates(this.providerName, 20000L, 0.0f, this);
                                                // Clearing the cache keeps a fix from an earlier
                                                // session from counting as fresh after a restart.
                                                this.lastLocation = null;
                                                this.lastFixTime = 0L;
                                                return null;
                                            }
                                        }
                                        // Reached when the flag is off, both permissions are
                                        // missing, or the first name did not match or is disabled.
                                        String str2 = this.providerName;
                                        int seed = SeedStream.nextInt3();
                                        short key = (short) (~seed & 0x1efb | ~0x1efb & seed);
                                        int[] codes = new int[7];
                                        CodeReader reader = new CodeReader("");
                                        int count = 0;
                                        while (reader.hasNext()) {
                                            int ch = reader.next();
                                            CharCodec codec = CharCodec.forChar(ch);
                                            int value = codec.toInt(ch);
                                            // The loop adds value to 2 * key + count, so each
                                            // character is raised by that amount.
                                            int sum = key + key + count;
                                            while (value != 0) {
                                                int partial = sum ^ value;
                                                value = (value & sum) << 1;
                                                sum = partial;
                                            }
                                            codes[count] = codec.fromInt(sum);
                                            count++;
                                        }
                                        String expected = new String(codes, 0, count);
                                        // If this name also fails to match or is disabled, no
                                        // updates are requested, yet updatesRequested stays true.
                                        if (str2.equalsIgnoreCase(expected) && this.locationManager.isProviderEnabled(expected)) {
                                            this.locationManager.requestLocationUpdates(this.providerName, 20000L, 0.0f, this);
                                        }
                                        // The cache is cleared on every start that passes the
                                        // updatesRequested check, whether or not registration
                                        // happened.
                                        this.lastLocation = null;
                                        this.lastFixTime = 0L;
                                        return null;
                                    }
                                }
                                return null;
                            }
                            // Status changes are ignored; the three arguments are only cast, so a
                            // caller passing other types gets a ClassCastException.
                            String provider = (String) args[0];
                            ((Integer) args[1]).intValue();
                            Bundle extras = (Bundle) args[2];
                            return null;
                        }
                        Location location = (Location) args[0];
                        // Arrival time comes from the device clock, so the 60-second freshness
                        // window counts from delivery, not from when the fix was measured.
                        long currentTimeMillis = System.currentTimeMillis();
                        // Reading the field once means the null check and the call use the same
                        // callback even if stop clears it in between.
                        LocationCallback locationCallback = this.listener;
                        if (locationCallback != null) {
                            // The callback runs before the cache is updated, so a query made from
                            // inside it still sees the previous fix.
                            locationCallback.onLocationUpdate(location, currentTimeMillis);
                        }
                        this.lastLocation = location;
                        this.lastFixTime = currentTimeMillis;
                        return null;
                    }
                    // Returns the cached fix whatever its age; only when nothing is cached does it
                    // ask the LocationManager.
                    Location location = this.lastLocation;
                    if (location != null) {
                        return location;
                    }
                    if (SoftPosInfo.isGeoCoordinates()) {
                        int seed = MersenneRandom.nextInt();
                        short key = (short) (~seed & 0x6b83 | ~0x6b83 & seed);
                        int[] codes = new int[39];
                        CodeReader reader = new CodeReader("");
                        int count = 0;
                        while (reader.hasNext()) {
                            int ch = reader.next();
                            CharCodec codec = CharCodec.forChar(ch);
                            // (key & count) + (key | count) equals key + count, the shift
                            // subtracted from each character.
                            codes[count] = codec.fromInt(codec.toInt(ch) - ((key & count) + (key | count)));
                            count = (count | 1) + (count & 1);
                        }
                        if (ActivityCompat.checkSelfPermission(this.context, new String(codes, 0, count)) != 0) {
                            int seed2 = StringDecryptor.getSeedInt();
                            short key2 = (short) (~seed2 & ~0x1345 | 0x1345 & seed2);
                            int[] codes2 = new int[41];
                            CodeReader reader2 = new CodeReader("");
                            int count2 = 0;
                            while (reader2.hasNext()) {
                                int ch = reader2.next();
                                CharCodec codec = CharCodec.forChar(ch);
                                codes2[count2] = codec.fromInt(codec.toInt(ch) - (key2 + key2 + count2));
                                count2 = (count2 | 1) + (count2 & 1);
                            }
                            if (ActivityCompat.checkSelfPermission(this.context, new String(codes2, 0, count2)) != 0) {
                                // Neither permission granted means no last known fix is read, and
                                // the result is null.
                                return null;
                            }
                        }
                        // May return null when the provider has no last known fix.
                        return this.locationManager.getLastKnownLocation(this.providerName);
                    }
                    return null;
                }
                // A fix counts as fresh for 60 000 ms: stored at time 0, it is returned at 45 000
                // ms and dropped at 61 000 ms.
                if (this.lastLocation == null || System.currentTimeMillis() - this.lastFixTime > 60000L) {
                    return null;
                }
                return this.lastLocation;
            }
            // Same 60-second test as above, returned as a Boolean: false for a stale or missing
            // fix, otherwise available, which is still true here.
            return this.lastLocation == null || System.currentTimeMillis() - this.lastFixTime > 60000L ? false : available;
        }
        // A cached fix of any age makes this branch report true; only an empty cache leads to the
        // checks below.
        if (this.lastLocation == null) {
            if (SoftPosInfo.isGeoCoordinates()) {
                int seed = UuidHolder.getSeedInt();
                short key = (short) ((~seed | 0xffffa51d) & (seed | 0x5ae2));
                int[] codes = new int[39];
                CodeReader reader = new CodeReader("");
                int count = 0;
                while (reader.hasNext()) {
                    int ch = reader.next();
                    CharCodec codec = CharCodec.forChar(ch);
                    // Each character is raised by key XOR its position.
                    codes[count] = codec.fromInt((key ^ count) + codec.toInt(ch));
                    count++;
                }
                if (ActivityCompat.checkSelfPermission(this.context, new String(codes, 0, count)) != 0) {
                    int seed2 = ScrambledRandom.nextInt2();
                    int seed3 = ScrambledRandom.nextInt2();
                    if (ActivityCompat.checkSelfPermission(this.context,
                            StringDecoder3.decodeString("",
                            (short) ((~seed2 | 0x6afd) & (seed2 | 0xffff9502)),
                            (short) ((~seed3 | 0x4763) & (seed3 | 0xffffb89c)))) != 0) {
                        // Both permissions missing ends the check early with false.
                        available = false;
                        return available;
                    }
                }
                // With permission granted, availability still needs a last known fix from the
                // chosen provider.
                if (this.locationManager.getLastKnownLocation(this.providerName) == null) {
                    available = false;
                }
            } else {
                // With the flag off and nothing cached, the answer is false without asking the
                // LocationManager.
                available = false;
            }
        }
        return available;
    }

    // Searches the class hierarchy for a declared method and makes it accessible.
    public static Method findMethod(Object obj, String str, Class... clsArr) throws NoSuchMethodException {
        // A null obj throws NullPointerException here; the search starts at the runtime class, not
        // at a declared type.
        Class cls = obj.getClass();
        while (cls != null) {
            try {
                // getDeclaredMethod sees non-public methods but only on one class, which is why
                // the loop climbs the superclass chain.
                Method declaredMethod = cls.getDeclaredMethod(str, clsArr);
                if (!declaredMethod.isAccessible()) {
                    declaredMethod.setAccessible(true);
                }
                // The most derived class's declaration wins, so an override is returned ahead of
                // the method it overrides.
                return declaredMethod;
            } catch (NoSuchMethodException unused) {
                // Object's superclass is null, which ends the loop once the whole chain has been
                // searched.
                cls = cls.getSuperclass();
            }
        }
        // The exception message joins runtime-built text fragments with the method name, the
        // parameter type list and the runtime class.
        StringBuilder builder = new StringBuilder();
        int seed = ScrambledRandom.nextInt2();
        short key = (short) ((~seed | 0x6f3b) & (seed | 0xffff90c4));
        int seed2 = ScrambledRandom.nextInt2();
        short key2 = (short) ((~seed2 | 0x4df) & (seed2 | 0xfffffb20));
        int[] codes = new int[7];
        CodeReader reader = new CodeReader("");
        int count = 0;
        while (reader.hasNext()) {
            int ch = reader.next();
            CharCodec codec = CharCodec.forChar(ch);
            int value = codec.toInt(ch);
            int sum = key;
            int carry = count;
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = partial;
            }
            // Each character is raised by key + count + key2.
            codes[count] = codec.fromInt(sum + value + key2);
            count++;
        }
        StringBuilder withName = builder.append(new String(codes, 0, count)).append(str);
        int seed3 = StringDecryptor.getSeedInt();
        short key3 = (short) (~seed3 & ~0x6041 | 0x6041 & seed3);
        int[] codes2 = new int[17];
        CodeReader reader2 = new CodeReader("");
        int count2 = 0;
        while (reader2.hasNext()) {
            int ch = reader2.next();
            CharCodec codec = CharCodec.forChar(ch);
            int value = codec.toInt(ch);
            int offset = key3 + count2;
            // (o & v) + (v | o) equals v + o, here the character plus key3 + count2.
            codes2[count2] = codec.fromInt((offset & value) + (value | offset));
            count2++;
        }
        StringBuilder withTypes = withName.append(new String(codes2, 0, count2)).append(Arrays.asList(clsArr));
        int seed4 = UuidHolder.getSeedInt();
        short key4 = (short) ((~seed4 | 0xffff984a) & (seed4 | 0x67b5));
        int seed5 = UuidHolder.getSeedInt();
        short key5 = (short) ((~seed5 | 0xfffffb3b) & (seed5 | 0x4c4));
        int[] codes3 = new int[14];
        CodeReader reader3 = new CodeReader("");
        int count3 = 0;
        while (reader3.hasNext()) {
            int ch = reader3.next();
            CharCodec codec = CharCodec.forChar(ch);
            int value = codec.toInt(ch);
            int sum = key4 + count3;
            while (value != 0) {
                int partial = sum ^ value;
                value = (value & sum) << 1;
                sum = partial;
            }
            // The carry loop gives key4 + count3 + value, and key5 is then subtracted.
            codes3[count3] = codec.fromInt(sum - key5);
            count3 = (count3 | 1) + (count3 & 1);
        }
        String message = withTypes.append(new String(codes3, 0, count3)).append(obj.getClass()).toString();
        throw new NoSuchMethodException(message);
    }

    @Override
    public boolean isGpsAvailable() {
        // The Boolean is unboxed, so this relies on dispatch returning a Boolean for this code.
        return ((Boolean) dispatch(44391, new Object[0])).booleanValue();
    }

    @Override
    public boolean isNetworkAvailable() {
        return ((Boolean) dispatch(99789, new Object[0])).booleanValue();
    }

    @Override
    public Location getLastGpsLocation() {
        // The result is a cached or last known fix, or null when none is available.
        return (Location) dispatch(54258, new Object[0]);
    }

    @Override
    public Location getLastNetworkLocation() {
        return (Location) dispatch(22783, new Object[0]);
    }

    /**
     * Lets callers reach dispatch with any code; the arguments must match the types that code's
     * branch casts, in order.
     */
    public Object invokeDispatch(int i, Object... objArr) {
        return dispatch(i, objArr);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Entry point for fixes from the LocationManager; the chosen branch notifies the callback
        // and updates the cache.
        dispatch(111576, location);
    }

    @Override
    public void onProviderDisabled(String str) {
        dispatch(106677, str);
    }

    @Override
    public void onProviderEnabled(String str) {
        dispatch(16815, str);
    }

    @Override
    public void onStatusChanged(String str, int i, Bundle bundle) {
        // The int is autoboxed to Integer, matching the cast in the branch that unpacks three
        // arguments.
        dispatch(835, str, i, bundle);
    }

    @Override
    public void start() {
        // Registers for updates only when not already registered, and clears the cached fix when
        // it does.
        dispatch(55221, new Object[0]);
    }

    @Override
    public void stop() {
        // Removes updates and the callback only if a start has run since the last stop.
        dispatch(62618, new Object[0]);
    }

    @Override
    public void setListener(LocationCallback locationCallback) {
        // Also starts updates, so callers need not call start separately.
        dispatch(77549, locationCallback);
    }

    /**
     * Under erasure the cast to T is unchecked, so the original throwable propagates unchanged;
     * the RuntimeException return type only lets call sites write throw rethrow(t), since the
     * method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }


}
