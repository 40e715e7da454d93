/*
 * Declares no methods, so implementing it only tags a type.
 */
package com.jalvonor.valorvp500sdk;

public interface Marker {

}
