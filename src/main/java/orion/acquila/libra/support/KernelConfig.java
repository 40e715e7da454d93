/*
 * Holds one kernel configuration entry whose fields are mapped to JSON keys through Moshi @Json
 * annotations. Six string fields are reached only through dispatch. Each public getter and setter
 * passes a fixed op constant, and the field touched depends on op modulo a runtime value: cases 1
 * to 6 read and cases 7 to 12 write. The rid, keyIndex and kernelFormat fields use plain
 * accessors. readIntConstant separately reads a static integer from a class loaded by name.
 */
package orion.acquila.libra.support;

import com.squareup.moshi.Json;

/**
 * Kernel configuration entry, read from JSON through Moshi.
 */
public class KernelConfig {

    /**
     * Loads a class by a decoded name and reads a static integer field from it
     * via reflection.
     *
     * @return the field value, or {@code null} if resolution fails
     */
    public static Integer readIntConstant() {
        // Each character of the class name is decoded by adding a mask to its decoded value. The
        // mask is the KeyTable entry at i modulo the table length, XOR (2*step + i*factor). The
        // buffer holds at most 24 characters.
        int seed = SeedProvider.nextInt();
        short step = (short) ((~seed | 0x67c2) & (seed | 0xffff983d));
        int seed1 = SeedProvider.nextInt();
        short factor = (short) ((~seed1 | 0x3d61) & (seed1 | 0xffffc29e));
        int[] chars = new int[24];
        Cursor cursor = new Cursor("");
        int i = 0;
        // decode the class name
        while (cursor.hasNext()) {
            int ch = cursor.nextChar();
            CharCodec codec = CharCodec.forChar(ch);
            int value = codec.decode(ch);
            short key = KeyTable.keys[i % KeyTable.keys.length];
            int mask = key ^ ((step + step) + i * factor);
            chars[i] = codec.encode(mask + value);
            i++;
        }
        String className = new String(chars, 0, i);
        Class<?> type;
        try {
            // A class that cannot be loaded yields null rather than an exception.
            type = Class.forName(className);
        } catch (Exception e) {
            return null;
        }
        int seed2 = SeededRandom.getSeedInt();
        String fieldName = TextCodec.decode("", (short) (~seed2 & 0x69c0 | ~0x69c0 & seed2));
        try {
            // getField finds only public fields, and get(null) needs the field to be static. A
            // missing, non-static or non-Integer field is caught and gives null. An int field is
            // boxed by get, so the cast succeeds.
            return (Integer) type.getField(fieldName).get(null);
        } catch (Exception e) {
            return null;
        }
    }

    @Json(name = "KernelId")
    private String kernelId;

    @Json(name = "AcqTabId")
    private String acqTabId;

    @Json(name = "")
    private String endpointURLPrm;

    @Json(name = "EndpointURLKey")
    private String endpointURLKey;

    @Json(name = "")
    private String endpointURLFin;

    @Json(name = "AcqFlag1")
    private String acqFlag1;

    /**
     * A setter case with no args throws ArrayIndexOutOfBoundsException, since args[0] is read
     * without a length check. Any result of the modulus outside 1 to 12 returns null.
     */
    private Object dispatch(int op, Object... args) {
        // the operation index is taken modulo a runtime value
        switch (op % (((int) 0XEAEA77F8) ^ PcgRandom.nextInt())) {
            case 1:
                return acqFlag1;
            case 2:
                return acqTabId;
            case 3:
                return endpointURLFin;
            case 4:
                return endpointURLKey;
            case 5:
                return endpointURLPrm;
            case 6:
                return kernelId;
            case 7:
                acqFlag1 = (String) args[0];
                return null;
            case 8:
                acqTabId = (String) args[0];
                return null;
            case 9:
                endpointURLFin = (String) args[0];
                return null;
            case 10:
                endpointURLKey = (String) args[0];
                return null;
            case 11:
                endpointURLPrm = (String) args[0];
                return null;
            case 12:
                kernelId = (String) args[0];
                return null;
            default:
                return null;
        }
    }

    public KernelConfig() {
    }

    /**
     * The accessors differ only in the op constant they pass. The case reached depends on the
     * runtime divisor in dispatch, so changing a constant can send the call to a different field
     * or to the default case.
     */
    public void setAcqTabId(String value) {
        dispatch(103412, value);
    }

    public void setEndpointURLKey(String value) {
        dispatch(120648, value);
    }

    public void setAcqFlag1(String value) {
        dispatch(70174, value);
    }

    public String getEndpointURLKey() {
        return ((String) dispatch(76326));
    }

    public String getAcqTabId() {
        return ((String) dispatch(99713));
    }

    public void setEndpointURLFin(String value) {
        dispatch(84948, value);
    }

    public String getAcqFlag1() {
        return ((String) dispatch(102174));
    }

    public String getKernelId() {
        return ((String) dispatch(27088));
    }

    public String getEndpointURLPrm() {
        return ((String) dispatch(103409));
    }

    public String getEndpointURLFin() {
        return ((String) dispatch(77556));
    }

    /**
     * Takes any op, so a caller's value goes through the same modulus and switch as the named
     * accessors.
     */
    public Object invoke(int op, Object... args) {
        return dispatch(op, args);
    }

    public void setKernelId(String value) {
        dispatch(94799, value);
    }

    public void setEndpointURLPrm(String str) {
        dispatch(28324, str);
    }


    /**
     * These three fields bypass dispatch and are read and written directly by their accessors.
     */
    @Json(name = "RID")
    private String rid;
    @Json(name = "KeyIndex")
    private String keyIndex;
    @Json(name = "KernelFormat")
    private String kernelFormat;

    public String getKeyIndex() {
        return keyIndex;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rId) {
        this.rid = rId;
    }

    public void setKeyIndex(String keyIndex) {
        this.keyIndex = keyIndex;
    }

    public void setKernelFormat(String kernelFormat) {
        this.kernelFormat = kernelFormat;
    }

    public String getKernelFormat() {
        return kernelFormat;
    }


}
