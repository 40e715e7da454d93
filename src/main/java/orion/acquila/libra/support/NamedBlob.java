package orion.acquila.libra.support;

public class NamedBlob {
    private byte[] name;
    private byte[] content;
    private int nameLength;
    private int contentLength;

    private Object dispatchField(int id, Object... args) {
        int selector = id % (PcgRandom.nextInt() ^ 0xEAEA77F8);

        switch (selector) {
            case 1:
                return this.content;
            case 2:
                return this.contentLength;
            case 3:
                return this.name;
            case 4:
                return this.nameLength;
            case 5:
                content = (byte[]) args[0];
                return null;
            case 6:
                this.contentLength = (int) args[0];
                return null;
            case 7:
                this.name = (byte[]) args[0];
                return null;
            case 8:
                this.nameLength = (int) args[0];
                return null;
            default:
                return null;
        }
    }

    public static boolean isFlagSet(int classId) {
        return false;
    }

    public void setContent(byte[] content) {
        dispatchField(70172, (Object) content);
    }

    public void setNameLength(int nameLength) {
        dispatchField(2470, nameLength);
    }

    public int getNameLength() {
        return (int) dispatchField(12314);
    }

    public int getContentLength() {
        return (int) dispatchField(103406);
    }

    public byte[] getName() {
        return (byte[]) dispatchField(97252);
    }

    public byte[] getContent() {
        return (byte[]) dispatchField(44317);
    }

    public Object dispatch(int index, Object... args) {
        return dispatchField(index, args);
    }

    public void setContentLength(int contentLength) {
        dispatchField(82483, contentLength);
    }

    public void setName(byte[] name) {
        dispatchField(103411, (Object) name);
    }

    public static boolean check(int a0) {
        return false;
    }


}
