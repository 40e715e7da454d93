/*
 * Manages key pairs held in an Android KeyStore for one Context. The constructor opens a store
 * once, and the package methods pass an operation number and their arguments to the single private
 * dispatch method. Dispatch turns that number into a branch using a value from PcgRandom.nextInt()
 * taken at call time. Its branches open a store, obtain and set up a key pair generator, build
 * generator specs, read a private key and the public key of the matching certificate, or act on an
 * alias in the store. Classes and methods are resolved by reflection from names built at run time.
 * Exceptions from those calls are unwrapped and rethrown unchanged, so the checked exceptions
 * declared on the wrapper methods can reach callers even though dispatch declares none.
 */
package orion.acquila.libra.support;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.pelriren.softpos.log.SoftPosLogger;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Calendar;

import javax.security.auth.x500.X500Principal;

/**
 * Instances hold one Context and one KeyStore for their whole life; both fields are final and set
 * in the constructor, so a store is opened once per instance and shared by every later call.
 */
public class KeyStoreManager {
    /**
     * Read only by the branch that builds a KeyPairGeneratorSpec, because that spec's Builder
     * needs a Context.
     */
    private final Context context;
    /**
     * Read by the key lookup branch and the alias branch; it is set once from loadKeyStore, so
     * those branches need a finished constructor to see a non-null store.
     */
    private final KeyStore keyStore;

    /**
     * Package-private, so instances are made within this package. Opening the store can fail with
     * the declared checked exceptions, which dispatch rethrows unwrapped; in that case the
     * constructor throws and no instance is returned.
     */
    KeyStoreManager(Context context) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {
        this.context = context;
        // loadKeyStore runs before keyStore is assigned, so a branch reached during this call that
        // read this.keyStore would see null; the branch that opens a store works on its own new
        // instance instead of the field.
        this.keyStore = this.loadKeyStore();
    }

    // Class and member names are decoded at runtime and reached through reflection.
    private Object dispatch(int op, Object... args) {
        // Every Throwable raised in the branches, including the unwrapped causes of
        // InvocationTargetException, is caught at the end of this try and rethrown as is, so
        // callers see the original exception type.
        try {
            // Java's % takes the sign of the dividend, so for a positive op the result lies
            // between 0 and one less than the divisor's magnitude, whatever the divisor's sign;
            // for example 17 % -5 is 2. A zero divisor would throw ArithmeticException, which
            // reaches the caller through the final catch.
            int flow = op % (PcgRandom.nextInt() ^ 0xEAEA77F8);
            switch (flow) {
                case 1: {
                    // Expects the alias String in args[0]; a missing argument throws
                    // ArrayIndexOutOfBoundsException and a wrong type ClassCastException, both
                    // rethrown by the outer catch.
                    String keyAlias = (String) args[0];
                    // First String argument for the generator factory below, produced by
                    // SplitDecoder.decodeAlt with a key derived from ShiftSource.value().
                    String firstArg = SplitDecoder.decodeAlt("", (short) ~(ShiftSource.value() ^ 0x3109));
                    short secondBase = (short) (PcgRandom.nextInt() ^ 0x307c);
                    short secondOffset = (short) (PcgRandom.nextInt() ^ 0x5af8);
                    // Each decode loop reads code points one at a time, asks CharCodec for the
                    // codec matching that code point, shifts the codec's value by a key built from
                    // a base, an optional offset or step and the position, and maps it back to a
                    // character. The int buffer has a fixed size, so a result longer than the
                    // array throws ArrayIndexOutOfBoundsException; the String takes only the
                    // filled prefix.
                    int[] secondChars = new int[15];
                    CodePointReader secondReader = new CodePointReader("");
                    int secondLength = 0;
                    while (secondReader.hasNext()) {
                        int codePoint = secondReader.next();
                        CharCodec codec = CharCodec.of(codePoint);
                        // The shift here is the base plus the position minus the offset, added to
                        // the value; with base 10, offset 3 and value 100 at position 2 the new
                        // value is 10 + 2 + 100 - 3 = 109.
                        secondChars[secondLength] = codec.charOf(secondBase + secondLength + codec.valueOf(codePoint) - secondOffset);
                        secondLength++;
                    }
                    String secondArg = new String(secondChars, 0, secondLength);
                    // The factory's declaring class is named at run time through IndexDecoder; its
                    // two parameter types are resolved by name next, and it is invoked statically
                    // with the two Strings built above.
                    Class<?> factoryClass = Class.forName(IndexDecoder.decode("", (short) (PcgRandom.nextInt() ^ 0x2c20)));
                    short firstTypeBase = (short) (TweakSource.value() ^ 0x2de4);
                    int[] firstTypeChars = new int[16];
                    CodePointReader firstTypeReader = new CodePointReader("");
                    int firstTypeLength = 0;
                    while (firstTypeReader.hasNext()) {
                        int codePoint = firstTypeReader.next();
                        CharCodec codec = CharCodec.of(codePoint);
                        // Twice the base plus the position is subtracted, so the shift grows by
                        // one per character: with base 5, position 0 subtracts 10 and position 3
                        // subtracts 13.
                        firstTypeChars[firstTypeLength] = codec.charOf(codec.valueOf(codePoint) - (firstTypeBase + firstTypeBase + firstTypeLength));
                        firstTypeLength++;
                    }
                    Class<?>[] factoryTypes = {Class.forName(new String(firstTypeChars, 0, firstTypeLength)),
                            Class.forName(OffsetDecoder.decode("", (short) (BiasSource.value() ^ 0xffffe3cd)))};
                    // getDeclaredMethod finds methods declared directly on the class, including
                    // non-public ones, which is why setAccessible is called before invoking it.
                    Method factory = factoryClass.getDeclaredMethod(PairedDecoder.decode("",
                            (short) (PcgRandom.nextInt() ^ 0x1b35), (short) (PcgRandom.nextInt() ^ 0xa62)), factoryTypes);
                    Object generatorObject;
                    try {
                        factory.setAccessible(true);
                        // A null receiver is passed because the method is invoked as a static one;
                        // for an instance method invoke would throw NullPointerException on a null
                        // target.
                        generatorObject = factory.invoke(null, firstArg, secondArg);
                    } catch (InvocationTargetException e) {
                        // Unwrapping InvocationTargetException lets the called method's own
                        // exception reach callers instead of the reflection wrapper; every
                        // reflective call below repeats this pattern.
                        throw e.getCause();
                    }
                    // A factory result of any other type fails here with ClassCastException.
                    KeyPairGenerator kpGen = (KeyPairGenerator) generatorObject;
                    // initGeneratorWithKeyGenParameterSpec is called with the same alias before
                    // the no-argument method below is invoked on the generator, so any setup that
                    // call performs is in place first.
                    this.initGeneratorWithKeyGenParameterSpec(kpGen, keyAlias);
                    short generatorClassBase = (short) (OffsetSource.value() ^ 0x2840);
                    short generatorClassOffset = (short) (OffsetSource.value() ^ 0x3a6d);
                    int[] generatorClassChars = new int[30];
                    CodePointReader generatorClassReader = new CodePointReader("");
                    int generatorClassLength = 0;
                    while (generatorClassReader.hasNext()) {
                        int codePoint = generatorClassReader.next();
                        CharCodec codec = CharCodec.of(codePoint);
                        // The base plus the position is subtracted, then the offset is added; with
                        // base 8, offset 2 and value 50 at position 1 the result is 50 - 9 + 2 =
                        // 43.
                        generatorClassChars[generatorClassLength] = codec.charOf(codec.valueOf(codePoint)
                                - (generatorClassBase + generatorClassLength) + generatorClassOffset);
                        generatorClassLength++;
                    }
                    // The generator's class is resolved separately from the factory's class, so
                    // the method lookup below runs against that named type rather than the runtime
                    // class of kpGen.
                    Class<?> generatorClass = Class.forName(new String(generatorClassChars, 0, generatorClassLength));
                    short generateNameBase = (short) (SaltSource.value() ^ 0x34d5);
                    int[] generateNameChars = new int[15];
                    CodePointReader generateNameReader = new CodePointReader("");
                    int generateNameLength = 0;
                    while (generateNameReader.hasNext()) {
                        int codePoint = generateNameReader.next();
                        CharCodec codec = CharCodec.of(codePoint);
                        // The base is added three times, plus the position; with base 4 at
                        // position 2 the value rises by 14.
                        generateNameChars[generateNameLength] = codec.charOf(generateNameBase + generateNameBase + generateNameBase
                                + generateNameLength + codec.valueOf(codePoint));
                        generateNameLength++;
                    }
                    // getMethod finds public methods, inherited ones included, that match the name
                    // and an empty parameter list.
                    Method generate = generatorClass.getMethod(new String(generateNameChars, 0, generateNameLength), new Class<?>[0]);
                    try {
                        generate.setAccessible(true);
                        // The generator's return value is discarded and the branch returns null,
                        // so callers get no result back from this branch.
                        generate.invoke(kpGen, new Object[0]);
                        return null;
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
                case 2: {
                    // Takes the alias from args[0] and reads this.keyStore, so it needs a fully
                    // constructed instance.
                    String keyAlias2 = (String) args[0];
                    KeyStore store = this.keyStore;
                    short storeClassBase = (short) (SaltSource.value() ^ 0x58bb);
                    int[] storeClassChars = new int[22];
                    CodePointReader storeClassReader = new CodePointReader("");
                    int storeClassLength = 0;
                    while (storeClassReader.hasNext()) {
                        int codePoint = storeClassReader.next();
                        CharCodec codec = CharCodec.of(codePoint);
                        storeClassChars[storeClassLength] = codec.charOf(codec.valueOf(codePoint)
                                - (storeClassBase + storeClassBase + storeClassBase + storeClassLength));
                        storeClassLength++;
                    }
                    Class<?> storeClass = Class.forName(new String(storeClassChars, 0, storeClassLength));
                    short aliasTypeBase = (short) (TweakSource.value() ^ 0x19c3);
                    int[] aliasTypeChars = new int[16];
                    CodePointReader aliasTypeReader = new CodePointReader("");
                    int aliasTypeLength = 0;
                    while (aliasTypeReader.hasNext()) {
                        int codePoint = aliasTypeReader.next();
                        CharCodec codec = CharCodec.of(codePoint);
                        aliasTypeChars[aliasTypeLength] = codec.charOf(aliasTypeBase + aliasTypeBase + aliasTypeLength + codec.valueOf(codePoint));
                        aliasTypeLength++;
                    }
                    // The second parameter type is char[], and null is passed for it in the call
                    // below.
                    Class<?>[] keyTypes = {Class.forName(new String(aliasTypeChars, 0, aliasTypeLength)), char[].class};
                    Method keyGetter = storeClass.getMethod(StepDecoder.decode("", (short) (SaltSource.value() ^ 0x7e44)), keyTypes);
                    Object keyObject;
                    try {
                        keyGetter.setAccessible(true);
                        // Reads the key object for the alias from this.keyStore; the null passed
                        // fills the char[] parameter.
                        keyObject = keyGetter.invoke(store, keyAlias2, null);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    PrivateKey privateKey = (PrivateKey) keyObject;
                    // A null key skips the certificate lookup entirely and falls through to
                    // building and throwing the exception below.
                    if (privateKey != null) {
                        KeyStore certStore = this.keyStore;
                        short certStoreBase = (short) (OffsetSource.value() ^ 0x327a);
                        int[] certStoreChars = new int[22];
                        CodePointReader certStoreReader = new CodePointReader("");
                        int certStoreLength = 0;
                        while (certStoreReader.hasNext()) {
                            int codePoint = certStoreReader.next();
                            CharCodec codec = CharCodec.of(codePoint);
                            certStoreChars[certStoreLength] = codec.charOf(codec.valueOf(codePoint)
                                    - (KeyTable.keys[certStoreLength % KeyTable.keys.length] ^ (certStoreBase + certStoreLength)));
                            certStoreLength++;
                        }
                        Class<?> certStoreClass = Class.forName(new String(certStoreChars, 0, certStoreLength));
                        short certAliasBase = (short) (PadSource.value() ^ 0xffffc07d);
                        short certAliasStep = (short) ~(PadSource.value() ^ 0x18ca);
                        int[] certAliasChars = new int[16];
                        CodePointReader certAliasReader = new CodePointReader("");
                        int certAliasLength = 0;
                        while (certAliasReader.hasNext()) {
                            int codePoint = certAliasReader.next();
                            CharCodec codec = CharCodec.of(codePoint);
                            certAliasChars[certAliasLength] = codec.charOf(codec.valueOf(codePoint)
                                    - ((certAliasLength * certAliasStep) ^ certAliasBase));
                            certAliasLength++;
                        }
                        Class<?>[] certTypes = {Class.forName(new String(certAliasChars, 0, certAliasLength))};
                        short certNameBase = (short) (OffsetSource.value() ^ 0x4d65);
                        short certNameStep = (short) (OffsetSource.value() ^ 0x31e3);
                        int[] certNameChars = new int[14];
                        CodePointReader certNameReader = new CodePointReader("");
                        int certNameLength = 0;
                        while (certNameReader.hasNext()) {
                            int codePoint = certNameReader.next();
                            CharCodec codec = CharCodec.of(codePoint);
                            short tableKey = KeyTable.keys[certNameLength % KeyTable.keys.length];
                            certNameChars[certNameLength] = codec.charOf(codec.valueOf(codePoint)
                                    - (tableKey ^ (certNameLength * certNameStep + certNameBase)));
                            certNameLength++;
                        }
                        Method certGetter = certStoreClass.getMethod(new String(certNameChars, 0, certNameLength), certTypes);
                        Object certObject;
                        try {
                            certGetter.setAccessible(true);
                            // The certificate is looked up by the same alias on the same store as
                            // the private key, so both halves of the returned pair belong to one
                            // entry name.
                            certObject = certGetter.invoke(certStore, keyAlias2);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        Certificate certificate = (Certificate) certObject;
                        short certClassBase = (short) (OffsetSource.value() ^ 0x7b37);
                        short certClassStep = (short) (OffsetSource.value() ^ 0x7e72);
                        int[] certClassChars = new int[30];
                        CodePointReader certClassReader = new CodePointReader("");
                        int certClassLength = 0;
                        while (certClassReader.hasNext()) {
                            int codePoint = certClassReader.next();
                            CharCodec codec = CharCodec.of(codePoint);
                            // (position × step) XOR base is added; with step 2, base 5 and
                            // position 3 that is 6 ^ 5 = 3.
                            certClassChars[certClassLength] = codec.charOf(((certClassLength * certClassStep) ^ certClassBase)
                                    + codec.valueOf(codePoint));
                            certClassLength++;
                        }
                        Class<?> certClass = Class.forName(new String(certClassChars, 0, certClassLength));
                        short publicKeyBase = (short) (PadSource.value() ^ 0xffffe545);
                        short publicKeyStep = (short) ~(PadSource.value() ^ 0x7253);
                        int[] publicKeyChars = new int[12];
                        CodePointReader publicKeyReader = new CodePointReader("");
                        int publicKeyLength = 0;
                        while (publicKeyReader.hasNext()) {
                            int codePoint = publicKeyReader.next();
                            CharCodec codec = CharCodec.of(codePoint);
                            short tableKey = KeyTable.keys[publicKeyLength % KeyTable.keys.length];
                            // The table entry XORed with twice the base plus the position times
                            // the step is added to the value.
                            publicKeyChars[publicKeyLength] = codec.charOf((tableKey ^ (publicKeyBase + publicKeyBase
                                    + publicKeyLength * publicKeyStep)) + codec.valueOf(codePoint));
                            publicKeyLength++;
                        }
                        // Looks up a public no-argument method on the class resolved just above
                        // and calls it on the certificate to obtain the public key.
                        Method publicKeyGetter = certClass.getMethod(new String(publicKeyChars, 0, publicKeyLength), new Class<?>[0]);
                        Object publicKeyObject;
                        try {
                            publicKeyGetter.setAccessible(true);
                            publicKeyObject = publicKeyGetter.invoke(certificate, new Object[0]);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        PublicKey publicKey = (PublicKey) publicKeyObject;
                        // A KeyPair is returned only when both the private key and the public key
                        // are non-null; a null public key yields null here, not an exception.
                        if (publicKey != null) {
                            return new KeyPair(publicKey, privateKey);
                        }
                        return null;
                    }
                    // Reached only when no private key came back: a message is built, an exception
                    // class is constructed by reflection with that message, and the result is
                    // thrown.
                    short messageBase = (short) ~(ShiftSource.value() ^ 0x7d98);
                    int[] messageChars = new int[10];
                    CodePointReader messageReader = new CodePointReader("");
                    int messageLength = 0;
                    while (messageReader.hasNext()) {
                        int codePoint = messageReader.next();
                        CharCodec codec = CharCodec.of(codePoint);
                        short tableKey = KeyTable.keys[messageLength % KeyTable.keys.length];
                        // The table entry XORed with twice the base plus the position is added to
                        // the value.
                        messageChars[messageLength] = codec.charOf((tableKey ^ (messageBase + messageBase + messageLength))
                                + codec.valueOf(codePoint));
                        messageLength++;
                    }
                    String message = new String(messageChars, 0, messageLength);
                    short errorClassBase = (short) (TweakSource.value() ^ 0x6107);
                    short errorClassOffset = (short) (TweakSource.value() ^ 0x82b);
                    int[] errorClassChars = new int[31];
                    CodePointReader errorClassReader = new CodePointReader("");
                    int errorClassLength = 0;
                    while (errorClassReader.hasNext()) {
                        int codePoint = errorClassReader.next();
                        CharCodec codec = CharCodec.of(codePoint);
                        errorClassChars[errorClassLength] = codec.charOf(errorClassBase + errorClassLength
                                + codec.valueOf(codePoint) + errorClassOffset);
                        errorClassLength++;
                    }
                    Class<?> errorClass = Class.forName(new String(errorClassChars, 0, errorClassLength));
                    short messageTypeBase = (short) (SaltSource.value() ^ 0x3341);
                    int[] messageTypeChars = new int[16];
                    CodePointReader messageTypeReader = new CodePointReader("");
                    int messageTypeLength = 0;
                    while (messageTypeReader.hasNext()) {
                        int codePoint = messageTypeReader.next();
                        CharCodec codec = CharCodec.of(codePoint);
                        messageTypeChars[messageTypeLength] = codec.charOf(messageTypeBase + messageTypeLength + codec.valueOf(codePoint));
                        messageTypeLength++;
                    }
                    Class<?>[] errorTypes = {Class.forName(new String(messageTypeChars, 0, messageTypeLength))};
                    // getConstructor finds a public constructor whose single parameter is the type
                    // resolved above, and the message is passed to it.
                    Constructor<?> errorConstructor = errorClass.getConstructor(errorTypes);
                    Object error;
                    try {
                        errorConstructor.setAccessible(true);
                        error = errorConstructor.newInstance(message);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    // Cast before throwing, so an object of another type would surface as
                    // ClassCastException instead of KeyStoreException.
                    throw (KeyStoreException) error;
                }
                case 3: {
                    // Takes the alias from args[0], logs a debug line, then invokes a one-argument
                    // method on this.keyStore with the alias and returns null.
                    String keyAlias3 = (String) args[0];
                    short logBase = (short) (BiasSource.value() ^ 0xffffd75d);
                    short logOffset = (short) ~(BiasSource.value() ^ 0x6f07);
                    int[] logChars = new int[35];
                    CodePointReader logReader = new CodePointReader("");
                    int logLength = 0;
                    while (logReader.hasNext()) {
                        int codePoint = logReader.next();
                        CharCodec codec = CharCodec.of(codePoint);
                        logChars[logLength] = codec.charOf(logBase + logLength + codec.valueOf(codePoint) - logOffset);
                        logLength++;
                    }
                    // Logged before the store call, so the message appears even when that call
                    // later fails.
                    SoftPosLogger.d(new String(logChars, 0, logLength));
                    KeyStore store = this.keyStore;
                    short storeClassBase = (short) ~(BiasSource.value() ^ 0x3462);
                    int[] storeClassChars = new int[22];
                    CodePointReader storeClassReader = new CodePointReader("");
                    int storeClassLength = 0;
                    while (storeClassReader.hasNext()) {
                        int codePoint = storeClassReader.next();
                        CharCodec codec = CharCodec.of(codePoint);
                        // The base plus the position is subtracted from the value.
                        storeClassChars[storeClassLength] = codec.charOf(codec.valueOf(codePoint) - (storeClassBase + storeClassLength));
                        storeClassLength++;
                    }
                    Class<?> storeClass = Class.forName(new String(storeClassChars, 0, storeClassLength));
                    Class<?>[] deleteTypes = {Class.forName(SplitDecoder.decode("", (short) (TweakSource.value() ^ 0x7b7a)))};
                    // Both the parameter type and the method name come from decoder helpers keyed
                    // by TweakSource and PcgRandom values, and the method is then invoked with the
                    // alias as its single argument.
                    Method delete = storeClass.getMethod(OffsetDecoder.decode("", (short) (PcgRandom.nextInt() ^ 0x484d)), deleteTypes);
                    try {
                        delete.setAccessible(true);
                        delete.invoke(store, keyAlias3);
                        return null;
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
                case 5: {
                    // Needs no arguments and never reads this.keyStore; it builds a store type
                    // string, creates a store through a static factory, calls a one-argument
                    // method on it with null and returns that store.
                    short typeBase = (short) (SaltSource.value() ^ 0x53b);
                    int[] typeChars = new int[15];
                    CodePointReader typeReader = new CodePointReader("");
                    int typeLength = 0;
                    while (typeReader.hasNext()) {
                        int codePoint = typeReader.next();
                        CharCodec codec = CharCodec.of(codePoint);
                        typeChars[typeLength] = codec.charOf(codec.valueOf(codePoint) - (typeBase + typeLength));
                        typeLength++;
                    }
                    String storeType = new String(typeChars, 0, typeLength);
                    short storeClassBase = (short) (PadSource.value() ^ 0xffffdc5b);
                    int[] storeClassChars = new int[22];
                    CodePointReader storeClassReader = new CodePointReader("");
                    int storeClassLength = 0;
                    while (storeClassReader.hasNext()) {
                        int codePoint = storeClassReader.next();
                        CharCodec codec = CharCodec.of(codePoint);
                        storeClassChars[storeClassLength] = codec.charOf(codec.valueOf(codePoint)
                                - (storeClassBase + storeClassBase + storeClassLength));
                        storeClassLength++;
                    }
                    Class<?> storeClass = Class.forName(new String(storeClassChars, 0, storeClassLength));
                    short argTypeBase = (short) (PcgRandom.nextInt() ^ 0x3f3c);
                    int[] argTypeChars = new int[16];
                    CodePointReader argTypeReader = new CodePointReader("");
                    int argTypeLength = 0;
                    while (argTypeReader.hasNext()) {
                        int codePoint = argTypeReader.next();
                        CharCodec codec = CharCodec.of(codePoint);
                        // position XOR base is added, so with base 12 the positions 0 to 3 add 12,
                        // 13, 14 and 15.
                        argTypeChars[argTypeLength] = codec.charOf((argTypeLength ^ argTypeBase) + codec.valueOf(codePoint));
                        argTypeLength++;
                    }
                    Class<?>[] factoryTypes = {Class.forName(new String(argTypeChars, 0, argTypeLength))};
                    short factoryNameBase = (short) (OffsetSource.value() ^ 0x7010);
                    short factoryNameOffset = (short) (OffsetSource.value() ^ 0x61cf);
                    int[] factoryNameChars = new int[11];
                    CodePointReader factoryNameReader = new CodePointReader("");
                    int factoryNameLength = 0;
                    while (factoryNameReader.hasNext()) {
                        int codePoint = factoryNameReader.next();
                        CharCodec codec = CharCodec.of(codePoint);
                        factoryNameChars[factoryNameLength] = codec.charOf(codec.valueOf(codePoint)
                                - (factoryNameBase + factoryNameLength) - factoryNameOffset);
                        factoryNameLength++;
                    }
                    Method factory = storeClass.getDeclaredMethod(new String(factoryNameChars, 0, factoryNameLength), factoryTypes);
                    Object storeObject;
                    try {
                        factory.setAccessible(true);
                        // Invoked statically with the store type string; the result is cast to
                        // KeyStore below.
                        storeObject = factory.invoke(null, storeType);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    KeyStore ret = (KeyStore) storeObject;
                    // The class that declares the one-argument method is resolved separately
                    // through WideDecoder, with two keys derived from BiasSource.value().
                    Class<?> loadClass = Class.forName(WideDecoder.decode("",
                            (short) ~(BiasSource.value() ^ 0x4c03),
                            (short) ~(BiasSource.value() ^ 0x2949)));
                    short loadTypeBase = (short) (MaskSource.value() ^ 0x6507);
                    int[] loadTypeChars = new int[41];
                    CodePointReader loadTypeReader = new CodePointReader("");
                    int loadTypeLength = 0;
                    while (loadTypeReader.hasNext()) {
                        int codePoint = loadTypeReader.next();
                        CharCodec codec = CharCodec.of(codePoint);
                        loadTypeChars[loadTypeLength] = codec.charOf(loadTypeBase + loadTypeBase + loadTypeBase + loadTypeLength
                                + codec.valueOf(codePoint));
                        loadTypeLength++;
                    }
                    Class<?>[] loadTypes = {Class.forName(new String(loadTypeChars, 0, loadTypeLength))};
                    short loadNameBase = (short) (OffsetSource.value() ^ 0x1550);
                    int[] loadNameChars = new int[4];
                    CodePointReader loadNameReader = new CodePointReader("");
                    int loadNameLength = 0;
                    while (loadNameReader.hasNext()) {
                        int codePoint = loadNameReader.next();
                        CharCodec codec = CharCodec.of(codePoint);
                        loadNameChars[loadNameLength] = codec.charOf(codec.valueOf(codePoint)
                                - (loadNameBase + loadNameBase + loadNameBase + loadNameLength));
                        loadNameLength++;
                    }
                    Method load = loadClass.getMethod(new String(loadNameChars, 0, loadNameLength), loadTypes);
                    try {
                        load.setAccessible(true);
                        // The single null is wrapped in an Object array so it is passed as one
                        // parameter value; a bare null here would be taken as the whole argument
                        // array, and the one-parameter method would then receive no arguments.
                        load.invoke(ret, new Object[]{null});
                        // The store is returned only after that call succeeds; a failure
                        // propagates instead of handing back a store that skipped the call.
                        return ret;
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
                case 6: {
                    // Reads the generator from args[0] and the alias from args[1]; this order
                    // differs from branches 1 to 3, where the alias sits in args[0].
                    KeyPairGenerator gen = (KeyPairGenerator) args[0];
                    String keyAlias4 = (String) args[1];
                    // The spec builder is bound to the alias, with the encrypt and decrypt
                    // purposes combined by bitwise OR.
                    KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyAlias4,
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
                    // Two option steps run in order, each given a single-element String array, and
                    // SpecFinisher.finish then turns the builder into the spec.
                    KeyGenParameterSpec.Builder optionBuilder = SpecOptionStep.apply(builder,
                            new String[]{RotDecoder.decode("", (short) (TweakSource.value() ^ 0x67fa))});
                    short optionBase = (short) (OffsetSource.value() ^ 0x25cd);
                    int[] optionChars = new int[12];
                    CodePointReader optionReader = new CodePointReader("");
                    int optionLength = 0;
                    while (optionReader.hasNext()) {
                        int codePoint = optionReader.next();
                        CharCodec codec = CharCodec.of(codePoint);
                        // base XOR position is subtracted from the value.
                        optionChars[optionLength] = codec.charOf(codec.valueOf(codePoint) - (optionBase ^ optionLength));
                        optionLength++;
                    }
                    KeyGenParameterSpec spec = SpecFinisher.finish(SpecExtraOptionStep.apply(optionBuilder,
                            new String[]{new String(optionChars, 0, optionLength)}));
                    short generatorClassBase = (short) ~(ShiftSource.value() ^ 0x108a);
                    int[] generatorClassChars = new int[30];
                    CodePointReader generatorClassReader = new CodePointReader("");
                    int generatorClassLength = 0;
                    while (generatorClassReader.hasNext()) {
                        int codePoint = generatorClassReader.next();
                        CharCodec codec = CharCodec.of(codePoint);
                        short tableKey = KeyTable.keys[generatorClassLength % KeyTable.keys.length];
                        generatorClassChars[generatorClassLength] = codec.charOf(codec.valueOf(codePoint)
                                - (tableKey ^ (generatorClassBase + generatorClassLength)));
                        generatorClassLength++;
                    }
                    // The table entry XORed with the base plus the position is subtracted, and the
                    // resulting class name is resolved for the method lookup below.
                    Class<?> generatorClass = Class.forName(new String(generatorClassChars, 0, generatorClassLength));
                    short specTypeBase = (short) (SaltSource.value() ^ 0x601);
                    short specTypeStep = (short) (SaltSource.value() ^ 0x4b5e);
                    int[] specTypeChars = new int[41];
                    CodePointReader specTypeReader = new CodePointReader("");
                    int specTypeLength = 0;
                    while (specTypeReader.hasNext()) {
                        int codePoint = specTypeReader.next();
                        CharCodec codec = CharCodec.of(codePoint);
                        specTypeChars[specTypeLength] = codec.charOf(codec.valueOf(codePoint)
                                - ((specTypeLength * specTypeStep) ^ specTypeBase));
                        specTypeLength++;
                    }
                    Class<?>[] initTypes = {Class.forName(new String(specTypeChars, 0, specTypeLength))};
                    short initNameBase = (short) (MaskSource.value() ^ 0x384b);
                    short initNameStep = (short) (MaskSource.value() ^ 0x189d);
                    int[] initNameChars = new int[10];
                    CodePointReader initNameReader = new CodePointReader("");
                    int initNameLength = 0;
                    while (initNameReader.hasNext()) {
                        int codePoint = initNameReader.next();
                        CharCodec codec = CharCodec.of(codePoint);
                        short tableKey = KeyTable.keys[initNameLength % KeyTable.keys.length];
                        initNameChars[initNameLength] = codec.charOf(codec.valueOf(codePoint)
                                - (tableKey ^ (initNameLength * initNameStep + initNameBase)));
                        initNameLength++;
                    }
                    Method m_initWithKeyGenSpec = generatorClass.getMethod(new String(initNameChars, 0, initNameLength), initTypes);
                    try {
                        m_initWithKeyGenSpec.setAccessible(true);
                        // The finished spec is passed to a one-argument method on the generator,
                        // found by name with the parameter type resolved above; the branch then
                        // returns null.
                        m_initWithKeyGenSpec.invoke(gen, spec);
                        return null;
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
                case 7: {
                    // Uses the older KeyPairGeneratorSpec, which needs this.context, and reads
                    // args in the same order as branch 6.
                    KeyPairGenerator gen = (KeyPairGenerator) args[0];
                    String keyAlias5 = (String) args[1];
                    Calendar cal = Calendar.getInstance();
                    Calendar cal2 = Calendar.getInstance();
                    // Field 1 is Calendar.YEAR, so the end date falls twenty years after the
                    // moment cal2 was created, a moment after cal.
                    cal2.add(1, 20);
                    short subjectBase = (short) (MaskSource.value() ^ 0x45f4);
                    short subjectStep = (short) (MaskSource.value() ^ 0x1f34);
                    int[] subjectChars = new int[26];
                    CodePointReader subjectReader = new CodePointReader("");
                    int subjectLength = 0;
                    while (subjectReader.hasNext()) {
                        int codePoint = subjectReader.next();
                        CharCodec codec = CharCodec.of(codePoint);
                        subjectChars[subjectLength] = codec.charOf(((subjectLength * subjectStep) ^ subjectBase)
                                + codec.valueOf(codePoint));
                        subjectLength++;
                    }
                    // The serial number is fixed at one and validity runs from now to twenty years
                    // ahead; the X500Principal constructor throws IllegalArgumentException if the
                    // subject name is malformed.
                    KeyPairGeneratorSpec spec3 = new KeyPairGeneratorSpec
                            .Builder(this.context)
                            .setAlias(keyAlias5)
                            .setSerialNumber(BigInteger.ONE)
                            .setSubject(new X500Principal(new String(subjectChars, 0, subjectLength)))
                            .setStartDate(cal.getTime())
                            .setEndDate(cal2.getTime())
                            .build();
                    short generatorClassBase = (short) (OffsetSource.value() ^ 0x6dac);
                    short generatorClassStep = (short) (OffsetSource.value() ^ 0x16d3);
                    int[] generatorClassChars = new int[30];
                    CodePointReader generatorClassReader = new CodePointReader("");
                    int generatorClassLength = 0;
                    while (generatorClassReader.hasNext()) {
                        int codePoint = generatorClassReader.next();
                        CharCodec codec = CharCodec.of(codePoint);
                        short tableKey = KeyTable.keys[generatorClassLength % KeyTable.keys.length];
                        // The table entry XORed with twice the base plus the position times the
                        // step is added to the value.
                        generatorClassChars[generatorClassLength] = codec.charOf((tableKey ^ (generatorClassBase + generatorClassBase
                                + generatorClassLength * generatorClassStep)) + codec.valueOf(codePoint));
                        generatorClassLength++;
                    }
                    Class<?> generatorClass = Class.forName(new String(generatorClassChars, 0, generatorClassLength));
                    short specTypeBase = (short) (SaltSource.value() ^ 0x12b5);
                    int[] specTypeChars = new int[41];
                    CodePointReader specTypeReader = new CodePointReader("");
                    int specTypeLength = 0;
                    while (specTypeReader.hasNext()) {
                        int codePoint = specTypeReader.next();
                        CharCodec codec = CharCodec.of(codePoint);
                        short tableKey = KeyTable.keys[specTypeLength % KeyTable.keys.length];
                        // The table entry XORed with twice the base plus the position is added to
                        // the value.
                        specTypeChars[specTypeLength] = codec.charOf((tableKey ^ (specTypeBase + specTypeBase + specTypeLength))
                                + codec.valueOf(codePoint));
                        specTypeLength++;
                    }
                    Class<?>[] initTypes = {Class.forName(new String(specTypeChars, 0, specTypeLength))};
                    short initNameBase = (short) ~(BiasSource.value() ^ 0x39ee);
                    short initNameOffset = (short) ~(BiasSource.value() ^ 0x6aec);
                    int[] initNameChars = new int[10];
                    CodePointReader initNameReader = new CodePointReader("");
                    int initNameLength = 0;
                    while (initNameReader.hasNext()) {
                        int codePoint = initNameReader.next();
                        CharCodec codec = CharCodec.of(codePoint);
                        // The base, the position and the offset are all added to the value.
                        initNameChars[initNameLength] = codec.charOf(initNameBase + initNameLength + codec.valueOf(codePoint)
                                + initNameOffset);
                        initNameLength++;
                    }
                    Method m_initialize3 = generatorClass.getMethod(new String(initNameChars, 0, initNameLength), initTypes);
                    try {
                        m_initialize3.setAccessible(true);
                        // Hands spec3 to the one-argument method on the generator; like branch 6,
                        // this branch returns null.
                        m_initialize3.invoke(gen, spec3);
                        return null;
                    } catch (InvocationTargetException e11) {
                        throw e11.getCause();
                    }
                }
                // Any flow value without a branch, 0 included, performs no work and returns null.
                default:
                    return null;
            }
        } catch (Throwable thrown) {
            // sneakyThrow throws the Throwable itself and never returns normally; the throw
            // keyword only satisfies Java's rule that this path must end in a return or a throw.
            throw sneakyThrow(thrown);
        }
    }


    private KeyStore loadKeyStore() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        // Passes no arguments, so a branch that reads args[0] would throw
        // ArrayIndexOutOfBoundsException; a null result from the default branch would leave
        // keyStore null.
        return (KeyStore) dispatch(19701);
    }

    private void initGeneratorWithKeyGenParameterSpec(KeyPairGenerator gen, String keyAlias) throws InvalidAlgorithmParameterException {
        // Passes the generator and then the alias, the args order that branches 6 and 7 read.
        dispatch(52939, gen, keyAlias);
    }

    private void initGenerator(KeyPairGenerator gen, String keyAlias) throws InvalidAlgorithmParameterException {
        // Same argument order as initGeneratorWithKeyGenParameterSpec, but with a different
        // operation number.
        dispatch(46785, gen, keyAlias);
    }

    final void generateKeyPair(String keyAlias) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        // Passes only the alias, in args[0], the slot that branches 1, 2 and 3 read it from.
        dispatch(76323, keyAlias);
    }

    public Object handle(int op, Object... args) {
        // Public entry that forwards any operation number and arguments unchanged, so callers
        // outside the package reach the same branches as the typed wrappers but get an untyped
        // Object back.
        return dispatch(op, args);
    }

    final KeyPair getKeyPair(String keyAlias) throws UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, NullPointerException {
        // The cast lets null through unchanged when the public key was null or the default branch
        // ran, so callers must check for null.
        return (KeyPair) dispatch(93558, keyAlias);
    }

    final void deleteKey(String keyAlias) throws KeyStoreException {
        // The return value is ignored; a failing store call arrives as its own exception,
        // unwrapped, whether or not it is a KeyStoreException.
        dispatch(91097, keyAlias);
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is erased at run time, so the original Throwable is
        // thrown as is and checked exceptions escape methods that do not declare them.
        throw (T) thrown;
    }


}
