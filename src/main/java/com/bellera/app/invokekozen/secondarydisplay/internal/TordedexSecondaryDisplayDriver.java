/*
 * Drives a secondary screen by loading engine classes by name and calling their methods through
 * reflection, so this code needs no compile-time dependency on them. initialize takes the engine
 * singleton and binds its secondary screen manager. If binding fails, it calls the engine's init
 * method and binds again. Every later call dispatches to that bound manager, catches any
 * Throwable, logs it and turns it into -1, a fallback value or a failure callback.
 */
package com.bellera.app.invokekozen.secondarydisplay.internal;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Reflection adapter for Tordedex ComponentEngine secondary display APIs.
 */
public final class TordedexSecondaryDisplayDriver implements SecondaryDisplayDriver {

    private static final String TAG = "TordedexSecondaryDisplay";
    private static final String COMPONENT_ENGINE = "com.tordedex.component_client.ComponentEngine";
    private static final String I_SECONDARY = "com.tordedex.component.secondaryScreen.ISecondaryScreen";
    private static final String I_RESULT_CB = "com.tordedex.component.secondaryScreen.IResultCallback";

    /**
     * Kept so that release can call deInit on the same engine object.
     */
    private Object engine;
    /**
     * Manager returned by getSecondaryScreenManager. It is null until binding succeeds and again
     * after release; while null, every reflective call below throws and ends in its catch.
     */
    private Object secondaryScreen;
    private boolean ready;

    /**
     * Probes both classes without creating a driver; any Throwable, including linkage errors,
     * yields false.
     */
    public static boolean isTordedexAvailable() {
        try {
            Class.forName(COMPONENT_ENGINE);
            Class.forName(I_SECONDARY);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    @Override
    public void initialize(final Context context, final DriverInitCallback callback) {
        try {
            Class<?> engineClass = Class.forName(COMPONENT_ENGINE);
            // Reads the static INSTANCE field; if the field is missing, the exception ends in the
            // catch below with code -1.
            engine = engineClass.getField("INSTANCE").get(null);
            // If the engine is already initialized, a manager is available at once and init is
            // skipped.
            bindSecondaryScreen(engine);
            if (secondaryScreen != null) {
                ready = true;
                if (callback != null) callback.onResult(0, "OK");
                return;
            }
            Method initMethod = findInitMethod(engineClass);
            if (initMethod == null) {
                throw new IllegalStateException("ComponentEngine.init not found");
            }
            Class<?>[] types = initMethod.getParameterTypes();
            final Object engineRef = engine;
            // An init with a second parameter is treated as asynchronous. That parameter's type is
            // implemented by a proxy, and readiness is decided only when the engine calls the
            // proxy.
            if (types.length >= 2) {
                Class<?> iface = types[1];
                Object cb = Proxy.newProxyInstance(
                    iface.getClassLoader(),
                    new Class<?>[]{iface},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            // Only methods named onResult or invoke are handled; any other call on
                            // the proxy does nothing and returns null.
                            if ("onResult".equals(method.getName()) || "invoke".equals(method.getName())) {
                                int code = 0;
                                String msg = "OK";
                                // Missing or non-Integer arguments default to success. For
                                // example, a call with no arguments yields code 0 and message OK,
                                // so ready then depends only on whether the manager binds.
                                if (args != null && args.length >= 1 && args[0] instanceof Integer) {
                                    code = (Integer) args[0];
                                }
                                if (args != null && args.length >= 2 && args[1] != null) {
                                    msg = String.valueOf(args[1]);
                                }
                                bindSecondaryScreen(engineRef);
                                // A non-zero code keeps ready false even when a manager was bound;
                                // the caller still receives the engine's own code and message.
                                ready = secondaryScreen != null && code == 0;
                                if (callback != null) callback.onResult(code, msg);
                            }
                            return null;
                        }
                    });
                initMethod.invoke(engineRef, context, cb);
            } else {
                initMethod.invoke(engineRef, context);
                bindSecondaryScreen(engineRef);
                ready = secondaryScreen != null;
                if (callback != null) {
                    callback.onResult(ready ? 0 : -1,
                        ready ? "OK" : "Secondary screen manager null");
                }
            }
        } catch (Throwable t) {
            // Reflection errors and exceptions thrown inside init, which reflection wraps in
            // InvocationTargetException, all end here with code -1 and ready cleared.
            Log.e(TAG, "initialize failed", t);
            ready = false;
            if (callback != null) {
                callback.onResult(-1, "Tordedex secondary init failed: " + t.getMessage());
            }
        }
    }

    /**
     * Returns the first public init whose first parameter accepts a Context. getMethods has no
     * defined order, so if several overloads match, which one is chosen is not fixed.
     */
    private Method findInitMethod(Class<?> engineClass) {
        for (Method m : engineClass.getMethods()) {
            if ("init".equals(m.getName())) {
                Class<?>[] p = m.getParameterTypes();
                if (p.length >= 1 && Context.class.isAssignableFrom(p[0])) {
                    return m;
                }
            }
        }
        return null;
    }

    private void bindSecondaryScreen(Object engineObj) {
        try {
            // Looks the method up on the engine's runtime class, so it must be public; any failure
            // leaves the manager null and is only logged.
            Method m = engineObj.getClass().getMethod("getSecondaryScreenManager");
            secondaryScreen = m.invoke(engineObj);
        } catch (Throwable t) {
            Log.e(TAG, "getSecondaryScreenManager failed", t);
            secondaryScreen = null;
        }
    }

    @Override
    public boolean isReady() {
        return ready && secondaryScreen != null;
    }

    @Override
    public int[] getScreenResolution() {
        try {
            Object result = secondaryScreen.getClass()
                .getMethod("getScreenResolution")
                .invoke(secondaryScreen);
            // A null result or one of another type falls through to the fallback size.
            if (result instanceof int[]) {
                return (int[]) result;
            }
        } catch (Throwable t) {
            Log.e(TAG, "getScreenResolution failed", t);
        }
        // Also reached when no manager is bound, because the call above then throws a
        // NullPointerException.
        return new int[]{378, 172};
    }

    @Override
    public int showPic(String picPath) {
        try {
            Object result = secondaryScreen.getClass()
                .getMethod("showPic", String.class)
                .invoke(secondaryScreen, picPath);
            // A null or non-Integer return is reported as -1, the same as a failure.
            return result instanceof Integer ? (Integer) result : -1;
        } catch (Throwable t) {
            Log.e(TAG, "showPic failed", t);
            return -1;
        }
    }

    @Override
    public void showView(View view, final DriverResultCallback callback) {
        try {
            // Loads the engine's result callback interface by name and implements it with a proxy
            // that forwards onSuccess and onFailure to the caller; other methods are ignored.
            Class<?> cbIface = Class.forName(I_RESULT_CB);
            Object resultCb = Proxy.newProxyInstance(
                cbIface.getClassLoader(),
                new Class<?>[]{cbIface},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String name = method.getName();
                        if ("onSuccess".equals(name)) {
                            if (callback != null) callback.onSuccess();
                        } else if ("onFailure".equals(name)) {
                            // Defaults to code -1 and "show failed" when the engine passes too few
                            // or mistyped arguments.
                            int code = -1;
                            String msg = "show failed";
                            if (args != null && args.length > 0 && args[0] instanceof Integer) {
                                code = (Integer) args[0];
                            }
                            if (args != null && args.length > 1 && args[1] != null) {
                                msg = String.valueOf(args[1]);
                            }
                            if (callback != null) callback.onFailure(code, msg);
                        }
                        return null;
                    }
                });
            // Resolves show by the exact parameter types View and the callback interface; the
            // outcome arrives later through the proxy, not as a return value.
            secondaryScreen.getClass()
                .getMethod("show", View.class, cbIface)
                .invoke(secondaryScreen, view, resultCb);
        } catch (Throwable t) {
            Log.e(TAG, "showView failed", t);
            // Failures before or during the call are reported at once with code -1, and the
            // message may be null.
            if (callback != null) callback.onFailure(-1, t.getMessage());
        }
    }

    @Override
    public int setBrightness(int level) {
        try {
            Object result = secondaryScreen.getClass()
                .getMethod("setBrightness", int.class)
                .invoke(secondaryScreen, level);
            return result instanceof Integer ? (Integer) result : -1;
        } catch (Throwable t) {
            Log.e(TAG, "setBrightness failed", t);
            return -1;
        }
    }

    @Override
    public int setPower(boolean on) {
        try {
            // The engine calls this method power; its result is mapped to an int the same way as
            // in showPic.
            Object result = secondaryScreen.getClass()
                .getMethod("power", boolean.class)
                .invoke(secondaryScreen, on);
            return result instanceof Integer ? (Integer) result : -1;
        } catch (Throwable t) {
            Log.e(TAG, "power failed", t);
            return -1;
        }
    }

    @Override
    public void release() {
        try {
            // Skipped when initialize never obtained the engine.
            if (engine != null) {
                engine.getClass().getMethod("deInit").invoke(engine);
            }
        } catch (Throwable t) {
            Log.w(TAG, "deInit failed", t);
        }
        // Fields are cleared even if deInit failed, so isReady is false afterwards and initialize
        // must run again before further use.
        engine = null;
        secondaryScreen = null;
        ready = false;
    }
}
