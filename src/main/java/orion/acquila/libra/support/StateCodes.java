/*
 * Defines six integer state codes, 901 through 906, as named constants; the launcher reports
 * STATE_TERTIARY.
 */
package orion.acquila.libra.support;

public class StateCodes {
    public static final int STATE_PRIMARY = 906;
    public static final int STATE_SECONDARY = 905;
    public static final int STATE_TERTIARY = 901;
    public static final int STATE_QUATERNARY = 904;
    public static final int STATE_QUINARY = 903;
    public static final int STATE_SENARY = 902;
}
