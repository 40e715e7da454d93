/*
 * Holds an error code, a sub-code and a message that Moshi maps from the JSON keys errorCode,
 * errorSubCode and message. Each getter and setter calls accessField with a fixed op code, and the
 * case that runs is that code modulo a divisor derived from PcgRandom.nextInt(). Cases 1 to 3 read
 * a field and cases 4 to 6 write one. logEvent separately builds a name and passes it to
 * CertificateInstaller.invokeByName.
 */
package orion.acquila.libra.support;

import com.squareup.moshi.Json;

public class ErrorResponse {
    @Json(name = "errorCode")
    int errorCode;
    @Json(name = "errorSubCode")
    int errorSubCode;
    @Json(name = "message")
    String message;

    /**
     * Getters unbox or cast the returned Object, so the default null makes getErrorCode and
     * getErrorSubCode throw NullPointerException.
     */
    private Object accessField(int i, Object... args) {
        switch (i % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 1:
                return this.errorCode;
            case 2:
                return this.errorSubCode;
            case 3:
                return this.message;
            case 4:
                this.errorCode = (Integer) args[0];
                return null;
            case 5:
                this.errorSubCode = (Integer) args[0];
                return null;
            case 6:
                this.message = (String) args[0];
                return null;
            default:
                return null;
        }
    }

    public static void logEvent() {
        int seedInt = StringDecryptor.getSeedInt();
        short offset = (short) ((~seedInt | 0xffffc80b) & (seedInt | 0x37f4));
        int seedInt2 = StringDecryptor.getSeedInt();
        short s = (short) (~seedInt2 & 0x5d90 | ~0x5d90 & seedInt2);
        // At most 25 characters fit; more would overflow the array.
        int[] codePoints = new int[25];
        CharCursor charCursor = new CharCursor("");
        int i = 0;
        while (charCursor.hasNext()) {
            int next = charCursor.nextChar();
            IntCodec codec = IntCodec.select(next);
            codePoints[i] = codec.increment(offset + i + codec.decrement(next) - s);
            // (i | 1) + (i & 1) is i + 1: i = 4 gives 5 + 0, and i = 5 gives 5 + 1.
            i = (i | 1) + (i & 1);
        }
        String name = new String(codePoints, 0, i);
        int seedInt3 = StringDecryptor.getSeedInt();
        CertificateInstaller.invokeByName(name, TextDecoder.decode("", (short) (~seedInt3 & 0x2ad0 | ~0x2ad0 & seedInt3)));
    }

    public Object dispatch(int i, Object... args) {
        return accessField(i, args);
    }

    public void setErrorSubCode(int errorSubCode) {
        accessField(12315, errorSubCode);
    }

    public String getMessage() {
        return (String) accessField(116948);
    }

    public void setMessage(String message) {
        accessField(64018, message);
    }

    public int getErrorSubCode() {
        return (Integer) accessField(19698);
    }

    public void setErrorCode(int errorCode) {
        accessField(103408, errorCode);
    }

    public int getErrorCode() {
        return (Integer) accessField(93557);
    }


}
