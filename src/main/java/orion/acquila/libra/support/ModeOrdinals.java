/*
 * Builds a table indexed by CipherMode ordinal that gives XOR through CTR the case numbers 1 to 6;
 * any ordinal not listed keeps 0.
 */
package orion.acquila.libra.support;

// Maps CipherMode constants to the case numbers of a switch
class ModeOrdinals {
    /**
     * Sized from values() at load time, so every ordinal present is a valid index.
     */
    static final int[] $SwitchMap$orion$acquila$libra$support$CipherMode = new int[CipherMode.values().length];

    static {
        // Each store has its own guard, so a NoSuchFieldError for one constant skips only that
        // entry.
        try {
            $SwitchMap$orion$acquila$libra$support$CipherMode[CipherMode.XOR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$orion$acquila$libra$support$CipherMode[CipherMode.ECB.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$orion$acquila$libra$support$CipherMode[CipherMode.CBC.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$orion$acquila$libra$support$CipherMode[CipherMode.CFB.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$orion$acquila$libra$support$CipherMode[CipherMode.OFB.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$orion$acquila$libra$support$CipherMode[CipherMode.CTR.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
