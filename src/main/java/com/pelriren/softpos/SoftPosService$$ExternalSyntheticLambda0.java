/*
 * Wraps a Thread.UncaughtExceptionHandler given at construction, kept in f$0. On an uncaught
 * exception it forwards f$0, the thread and the throwable to a static SoftPosService method. The
 * forward happens only when the code yields remainder 1158 against the divisor
 * (PcgRandom.nextInt() ^ 0xeaea77f8).
 */
package com.pelriren.softpos;

import orion.acquila.libra.support.PcgRandom;

public final class SoftPosService$$ExternalSyntheticLambda0 implements Thread.UncaughtExceptionHandler {
    public final Thread.UncaughtExceptionHandler f$0;

    public SoftPosService$$ExternalSyntheticLambda0(Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        this.f$0 = uncaughtExceptionHandler;
    }

    private Object dispatchUncaught(int i, Object... args) {
        if (i % (PcgRandom.nextInt() ^ 0xeaea77f8) != 1158) {
            return null;
        }
        SoftPosService.$r8$lambda$_yOTtojNP1BnI0GATUizUUyK5QI(this.f$0, (Thread) args[0], (Throwable) args[1]);
        return null;
    }

    public Object dispatch(int i, Object... args) {
        return dispatchUncaught(i, args);
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable th) {
        // 43012 runs through the same modulo test, so whether the handler fires depends on
        // PcgRandom's value at call time.
        dispatchUncaught(43012, thread, th);
    }


}
