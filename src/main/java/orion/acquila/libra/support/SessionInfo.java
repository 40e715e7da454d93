/*
 * Stores one uuid string. getUuid and setUuid go through dispatch, which reads or writes the field
 * depending on the key modulo a value from PcgRandom.nextInt(), and returns null for any other
 * remainder.
 */
package orion.acquila.libra.support;

public class SessionInfo {
    private String uuid;

    private Object dispatch(int key, Object... args) {
        switch (key % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 2:
                this.uuid = (String) args[0];
                return null;
            case 1:
                return this.uuid;
            default:
                return null;
        }
    }

    public String getUuid() {
        return (String) dispatch(0x1, new Object[0]);
    }

    public void setUuid(String str) {
        dispatch(0x103AC, str);
    }

    public Object invoke(int key, Object... args) {
        return this.dispatch(key, args);
    }


}
