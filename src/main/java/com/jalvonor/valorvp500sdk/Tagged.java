/*
 * Empty generic marker interface with no methods.
 */
package com.jalvonor.valorvp500sdk;

public interface Tagged<T> {
}
