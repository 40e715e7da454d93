/*
 * Holds two strings that Moshi binds from the JSON keys KernelFormat and TrnxType. Every accessor
 * goes through one selector-based router, which reads or writes a field depending on the remainder
 * it computes.
 */
package orion.acquila.libra.support;

import com.squareup.moshi.Json;

public class DispatchBase {

    @Json(name = "KernelFormat")
    private String kernelFormat;
    @Json(name = "TrnxType")
    private String trnxType;

    // Reads and writes the two fields by selector.
    private Object route(int switchSel, Object... args)
    {
        // Remainders that match no case return null, so a getter can yield null and a setter can
        // leave its field unchanged.
        switch (switchSel % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            default:
                return null;
            case 4:
                return this.kernelFormat;
            case 5:
                return this.trnxType;
            case 6:
                // A non-String argument raises ClassCastException, and a call with no arguments
                // raises ArrayIndexOutOfBoundsException.
                this.kernelFormat = (String)args[0];
                return null;
            case 7:
                this.trnxType = (String)args[0];
                return null;
        }
    }

    public String getKernelFormat() { return (String)route(98484); }

    public String getTrnxType() { return (String)route(118181); }

    /**
     * dispatch and invoke forward their arguments unchanged, so outside callers can reach all four
     * cases through either one.
     */
    public Object dispatch(int switchSel, Object... args) { return route(switchSel, args); }

    public Object invoke(int switchSel, Object... args) { return route(switchSel, args); }

    public void setTrnxType(String trnxType) { route(41861, trnxType); }

    public void setKernelFormat(String kernelFormat) { route(91100, kernelFormat); }


}
