/*
 * Computes physical screen dimensions. getScreenSize passes the context to dispatch. dispatch gets
 * a WindowManager by calling a one-argument method on the context by reflection; the class,
 * parameter type, method name and argument string are all built at runtime from character streams.
 * It then reads the default display's real metrics, works out the size in inches and centimetres,
 * and returns the results as a ScreenMetrics2. Every failure is rethrown unchecked to the caller
 * of getScreenSize: a missing class or method, an exception from the invoked method, or a result
 * that is not a WindowManager.
 */
package orion.acquila.libra.support;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ScreenMetrics {
    public static ScreenMetrics2 getScreenSize(Context context) {
        // If the remainder does not select case 2, dispatch returns null and so does this method.
        return (ScreenMetrics2) dispatch(116947, context);
    }

    public static Object dispatch(int i, Object... objects) {
        //ScreenMetrics
        switch (i % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 2:
                Context context = (Context) objects[0];
                Class<?> aClass = null;
                try {
                    // argument passed to the reflected method
                    short argumentKey = (short) (StringDecryptor.getSeedInt() ^ 0x3ec3);
                    int[] argumentChars = new int[6];
                    CharStream argumentStream = new CharStream("");
                    int argumentLength = 0;
                    while (argumentStream.hasNext()) {
                        int codePoint = argumentStream.next();
                        CharMapper mapper = CharMapper.forChar(codePoint);
                        // Shifted down by the key plus the index. This string is the single
                        // argument passed to the reflected method.
                        argumentChars[argumentLength] = mapper.fromValue(mapper.toValue(codePoint) - (argumentKey + argumentLength));
                        argumentLength++;
                    }
                    String argument = new String(argumentChars, 0, argumentLength);

                    // class that declares the reflected method
                    short classKey = (short) (ScrambledRandom.nextInt2() ^ 0xffffea9f);
                    int[] classChars = new int[23];
                    CharStream classStream = new CharStream("");
                    int classLength = 0;
                    while (classStream.hasNext()) {
                        int codePoint = classStream.next();
                        CharMapper mapper = CharMapper.forChar(codePoint);
                        // The key is counted twice: each character is shifted down by twice the
                        // key plus its index.
                        classChars[classLength] = mapper.fromValue(mapper.toValue(codePoint) - (classKey + classKey + classLength));
                        classLength++;
                    }
                    aClass = Class.forName(new String(classChars, 0, classLength));

                    // parameter type of the reflected method
                    short parameterKey = (short) (SeedProvider.nextInt() ^ 0xffffd882);
                    int[] parameterChars = new int[16];
                    CharStream parameterStream = new CharStream("");
                    int parameterLength = 0;
                    while (parameterStream.hasNext()) {
                        int codePoint = parameterStream.next();
                        CharMapper mapper = CharMapper.forChar(codePoint);
                        // The key XOR the index is added, so index 3 with key k is shifted by k^3
                        // rather than by k+3.
                        parameterChars[parameterLength] = mapper.fromValue((parameterKey ^ parameterLength) + mapper.toValue(codePoint));
                        parameterLength++;
                    }
                    Class<?> parameterType = Class.forName(new String(parameterChars, 0, parameterLength));

                    // name of the reflected method
                    short nameKey = (short) (StringDecryptor.getSeedInt() ^ 0x33cb);
                    short nameOffset = (short) (StringDecryptor.getSeedInt() ^ 0x26);
                    int[] nameChars = new int[16];
                    CharStream nameStream = new CharStream("");
                    int nameLength = 0;
                    while (nameStream.hasNext()) {
                        int codePoint = nameStream.next();
                        CharMapper mapper = CharMapper.forChar(codePoint);
                        // Both the key plus the index and a separate offset are subtracted from
                        // each mapped value.
                        nameChars[nameLength] = mapper.fromValue(mapper.toValue(codePoint) - (nameKey + nameLength) - nameOffset);
                        nameLength++;
                    }
                    // getMethod finds only public methods, including inherited ones, that match
                    // this name and parameter type.
                    Method method = aClass.getMethod(new String(nameChars, 0, nameLength), parameterType);
                    Object windowManager = null;
                    try {
                        method.setAccessible(true);
                        // The result is cast to WindowManager below. Any other type causes a
                        // ClassCastException, which the outer catch rethrows.
                        windowManager = method.invoke(context, argument);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    Display display = ((WindowManager) windowManager).getDefaultDisplay();
                    DisplayMetrics metric = new DisplayMetrics();
                    // getRealMetrics reports the full display size without subtracting system
                    // decorations, so the sizes cover the whole panel.
                    display.getRealMetrics(metric);


                    int width = metric.widthPixels;
                    int height = metric.heightPixels;
                    float dpiX = metric.xdpi;
                    float dpiY = metric.ydpi;

                    // Inches are pixels divided by the dots per inch on each axis, so 1080 px at
                    // 400 dpi gives 2.7 in. This is float division, so a zero dpi gives Infinity
                    // instead of an exception.
                    float widthInches = width / dpiX;
                    float heightInches = height / dpiY;

                    // Uses 2.54 cm per inch, so 2.7 in becomes 6.858 cm.
                    float widthInCm = widthInches * 2.54f;
                    float heightInCm = heightInches * 2.54f;

                    // Note the argument order: width in inches comes first and height in inches
                    // comes after both dpi values.
                    return new ScreenMetrics2(widthInches, width, height, dpiX, dpiY, heightInches, widthInCm, heightInCm);


                } catch (Throwable e) {
                    throw sneakyThrow(e);
                }

        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


}
