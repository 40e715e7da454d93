package orion.acquila.libra.support;

import android.app.Activity;
import android.content.Context;
import com.pelriren.softpos.interfaces.DetectionListener;
import com.pelriren.softpos.interfaces.KernelTestUIListener;

/* State that the SoftPOS support code reads and writes. */
public class AppContextHolder {
    public static Context appContext;
    public static Context context;

    public AppContextHolder(Context a0) {
    }

    public AppContextHolder() {
    }

    public static void access$36400(AppContextHolder a0, boolean a1) {
    }

    public static AppContextHolder access$47600(AppContextHolder a0) {
        return new AppContextHolder();
    }

    public static AppContextHolder access$49100(AppContextHolder a0) {
        return new AppContextHolder();
    }

    public static boolean check(int a0) {
        return false;
    }

    public static boolean checkFlag(int a0) {
        return false;
    }

    public static boolean isActive() {
        return false;
    }

    public static boolean isActive(int a0) {
        return false;
    }

    public static boolean isAllowed(int a0) {
        return false;
    }

    public static boolean isEnabled(int a0) {
        return false;
    }

    public static boolean isReady(int a0) {
        return false;
    }

    public static boolean isSandbox() {
        return false;
    }

    public void applyConfig(int a0) {
    }

    public void configure(int a0, int a1) {
    }

    public Object attachActivity(Activity a0) {
        return null;
    }

    public Object checkState() {
        return null;
    }

    public void cleanUp() {
    }

    public Object detachActivity(Activity a0) {
        return null;
    }

    public Object getStatus() {
        return null;
    }

    public boolean isDone() {
        return false;
    }

    public boolean isPrimaryReady() {
        return false;
    }

    public boolean isRunning() {
        return false;
    }

    public boolean isSecondaryReady() {
        return false;
    }

    public void refresh() {
    }

    public Object refreshState() {
        return null;
    }

    public void registerDetectionListener(DetectionListener a0) {
    }

    public boolean reinitialize() {
        return false;
    }

    public int release() {
        return nextState();
    }

    public Object resetState() {
        return null;
    }

    public void send(byte[] a0) {
    }

    public Object setActivity(Activity a0) {
        return null;
    }

    public Object setKernelTestUIListener(KernelTestUIListener a0) {
        return null;
    }

    private static int seedState = 0x36bfa5c9;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }
}
