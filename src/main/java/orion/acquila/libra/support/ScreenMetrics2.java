/*
 * Immutable snapshot of a screen's size in pixels, inches and centimetres plus its horizontal and
 * vertical densities, fixed at construction. Each getter asks one private lookup method for a
 * field by passing a fixed code. The branch taken is that code modulo a value computed from
 * PcgRandom at call time. A non-matching remainder returns null, and unboxing that null in a
 * getter throws NullPointerException. A static helper calls DatabaseQueryTask3 a number of times
 * derived from a shared counter.
 */
package orion.acquila.libra.support;

public class ScreenMetrics2 {
    private final float widthInches;
    private final int widthPx;
    private final int heightPx;
    private final float xdpi;
    private final float ydpi;
    private final float heightInches;
    private final float widthCm;
    private final float heightCm;

    /**
     * Stores every argument as given; no value is checked or derived from another, so the pixel,
     * inch and centimetre figures need not agree.
     */
    public ScreenMetrics2(final float widthInches,
                          final int widthPx,
                          final int heightPx,
                          final float xdpi,
                          final float ydpi,
                          final float heightInches,
                          final float widthCm,
                          final float heightCm) {
        this.widthInches = widthInches;
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        this.xdpi = xdpi;
        this.ydpi = ydpi;
        this.heightInches = heightInches;
        this.widthCm = widthCm;
        this.heightCm = heightCm;
    }

    /**
     * Returns the selected field boxed as Float or Integer according to its declared type, or null
     * for any remainder outside 1 to 8; args is ignored.
     */
    private Object lookup(int code, Object... args) {
        switch (code % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 1:
                return this.heightCm;
            case 2:
                return this.heightInches;
            case 3:
                return this.heightPx;
            case 4:
                return this.widthCm;
            case 5:
                return this.widthInches;
            case 6:
                return this.widthPx;
            case 7:
                return this.xdpi;
            case 8:
                return this.ydpi;
            default:
                return null;
        }
    }

    public float getHeightCm() {
        return (Float) lookup(56630);
    }

    public static void drain(int code) {
        int a = SessionState.counter;
        // Because (a | code) + (a & code) equals a + code, rem is (counter + code) % 8, which Java
        // leaves negative for a negative sum.
        int rem = ((a | code) + (a & code)) % 8;
        // Stepping by 4 gives one call for rem 1 to 4, two for 5 to 7 and none for 0 or less; for
        // example counter 3 and code 6 give 9 % 8 = 1 and one call.
        for (int i = 0; i < rem; i += 4) {
            DatabaseQueryTask3.setRuntimeLevel(code);
        }
    }

    public float getHeightInches() {
        return (Float) lookup(119412);
    }

    public float getHeightPx() {
        return (Float) lookup(49247);
    }

    public int getWidthPx() {
        return (Integer) lookup(107100);
    }

    public float getWidthInches() {
        return (Float) lookup(1239);
    }

    public float getWidthCm() {
        return (Float) lookup(41855);
    }

    /**
     * Exposes the private lookup so other classes can pass their own code; it returns whatever
     * that code selects, including null.
     */
    public Object dispatch(int code, Object... args) {
        return lookup(code, args);
    }

    public float getYdpi() {
        return (Float) lookup(68938);
    }

    public int getXdpi() {
        return (Integer) lookup(107103);
    }

    public static void record(int a0) {
    }


}
