package com.printer.poslibrary.bean;

/** A print position in dots. */
public class Position {
    public int x;
    public int y;

    public Position(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
