/*
 * Empty marker interface that declares no members, so any class can implement it.
 */
package com.torsabex.quanticpos.callbacks

interface ContextProvider {
}
