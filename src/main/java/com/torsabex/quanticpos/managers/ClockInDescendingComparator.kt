package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.model.cbmodels.CBClockInOut

/** Orders clock-ins by clock-in time descending (most recent first). */
private class ClockInDescendingComparator : Comparator<CBClockInOut> {
    /**
     * Arguments are swapped to sort newest first; a null clock-in sorts last.
     */
    override fun compare(o: CBClockInOut, o1: CBClockInOut): Int =
        compareValues(o1.clockIn, o.clockIn)
}
