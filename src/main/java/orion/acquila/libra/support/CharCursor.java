package orion.acquila.libra.support;

public final class CharCursor {
    public final String text;
    public final int length;
    private int position = 0;

    public CharCursor(String text) {
        this.text = text;
        this.length = text.length();
    }

    public boolean hasNext() {
        return position < length;
    }

    public int nextChar() {
        return text.charAt(position++);
    }
}
