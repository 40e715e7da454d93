package com.mirefen.hardware.hardwaresdk;

public final class R {

    private R() {
    }
}
