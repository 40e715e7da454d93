/*
 * Holds a password string; its getter and setter both go through a private handler keyed by an
 * integer id, while getBytes steps a class-wide xorshift generator.
 */
package orion.acquila.libra.support;

import java.util.List;

public class MerchantPassword {

    private String password;

    private Object handle(final int id, final Object... args) {
        // The case is chosen from id modulo a value mixed from PcgRandom.nextInt(), so the same id
        // need not pick the same case on every call.
        int op = id % (PcgRandom.nextInt() ^ 0xeaea77f8);
        switch (op) {
            case 1:
                return password;
            case 2:
                password = (String) args[0];
                return null;
        }
        return null;
    }

    public String getPassword() {
        return (String) handle(64013);
    }

    public Object dispatch(final int id, final Object... args) {
        return handle(id, args);
    }

    public void setPassword(String password) {
        handle(1233, password);
    }

    public MerchantPassword asString() {
        return this;
    }

    public int getBytes() {
        return nextState();
    }

    public List<Object> getEntries() {
        return null;
    }

    public String getValue() {
        return "";
    }

    public void setValue(String a0) {
    }

    /**
     * Shared by all instances; each getBytes call advances it.
     */
    private static int seedState = 0x76fdcb19;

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
