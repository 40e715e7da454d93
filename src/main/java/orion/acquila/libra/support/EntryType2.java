package orion.acquila.libra.support;

/* State that the SoftPOS support code reads and writes. */
public enum EntryType2 {
    NAME_TABLE,
    PRIMARY_INDEX,
    SECONDARY_INDEX;


    public static EntryType2 fromCode(int a0) {
        return null;
    }
}
