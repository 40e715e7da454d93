package com.torsabex.quanticpos.helpers

/**
 * System.gc() is only a request; the runtime may ignore it.
 */
fun collectGarbage()
{

    //Garbage collection
    System.gc()

}
