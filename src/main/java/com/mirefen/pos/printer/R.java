package com.mirefen.pos.printer;

public final class R {

    private R() {
    }
}
