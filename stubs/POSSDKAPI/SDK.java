package POSSDKAPI;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the printer vendor's native USB printer SDK (no registry serves it; the device is
 * not rebuilt). A handle opens without a device; every command is kept in SENT, in order, so a run
 * can show what was printed. Calls answer 0 (done) on an open handle, -1 otherwise.
 */
public class SDK {

    /** Every command received, as "Name(args)"; PrintImage keeps its bytes in IMAGES. */
    public static final List<String> SENT = new ArrayList<>();
    public static final List<byte[]> IMAGES = new ArrayList<>();
    private static long nextHandle = 1;
    private final List<Long> openHandles = new ArrayList<>();
    private final List<Long> handles = new ArrayList<>();

    public SDK(Context context) {
    }

    public long Init(String model) {
        long handle = nextHandle++;
        handles.add(handle);
        SENT.add("Init(" + model + ")");
        return handle;
    }

    public int OpenUsbApiPort(long hDev, int index) {
        if (!handles.contains(hDev)) return -1;
        openHandles.add(hDev);
        return record("OpenUsbApiPort", hDev, index);
    }

    public int ClosePort(long hDev) {
        int result = record("ClosePort", hDev);
        openHandles.remove(hDev);
        return result;
    }

    public int MotionUnit(long hDev, int x, int y) {
        return record("MotionUnit", hDev, x, y);
    }

    public int PrintImage(long hDev, byte[] image, int length, int x, int y, int width, int height, int mode, int dither, long reserved) {
        int result = record("PrintImage", hDev, length, mode);
        if (result == 0) IMAGES.add(java.util.Arrays.copyOf(image, length));
        return result;
    }

    public int CutPaper(long hDev, int mode, int feed) {
        return record("CutPaper", hDev, mode, feed);
    }

    public int Reset(long hDev) {
        return record("Reset", hDev);
    }

    public int KickOutDrawer(long hDev, int drawer, int onTime, int offTime) {
        return record("KickOutDrawer", hDev, drawer, onTime, offTime);
    }

    private int record(String name, long hDev, Object... args) {
        if (!openHandles.contains(hDev)) return -1;
        StringBuilder line = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) line.append(i == 0 ? "" : ",").append(args[i]);
        SENT.add(line.append(')').toString());
        return 0;
    }
}
