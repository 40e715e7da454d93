/*
 * Holds device details behind getters and setters: an id, brand, model, width, height, request
 * count and two NFC coordinates. Each accessor calls dispatchCase with its own operation code. The
 * remainder of that code against PcgRandom.nextInt() xored with a constant picks read cases 1 to 8
 * or write cases 9 to 16. getCode instead steps a static xorshift state that all instances share.
 */
package orion.acquila.libra.support;

public class TerminalInfo {
    private String id;
    private int nfcY;
    private int width;
    private int height;
    private int requestCount;
    private String brand;
    private String model;
    private int nfcX;

    // Picks the field to read or write from the remainder of the operation code.
    private Object dispatchCase(int i, Object... os) {
        // Read cases return the field, boxing ints. Write cases cast os[0] to the field's type and
        // return null. Any other remainder returns null, which the int getters cannot unbox, so
        // they throw NullPointerException.
        switch (i % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 1:
                return id;
            case 2:
                return nfcY;
            case 3:
                return brand;
            case 4:
                return model;
            case 5:
                return width;
            case 6:
                return height;
            case 7:
                return requestCount;
            case 8:
                return nfcX;
            case 9:
                id = (String) os[0];
                return null;
            case 10:
                nfcY = (Integer) os[0];
                return null;
            case 11:
                brand = (String) os[0];
                return null;
            case 12:
                model = (String) os[0];
                return null;
            case 13:
                width = (Integer) os[0];
                return null;
            case 14:
                height = (Integer) os[0];
                return null;
            case 15:
                requestCount = (Integer) os[0];
                return null;
            case 16:
                nfcX = (Integer) os[0];
                return null;
            default:
                return null;
        }
    }

    public void setNfcX(int nfcX) {

        // The int is boxed into os[0], and the write case unboxes it by casting to Integer; every
        // int setter below works the same way.
        dispatchCase(73873, nfcX);
    }

    public String getId() {
        return (String) dispatchCase(1234);
    }

    public int getNfcX() {
        return (Integer) dispatchCase(11087);
    }

    public int getRequestCount() {
        return (Integer) dispatchCase(7391);
    }

    public void setRequestCount(int requestCount) {
        dispatchCase(6170, requestCount);
    }

    public int getNfcY() {
        return (Integer) dispatchCase(24627);
    }

    public String getModel() {
        return (String) dispatchCase(92326);
    }

    public void setId(String id) {
        dispatchCase(120649, id);
    }

    public int getHeight() {
        return (Integer) dispatchCase(72631);
    }

    public void setHeight(int height) {
        dispatchCase(96028, height);
    }

    public int getWidth() {
        return (Integer) dispatchCase(103410);
    }

    public void setModel(String model) {
        dispatchCase(39404, model);
    }

    public Object dispatch(int i, Object... os) {
        return dispatchCase(i, os);
    }

    public void setNfcY(int nfcY) {
        dispatchCase(99725, nfcY);
    }

    public String getBrand() {
        return (String) dispatchCase(24624);
    }

    public void setBrand(String brand) {
        dispatchCase(62790, brand);
    }

    public void setWidth(int width) {
        dispatchCase(115730, width);
    }

    public int getCode() {
        return nextState();
    }

    public void setModelLowerCase(String a0) {
    }

    public void setXdpi(int a0) {
    }

    /**
     * Static, so every TerminalInfo and every getCode call advance one common sequence.
     */
    private static int seedState = 0x7b0325df;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        // A 32-bit xorshift with shifts 13, 17 and 5, where >>> keeps the right shift unsigned.
        // From 1: 1 ^ (1 << 13) is 8193; 8193 >>> 17 is 0, so the value stays 8193; then 8193 ^
        // (8193 << 5) is 270369. Each step is invertible, so a nonzero state never becomes 0.
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }


}
