package orion.acquila.libra.support;

/* Key values of the string-hiding code. */
public enum PreferenceKeyType {
    FIELD_NAME,
    QUATERNARY_NAME,
    QUINARY_NAME,
    TERTIARY_NAME;
}
