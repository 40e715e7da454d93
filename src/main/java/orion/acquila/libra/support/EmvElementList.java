/*
 * Holds a Moshi-mapped list of DataField entries and routes its getter, setter and lookup through
 * one private dispatcher. Each public method passes a fixed selector plus its arguments. The
 * dispatcher reduces the selector modulo a value derived from PcgRandom.nextInt() and picks a case
 * from the remainder, so which branch runs depends on that generator's output at the moment of the
 * call.
 */
package orion.acquila.libra.support;

import com.squareup.moshi.Json;

import java.util.List;

public class EmvElementList {
    @Json(name = "emvElements")
    private List<DataField> emvElements;

    public EmvElementList(List<DataField> emvElements) {
        this.emvElements = emvElements;
    }

    // The selector is reduced to an operation code before dispatching.
    private Object dispatchElement(int code, Object... vals) {
        // A remainder outside 1 to 3 falls through to the final return null, so the call does
        // nothing.
        int action = code % (PcgRandom.nextInt() ^ 0xeaea77f8);
        switch (action) {
            case 1:
                String targetValue = (String) vals[0];
                for (DataField f : emvElements) {
                    // Compares the argument with each element's getValue() result in list order;
                    // the first match is returned, and null comes back when none match.
                    if (f.getValue().equals(targetValue)) {
                        return f;
                    }
                }
                return null;
            case 2:
                return emvElements;
            case 3:
                // Replaces the list reference itself, so later lookups see whatever list the
                // caller passed.
                this.emvElements = (List<DataField>) vals[0];
                return null;
        }
        return null;
    }

    public void setEmvElements(List<DataField> emvElements) {
        this.dispatchElement(93559, emvElements);
    }

    public DataField findElementByTag(String tag) {
        return (DataField)this.dispatchElement(73861, tag);
    }

    public List<DataField> getEmvElements() {
        return (List<DataField>)this.dispatchElement(71400);
    }

    public Object dispatch(int selector, Object... args) {
        return this.dispatchElement(selector, args);
    }


}
