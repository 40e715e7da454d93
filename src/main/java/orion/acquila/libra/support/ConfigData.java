/*
 * Holds the terminal and entry-point lists that Moshi maps from the JSON keys "terminal" and
 * "EntryPoint". Every getter and setter is routed through one selector-driven accessor.
 */
package orion.acquila.libra.support;

import com.squareup.moshi.Json;

import java.util.List;

public class ConfigData {

    @Json(name = "terminal")
    private List<TerminalConfig2> terminals;

    @Json(name = "EntryPoint")
    private List<TransactionParams> entryPoints;

    public ConfigData(List<TerminalConfig2> terminal, List<TransactionParams> entryPoint) {
        this.terminals = terminal;
        this.entryPoints = entryPoint;
    }

    // The selector is reduced by a runtime key to pick the accessor
    private Object dispatchAccess(int modifier, Object... args) {
        switch (modifier % (DispatchSeed.seed() ^ 0xeaea77f8)) {
            case 0x1:
                return entryPoints;

            case 0x2:
                return terminals;

            case 0x3:
                this.entryPoints = (List<TransactionParams>) args[0];
                return null;

            case 0x4:
                this.terminals = (List<TerminalConfig2>) args[0];
                return null;

            default:
                return null;
        }
    }

    public List<TransactionParams> getEntryPoints() {
        return (List<TransactionParams>) dispatchAccess(20928);
    }

    public void setEntryPoints(List<TransactionParams> entryPoint) {
        dispatchAccess(22161, entryPoint);
    }

    /**
     * Exposes the accessor with any selector, so callers can read or replace either list.
     */
    public Object invokeDispatch(int selector, Object... args) {
        return dispatchAccess(selector, args);
    }

    public List<TerminalConfig2> getTerminals() {
        return (List<TerminalConfig2>) dispatchAccess(70169);
    }

    public void setTerminals(List<TerminalConfig2> terminal) {
        dispatchAccess(70171, terminal);
    }


}
