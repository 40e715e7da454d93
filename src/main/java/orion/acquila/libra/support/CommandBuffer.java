/*
 * Holds a byte buffer, a separate length, a KeyAlgorithm command and MessageTypes options. Every
 * getter and setter goes through dispatch, which selects a case from the key modulo a value
 * derived from PcgRandom.nextInt(). Cases 1 to 4 read fields and cases 5 to 9 write them. The
 * class never ties the stored length to the buffer's actual size.
 */
package orion.acquila.libra.support;

public class CommandBuffer {
    private int length;
    private byte[] buffer;
    private MessageTypes options;
    private KeyAlgorithm command;


    /**
     * A key whose remainder matches no case returns null; getLength unboxes the result, so it
     * needs a matching case.
     */
    private Object dispatch(int key, Object... args) {
        switch (key % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 1:
                return this.buffer;

            case 2:
                return this.command;

            case 3:
                return this.length;

            case 4:
                return this.options;

            case 5:
                this.buffer = (byte[]) args[0];
                return null;

            case 6:
                int index = (int) args[0];
                byte value = (byte) args[1];
                // Writes into the current buffer in place, so the buffer must already be set and
                // index must be within its bounds; otherwise NullPointerException or
                // ArrayIndexOutOfBoundsException is thrown.
                buffer[index] = value;
                return null;

            case 7:
                this.command = (KeyAlgorithm) args[0];
                return null;

            case 8:
                this.length = (int) args[0];
                return null;

            case 9:
                this.options = (MessageTypes) args[0];
                return null;
        }

        return null;
    }

    /**
     * Static and reads no instance state; it only reports LicenseVerifier.isLicensed.
     */
    public static boolean isEnabled() {
        return LicenseVerifier.isLicensed();
    }

    public byte[] getBuffer() {
        return (byte[]) dispatch(0x3E84);
    }

    public void setLength(int length) {
        dispatch(0xBB91, length);
    }

    public void setCommand(KeyAlgorithm command) {
        dispatch(0x18A55, command);
    }

    public MessageTypes getOptions() {
        return (MessageTypes) dispatch(0x19D8E);
    }

    public int getLength() {
        return (int) dispatch(0x11BB8);
    }

    public void setByte(int index, byte value) {
        dispatch(0x14702, index, value);
    }

    public KeyAlgorithm getCommand() {
        return (KeyAlgorithm) dispatch(0x1DC0F);
    }

    public void setBuffer(byte[] buffer) {
        // Wrapping the argument by hand makes the same call varargs would, since a byte[] is not
        // an Object[].
        dispatch(0x1ABFC, new Object[]{buffer});
    }

    public Object invoke(int key, Object... args) {
        return this.dispatch(key, args);
    }

    public void setOptions(MessageTypes options) {
        dispatch(0xB6C3, options);
    }


}
