/*
 * Holds two Moshi-bound strings whose getters and setters all go through select with fixed codes.
 * After the runtime modulus, cases 1 and 2 read a field and cases 3 and 4 write os[0] into one.
 */
package orion.acquila.libra.support;

import com.squareup.moshi.Json;

public class ChildTerminalPayload {
    @Json(name = "mmamkKsn")
    private String mmamkKsn;

    @Json(name = "childTerminalId")
    private String childTerminalId;

    public ChildTerminalPayload(String mmamkKsn) {
        this.mmamkKsn = mmamkKsn;
    }

    public ChildTerminalPayload(String mmamkKsn, String childTerminalId) {
        this.mmamkKsn = mmamkKsn;
        this.childTerminalId = childTerminalId;
    }

    private Object select(int i, Object... os) {
        // Any other remainder returns null, so a setter whose code misses cases 3 and 4 leaves
        // both fields unchanged; a write case with no argument throws
        // ArrayIndexOutOfBoundsException.
        switch (i % (SeedProvider.nextSeed() ^ 0xeaea77f8)) {
            case 1:
                return mmamkKsn;
            case 2:
                return childTerminalId;
            case 3:
                mmamkKsn = (String) os[0];
                return null;
            case 4:
                childTerminalId = (String) os[0];
                return null;
            default:
                return null;
        }
    }

    public String getMmamkKsn() {
        return (String) select(113253);
    }

    public void setChildTerminalId(String subTerminalId) {
        select(60323, subTerminalId);
    }

    public void setMmamkKsn(String mmamkKsn) {
        select(110793, mmamkKsn);
    }

    public Object dispatch(int i, Object... os) {
        return select(i, os);
    }

    public String getChildTerminalId() {
        return (String) select(59090);
    }


}
