package com.mirefen.hardware.scanner;

public final class R {

    private R() {
    }
}
