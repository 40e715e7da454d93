/*
 * Holds a byte array and a flag. Every getter and setter goes through dispatch and applyId, which
 * pick a case by the id's remainder modulo a PcgRandom-derived value. A static helper finds a
 * field by name anywhere in an object's class hierarchy. On a miss it throws with a message built
 * from decoded text, the name and the class.
 */
package orion.acquila.libra.support;

import java.lang.reflect.Field;

/**
 * Internal state container for a byte array and a boolean flag.
 */
public class StateBox {
    private byte[] data;
    private boolean enabled;

    private Object dispatch(int id, Object... args) {
        return applyId(id, args);
    }

    /**
     * Remainders 1 and 2 read data and enabled, and 3 and 4 write them from args[0]. Any other
     * remainder returns null and changes nothing.
     */
    private Object applyId(int contextIndex, Object... args) {
        switch (contextIndex % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {
            case 1:
                return data;
            case 2:
                return enabled;
            case 3:
                // Stores the caller's array reference, so later changes the caller makes to that
                // array show through getData.
                data = (byte[]) args[0];
                return null;
            case 4:
                enabled =  (Boolean) args[0];
                return null;

        }
        return null;
    }

    public int mode = 1;

    /**
     * Returns whether this object is enabled.
     *
     */
    @SuppressWarnings("UnusedDeclaration")
    public boolean isEnabled() {
        // Unboxing throws NullPointerException if the id's remainder hits no case.
        return (boolean) dispatch(40625);
    }

    /**
     * Stores the data bytes.
     *
     * @param state New data.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void setData(byte[] state) {
        // The Object cast makes the array arrive as the single element args[0].
        dispatch(87404, (Object) state);
    }

    /**
     * Updates the enabled flag.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void setEnabled(boolean enabled) {
        dispatch(35703, enabled);
    }

    /**
     * Returns the stored data.
     *
     */
    public byte[] getData() {
        return (byte[]) dispatch(91095);
    }

    @SuppressWarnings("UnusedDeclaration")
    public Object invoke(int id, Object... args) {
        return dispatch(id, args);
    }

    /**
     * Finds a declared field in the object's class or one of its superclasses and makes it accessible.
     */
    public static Field findField(Object obj, String name) throws NoSuchFieldException {
        // Starts from the runtime class, so a field declared in a subclass shadows a same-named
        // field higher up.
        Class<?> clazz = obj.getClass();
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(name);
                // Makes a private field readable and writable through the returned Field.
                if (!field.isAccessible()) field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // Moves one level up after a miss; the loop ends after Object, whose superclass is
                // null.
                clazz = clazz.getSuperclass();
            }
        }
        short prefixKey = (short) (ScrambledRandom.nextInt2() ^ 0xffff82d3);
        short prefixStep = (short) (ScrambledRandom.nextInt2() ^ 0xffff9995);
        int[] prefixChars = new int[6];
        EncodedStringReader prefixReader = new EncodedStringReader("");
        int prefixLength = 0;
        while (prefixReader.hasNext()) {
            int codePoint = prefixReader.next();
            CharMapper mapper = CharMapper.forCodePoint(codePoint);
            int value = mapper.toValue(codePoint);
            prefixChars[prefixLength] = mapper.fromValue(value - ((prefixLength * prefixStep) ^ prefixKey));
            prefixLength++;
        }
        String prefix = new String(prefixChars, 0, prefixLength);

        short suffixOffset = (short) (ScrambledRandom.nextInt2() ^ 0xffffbf10);
        short suffixStep = (short) (ScrambledRandom.nextInt2() ^ 0xffffdc70);
        int[] suffixChars = new int[14];
        EncodedStringReader suffixReader = new EncodedStringReader("");
        int suffixLength = 0;
        while (suffixReader.hasNext()) {
            int codePoint = suffixReader.next();
            CharMapper mapper = CharMapper.forCodePoint(codePoint);
            int value = mapper.toValue(codePoint);
            short key = KeyTable.values[suffixLength % KeyTable.values.length];
            suffixChars[suffixLength] = mapper.fromValue(value - (key ^ (suffixLength * suffixStep + suffixOffset)));
            suffixLength++;
        }
        String suffix = new String(suffixChars, 0, suffixLength);
        // Reached only when no class in the chain declares the field. The message joins the
        // decoded prefix, the name, the decoded suffix and the runtime class.
        throw new NoSuchFieldException(prefix + name + suffix + obj.getClass());
    }


}
