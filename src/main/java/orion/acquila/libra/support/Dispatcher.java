/*
 * Stores the certificates from a Certificates response and makes them the active host
 * certificates, then reports the outcome to the secure request reached through the owner chain.
 * Each map entry whose value's transformed digest matches its key is written twice: the value as
 * text to one file and the protected key bytes to another, under numbered names, and is then
 * registered with SoftPosInfo. Both target Context objects and all class and method names are
 * resolved reflectively at run time. The static invokeByName is a separate helper that calls a
 * static method by name, either with no arguments or with a Context taken from a static getter on
 * another class.
 */
package orion.acquila.libra.support;

import android.content.Context;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;
import com.pelriren.softpos.utils.SoftPosInfo;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class Dispatcher implements Runnable{
    /**
     * owner.owner supplies the host session used for the digest check and the secureRequest whose
     * finish or fail this task calls.
     */
    final ResponseCallback6 owner;
    final Certificates certificateResponse;
    Dispatcher(ResponseCallback6 owner, Certificates certificateResponse) {
        this.owner=owner;
        this.certificateResponse=certificateResponse;
    }
    private Object dispatch(int id,Object...args){
        // Only remainder 995 of id against a PcgRandom-derived value runs the certificate store;
        // any other remainder returns null at once.
        switch (id%(PcgRandom.nextInt()^0xeaea77f8)){
            case 995:{
                // prefix of the file names the certificates are stored under
                short prefixKey = (short) (PcgRandom.nextInt() ^ 0x3b97);
                int[] prefixChars = new int[15];
                CodePointReader prefixReader = new CodePointReader("");
                int prefixLength = 0;
                while (prefixReader.hasNext()) {
                    int codePoint = prefixReader.next();
                    CharMapper mapper = CharMapper.of(codePoint);
                    prefixChars[prefixLength] = mapper.encode(mapper.decode(codePoint) - (prefixKey + prefixKey + prefixLength));
                    prefixLength++;
                }
                final String deleteText = new String(prefixChars, 0, prefixLength);
                // i numbers the stored files and advances only when an entry passes the digest
                // check. For example, with three entries of which the second fails, the files use
                // 1 and 2.
                int i=1;
                try {
                    // The list is cleared before the loop, so after a throw partway through it
                    // holds only the certificates set before that point.
                    SoftPosInfo.getHostCertificateList().clear();
                    for (final Map.Entry<String, String> entry : certificateResponse.getCertificateMap().entrySet()) {
                        // only certificates whose digest matches their key are stored
                        if (DataCodec.bytesToHexLower(HostSession.access$52000(owner.owner.host).transform(entry.getValue().getBytes(), true)).equalsIgnoreCase(entry.getKey())) {
                            final Context appContext = AppContextHolder.appContext;

                            short contextClassKey = (short) (KeySchedule.value() ^ 0x3ec6);
                            int[] contextClassChars = new int[23];
                            CodePointReader contextClassReader = new CodePointReader("");
                            int contextClassLength = 0;
                            while (contextClassReader.hasNext()) {
                                int codePoint = contextClassReader.next();
                                CharMapper mapper = CharMapper.of(codePoint);
                                contextClassChars[contextClassLength] = mapper.encode(mapper.decode(codePoint) + (contextClassKey ^ contextClassLength));
                                contextClassLength++;
                            }
                            // The class name and getter name are built at run time and the getter
                            // is invoked on the app context; its Context result is where the
                            // certificate text is written.
                            final Class<?> contextClass = Class.forName(new String(contextClassChars, 0, contextClassLength));

                            final String contextGetterName = KeyedDecoder.decode("", (short) (KeyMaterial.value() ^ 0xffffce9d), (short) (KeyMaterial.value() ^ 0xffff9c94));
                            final Method contextGetter = contextClass.getMethod(contextGetterName);
                            Object contextResult;
                            try {
                                contextGetter.setAccessible(true);
                                contextResult = contextGetter.invoke(appContext);
                            } catch (InvocationTargetException e) {
                                // Unwraps the invoked method's own exception so that the outer
                                // catch logs and reports the real cause rather than the reflection
                                // wrapper.
                                throw e.getCause();
                            }
                            final Context invoke = (Context) contextResult;
                            final String value = entry.getValue();
                            final StringBuilder sb = new StringBuilder();
                            sb.append(deleteText);
                            sb.append(i);

                            short textSuffixKey = (short) (KeySchedule.value() ^ 0x1705);
                            short textSuffixShift = (short) (KeySchedule.value() ^ 0x6f81);
                            int[] textSuffixChars = new int[4];
                            CodePointReader textSuffixReader = new CodePointReader("");
                            int textSuffixLength = 0;
                            while (textSuffixReader.hasNext()) {
                                int codePoint = textSuffixReader.next();
                                CharMapper mapper = CharMapper.of(codePoint);
                                textSuffixChars[textSuffixLength] = mapper.encode(mapper.decode(codePoint) - (textSuffixKey + textSuffixLength) + textSuffixShift);
                                textSuffixLength++;
                            }
                            // The file name is prefix, then index, then the four-slot suffix; the
                            // bytes file below uses the same prefix and index with a different
                            // suffix, so the two files of one entry share a number.
                            DataCodec.saveTextToFile(invoke, value, sb.append(new String(textSuffixChars, 0, textSuffixLength)).toString());

                            final Context storageContext = AppContextHolder.appContext;

                            short storageClassKey = (short) (KeyMaterial.value() ^ 0xffffa13f);
                            int[] storageClassChars = new int[23];
                            CodePointReader storageClassReader = new CodePointReader("");
                            int storageClassLength = 0;
                            while (storageClassReader.hasNext()) {
                                int codePoint = storageClassReader.next();
                                CharMapper mapper = CharMapper.of(codePoint);
                                storageClassChars[storageClassLength] = mapper.encode(mapper.decode(codePoint) + storageClassKey + storageClassKey + storageClassKey + storageClassLength);
                                storageClassLength++;
                            }
                            final Class<?> storageClass = Class.forName(new String(storageClassChars, 0, storageClassLength));

                            short storageGetterKey = (short) (KeyOffset.value() ^ 0x3cb1);
                            int[] storageGetterChars = new int[21];
                            CodePointReader storageGetterReader = new CodePointReader("");
                            int storageGetterLength = 0;
                            while (storageGetterReader.hasNext()) {
                                int codePoint = storageGetterReader.next();
                                CharMapper mapper = CharMapper.of(codePoint);
                                storageGetterChars[storageGetterLength] = mapper.encode(mapper.decode(codePoint) - (storageGetterKey + storageGetterKey + storageGetterKey + storageGetterLength));
                                storageGetterLength++;
                            }
                            final Method storageGetter = storageClass.getMethod(new String(storageGetterChars, 0, storageGetterLength));
                            Object storageResult;
                            try {
                                storageGetter.setAccessible(true);
                                storageResult = storageGetter.invoke(storageContext);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                            final Context bytesContext = (Context) storageResult;
                            // The entry's key is passed through SecureStorage.protect before being
                            // written, so the bytes file holds the output of protect rather than
                            // the raw key bytes.
                            final byte[] protectedKey = new SecureStorage(AppContextHolder.appContext).protect(entry.getKey().getBytes());
                            final StringBuilder bytesName = new StringBuilder();
                            bytesName.append(deleteText);
                            bytesName.append(i);

                            short bytesSuffixKey = (short) (KeySchedule.value() ^ 0xfb7);
                            int[] bytesSuffixChars = new int[9];
                            CodePointReader bytesSuffixReader = new CodePointReader("");
                            int bytesSuffixLength = 0;
                            while (bytesSuffixReader.hasNext()) {
                                int codePoint = bytesSuffixReader.next();
                                CharMapper mapper = CharMapper.of(codePoint);
                                bytesSuffixChars[bytesSuffixLength] = mapper.encode(mapper.decode(codePoint) + bytesSuffixKey + bytesSuffixKey + bytesSuffixLength);
                                bytesSuffixLength++;
                            }
                            DataCodec.saveBytesToFile(bytesContext, protectedKey, bytesName.append(new String(bytesSuffixChars, 0, bytesSuffixLength)).toString());
                            // The certificate text is registered with SoftPosInfo only after both
                            // files are written; a throw from either save leaves this entry
                            // unregistered.
                            SoftPosInfo.setHostCertificate(new ByteArrayInputStream(entry.getValue().getBytes()));
                            ++i;
                        }
                    }
                    // Reached only when every entry was handled without a throw; finish(null) then
                    // reports success to the secure request.
                    NetworkClient.reset();
                    owner.owner.secureRequest.finish(null);
                }
                catch (Throwable t) {
                    SoftPosLogger.logStackTrace(t, false);
                    // Any throwable, including an Error, ends the whole batch with E100 and the
                    // throwable's localized message; entries after the failing one are not
                    // processed.
                    owner.owner.secureRequest.fail(InternalErrorCodes.E100,t.getLocalizedMessage());
                }
            }
            break;
        }
        return null;
    }

    /**
     * Calls a static method by class and method name, first as a no-argument method and otherwise
     * as a one-argument method given a Context from a static getter on a holder class named at run
     * time. A class or method that cannot be found makes it return silently. Exceptions thrown by
     * the target go to ThrowableHandler.handle, and other reflection failures are ignored.
     */
    public static void invokeByName(String className, String methodName) {
        try {
            Class<?> cls;
            Method method = null;
            try {
                cls = Class.forName(className);
                try {
                    // getDeclaredMethod sees only methods declared on this class itself, including
                    // non-public ones, but not inherited ones.
                    method = cls.getDeclaredMethod(methodName);
                } catch (NoSuchMethodException e) {
                    // retried below with a single parameter
                }
            } catch (Exception e) {
                // A class that cannot be loaded ends the call without any report.
                return;
            }
            if (method != null) {
                try {
                    // The receiver is null, so only a static method succeeds; an instance method
                    // raises NullPointerException, which the catch below swallows.
                    method.invoke(null);
                } catch (InvocationTargetException e) {
                    ThrowableHandler.handle(e.getTargetException());
                } catch (Exception e) {
                    // ignored
                }
                return;
            }

            short parameterKey = (short) (PcgRandom.nextInt() ^ 0x7c31);
            short parameterStep = (short) (PcgRandom.nextInt() ^ 0x39db);
            int[] parameterChars = new int[23];
            CodePointReader parameterReader = new CodePointReader("");
            int parameterLength = 0;
            while (parameterReader.hasNext()) {
                int codePoint = parameterReader.next();
                CharMapper mapper = CharMapper.of(codePoint);
                // KeyTable.entries is cycled by index modulo its length, so names longer than the
                // table reuse its values from the start.
                short tableValue = KeyTable.entries[parameterLength % KeyTable.entries.length];
                parameterChars[parameterLength] = mapper.encode(mapper.decode(codePoint) + (tableValue ^ (parameterKey + parameterKey + parameterLength * parameterStep)));
                parameterLength++;
            }
            String parameterClassName = new String(parameterChars, 0, parameterLength);
            try {
                // The lookup needs the exact declared parameter type; a method whose parameter is
                // a subtype or supertype of it is not matched, and the call returns.
                method = cls.getDeclaredMethod(methodName, Class.forName(parameterClassName));
            } catch (Exception e) {
                return;
            }

            short holderKey = (short) (PcgRandom.nextInt() ^ 0x711d);
            int[] holderChars = new int[25];
            CodePointReader holderReader = new CodePointReader("");
            int holderLength = 0;
            while (holderReader.hasNext()) {
                int codePoint = holderReader.next();
                CharMapper mapper = CharMapper.of(codePoint);
                short tableValue = KeyTable.entries[holderLength % KeyTable.entries.length];
                holderChars[holderLength] = mapper.encode(mapper.decode(codePoint) + (tableValue ^ (holderKey + holderKey + holderLength)));
                holderLength++;
            }
            String holderClassName = new String(holderChars, 0, holderLength);
            Class<?> holderClass;
            try {
                holderClass = Class.forName(holderClassName);
            } catch (Exception e) {
                return;
            }

            short getterKey = (short) (KeyOffset.value() ^ 0x6a77);
            short getterShift = (short) (KeyOffset.value() ^ 0x6c02);
            int[] getterChars = new int[2];
            CodePointReader getterReader = new CodePointReader("");
            int getterLength = 0;
            while (getterReader.hasNext()) {
                int codePoint = getterReader.next();
                CharMapper mapper = CharMapper.of(codePoint);
                getterChars[getterLength] = mapper.encode(mapper.decode(codePoint) + getterKey + getterLength + getterShift);
                getterLength++;
            }
            String getterName = new String(getterChars, 0, getterLength);
            try {
                Method getter = holderClass.getDeclaredMethod(getterName);
                Object context;
                try {
                    getter.setAccessible(true);
                    // The getter is static, and its result must be a Context; otherwise the cast
                    // below throws ClassCastException, which is ignored.
                    context = getter.invoke(null);
                } catch (InvocationTargetException e) {
                    // The getter's own exception is rethrown unchanged. If it is an Exception, the
                    // catch below ignores it; if it is an Error, it reaches the outer catch and
                    // escapes through sneakyThrow.
                    throw e.getCause();
                }
                method.invoke(null, (Context) context);
            } catch (InvocationTargetException e) {
                ThrowableHandler.handle(e.getTargetException());
            } catch (Exception e) {
                // ignored
            }
        } catch (Throwable t) {
            // Written as a throw so that the compiler treats this statement as ending the method;
            // sneakyThrow itself never returns normally.
            throw sneakyThrow(t);
        }
    }

    /**
     * Forwards to the same switch as run, so the id is reduced in the same way.
     */
    public Object dispatchPublic(int id,Object...args){
        return dispatch(id,args);
    }
    @Override
    public void run() {
        // This fixed id also goes through the modulo routing; only a remainder of 995 does any
        // work.
        dispatch(120402);
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable is thrown unchanged; callers infer T as
        // RuntimeException and so need no throws clause.
        throw (T) thrown;
    }
}
