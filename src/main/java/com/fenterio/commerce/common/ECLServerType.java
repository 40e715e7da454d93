package com.fenterio.commerce.common;

/**
 * Which gateway environment an account uses: production, or the test (demo) environment.
 */
public enum ECLServerType {
    PROD, DEMO
}
