package com.fenterio.commerce.common;

/**
 * An error reported by the commerce library.
 */
public interface ECCError {
    String getDebugDescription();
}
