package com.pelriren.softpos;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import com.pelriren.softpos.log.FileLogger;
import com.pelriren.softpos.log.LogWorker;
import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.SoftPosInfo;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import orion.acquila.libra.support.CardlessTransactionManager;
import orion.acquila.libra.support.CodePointReader;
import orion.acquila.libra.support.DetectionRegistry;
import orion.acquila.libra.support.DetectionThread;
import orion.acquila.libra.support.GlyphMapper;
import orion.acquila.libra.support.InitializeManager;
import orion.acquila.libra.support.KeySeed;
import orion.acquila.libra.support.KeyTable;
import orion.acquila.libra.support.MaskSeed;
import orion.acquila.libra.support.NonceSeed;
import orion.acquila.libra.support.OffsetSeed;
import orion.acquila.libra.support.RegisterManager;
import orion.acquila.libra.support.SaltSeed;
import orion.acquila.libra.support.ServiceImpl;
import orion.acquila.libra.support.SessionStore;
import orion.acquila.libra.support.ShiftSeed;
import orion.acquila.libra.support.SoftPosManager;
import orion.acquila.libra.support.SslSocketFactoryImpl;
import orion.acquila.libra.support.StringDecoder;
import orion.acquila.libra.support.TagSeed;
import orion.acquila.libra.support.TokenUtil;
import orion.acquila.libra.support.TransactionHelper;
import orion.acquila.libra.support.TransactionManager;
import orion.acquila.libra.support.XorSeed;

public class SoftPosService {

    private final SoftPosManager softPosManager;
    private final TransactionManager transactionManager;
    private final TransactionHelper transactionHelper;
    private final ServiceImpl serviceImpl;
    private final RegisterManager registerManager;
    private final CardlessTransactionManager cardlessTransactionManager;
    private final InitializeManager initializeManager;
    private ExecutorService executor;
    private boolean isInitSuccess;

    public static boolean isCheckPOSSuccess;

    public SoftPosService(Context context) throws ClassNotFoundException, Exception, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        try {
            DetectionRegistry.init();
            // Reflectively fetches the first token passed to the detection thread.
            Class<?> firstClass = Class.forName(StringDecoder.decodeString("",
                    (short) (KeySeed.nextInt() ^ 0x1d8d)));
            int separatorLength = 0;
            Class[] firstParamTypes = new Class[0];
            Object[] firstArgs = new Object[0];
            int firstMethodSeed = OffsetSeed.nextInt();
            short firstMethodKey = (short) (~firstMethodSeed & 0x4d18 | ~0x4d18 & firstMethodSeed);
            int[] firstMethodChars = new int[2];
            CodePointReader firstMethodReader = new CodePointReader("");
            int firstMethodLength = 0;
            while (firstMethodReader.hasNext()) {
                int codePoint = firstMethodReader.next();
                GlyphMapper mapper = GlyphMapper.of(codePoint);
                firstMethodChars[firstMethodLength] = mapper.fromValue(mapper.toValue(codePoint) - ((firstMethodKey | firstMethodLength) & (~firstMethodKey | ~firstMethodLength)));
                firstMethodLength++;
            }
            Method firstMethod = firstClass.getDeclaredMethod(new String(firstMethodChars, 0, firstMethodLength), firstParamTypes);
            Object firstResult;
            try {
                firstMethod.setAccessible(true);
                firstResult = firstMethod.invoke(null, firstArgs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            String firstToken = (String) firstResult;

            // Reflectively fetches the second token passed to the detection thread.
            int secondClassSeed = MaskSeed.nextInt();
            short secondClassKey = (short) ((~secondClassSeed | 0xffffdf9a) & (secondClassSeed | 0x2065));
            int[] secondClassChars = new int[25];
            CodePointReader secondClassReader = new CodePointReader("");
            int secondClassLength = 0;
            while (secondClassReader.hasNext()) {
                int codePoint = secondClassReader.next();
                GlyphMapper mapper = GlyphMapper.of(codePoint);
                int value = mapper.toValue(codePoint);
                short tableKey = KeyTable.values[secondClassLength % KeyTable.values.length];
                int offset = secondClassKey + secondClassLength;
                secondClassChars[secondClassLength] = mapper.fromValue(value - ((tableKey | offset) & (~tableKey | ~offset)));
                int carry = 1;
                while (carry != 0) {
                    int sum = secondClassLength ^ carry;
                    carry = (secondClassLength & carry) << 1;
                    secondClassLength = sum;
                }
            }
            Class<?> secondClass = Class.forName(new String(secondClassChars, 0, secondClassLength));
            Class[] secondParamTypes = new Class[0];
            Object[] secondArgs = new Object[0];
            short secondMethodKey = (short) (XorSeed.nextInt() ^ 0xffff93d6);
            int secondMethodSeed = XorSeed.nextInt();
            short secondMethodStep = (short) (~secondMethodSeed & ~0x1821 | 0x1821 & secondMethodSeed);
            int[] secondMethodChars = new int[2];
            CodePointReader secondMethodReader = new CodePointReader("");
            int secondMethodLength = 0;
            while (secondMethodReader.hasNext()) {
                int codePoint = secondMethodReader.next();
                GlyphMapper mapper = GlyphMapper.of(codePoint);
                secondMethodChars[secondMethodLength] = mapper.fromValue(mapper.toValue(codePoint) - (secondMethodLength * secondMethodStep ^ secondMethodKey));
                int carry = 1;
                while (carry != 0) {
                    int sum = secondMethodLength ^ carry;
                    carry = (carry & secondMethodLength) << 1;
                    secondMethodLength = sum;
                }
            }
            Method secondMethod = secondClass.getDeclaredMethod(new String(secondMethodChars, 0, secondMethodLength), secondParamTypes);
            Object secondResult;
            try {
                secondMethod.setAccessible(true);
                secondResult = secondMethod.invoke(null, secondArgs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            String secondToken = (String) secondResult;

            // Creates the random source for the detection thread's key.
            int randomOffsetSeed = MaskSeed.nextInt();
            short randomOffset = (short) ((~randomOffsetSeed | 0xffffec76) & (randomOffsetSeed | 0x1389));
            int randomStepSeed = MaskSeed.nextInt();
            short randomStep = (short) ((~randomStepSeed | 0xffff94fa) & (randomStepSeed | 0x6b05));
            int[] randomClassChars = new int[26];
            CodePointReader randomClassReader = new CodePointReader("");
            int randomClassLength = 0;
            while (randomClassReader.hasNext()) {
                int codePoint = randomClassReader.next();
                GlyphMapper mapper = GlyphMapper.of(codePoint);
                int value = mapper.toValue(codePoint);
                short tableKey = KeyTable.values[randomClassLength % KeyTable.values.length];
                int offset = randomClassLength * randomStep + randomOffset;
                randomClassChars[randomClassLength] = mapper.fromValue(value - (~offset & tableKey | ~tableKey & offset));
                int carry = 1;
                while (carry != 0) {
                    int sum = randomClassLength ^ carry;
                    carry = (carry & randomClassLength) << 1;
                    randomClassLength = sum;
                }
            }
            Class<?> randomClass = Class.forName(new String(randomClassChars, 0, randomClassLength));
            Class[] randomParamTypes = new Class[0];
            Object[] randomArgs = new Object[0];
            Constructor<?> constructor = randomClass.getConstructor(randomParamTypes);
            Object randomInstance;
            try {
                constructor.setAccessible(true);
                randomInstance = constructor.newInstance(randomArgs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            int securityKey = ((SecureRandom) randomInstance).nextInt(Integer.MAX_VALUE);
            Thread detectionThread = new DetectionThread(securityKey, firstToken, secondToken);

            int handle = TokenUtil.invokeReflective(securityKey, detectionThread.getId());
            // Registers the sealed thread description and starts the detection thread.
            synchronized (DetectionRegistry.pendingTasks) {
                long id = detectionThread.getId();
                StringBuilder issueBuilder = new StringBuilder().append("").append(handle);
                short separatorKey = (short) (SaltSeed.getSeedInt() ^ 0x2800);
                short separatorStep = (short) (SaltSeed.getSeedInt() ^ 0x4c2);
                int[] separatorChars = new int[1];
                CodePointReader separatorReader = new CodePointReader("");
                while (separatorReader.hasNext()) {
                    int codePoint = separatorReader.next();
                    GlyphMapper mapper = GlyphMapper.of(codePoint);
                    int value = mapper.toValue(codePoint);
                    int offset = separatorLength * separatorStep;
                    separatorChars[separatorLength] = mapper.fromValue(((offset | separatorKey) & (~separatorKey | ~offset)) + value);
                    int carry = 1;
                    while (carry != 0) {
                        int sum = separatorLength ^ carry;
                        carry = (carry & separatorLength) << 1;
                        separatorLength = sum;
                    }
                }
                String separator = new String(separatorChars, 0, separatorLength);
                String issuePrefix = issueBuilder.append(separator).toString();
                StringBuilder tokenBuilder = new StringBuilder().append(issuePrefix);
                int threadId = (int) id;
                int idMapperClassSeed = NonceSeed.nextInt();
                short idMapperClassKey = (short) (~idMapperClassSeed & ~0x4025 | 0x4025 & idMapperClassSeed);
                int idMapperStepSeed = NonceSeed.nextInt();
                short idMapperClassStep = (short) (~idMapperStepSeed & ~0x7fd9 | 0x7fd9 & idMapperStepSeed);
                int[] idMapperClassChars = new int[25];
                CodePointReader idMapperClassReader = new CodePointReader("");
                int idMapperClassLength = 0;
                while (idMapperClassReader.hasNext()) {
                    int codePoint = idMapperClassReader.next();
                    GlyphMapper mapper = GlyphMapper.of(codePoint);
                    int value = mapper.toValue(codePoint);
                    int offset = KeyTable.values[idMapperClassLength % KeyTable.values.length] ^ idMapperClassKey + idMapperClassKey + idMapperClassLength * idMapperClassStep;
                    idMapperClassChars[idMapperClassLength] = mapper.fromValue((offset & value) + (offset | value));
                    int carry = 1;
                    while (carry != 0) {
                        int sum = idMapperClassLength ^ carry;
                        carry = (idMapperClassLength & carry) << 1;
                        idMapperClassLength = sum;
                    }
                }
                Class<?> idMapperClass = Class.forName(new String(idMapperClassChars, 0, idMapperClassLength));
                Class[] idMapperParamTypes = {int.class};
                Object[] idMapperArgs = {threadId};
                short idMapperMethodKey = (short) (MaskSeed.nextInt() ^ 0x12bc);
                int[] idMapperMethodChars = new int[2];
                CodePointReader idMapperMethodReader = new CodePointReader("");
                int idMapperMethodLength = 0;
                while (idMapperMethodReader.hasNext()) {
                    int codePoint = idMapperMethodReader.next();
                    GlyphMapper mapper = GlyphMapper.of(codePoint);
                    int value = mapper.toValue(codePoint);
                    short tableKey = KeyTable.values[idMapperMethodLength % KeyTable.values.length];
                    int offset = idMapperMethodKey + idMapperMethodKey + idMapperMethodLength;
                    int sum = (tableKey | offset) & (~offset | ~tableKey);
                    while (value != 0) {
                        int partial = sum ^ value;
                        value = (sum & value) << 1;
                        sum = partial;
                    }
                    idMapperMethodChars[idMapperMethodLength] = mapper.fromValue(sum);
                    idMapperMethodLength++;
                }
                Method idMapperMethod = idMapperClass.getDeclaredMethod(new String(idMapperMethodChars, 0, idMapperMethodLength), idMapperParamTypes);
                Object idMapperResult;
                try {
                    idMapperMethod.setAccessible(true);
                    idMapperResult = idMapperMethod.invoke(null, idMapperArgs);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                String issueWithFirstToken = tokenBuilder.append(((Integer) idMapperResult).intValue()).append(separator).toString() + firstToken + separator;
                String issueWithTokens = issueWithFirstToken + secondToken + separator;
                StringBuilder sealBuilder = new StringBuilder().append(issueWithTokens);
                long stamp = 0L;
                try {
                    int longSourceClassSeed = XorSeed.nextInt();
                    short longSourceClassOffset = (short) ((~longSourceClassSeed | 0x4105) & (longSourceClassSeed | 0xffffbefa));
                    short longSourceClassShift = (short) (XorSeed.nextInt() ^ 0xffffb50d);
                    int[] longSourceClassChars = new int[16];
                    CodePointReader longSourceClassReader = new CodePointReader("");
                    int longSourceClassLength = 0;
                    while (longSourceClassReader.hasNext()) {
                        int codePoint = longSourceClassReader.next();
                        GlyphMapper mapper = GlyphMapper.of(codePoint);
                        int value = mapper.toValue(codePoint);
                        int offset = longSourceClassOffset + longSourceClassLength;
                        int sum = (offset & value) + (value | offset);
                        int carry = longSourceClassShift;
                        while (carry != 0) {
                            int partial = sum ^ carry;
                            carry = (carry & sum) << 1;
                            sum = partial;
                        }
                        longSourceClassChars[longSourceClassLength] = mapper.fromValue(sum);
                        longSourceClassLength++;
                    }
                    Class<?> longSourceClass = Class.forName(new String(longSourceClassChars, 0, longSourceClassLength));
                    int longSourceMethodSeed = MaskSeed.nextInt();
                    short longSourceMethodKey = (short) ((~longSourceMethodSeed | 0xffffc6d6) & (longSourceMethodSeed | 0x3929));
                    int[] longSourceMethodChars = new int[17];
                    CodePointReader longSourceMethodReader = new CodePointReader("");
                    int longSourceMethodLength = 0;
                    while (longSourceMethodReader.hasNext()) {
                        int codePoint = longSourceMethodReader.next();
                        GlyphMapper mapper = GlyphMapper.of(codePoint);
                        int value = mapper.toValue(codePoint);
                        int addend = longSourceMethodLength;
                        int sum = longSourceMethodKey;
                        while (addend != 0) {
                            int partial = sum ^ addend;
                            addend = (addend & sum) << 1;
                            sum = partial;
                        }
                        longSourceMethodChars[longSourceMethodLength] = mapper.fromValue((sum & value) + (value | sum));
                        int carry = 1;
                        while (carry != 0) {
                            int partial = longSourceMethodLength ^ carry;
                            carry = (longSourceMethodLength & carry) << 1;
                            longSourceMethodLength = partial;
                        }
                    }
                    stamp = (Long) longSourceClass.getMethod(new String(longSourceMethodChars, 0, longSourceMethodLength)).invoke(null);
                } catch (Exception e) {}
                byte[] sealed = DetectionRegistry.sealMessage(sealBuilder.append(stamp).toString());
                DetectionRegistry.pendingTasks.add(sealed);
                detectionThread.start();
            }

            // Obtains the executor through a reflected static factory.
            int executorClassSeed = KeySeed.nextInt();
            short executorClassOffset = (short) (~executorClassSeed & 0x10b8 | ~0x10b8 & executorClassSeed);
            int executorShiftSeed = KeySeed.nextInt();
            short executorClassShift = (short) (~executorShiftSeed & 0x3240 | ~0x3240 & executorShiftSeed);
            int[] executorClassChars = new int[30];
            CodePointReader executorClassReader = new CodePointReader("");
            int executorClassLength = 0;
            while (executorClassReader.hasNext()) {
                int codePoint = executorClassReader.next();
                GlyphMapper mapper = GlyphMapper.of(codePoint);
                executorClassChars[executorClassLength] = mapper.fromValue(executorClassOffset + executorClassLength + mapper.toValue(codePoint) - executorClassShift);
                executorClassLength = (executorClassLength | 1) + (executorClassLength & 1);
            }
            Class<?> executorClass = Class.forName(new String(executorClassChars, 0, executorClassLength));
            Class[] executorParamTypes = new Class[0];
            Object[] executorArgs = new Object[0];
            int executorMethodSeed = KeySeed.nextInt();
            short executorMethodKey = (short) (~executorMethodSeed & 0x452b | ~0x452b & executorMethodSeed);
            int[] executorMethodChars = new int[23];
            CodePointReader executorMethodReader = new CodePointReader("");
            int executorMethodLength = 0;
            while (executorMethodReader.hasNext()) {
                int codePoint = executorMethodReader.next();
                GlyphMapper mapper = GlyphMapper.of(codePoint);
                int value = mapper.toValue(codePoint);
                int sum = executorMethodKey;
                int addend = executorMethodLength;
                while (addend != 0) {
                    int partial = sum ^ addend;
                    addend = (addend & sum) << 1;
                    sum = partial;
                }
                int carry = 1;
                executorMethodChars[executorMethodLength] = mapper.fromValue(value - sum);
                while (carry != 0) {
                    int partial = executorMethodLength ^ carry;
                    carry = (executorMethodLength & carry) << 1;
                    executorMethodLength = partial;
                }
            }
            Method executorMethod = executorClass.getDeclaredMethod(new String(executorMethodChars, 0, executorMethodLength), executorParamTypes);
            Object executorResult;
            try {
                executorMethod.setAccessible(true);
                executorResult = executorMethod.invoke(null, executorArgs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            executor = (ExecutorService) executorResult;
            SoftPosManager.appContext = context;

            if (ServiceImpl.getEnvironment() == null) {
                SessionStore.getInstance().saveSessionId();
            }

            String logPath;
            if (SoftPosInfo.getFileLogPath().isEmpty()) {
                String internalStorageDirectoryPath = FileLogger.getInternalStorageDirectoryPath(SoftPosManager.appContext);
                int folderSeed = OffsetSeed.nextInt();
                short folderKey = (short) (~folderSeed & 0x4874 | ~0x4874 & folderSeed);
                int[] folderChars = new int[10];
                CodePointReader folderReader = new CodePointReader("");
                int folderLength = 0;
                while (folderReader.hasNext()) {
                    int codePoint = folderReader.next();
                    GlyphMapper mapper = GlyphMapper.of(codePoint);
                    folderChars[folderLength] = mapper.fromValue(mapper.toValue(codePoint) - (folderKey + folderKey + folderLength));
                    folderLength = (folderLength | 1) + (folderLength & 1);
                }
                String folderName = new String(folderChars, 0, folderLength);
                Object[] formatArgs = {internalStorageDirectoryPath, Environment.DIRECTORY_DOWNLOADS, folderName};
                int formatSeed = SaltSeed.getSeedInt();
                short formatKey = (short) (~formatSeed & 0x5bb1 | ~0x5bb1 & formatSeed);
                int[] formatChars = new int[11];
                CodePointReader formatReader = new CodePointReader("");
                int formatLength = 0;
                while (formatReader.hasNext()) {
                    int codePoint = formatReader.next();
                    GlyphMapper mapper = GlyphMapper.of(codePoint);
                    int value = mapper.toValue(codePoint);
                    int offset = formatKey ^ formatLength;
                    formatChars[formatLength] = mapper.fromValue((offset & value) + (value | offset));
                    int carry = 1;
                    while (carry != 0) {
                        int sum = formatLength ^ carry;
                        carry = (formatLength & carry) << 1;
                        formatLength = sum;
                    }
                }
                logPath = String.format(new String(formatChars, 0, formatLength), formatArgs);
            } else {
                logPath = SoftPosInfo.getFileLogPath();
            }

            StringBuilder logMessageBuilder = new StringBuilder();
            int labelSeed = SaltSeed.getSeedInt();
            short labelOffset = (short) (~labelSeed & 0x1a54 | ~0x1a54 & labelSeed);
            int labelShiftSeed = SaltSeed.getSeedInt();
            short labelShift = (short) (~labelShiftSeed & 0x43c9 | ~0x43c9 & labelShiftSeed);
            int[] labelChars = new int[11];
            CodePointReader labelReader = new CodePointReader("");
            int labelLength = 0;
            while (labelReader.hasNext()) {
                int codePoint = labelReader.next();
                GlyphMapper mapper = GlyphMapper.of(codePoint);
                int value = mapper.toValue(codePoint);
                int sum = labelOffset;
                int addend = labelLength;
                while (addend != 0) {
                    int partial = sum ^ addend;
                    addend = (addend & sum) << 1;
                    sum = partial;
                }
                labelChars[labelLength] = mapper.fromValue(value - sum - labelShift);
                labelLength = (labelLength | 1) + (labelLength & 1);
            }
            String logPathMessage = logMessageBuilder.append(new String(labelChars, 0, labelLength)).append(logPath).toString();
            short tagOffset = (short) (TagSeed.nextInt() ^ 0x3db3);
            int tagShiftSeed = TagSeed.nextInt();
            short tagShift = (short) (~tagShiftSeed & 0x68d9 | ~0x68d9 & tagShiftSeed);
            int[] tagChars = new int[7];
            CodePointReader tagReader = new CodePointReader("");
            int tagLength = 0;
            while (tagReader.hasNext()) {
                int codePoint = tagReader.next();
                GlyphMapper mapper = GlyphMapper.of(codePoint);
                int value = mapper.toValue(codePoint);
                int sum = tagOffset;
                int addend = tagLength;
                while (addend != 0) {
                    int partial = sum ^ addend;
                    addend = (addend & sum) << 1;
                    sum = partial;
                }
                int carry = 1;
                tagChars[tagLength] = mapper.fromValue(value - sum + tagShift);
                while (carry != 0) {
                    int partial = tagLength ^ carry;
                    carry = (tagLength & carry) << 1;
                    tagLength = partial;
                }
            }
            String tag = new String(tagChars, 0, tagLength);
            Log.i(tag, logPathMessage);
            SoftPosLogger.setFileLogger(new FileLogger.Builder(logPath).build());

            if (SoftPosInfo.isFileLoggingEnabled()) {
                setFileLogName();
            }

            softPosManager = new SoftPosManager(context);
            short managerMessageKey = (short) (MaskSeed.nextInt() ^ 0x543b);
            int[] managerMessageChars = new int[26];
            CodePointReader managerMessageReader = new CodePointReader("");
            int managerMessageLength = 0;
            while (managerMessageReader.hasNext()) {
                int codePoint = managerMessageReader.next();
                GlyphMapper mapper = GlyphMapper.of(codePoint);
                int value = mapper.toValue(codePoint);
                int addend = managerMessageKey;
                int sum = addend;
                while (addend != 0) {
                    int partial = sum ^ addend;
                    addend = (addend & sum) << 1;
                    sum = partial;
                }
                int secondAddend = managerMessageKey;
                while (secondAddend != 0) {
                    int partial = sum ^ secondAddend;
                    secondAddend = (secondAddend & sum) << 1;
                    sum = partial;
                }
                int total = sum + managerMessageLength;
                while (value != 0) {
                    int partial = total ^ value;
                    value = (value & total) << 1;
                    total = partial;
                }
                managerMessageChars[managerMessageLength] = mapper.fromValue(total);
                managerMessageLength = (managerMessageLength | 1) + (managerMessageLength & 1);
            }
            Log.i(tag, new String(managerMessageChars, 0, managerMessageLength));
            isCheckPOSSuccess = false;

            isInitSuccess = false;

            SslSocketFactoryImpl sslSocketFactoryImpl = new SslSocketFactoryImpl();
            serviceImpl = new ServiceImpl(context, softPosManager, sslSocketFactoryImpl);
            transactionHelper = new TransactionHelper(sslSocketFactoryImpl);
            transactionManager = new TransactionManager(softPosManager, transactionHelper, serviceImpl);
            registerManager = new RegisterManager(serviceImpl);
            cardlessTransactionManager = new CardlessTransactionManager(transactionHelper, serviceImpl);
            initializeManager = new InitializeManager(serviceImpl);

            LogWorker.setServiceImpl(serviceImpl);
            OneTimeWorkRequest myWork = new OneTimeWorkRequest.Builder(LogWorker.class)
                    .setInitialDelay(15, TimeUnit.SECONDS).build();
            if (!WorkManager.isInitialized()) {
                WorkManager.initialize(context, new Configuration.Builder().build());
            }
            WorkManager.getInstance(context).enqueue(myWork);

            int workMessageSeed = ShiftSeed.nextInt();
            short workMessageKey = (short) ((~workMessageSeed | 0x3303) & (workMessageSeed | 0xffffccfc));
            int[] workMessageChars = new int[25];
            CodePointReader workMessageReader = new CodePointReader("");
            int workMessageLength = 0;
            while (workMessageReader.hasNext()) {
                int codePoint = workMessageReader.next();
                GlyphMapper mapper = GlyphMapper.of(codePoint);
                int value = mapper.toValue(codePoint);
                int addend = workMessageKey;
                int sum = addend;
                while (addend != 0) {
                    int partial = sum ^ addend;
                    addend = (addend & sum) << 1;
                    sum = partial;
                }
                int secondAddend = workMessageKey;
                while (secondAddend != 0) {
                    int partial = sum ^ secondAddend;
                    secondAddend = (secondAddend & sum) << 1;
                    sum = partial;
                }
                workMessageChars[workMessageLength] = mapper.fromValue(value - ((sum & workMessageLength) + (sum | workMessageLength)));
                workMessageLength++;
            }
            Log.i(tag, new String(workMessageChars, 0, workMessageLength));
            initialAttest();
            registerDevOptionListener();
            Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, throwable);
                }
            });

            if (SoftPosInfo.getDetectionListener() == null) {
                int listenerWarningSeed = MaskSeed.nextInt();
                short listenerWarningKey = (short) (~listenerWarningSeed & 0x13bb | ~0x13bb & listenerWarningSeed);
                int[] listenerWarningChars = new int[114];
                CodePointReader listenerWarningReader = new CodePointReader("");
                int listenerWarningLength = 0;
                while (listenerWarningReader.hasNext()) {
                    int codePoint = listenerWarningReader.next();
                    GlyphMapper mapper = GlyphMapper.of(codePoint);
                    int value = mapper.toValue(codePoint);
                    int sum = listenerWarningKey + listenerWarningKey;
                    int addend = listenerWarningLength;
                    while (addend != 0) {
                        int partial = sum ^ addend;
                        addend = (sum & addend) << 1;
                        sum = partial;
                    }
                    int carry = 1;
                    while (value != 0) {
                        int partial = sum ^ value;
                        value = (value & sum) << 1;
                        sum = partial;
                    }
                    listenerWarningChars[listenerWarningLength] = mapper.fromValue(sum);
                    while (carry != 0) {
                        int partial = listenerWarningLength ^ carry;
                        carry = (listenerWarningLength & carry) << 1;
                        listenerWarningLength = partial;
                    }
                }
                Log.w(tag, new String(listenerWarningChars, 0, listenerWarningLength));
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }
}
