package orion.acquila.libra.support;

import android.content.Context;
import android.nfc.AvailableNfcAntenna;
import android.os.Build;
import android.util.Log;

import com.pelriren.softpos.log.SoftPosLogger;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CloudSessionManager {

    private static final String label;

    private Context context;
    private FirebaseAuth auth;

    static {
        int keySeed = KeySource.value() ^ 0x98d785c6;
        int seed = SeedGenerator.getSeedInt();
        int mask = MaskSource.value();
        label = UuidHolder.decodeString("", (short) (keySeed ^ mask),
                (short) ((seed ^ 0x8b650840) ^ MaskSource.value()));
    }
    private final TerminalInfo device;
    private final boolean antennaInfoSupported;
    FirebaseUser currentUser;
    private volatile boolean signingIn = false;
    private FirebaseApp firebaseApp;


    public CloudSessionManager(Context context) throws Throwable {

        // Resolves the accessor that yields the context kept by this manager.
        int seed = PcgRandom.nextInt();
        short key = (short) (seed ^ 0x797);
        int[] classChars = new int[23];
        CodePointCursor classCursor = new CodePointCursor("");
        int classLength = 0;
        while (classCursor.hasNext()) {
            int codePoint = classCursor.next();
            CharMapper mapper = CharMapper.of(codePoint);
            int value = mapper.toValue(codePoint);
            short tableKey = KeyTable.VALUES[classLength % KeyTable.VALUES.length];
            int mixed = tableKey ^ (key + key + classLength);
            classChars[classLength] = mapper.fromValue(mixed + value);
            classLength++;
        }
        Class<?> targetClass = Class.forName(new String(classChars, 0, classLength));

        Method contextGetter = targetClass
                .getMethod(MethodNameDecoder.decodeString("", (short) (SeedGenerator.getSeedInt() ^ 0xFFFFFC4C), (short) (SeedGenerator.getSeedInt() ^ 0xFFFFCD43)));

        try {
            contextGetter.setAccessible(true);
            Object result = contextGetter.invoke(context);
            this.context = (Context) result;

        } catch (InvocationTargetException e) {
            throw e.getCause();
        }

        this.device = new TerminalInfo();
        this.antennaInfoSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
        setAntennaInfo();
    }

    public void checkDevice(ResultCallback listener) {
        dispatch(19697, listener);
    }
    private Object dispatch(int handler, Object... args) {
        switch (handler % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 1: {
                ResultCallback listener = (ResultCallback) args[0];
                refreshSession();
                listener.onFinished();
                return null;
            }
            case 2: {
                ResultCallback2 listener = (ResultCallback2) args[0];
                synchronized (this) {
                    FirebaseAuth auth = this.auth;
                    if (auth != null && auth.getCurrentUser() != null) {
                        if (listener != null) {
                            listener.onResult(true);
                        }
                    } else if (signingIn) {
                        if (listener != null) {
                            listener.onResult(false);
                        }
                    } else {
                        signingIn = true;
                        new Thread(new SessionStartTask(this, listener)).start();
                    }
                    return null;
                }
            }
            case 12: {
                ResultCallback2 listener = (ResultCallback2) args[0];
                if (firebaseApp == null) {
                    short tagKey = (short) (SaltSource.value() ^ 0x7070);
                    int[] tagChars = new int[14];
                    CodePointCursor tagCursor = new CodePointCursor("");
                    int tagLength = 0;
                    while (tagCursor.hasNext()) {
                        int codePoint = tagCursor.next();
                        CharMapper mapper = CharMapper.of(codePoint);
                        tagChars[tagLength] = mapper.fromValue(tagKey + tagLength + mapper.toValue(codePoint));
                        tagLength++;
                    }
                    String tag = new String(tagChars, 0, tagLength);
                    short messageKey = (short) (SaltSource.value() ^ 0x4ab5);
                    int messageSeed = SaltSource.value();
                    Log.w(tag, TextDecoder.decode("", messageKey, (short) (messageSeed ^ 0x1dd7)));
                    if (listener != null) {
                        listener.onResult(false);
                    }
                    return null;
                }
                if ((currentUser = this.auth.getCurrentUser()) != null) {
                    signingIn = false;
                    if (listener != null) {
                        listener.onResult(true);
                    }
                    return null;
                }
                FirebaseAuth auth = this.auth;
                short emailKey = (short) ~(SeedGenerator.getSeedInt() ^ 0x79d1);
                int[] emailChars = new int[17];
                CodePointCursor emailCursor = new CodePointCursor("");
                int emailLength = 0;
                while (emailCursor.hasNext()) {
                    int codePoint = emailCursor.next();
                    CharMapper mapper = CharMapper.of(codePoint);
                    emailChars[emailLength] = mapper.fromValue(mapper.toValue(codePoint) - (emailKey + emailLength));
                    emailLength++;
                }
                String email = new String(emailChars, 0, emailLength);
                short passwordKey = (short) (KeySource.value() ^ 0x1c56);
                int[] passwordChars = new int[8];
                CodePointCursor passwordCursor = new CodePointCursor("");
                int passwordLength = 0;
                while (passwordCursor.hasNext()) {
                    int codePoint = passwordCursor.next();
                    CharMapper mapper = CharMapper.of(codePoint);
                    passwordChars[passwordLength] = mapper.fromValue(mapper.toValue(codePoint) - (passwordKey + passwordKey + passwordLength));
                    passwordLength++;
                }
                auth.signInWithEmailAndPassword(email, new String(passwordChars, 0, passwordLength))
                        .addOnCompleteListener(new SignInCompleteListener(this, listener));
                return null;
            }
            case 13:
                context = null;
                this.auth = null;
                return null;
            case 14: {
                ResultCallback listener = (ResultCallback) args[0];
                boolean isCallInsert = (Boolean) args[1];
                short brandKey = (short) (KeySource.value() ^ 0x420f);
                int[] brandChars = new int[6];
                CodePointCursor brandCursor = new CodePointCursor("");
                int brandLength = 0;
                while (brandCursor.hasNext()) {
                    int codePoint = brandCursor.next();
                    CharMapper mapper = CharMapper.of(codePoint);
                    brandChars[brandLength] = mapper.fromValue((brandLength ^ brandKey) + mapper.toValue(codePoint));
                    brandLength++;
                }
                String brand = new String(brandChars, 0, brandLength);
                short modelKey = (short) (OffsetSource.value() ^ 0x7c44);
                short modelOffset = (short) (OffsetSource.value() ^ 0x50aa);
                int[] modelChars = new int[7];
                CodePointCursor modelCursor = new CodePointCursor("");
                int modelLength = 0;
                while (modelCursor.hasNext()) {
                    int codePoint = modelCursor.next();
                    CharMapper mapper = CharMapper.of(codePoint);
                    modelChars[modelLength] = mapper.fromValue(mapper.toValue(codePoint) - (modelKey + modelLength) - modelOffset);
                    modelLength++;
                }
                queryDevice(brand, new String(modelChars, 0, modelLength))
                        .addOnCompleteListener(new DeviceQueryCompleteListener(this, listener, isCallInsert));
                return null;
            }
            case 15:
                return FirebaseFirestore.getInstance(firebaseApp)
                        .collection(LabelDecoder.decode("", (short) (SaltSource.value() ^ 0x7d31), (short) (SaltSource.value() ^ 0x5d54)));
            case 16: {
                LocalDateTime time = DateTimes.now();
                short patternKey = (short) (OffsetSource.value() ^ 0x2c53);
                int[] patternChars = new int[19];
                CodePointCursor patternCursor = new CodePointCursor("");
                int patternLength = 0;
                while (patternCursor.hasNext()) {
                    int codePoint = patternCursor.next();
                    CharMapper mapper = CharMapper.of(codePoint);
                    patternChars[patternLength] = mapper.fromValue(patternKey + patternKey + patternKey + patternLength + mapper.toValue(codePoint));
                    patternLength++;
                }
                return DateTimeFormatting.format(time, DatePatterns.of(new String(patternChars, 0, patternLength)));
            }
            case 17: {
                String brand = (String) args[0];
                String model = (String) args[1];
                CollectionReference reference = deviceCollection();
                short brandKey = (short) (KeySource.value() ^ 0x654f);
                int[] brandChars = new int[5];
                CodePointCursor brandCursor = new CodePointCursor("");
                int brandLength = 0;
                while (brandCursor.hasNext()) {
                    int codePoint = brandCursor.next();
                    CharMapper mapper = CharMapper.of(codePoint);
                    brandChars[brandLength] = mapper.fromValue(mapper.toValue(codePoint) - (brandKey + brandKey + brandKey + brandLength));
                    brandLength++;
                }
                Query query = reference.whereEqualTo(new String(brandChars, 0, brandLength), brand);
                short modelKey = (short) (SaltSource.value() ^ 0x4ba4);
                int[] modelChars = new int[5];
                CodePointCursor modelCursor = new CodePointCursor("");
                int modelLength = 0;
                while (modelCursor.hasNext()) {
                    int codePoint = modelCursor.next();
                    CharMapper mapper = CharMapper.of(codePoint);
                    modelChars[modelLength] = mapper.fromValue(modelKey + modelKey + modelLength + mapper.toValue(codePoint));
                    modelLength++;
                }
                return query.whereEqualTo(new String(modelChars, 0, modelLength), model).get();
            }
            case 18: {
                TerminalInfo firebaseDevice = (TerminalInfo) args[0];
                Map<String, Object> deviceMap = new HashMap<>();
                String brand = firebaseDevice.getBrand();
                short brandKey = (short) (ShiftSource.value() ^ 0xffffeedf);
                int[] brandChars = new int[5];
                CodePointCursor brandCursor = new CodePointCursor("");
                int brandLength = 0;
                while (brandCursor.hasNext()) {
                    int codePoint = brandCursor.next();
                    CharMapper mapper = CharMapper.of(codePoint);
                    brandChars[brandLength] = mapper.fromValue(mapper.toValue(codePoint) - (brandKey ^ brandLength));
                    brandLength++;
                }
                deviceMap.put(new String(brandChars, 0, brandLength), brand);
                deviceMap.put(FieldDecoder.decode("", (short) (ShiftSource.value() ^ 0xffffe8e8)), getDateTime());

                short firstEmptyKey = (short) (KeySource.value() ^ 0x62ca);
                short firstEmptyStep = (short) (KeySource.value() ^ 0x697d);
                int[] firstEmptyChars = new int[12];
                CodePointCursor firstEmptyCursor = new CodePointCursor("");
                int firstEmptyLength = 0;
                while (firstEmptyCursor.hasNext()) {
                    int codePoint = firstEmptyCursor.next();
                    CharMapper mapper = CharMapper.of(codePoint);
                    firstEmptyChars[firstEmptyLength] = mapper.fromValue(mapper.toValue(codePoint) - ((firstEmptyLength * firstEmptyStep) ^ firstEmptyKey));
                    firstEmptyLength++;
                }
                deviceMap.put(new String(firstEmptyChars, 0, firstEmptyLength), null);

                short secondEmptyOffset = (short) (SeedSource.value() ^ 0x81d);
                short secondEmptyStep = (short) (SeedSource.value() ^ 0x6905);
                int[] secondEmptyChars = new int[12];
                CodePointCursor secondEmptyCursor = new CodePointCursor("");
                int secondEmptyLength = 0;
                while (secondEmptyCursor.hasNext()) {
                    int codePoint = secondEmptyCursor.next();
                    CharMapper mapper = CharMapper.of(codePoint);
                    short tableKey = KeyTable.VALUES[secondEmptyLength % KeyTable.VALUES.length];
                    int mixed = secondEmptyLength * secondEmptyStep + secondEmptyOffset;
                    secondEmptyChars[secondEmptyLength] = mapper.fromValue(mapper.toValue(codePoint) - (mixed ^ tableKey));
                    secondEmptyLength++;
                }
                deviceMap.put(new String(secondEmptyChars, 0, secondEmptyLength), null);

                Integer height = firebaseDevice.getHeight();
                short heightKey = (short) (KeySource.value() ^ 0x6c13);
                short heightStep = (short) (KeySource.value() ^ 0x1910);
                int[] heightChars = new int[6];
                CodePointCursor heightCursor = new CodePointCursor("");
                int heightLength = 0;
                while (heightCursor.hasNext()) {
                    int codePoint = heightCursor.next();
                    CharMapper mapper = CharMapper.of(codePoint);
                    heightChars[heightLength] = mapper.fromValue(((heightLength * heightStep) ^ heightKey) + mapper.toValue(codePoint));
                    heightLength++;
                }
                deviceMap.put(new String(heightChars, 0, heightLength), height);

                short codeKey = (short) (KeySource.value() ^ 0x5231);
                short codeStep = (short) (KeySource.value() ^ 0x1c1b);
                int[] codeChars = new int[2];
                CodePointCursor codeCursor = new CodePointCursor("");
                int codeLength = 0;
                while (codeCursor.hasNext()) {
                    int codePoint = codeCursor.next();
                    CharMapper mapper = CharMapper.of(codePoint);
                    short tableKey = KeyTable.VALUES[codeLength % KeyTable.VALUES.length];
                    int mixed = codeKey + codeKey + codeLength * codeStep;
                    codeChars[codeLength] = mapper.fromValue((tableKey ^ mixed) + mapper.toValue(codePoint));
                    codeLength++;
                }
                deviceMap.put(new String(codeChars, 0, codeLength), firebaseDevice.getCode());

                short modelKey = (short) ~(SeedGenerator.getSeedInt() ^ 0x1fd5);
                int[] modelChars = new int[5];
                CodePointCursor modelCursor = new CodePointCursor("");
                int modelLength = 0;
                while (modelCursor.hasNext()) {
                    int codePoint = modelCursor.next();
                    CharMapper mapper = CharMapper.of(codePoint);
                    short tableKey = KeyTable.VALUES[modelLength % KeyTable.VALUES.length];
                    modelChars[modelLength] = mapper.fromValue((tableKey ^ (modelKey + modelKey + modelLength)) + mapper.toValue(codePoint));
                    modelLength++;
                }
                deviceMap.put(new String(modelChars, 0, modelLength), firebaseDevice.getModel());

                Integer nfcX = firebaseDevice.getNfcX();
                short nfcXKey = (short) (OffsetSource.value() ^ 0x15b7);
                short nfcXOffset = (short) (OffsetSource.value() ^ 0x65b2);
                int[] nfcXChars = new int[4];
                CodePointCursor nfcXCursor = new CodePointCursor("");
                int nfcXLength = 0;
                while (nfcXCursor.hasNext()) {
                    int codePoint = nfcXCursor.next();
                    CharMapper mapper = CharMapper.of(codePoint);
                    nfcXChars[nfcXLength] = mapper.fromValue(nfcXKey + nfcXLength + mapper.toValue(codePoint) + nfcXOffset);
                    nfcXLength++;
                }
                deviceMap.put(new String(nfcXChars, 0, nfcXLength), nfcX);

                Integer nfcY = firebaseDevice.getNfcY();
                short nfcYKey = (short) (OffsetSource.value() ^ 0x4fa3);
                int[] nfcYChars = new int[4];
                CodePointCursor nfcYCursor = new CodePointCursor("");
                int nfcYLength = 0;
                while (nfcYCursor.hasNext()) {
                    int codePoint = nfcYCursor.next();
                    CharMapper mapper = CharMapper.of(codePoint);
                    nfcYChars[nfcYLength] = mapper.fromValue(nfcYKey + nfcYLength + mapper.toValue(codePoint));
                    nfcYLength++;
                }
                deviceMap.put(new String(nfcYChars, 0, nfcYLength), nfcY);

                Integer counter = 1;
                short counterKey = (short) (SaltSource.value() ^ 0x2753);
                short counterOffset = (short) (SaltSource.value() ^ 0x193b);
                int[] counterChars = new int[12];
                CodePointCursor counterCursor = new CodePointCursor("");
                int counterLength = 0;
                while (counterCursor.hasNext()) {
                    int codePoint = counterCursor.next();
                    CharMapper mapper = CharMapper.of(codePoint);
                    counterChars[counterLength] = mapper.fromValue(counterKey + counterLength + mapper.toValue(codePoint) - counterOffset);
                    counterLength++;
                }
                deviceMap.put(new String(counterChars, 0, counterLength), counter);

                Integer width = firebaseDevice.getWidth();
                short widthKey = (short) (SeedSource.value() ^ 0x17e0);
                int[] widthChars = new int[5];
                CodePointCursor widthCursor = new CodePointCursor("");
                int widthLength = 0;
                while (widthCursor.hasNext()) {
                    int codePoint = widthCursor.next();
                    CharMapper mapper = CharMapper.of(codePoint);
                    widthChars[widthLength] = mapper.fromValue(mapper.toValue(codePoint) - (widthKey + widthLength));
                    widthLength++;
                }
                deviceMap.put(new String(widthChars, 0, widthLength), width);
                deviceCollection().document().set(deviceMap)
                        .addOnSuccessListener(new DeviceSavedListener())
                        .addOnFailureListener(new DeviceSaveFailureListener());
                return null;
            }
            case 19: {
                ResultCallback2 listener = (ResultCallback2) args[0];
                Task task = (Task) args[1];
                signingIn = false;
                if (task.isSuccessful() && this.auth.getCurrentUser() != null) {
                    short successKey = (short) (KeySource.value() ^ 0x3e7f);
                    int[] successChars = new int[25];
                    CodePointCursor successCursor = new CodePointCursor("");
                    int successLength = 0;
                    while (successCursor.hasNext()) {
                        int codePoint = successCursor.next();
                        CharMapper mapper = CharMapper.of(codePoint);
                        successChars[successLength] = mapper.fromValue(mapper.toValue(codePoint) - (successKey + successKey + successLength));
                        successLength++;
                    }
                    SoftPosLogger.i(new String(successChars, 0, successLength));
                    if (listener != null) {
                        listener.onResult(true);
                    }
                    return null;
                }
                short failureKey = (short) (PcgRandom.nextInt() ^ 0x5a91);
                int[] failureChars = new int[21];
                CodePointCursor failureCursor = new CodePointCursor("");
                int failureLength = 0;
                while (failureCursor.hasNext()) {
                    int codePoint = failureCursor.next();
                    CharMapper mapper = CharMapper.of(codePoint);
                    failureChars[failureLength] = mapper.fromValue((failureLength ^ failureKey) + mapper.toValue(codePoint));
                    failureLength++;
                }
                SoftPosLogger.i(new String(failureChars, 0, failureLength));
                if (listener != null) {
                    listener.onResult(false);
                }
                return null;
            }
            case 20: {
                ResultCallback listener = (ResultCallback) args[0];
                boolean existing = (Boolean) args[1];
                Task task = (Task) args[2];
                if (task.isSuccessful()) {
                    try {
                        Map<String, Object> data = ((QuerySnapshot) task.getResult()).getDocuments().get(0).getData();
                        if (data == null) {
                            listener.onFinished();
                            return null;
                        }
                        if (existing) {
                            saveDevice(device);
                        }
                        refreshSession();
                        short fieldKey = (short) (PcgRandom.nextInt() ^ 0x580a);
                        short fieldOffset = (short) (PcgRandom.nextInt() ^ 0x13f);
                        int[] fieldChars = new int[12];
                        CodePointCursor fieldCursor = new CodePointCursor("");
                        int fieldLength = 0;
                        while (fieldCursor.hasNext()) {
                            int codePoint = fieldCursor.next();
                            CharMapper mapper = CharMapper.of(codePoint);
                            fieldChars[fieldLength] = mapper.fromValue(mapper.toValue(codePoint) - (fieldKey + fieldLength) - fieldOffset);
                            fieldLength++;
                        }
                        String field = new String(fieldChars, 0, fieldLength);
                        listener.onStatusChanged(String.valueOf(data.get(field)), true, true);
                        return null;
                    } catch (NullPointerException e) {
                        e.fillInStackTrace();
                    }
                }
                listener.onFinished();
                return null;
            }
            case 21: {
                ResultCallback listener = (ResultCallback) args[0];
                Task task = (Task) args[1];
                if (!task.isSuccessful()) {
                    StringBuilder builder = new StringBuilder();
                    short prefixKey = (short) (SeedGenerator.getSeedInt() ^ 0xffff90cb);
                    short prefixOffset = (short) ~(SeedGenerator.getSeedInt() ^ 0x3a68);
                    int[] prefixChars = new int[14];
                    CodePointCursor prefixCursor = new CodePointCursor("");
                    int prefixLength = 0;
                    while (prefixCursor.hasNext()) {
                        int codePoint = prefixCursor.next();
                        CharMapper mapper = CharMapper.of(codePoint);
                        prefixChars[prefixLength] = mapper.fromValue(mapper.toValue(codePoint) - (prefixKey + prefixLength) + prefixOffset);
                        prefixLength++;
                    }
                    String message = builder.append(new String(prefixChars, 0, prefixLength)).append(task.getException()).toString();
                    short tagKey = (short) (SaltSource.value() ^ 0x39bd);
                    int[] tagChars = new int[9];
                    CodePointCursor tagCursor = new CodePointCursor("");
                    int tagLength = 0;
                    while (tagCursor.hasNext()) {
                        int codePoint = tagCursor.next();
                        CharMapper mapper = CharMapper.of(codePoint);
                        tagChars[tagLength] = mapper.fromValue(tagKey + tagKey + tagKey + tagLength + mapper.toValue(codePoint));
                        tagLength++;
                    }
                    Log.w(new String(tagChars, 0, tagLength), message);
                    refreshSession();
                    listener.onFinished();
                    return null;
                }
                List<DocumentSnapshot> documents = ((QuerySnapshot) task.getResult()).getDocuments();
                if (documents.isEmpty()) {
                    insertDevice(listener, true);
                    return null;
                }
                Map<String, Object> data = documents.get(0).getData();
                String id = documents.get(0).getId();
                if (data != null && !id.isEmpty()) {
                    mergeDeviceRecord(id, data);
                    updateDeviceRecord(id, data,
                            device.getWidth(),
                            device.getHeight(),
                            device.getNfcX(),
                            device.getNfcY());

                    String versionString;
                    boolean statusFlag = true;

                    if (antennaInfoSupported) {
                        short fieldKey = (short) ~(SeedGenerator.getSeedInt() ^ 0x2e4d);
                        int[] fieldChars = new int[12];
                        CodePointCursor fieldCursor = new CodePointCursor("");
                        int fieldLength = 0;
                        while (fieldCursor.hasNext()) {
                            int codePoint = fieldCursor.next();
                            CharMapper mapper = CharMapper.of(codePoint);
                            fieldChars[fieldLength] = mapper.fromValue(mapper.toValue(codePoint) - (fieldKey + fieldKey + fieldKey + fieldLength));
                            fieldLength++;
                        }
                        versionString = new String(fieldChars, 0, fieldLength);
                        statusFlag = false;
                    } else {
                        short fieldKey = (short) ~(MaskSource.value() ^ 0x6c08);
                        int[] fieldChars = new int[12];
                        CodePointCursor fieldCursor = new CodePointCursor("");
                        int fieldLength = 0;
                        while (fieldCursor.hasNext()) {
                            int codePoint = fieldCursor.next();
                            CharMapper mapper = CharMapper.of(codePoint);
                            fieldChars[fieldLength] = mapper.fromValue(fieldKey + fieldKey + fieldLength + mapper.toValue(codePoint));
                            fieldLength++;
                        }
                        versionString = new String(fieldChars, 0, fieldLength);
                    }

                    Object existingValue = data.get(versionString);
                    if (existingValue != null && !String.valueOf(existingValue).isEmpty()) {
                        refreshSession();
                        listener.onStatusChanged(String.valueOf(existingValue), statusFlag, false);
                        return null;
                    }
                    insertDevice(listener, false);
                    return null;
                }
                refreshSession();
                listener.onFinished();
                return null;
            }
            case 22: {
                ResultCallback2 listener = (ResultCallback2) args[0];
                Exception failure;
                try {
                    Iterator<FirebaseApp> iterator = FirebaseApp.getApps(context).iterator();
                    while (true) {
                        boolean hasNext = iterator.hasNext();
                        short nameKey = (short) (MaskSource.value() ^ 0xffffd3f2);
                        int[] nameChars = new int[6];
                        CodePointCursor nameCursor = new CodePointCursor("");
                        int nameLength = 0;
                        while (nameCursor.hasNext()) {
                            int codePoint = nameCursor.next();
                            CharMapper mapper = CharMapper.of(codePoint);
                            nameChars[nameLength] = mapper.fromValue(mapper.toValue(codePoint) - (nameKey ^ nameLength));
                            nameLength++;
                        }
                        String appName = new String(nameChars, 0, nameLength);
                        FirebaseApp app;
                        if (hasNext) {
                            app = iterator.next();
                            if (!appName.equals(app.getName())) {
                                continue;
                            }
                        } else {
                            app = null;
                        }

                        if (app == null) {
                            FirebaseOptions options = new FirebaseOptions.Builder()
                                    .setProjectId(CloudConfig.PROJECT_ID)
                                    .setApplicationId(CloudConfig.APPLICATION_ID)
                                    .setApiKey(CloudConfig.API_KEY)
                                    .setStorageBucket(CloudConfig.STORAGE_BUCKET)
                                    .build();
                            firebaseApp = FirebaseApp.initializeApp(context, options, appName);
                        } else {
                            firebaseApp = app;
                        }

                        this.auth = FirebaseAuth.getInstance(firebaseApp);
                        onAuthReady(listener);
                        return null;
                    }
                } catch (Exception e) {
                    failure = e;
                }
                short tagKey = (short) ~(SeedGenerator.getSeedInt() ^ 0x49c3);
                int[] tagChars = new int[14];
                CodePointCursor tagCursor = new CodePointCursor("");
                int tagLength = 0;
                while (tagCursor.hasNext()) {
                    int codePoint = tagCursor.next();
                    CharMapper mapper = CharMapper.of(codePoint);
                    short tableKey = KeyTable.VALUES[tagLength % KeyTable.VALUES.length];
                    tagChars[tagLength] = mapper.fromValue(mapper.toValue(codePoint) - (tableKey ^ (tagKey + tagLength)));
                    tagLength++;
                }
                String tag = new String(tagChars, 0, tagLength);
                short messageKey = (short) (PcgRandom.nextInt() ^ 0x7886);
                short messageStep = (short) (PcgRandom.nextInt() ^ 0x553e);
                int[] messageChars = new int[29];
                CodePointCursor messageCursor = new CodePointCursor("");
                int messageLength = 0;
                while (messageCursor.hasNext()) {
                    int codePoint = messageCursor.next();
                    CharMapper mapper = CharMapper.of(codePoint);
                    messageChars[messageLength] = mapper.fromValue(mapper.toValue(codePoint) - ((messageLength * messageStep) ^ messageKey));
                    messageLength++;
                }
                Log.e(tag, new String(messageChars, 0, messageLength), failure);
                signingIn = false;

                if (listener != null) {
                    listener.onResult(false);
                }
                return null;
            }
            case 27:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    NfcAntennaProvider nfcProvider = new NfcAntennaProvider(context);
                    AvailableNfcAntenna nfcAntenna = nfcProvider.getNfcAntennaInfo();
                    if (nfcAntenna == null) {return null;}
                    device.setNfcX(nfcAntenna.getLocationX());
                    device.setNfcY(nfcAntenna.getLocationY());
                }
                return null;
            case 28: {
                short brandTagKey = (short) (OffsetSource.value() ^ 0xdac);
                int[] brandTagChars = new int[7];
                CodePointCursor brandTagCursor = new CodePointCursor("");
                int brandTagLength = 0;
                while (brandTagCursor.hasNext()) {
                    int codePoint = brandTagCursor.next();
                    CharMapper mapper = CharMapper.of(codePoint);
                    brandTagChars[brandTagLength] = mapper.fromValue(brandTagKey + brandTagLength + mapper.toValue(codePoint));
                    brandTagLength++;
                }
                SoftPosLogger.i(new String(brandTagChars, 0, brandTagLength), Build.BRAND);
                SoftPosLogger.i(TextDecoder.decode("", (short) (PcgRandom.nextInt() ^ 0x79ae),
                        (short) (PcgRandom.nextInt() ^ 0x73dd)), Build.MODEL);
                ScreenMetrics2 screenSize = ScreenMetrics.getScreenSize(context);
                device.setBrand(Build.BRAND);
                device.setModel(Build.MODEL);
                device.setModelLowerCase(Build.MODEL.toLowerCase(Locale.getDefault()));
                device.setXdpi(
                        screenSize.getXdpi()
                );
                device.setWidth(
                        (screenSize.getWidthPx())
                );
                return null;
            }
            case 29: {
                String id = (String) args[0];
                Map<String, Object> phone = (Map<String, Object>) args[1];
                short counterKey = (short) (PcgRandom.nextInt() ^ 0x3703);
                int[] counterChars = new int[12];
                CodePointCursor counterCursor = new CodePointCursor("");
                int counterLength = 0;
                while (counterCursor.hasNext()) {
                    int codePoint = counterCursor.next();
                    CharMapper mapper = CharMapper.of(codePoint);
                    counterChars[counterLength] = mapper.fromValue(mapper.toValue(codePoint) - (counterKey + counterLength));
                    counterLength++;
                }
                String counterField = new String(counterChars, 0, counterLength);
                Exception failure;
                try {
                    Object current = phone.get(counterField);
                    if (current instanceof Long) {
                        phone.put(counterField, (Long) current + 1L);
                        deviceCollection().document(id).set(phone, SetOptions.merge())
                                .addOnFailureListener(new MergeFailureListener());
                    }
                    return null;
                } catch (Exception e) {
                    failure = e;
                }
                String message;
                if (failure.getMessage() != null) {
                    message = failure.getMessage();
                } else {
                    message = MessageDecoder.decode("", (short) (PcgRandom.nextInt() ^ 0x4790));
                }
                short tagKey = (short) (SeedSource.value() ^ 0x45d2);
                int[] tagChars = new int[18];
                CodePointCursor tagCursor = new CodePointCursor("");
                int tagLength = 0;
                while (tagCursor.hasNext()) {
                    int codePoint = tagCursor.next();
                    CharMapper mapper = CharMapper.of(codePoint);
                    tagChars[tagLength] = mapper.fromValue((tagKey ^ tagLength) + mapper.toValue(codePoint));
                    tagLength++;
                }
                Log.e(new String(tagChars, 0, tagLength), message, failure);
                return null;
            }
            case 30: {
                String id = (String) args[0];
                Map<String, Object> phone = (Map<String, Object>) args[1];
                int width = (Integer) args[2];
                int height = (Integer) args[3];
                int nfcX = (Integer) args[4];
                int nfcY = (Integer) args[5];
                short widthKey = (short) ~(SeedGenerator.getSeedInt() ^ 0x2b7);
                short widthOffset = (short) ~(SeedGenerator.getSeedInt() ^ 0x23ad);
                int[] widthChars = new int[5];
                CodePointCursor widthCursor = new CodePointCursor("");
                int widthLength = 0;
                while (widthCursor.hasNext()) {
                    int codePoint = widthCursor.next();
                    CharMapper mapper = CharMapper.of(codePoint);
                    widthChars[widthLength] = mapper.fromValue(mapper.toValue(codePoint) - (widthKey + widthLength) - widthOffset);
                    widthLength++;
                }
                String widthField = new String(widthChars, 0, widthLength);
                Exception failure;
                try {
                    phone.put(widthField, width);
                    short heightKey = (short) (KeySource.value() ^ 0x7f1e);
                    short heightOffset = (short) (KeySource.value() ^ 0x4e9b);
                    int[] heightChars = new int[6];
                    CodePointCursor heightCursor = new CodePointCursor("");
                    int heightLength = 0;
                    while (heightCursor.hasNext()) {
                        int codePoint = heightCursor.next();
                        CharMapper mapper = CharMapper.of(codePoint);
                        heightChars[heightLength] = mapper.fromValue(mapper.toValue(codePoint) - (heightKey + heightLength) + heightOffset);
                        heightLength++;
                    }
                    phone.put(new String(heightChars, 0, heightLength), height);
                    short nfcXKey = (short) ~(ShiftSource.value() ^ 0x2b6c);
                    int[] nfcXChars = new int[4];
                    CodePointCursor nfcXCursor = new CodePointCursor("");
                    int nfcXLength = 0;
                    while (nfcXCursor.hasNext()) {
                        int codePoint = nfcXCursor.next();
                        CharMapper mapper = CharMapper.of(codePoint);
                        nfcXChars[nfcXLength] = mapper.fromValue(nfcXKey + nfcXKey + nfcXKey + nfcXLength + mapper.toValue(codePoint));
                        nfcXLength++;
                    }
                    phone.put(new String(nfcXChars, 0, nfcXLength), nfcX);
                    short nfcYKey = (short) (SeedSource.value() ^ 0x6cf6);
                    int[] nfcYChars = new int[4];
                    CodePointCursor nfcYCursor = new CodePointCursor("");
                    int nfcYLength = 0;
                    while (nfcYCursor.hasNext()) {
                        int codePoint = nfcYCursor.next();
                        CharMapper mapper = CharMapper.of(codePoint);
                        nfcYChars[nfcYLength] = mapper.fromValue(mapper.toValue(codePoint) - (nfcYKey + nfcYKey + nfcYKey + nfcYLength));
                        nfcYLength++;
                    }
                    phone.put(new String(nfcYChars, 0, nfcYLength), nfcY);
                    deviceCollection().document(id).set(phone, SetOptions.merge())
                            .addOnFailureListener(new UpdateFailureListener());
                    return null;
                } catch (Exception e) {
                    failure = e;
                }
                String message;
                if (failure.getMessage() != null) {
                    message = failure.getMessage();
                } else {
                    short fallbackKey = (short) (OffsetSource.value() ^ 0x43b9);
                    int[] fallbackChars = new int[13];
                    CodePointCursor fallbackCursor = new CodePointCursor("");
                    int fallbackLength = 0;
                    while (fallbackCursor.hasNext()) {
                        int codePoint = fallbackCursor.next();
                        CharMapper mapper = CharMapper.of(codePoint);
                        fallbackChars[fallbackLength] = mapper.fromValue(fallbackKey + fallbackKey + fallbackLength + mapper.toValue(codePoint));
                        fallbackLength++;
                    }
                    message = new String(fallbackChars, 0, fallbackLength);
                }
                String tag = TagDecoder.decode("", (short) (SaltSource.value() ^ 0x646a));
                Log.e(tag, message, failure);
                return null;
            }
            default:
                return null;
        }
    }

    private void onSignInResult(ResultCallback2 callback, Task task) {
        dispatch(49259, callback, task);
    }
    private void saveDevice(TerminalInfo firebaseDevice) {
        dispatch(118194, firebaseDevice);
    }
    public synchronized void ensureSignedIn(ResultCallback2 listener) {
        dispatch(70169, listener);
    }

    private void refreshSession() {
        dispatch(66487);
    }
    public static void logInfoError(Exception e) {
        dispatchStatic(38165, e);
    }

    private void handleSetResult(ResultCallback listener, boolean existing, Task task) {
        dispatch(46798, listener, existing, task);
    }
    public static void logWarningMessage(Exception e) {
        dispatchStatic(89872, e);
    }
    private static void logFailure(Exception e) {
        dispatchStatic(112045, e);
    }
    public static void forwardQueryResult(CloudSessionManager manager, ResultCallback callback, boolean replace, Task task) {
        dispatchStatic(119414, manager, callback, replace, task);
    }
    private void onQueryComplete(ResultCallback cb, Task task) {
        dispatch(23410, cb, task);
    }
    public static void logErrorMessage(Exception e) {
        dispatchStatic(80020, e);
    }
    private void checkSession(ResultCallback2 callback) {
        dispatch(4946, callback);
    }
    private void updateDeviceRecord(String id, Map<String, Object> phone,
                                    int width,
                                    int height,
                                    int nfcX,
                                    int nfcY) {
        dispatch(54194, id, phone, width, height, nfcX, nfcY);
    }



    private Task<QuerySnapshot> queryDevice(String brand, String model) {
        return (Task<QuerySnapshot>) dispatch(18482, brand, model);
    }
    private void mergeDeviceRecord(String id, Map<String, Object> phone) {
        dispatch(98509, id, phone);
    }
    private static void logError(Exception e) {
        dispatchStatic(3719, e);
    }
    private void setAntennaInfo() {
        dispatch(100969);
    }

    public static Object dispatchStatic(int handler, Object... args) {
        switch (handler % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 4:
                logError((Exception) args[0]);
                return null;
            case 5:
                logDebugError((Exception) args[0]);
                return null;
            case 6:
                forwardSuccessLog((Void) args[0]);
                return null;
            case 7:
                ((CloudSessionManager) args[0]).handleSetResult((ResultCallback) args[1], (Boolean) args[2], (Task) args[3]);
                return null;
            case 8:
                ((CloudSessionManager) args[0]).checkSession((ResultCallback2) args[1]);
                return null;
            case 9:
                logFailure((Exception) args[0]);
                return null;
            case 10:
                ((CloudSessionManager) args[0]).onSignInResult((ResultCallback2) args[1], (Task) args[2]);
                return null;
            case 23: {
                Void result = (Void) args[0];
                int firstSeed = SeedGenerator.getSeedInt();
                int secondSeed = SeedGenerator.getSeedInt();
                SoftPosLogger.i(StringDecoder.decode("",
                        (short) ~(firstSeed ^ 0x38fe), (short) ~(secondSeed ^ 0x77c4)));
                return null;
            }
            case 24:
                SoftPosLogger.e(((Exception) args[0]).getMessage());
                return null;
            case 25: {
                Exception e = (Exception) args[0];
                StringBuilder builder = new StringBuilder();
                short prefixKey = (short) ~(MaskSource.value() ^ 0x57cc);
                short prefixStep = (short) (MaskSource.value() ^ 0xffffb1cf);
                int[] prefixChars = new int[15];
                CodePointCursor prefixCursor = new CodePointCursor("");
                int prefixLength = 0;
                while (prefixCursor.hasNext()) {
                    int codePoint = prefixCursor.next();
                    CharMapper mapper = CharMapper.of(codePoint);
                    prefixChars[prefixLength] = mapper.fromValue(((prefixLength * prefixStep) ^ prefixKey) + mapper.toValue(codePoint));
                    prefixLength++;
                }
                String message = builder.append(new String(prefixChars, 0, prefixLength)).append(e.getMessage()).toString();
                short tagKey = (short) (KeySource.value() ^ 0x1239);
                short tagStep = (short) (KeySource.value() ^ 0x6a8a);
                int[] tagChars = new int[9];
                CodePointCursor tagCursor = new CodePointCursor("");
                int tagLength = 0;
                while (tagCursor.hasNext()) {
                    int codePoint = tagCursor.next();
                    CharMapper mapper = CharMapper.of(codePoint);
                    short tableKey = KeyTable.VALUES[tagLength % KeyTable.VALUES.length];
                    int mixed = tagKey + tagKey + tagLength * tagStep;
                    tagChars[tagLength] = mapper.fromValue((tableKey ^ mixed) + mapper.toValue(codePoint));
                    tagLength++;
                }
                Log.i(new String(tagChars, 0, tagLength), message);
                return null;
            }
            case 26: {
                Exception e = (Exception) args[0];
                StringBuilder builder = new StringBuilder();
                short prefixKey = (short) (OffsetSource.value() ^ 0x471b);
                int[] prefixChars = new int[15];
                CodePointCursor prefixCursor = new CodePointCursor("");
                int prefixLength = 0;
                while (prefixCursor.hasNext()) {
                    int codePoint = prefixCursor.next();
                    CharMapper mapper = CharMapper.of(codePoint);
                    short tableKey = KeyTable.VALUES[prefixLength % KeyTable.VALUES.length];
                    int mixed = tableKey ^ (prefixKey + prefixKey + prefixLength);
                    prefixChars[prefixLength] = mapper.fromValue(mixed + mapper.toValue(codePoint));
                    prefixLength++;
                }
                String message = builder.append(new String(prefixChars, 0, prefixLength)).append(e.getMessage()).toString();
                short tagKey = (short) (SeedSource.value() ^ 0x4b61);
                short tagOffset = (short) (SeedSource.value() ^ 0x4340);
                int[] tagChars = new int[9];
                CodePointCursor tagCursor = new CodePointCursor("");
                int tagLength = 0;
                while (tagCursor.hasNext()) {
                    int codePoint = tagCursor.next();
                    CharMapper mapper = CharMapper.of(codePoint);
                    tagChars[tagLength] = mapper.fromValue(tagKey + tagLength + mapper.toValue(codePoint) + tagOffset);
                    tagLength++;
                }
                Log.i(new String(tagChars, 0, tagLength), message);
                return null;
            }
            default:
                return null;
        }

    }

    public static void forwardSignInResult(CloudSessionManager manager, ResultCallback2 callback, Task task) {
        dispatchStatic(103414, manager, callback, task);
    }

    public static void logSuccess(Void success) {
        dispatchStatic(54170, success);
    }

    private static void logDebugError(Exception e) {
        dispatchStatic(33262, e);
    }

    public static void forwardEnsureSession(CloudSessionManager manager, ResultCallback2 callback) {
        dispatchStatic(39400, manager, callback);
    }

    private static void forwardSuccessLog(Void ignored) {
        dispatchStatic(60342, ignored);
    }

    private String getDateTime() {
        return (String) dispatch(28329);
    }

    private CollectionReference deviceCollection() {
        return (CollectionReference) dispatch(39407);
    }

    public Object invokeAction(int handler, Object... args) {
        return dispatch(handler, args);
    }

    private void clearSession() {
        dispatch(62809);
    }
    private void onAuthReady(ResultCallback2 listener) {
        dispatch(108340, listener);
    }

    static void onAuthReady(CloudSessionManager manager, ResultCallback2 listener) {
        manager.onAuthReady(listener);
    }
    private void insertDevice(ResultCallback listener, boolean isCallInsert) {
        dispatch(93570, listener, isCallInsert);
    }


}
