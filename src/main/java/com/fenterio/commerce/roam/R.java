package com.fenterio.commerce.roam;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int required_string = 2132020354;

        private string() {
        }
    }
}
