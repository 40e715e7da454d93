/*
 * Maps the one-letter column codes L, C and R to alignments.
 */
package com.bellera.skin.printer.domain;

public enum Alignment {
    LEFT("L"),
    CENTER("C"),
    RIGHT("R");

    private final String code;

    Alignment(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Lenient parse that trims and upper-cases, so " l " gives LEFT. Null, empty or any other code
     * gives CENTER.
     */
    public static Alignment fromCode(String code) {
        if (code == null) {
            return CENTER;
        }
        String c = code.trim().toUpperCase();
        switch (c) {
            case "L":
                return LEFT;
            case "R":
                return RIGHT;
            case "C":
            default:
                return CENTER;
        }
    }
}
