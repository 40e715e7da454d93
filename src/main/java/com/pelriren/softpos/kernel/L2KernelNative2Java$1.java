/*
 * Clears the PIN application info held by TransactionManager2 while holding a lock object supplied
 * by the enclosing L2KernelNative2Java. run() sends a fixed opcode whose remainder, modulo a
 * PcgRandom-derived value, must equal one constant. The clear happens only on a match; otherwise
 * the call returns null with no effect.
 */
package com.pelriren.softpos.kernel;

import orion.acquila.libra.support.PcgRandom;
import orion.acquila.libra.support.TransactionManager2;

class L2KernelNative2Java$1 implements Runnable {
    final L2KernelNative2Java outer;
    final Object lockObj;

    L2KernelNative2Java$1(final L2KernelNative2Java outer, final Object obj) {
        this.outer = outer;
        this.lockObj = obj;
    }

    private Object runSynchronized(final int opcode, final Object... args) {
        if (opcode % (PcgRandom.nextInt() ^ 0xEAEA77F8) == 995) {
            final Object lock = this.lockObj;
            // Holding the shared lock keeps the clear from interleaving with other code that
            // synchronizes on the same object.
            synchronized (lock) {
                TransactionManager2.getInstance().clearPinAppInfo();
                return null;
            }
        }
        return null;
    }

    public Object dispatch(final int opcode, final Object... args) {
        return this.runSynchronized(opcode, args);
    }

    @Override
    public void run() {
        this.runSynchronized(98244, new Object[0]);
    }
}
