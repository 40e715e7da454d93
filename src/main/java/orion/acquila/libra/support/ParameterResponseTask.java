/*
 * Runnable that applies a parameter response and reports the outcome through the controller's
 * callback. processResponse imports the response's public key and KSN, then validates the security
 * info. Only after validation passes does it store the hash, environment type, recognised
 * permissions, app profile, currencies, SCA parameters and SoftPOS config, and apply any pending
 * update, ending in onSuccess or an E106 failure. A failed validation or any thrown error ends in
 * an E100 failure. readTimestamp is separate: it reflectively calls a no-argument static method
 * whose class and method names are rebuilt character by character at run time.
 */
package orion.acquila.libra.support;

import android.util.Log;

import com.pelriren.softpos.enums.TerminalPermissionType;
import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ParameterResponseTask implements Runnable {

    final ParameterResponse response;
    /**
     * controller supplies the outer object passed to every HostGateway accessor, and the callback
     * that receives the final result.
     */
    final ResponseCallback3 controller;

    ParameterResponseTask(ResponseCallback3 controller, ParameterResponse response) {
        this.controller = controller;
        this.response = response;
    }

    /**
     * Throws whatever the target method throws, since the InvocationTargetException is unwrapped
     * below; a null return would fail when the Long is unboxed to long.
     */
    public static long readTimestamp() throws Throwable {
        int randSeed = SeedStream.nextInt30();
        randSeed = ~randSeed & 0x3013f0e | 0xfcfec0f1 & randSeed;
        int firstMask = PcgRandom.nextInt();
        // Combines the two random values into a 16-bit seed that offsets each character of the
        // class name.
        short encodedSeed = (short) (randSeed & ~firstMask | ~randSeed & firstMask);
        int len2 = 0;
        int[] buf2 = new int[25];
        CharCursor cc2 = new CharCursor("");
        while (cc2.hasNext()) {
            int ch = cc2.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int val = codec.decrement(ch);
            // The offset for each character is twice the seed plus its position.
            int sum = encodedSeed + encodedSeed + len2;
            // adds val to sum by carry propagation
            while (val != 0) {
                int partial = sum ^ val;
                val = (val & sum) << 1;
                sum = partial;
            }
            // buf2 has 25 slots, so a name longer than 25 characters would throw
            // ArrayIndexOutOfBoundsException.
            buf2[len2] = codec.increment(sum);
            len2++;
        }
        String className = new String(buf2, 0, len2);
        Class<?> targetClass = Class.forName(className);
        Class[] paramTypes = new Class[0];
        Object[] params = new Object[0];
        int randSeed2 = SeedSource.randomInt();
        randSeed2 = (~randSeed2 | 0xaa20df35) & (0x55df20ca | randSeed2);
        int firstMask2 = SeedMask.nextInt();
        encodedSeed = (short) (randSeed2 & ~firstMask2 | ~randSeed2 & firstMask2);
        int len3 = 0;
        int[] buf3 = new int[8];
        CharCursor cc3 = new CharCursor("");
        while (cc3.hasNext()) {
            int ch = cc3.nextChar();
            IntCodec codec = IntCodec.select(ch);
            // The method name uses its own seed: each character is shifted down by the seed XOR
            // its position, into an 8-slot buffer.
            buf3[len3] = codec.increment(codec.decrement(ch) - (encodedSeed ^ len3));
            len3++;
        }
        String methodName = new String(buf3, 0, len3);
        // An empty parameter-type array matches only a zero-argument method declared on that class
        // itself; otherwise NoSuchMethodException propagates.
        Method targetMethod = targetClass.getDeclaredMethod(methodName, paramTypes);
        try {
            // Needed so that a private or package-private method can be invoked.
            targetMethod.setAccessible(true);
            // A null receiver works only for a static method.
            return (Long) targetMethod.invoke(null, params);
        } catch (InvocationTargetException e) {
            // Rethrows the target's own exception so callers see it rather than the reflection
            // wrapper.
            throw e.getCause();
        }
    }

    private java.lang.Object processResponse(int selector, Object... args) {
        // Work happens only when the selector modulo (PcgRandom.nextInt() XOR 0xeaea77f8) is 995;
        // otherwise no callback fires and null is returned.
        if (selector % (PcgRandom.nextInt() ^ 0xeaea77f8) == 995) {
            try {
                // The key is read before the import and written back afterwards, so the hash
                // stored later is the value the response held on arrival.
                String publicKey = response.getPublicKey();
                // Both hex strings are parsed to bytes, and cloned arrays are handed to importKeys
                // along with IntConstants.twelve.
                HostGateway.access$52000(controller.outer).importKeys(DataCodec.parseHexBytes(response.getPublicKey()).clone(), DataCodec.parseHexBytes(response.getKsn()).clone(), IntConstants.twelve);
                response.setPublicKey(publicKey);
                // Validation gates every later step; a false result skips all updates and reaches
                // the bare throw, which the catch reports as E100 with a null message.
                boolean result = HostGateway.access$54400(controller.outer).validateParameters(response.getSecurityInfo());
                if (result) {
                    HostGateway.access$60000(controller.outer).setHashValue(response.getPublicKey());

                    // The environment is loaded, given the type mapped from the response value,
                    // then saved back.
                    Environment2 environment = HostGateway.loadEnvironment(true);
                    environment.setEnvironmentType(EnvironmentType.fromValue(response.getEnvironmentValue()));
                    HostGateway.setEnvironment(environment);

                    // A null permissions map skips this block; a non-null map always reaches
                    // setTerminalPermissions, even with an empty list when no key matches.
                    if (response.getPermissions() != null) {

                        List<PermissionEntity> statusFilterList = new ArrayList<>();

                        for (Map.Entry<String, Boolean> entry : response.getPermissions().entrySet()) {

                            TerminalPermissionType[] enumTerminalPermissionsValues = TerminalPermissionType.values();
                            for (TerminalPermissionType permission : enumTerminalPermissionsValues) {
                                // A key is kept only when it equals some TerminalPermissionType
                                // name ignoring case, e.g. key "Abc" matches name "ABC"; unknown
                                // keys are dropped.
                                if (permission.getName().equalsIgnoreCase(entry.getKey())) {
                                    PermissionEntity permissionEntity = new PermissionEntity(entry.getKey(), entry.getValue());
                                    statusFilterList.add(permissionEntity);

                                    // decodes the log tag
                                    int tagMask = SeedMask.nextInt();
                                    short tagSeed = (short) ((~tagMask | 0x335) & (tagMask | 0xfffffcca));
                                    int[] tagChars = new int[18];
                                    CharCursor tagCursor = new CharCursor("");
                                    int tagLength = 0;
                                    while (tagCursor.hasNext()) {
                                        int ch = tagCursor.nextChar();
                                        IntCodec codec = IntCodec.select(ch);
                                        // Each character is shifted down by a KeyTable entry,
                                        // cycling through the table by position and XORed with a
                                        // mix of seed and position; the buffer holds at most 18
                                        // characters.
                                        tagChars[tagLength] = codec.increment(codec.decrement(ch) - (KeyTable.keyTable[tagLength % KeyTable.keyTable.length] ^ (tagSeed & tagLength) + (tagSeed | tagLength)));
                                        tagLength++;
                                    }
                                    String tag = new String(tagChars, 0, tagLength);

                                    // decodes the separator between key and value
                                    int separatorBase = SeedStream.nextInt30();
                                    short separatorOffset = (short) ((~separatorBase | 0xffffd29c) & (separatorBase | 0x2d63));
                                    int separatorMask = SeedStream.nextInt30();
                                    short separatorStep = (short) (~separatorMask & 0x5e97 | ~0x5e97 & separatorMask);
                                    int[] separatorChars = new int[1];
                                    CharCursor separatorCursor = new CharCursor("");
                                    int separatorLength = 0;
                                    while (separatorCursor.hasNext()) {
                                        int ch = separatorCursor.nextChar();
                                        IntCodec codec = IntCodec.select(ch);
                                        int step = separatorLength * separatorStep;
                                        // (a|b)&(~a|~b) is a XOR b, so each character's shift is
                                        // step XOR offset, where step grows by separatorStep per
                                        // position.
                                        separatorChars[separatorLength] = codec.increment(codec.decrement(ch) - ((step | separatorOffset) & (~step | ~separatorOffset)));
                                        separatorLength++;
                                    }
                                    String separator = new String(separatorChars, 0, separatorLength);

                                    // Logs each accepted permission at debug level as key,
                                    // separator, value.
                                    Log.d(tag, entry.getKey() + separator + entry.getValue());
                                }
                            }
                        }

                        // Integrity is checked before the filtered list is stored.
                        HostGateway.access$60000(controller.outer).verifyIntegrity();
                        HostGateway.access$60000(controller.outer).setTerminalPermissions(statusFilterList);
                    }

                    if (response.getAppProfile() != null) {
                        SessionManager.getInstance().isConnected();
                        SessionManager.getInstance().setAppProfile(response.getAppProfile());
                    }

                    // A null or empty currency list leaves setTerminalCurrencies uncalled.
                    if (!(response.getTerminalCurrencies() == null || response.getTerminalCurrencies().isEmpty())) {
                        SessionManager.getInstance().setTerminalCurrencies(response.getTerminalCurrencies());
                    }

                    boolean spExistsCondition = (response.hasScaParameters() == true);
                    if (spExistsCondition == true) {
                        // The SCA parameters come from the security info's primary and secondary
                        // values, not from separate response fields.
                        ConfigData config = new ConfigData((response.getSecurityInfo().getPrimaryValue()), (response.getSecurityInfo().getSecondaryValue()));
                        HostGateway.access$60000(controller.outer).setScaParameters(config);
                    }
                    // Runs whenever validation passed, with no null check on the config.
                    controller.outer.getSoftPosManager().applyConfig(response.getSoftPosConfig());

                    boolean pendingUpdate = HostGateway.access$54400(controller.outer).hasPendingUpdate();
                    if (pendingUpdate) {
                        HostGateway.access$54400(controller.outer).applyPendingUpdate();
                    }

                    boolean eIsDecrypted;
                    eIsDecrypted = HostGateway.access$54400(controller.outer).isDecrypted();
                    // The final outcome depends only on isDecrypted: true gives onSuccess(null),
                    // false gives E106 with an empty message.
                    if (eIsDecrypted == true) {
                        controller.callback.onSuccess(null);
                        return null;
                    } else {
                        controller.callback.onFailure(InternalErrorCodes.E106, "");
                        return null;
                    }
                }

                throw new Exception();

            } catch (Throwable e) {

                // Any Throwable from the steps above, including the validation failure, is logged
                // and reported as E100 with its localized message.
                SoftPosLogger.logStackTrace(e, false);
                controller.callback.onFailure(InternalErrorCodes.E100, e.getLocalizedMessage());
            }
        }
        return null;
    }


    public java.lang.Object dispatch(int selector, Object... args) {
        return processResponse(selector, args);
    }

    @Override
    public void run() {
        // run() always uses this fixed selector, so whether any work happens depends on what
        // PcgRandom returns.
        processResponse(24384);
    }
}
