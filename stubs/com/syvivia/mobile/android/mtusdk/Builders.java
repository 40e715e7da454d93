package com.syvivia.mobile.android.mtusdk;

/** Stand-in helper: an enum value named by text, or null. */
final class Builders {
    static <E extends Enum<E>> E named(Class<E> type, String text) {
        if (text == null) return null;
        for (E value : type.getEnumConstants()) if (value.name().equalsIgnoreCase(text.trim())) return value;
        return null;
    }
}
