/*
 * Holds a table, indexed by CardType ordinal, that the static initializer fills once with case
 * numbers 1 through 6 for six card types.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.constants.CardType;

// Maps each CardType ordinal to its case index in a switch over card types.
class CardTypeMapping {
    /**
     * Sized from CardType.values(), so every ordinal has a slot, and constants given no case keep
     * the default 0.
     */
    static final int[] $SwitchMap$com$pelriren$softpos$constants$CardType = new int[CardType.values().length];

    static {
        // Each assignment has its own try, so a NoSuchFieldError for one constant skips only that
        // entry and the rest still load.
        try {
            $SwitchMap$com$pelriren$softpos$constants$CardType[CardType.Visa.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pelriren$softpos$constants$CardType[CardType.MasterCard.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pelriren$softpos$constants$CardType[CardType.Pure.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pelriren$softpos$constants$CardType[CardType.Amex.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pelriren$softpos$constants$CardType[CardType.Pagobancomat.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$pelriren$softpos$constants$CardType[CardType.Discover.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
