/*
 * Record holding a count and a manipulated flag behind an opcode dispatcher. The reduced opcode
 * reads the count, reads the flag or sets the flag from args[0], and anything else goes to
 * DispatchBase.invoke. The typed getters and setter pass fixed opcodes to dispatch.
 */
package orion.acquila.libra.support;

public class CountedRecord extends DispatchBase {

    public static void checkCount(int num) {
        // Rejects values below 2 or above a bound taken from ScrambledRandom.
        if(num > (ScrambledRandom.nextInt2() ^ 0xf260efa2) || num < 2) throw new IllegalArgumentException();
    }

    // Opcodes are reduced modulo a runtime-derived value; unknown ones go to the base class.
    public Object dispatch(int opCode, Object... args) {
        int op = opCode % (PcgRandom.nextInt() ^ 0xeaea77f8);
        switch (op) {
            case 1:
                return count;
            case 2:
                return isManipulated;
            case 3:
                // A non-Boolean argument throws ClassCastException, and a null one throws
                // NullPointerException on unboxing.
                isManipulated = (Boolean)args[0];
                return null;
        }

        // Forwards the reduced op, not the caller's opCode.
        return super.invoke(op, args);
    }

    @Override
    public Object invoke(int opCode, Object... args) {
        return dispatch(opCode, args);
    }

    public boolean isManipulated() {
        return (Boolean)dispatch(93558);
    }

    public int getCount() {
        return (Integer)dispatch(115715);
    }

    public void setManipulated(boolean val) {
        dispatch(105869, val);
    }

    /**
     * Public, so it can be written directly without going through dispatch.
     */
    public int count;
    private boolean isManipulated;

    public String getNote() {
        return "";
    }

    public String getTag() {
        return "";
    }

    public void setNameOne(String a0) {
    }

    public void setNameTwo(String a0) {
    }


}
