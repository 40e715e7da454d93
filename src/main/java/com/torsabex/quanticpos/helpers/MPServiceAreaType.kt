/*
 * Service area kinds with integer codes; QUICK_ORDER uses 100.
 */
package com.torsabex.quanticpos.helpers

// MPServiceAreaType
enum class MPServiceAreaType(val rawValue: Int) {
    NONE(0),
    DINING(1),
    DELIVERY(2),
    BAR(3),
    TAKEOUT(4),
    QUICK_SERVE(5),
    QUICK_ORDER(100)
}
