/*
 * Turns the three outcomes of a transaction step into calls on the owning TransactionManager2: a
 * failure with an internal code, a success, and an SDK error with a code and sub-code. The stored
 * TransactionResult is reported through the object that access$67000 returns. All three callbacks
 * and dispatch pass through handleResult, whose branch the selector's remainder picks among 299,
 * 546 and 1002. configureSdk is a separate static routine that decodes a class name and a member
 * name and hands both to CertificateInstaller.invokeByName.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.results.TransactionResult;
import com.pelriren.softpos.utils.InternalErrorCodes;

public class TransactionCallback4 implements ResultListener2 {
    final TransactionManager2 owner;
    final TransactionResult transactionResult;

    TransactionCallback4(final TransactionManager2 owner,
            final TransactionResult transactionResult) {
        this.owner = owner;
        this.transactionResult = transactionResult;
    }

    private Object handleResult(int selector, Object... args) {
        // Remainders other than 299, 546 and 1002 return null and leave the owner untouched.
        int i = selector % (SelectorSeed.value() ^ 0xeaea77f8);
        if (i == 299) {
            // This branch needs an InternalErrorCodes and a String in args, and the error object
            // is built from the code and given the detail message.
            InternalErrorCodes internalErrorCodes = (InternalErrorCodes) args[0];
            String str = (String) args[1];
            SoftPosError softPosError = new SoftPosError(internalErrorCodes);
            softPosError.setInternalErrorMessage(str);
            // The error goes to access$64900 before onFail runs, and onFail gets an empty string
            // as its second argument.
            TransactionManager2.access$64900(owner, softPosError);
            TransactionManager2.access$67000(owner).onFail(transactionResult, "");
            return null;
        } else if (i == 546) {
            Object obj = args[0];
            // access$54400 receives false and access$67400 receives true before onSuccess is
            // called.
            TransactionManager2.access$54400(owner, false);
            TransactionManager2.access$67400(owner, true);
            TransactionManager2.access$67000(owner).onSuccess(transactionResult);
            return null;
        } else if (i != 1002) {
            return null;
        } else {
            int intValue = (Integer) args[0];
            int intValue2 = (Integer) args[1];
            String str2 = (String) args[2];
            // This branch files every SDK error under E104 and copies the SDK's code, sub-code and
            // message into the error's internal fields.
            SoftPosError softPosError2 = new SoftPosError(InternalErrorCodes.E104);
            softPosError2.setInternalErrorCode(intValue);
            softPosError2.setInternalErrorSubCode(intValue2);
            softPosError2.setInternalErrorMessage(str2);
            TransactionManager2.access$64900(owner, softPosError2);
            TransactionManager2.access$67000(owner).onFail(transactionResult, "");
            return null;
        }
    }

    public static void configureSdk() {
        int seed = ReflectionSeed.value();
        // 0xa1cbc06f is ~0x5e343f90, so mask is the seed XOR 0xa1cbc06f. key then XORs mask with
        // MemberSeed, and step reduces to ~(MemberSeed ^ 0x294b).
        int mask = (~seed | 0x5e343f90) & (0xa1cbc06f | seed);
        int memberSeed = MemberSeed.value();
        short key = (short) ((~mask | ~memberSeed) & (memberSeed | mask));
        int stepSeed = MemberSeed.value();
        short step = (short) ((~stepSeed | 0x294b) & (stepSeed | 0xffffd6b4));
        int[] chars = new int[25];
        CharCursor cursor = new CharCursor("");
        int index = 0;
        while (cursor.hasNext()) {
            int ch = cursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int value = codec.decrement(ch);
            short tableEntry = KeyTable.entries[index % KeyTable.entries.length];
            // sum is 2 * key plus index * step. XOR with the KeyTable entry, then adding the
            // decremented value, gives the char: for key 1, step 2, index 3 and entry 0, 8 is
            // added.
            int sum = key + key;
            int addend = index * step;
            while (addend != 0) {
                int partial = sum ^ addend;
                addend = (sum & addend) << 1;
                sum = partial;
            }
            int mixed = ~tableEntry & sum | ~sum & tableEntry;
            while (value != 0) {
                int partial = mixed ^ value;
                value = (value & mixed) << 1;
                mixed = partial;
            }
            chars[index] = codec.increment(mixed);
            index++;
        }
        String className = new String(chars, 0, index);
        short secondKey = (short) (ReflectionSeed.value() ^ 0x6888);
        int[] nameChars = new int[2];
        CharCursor nameCursor = new CharCursor("");
        int nameIndex = 0;
        while (nameCursor.hasNext()) {
            int ch = nameCursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int value = codec.decrement(ch);
            short tableEntry = KeyTable.entries[nameIndex % KeyTable.entries.length];
            int keyBits = secondKey;
            int doubled = keyBits;
            while (keyBits != 0) {
                int partial = doubled ^ keyBits;
                keyBits = (keyBits & doubled) << 1;
                doubled = partial;
            }
            // Since + binds tighter than ^, this is tableEntry ^ (doubled + nameIndex), where
            // doubled is 2 * secondKey. The next line adds value through (a & b) + (a | b) = a +
            // b.
            int mixed = tableEntry ^ (doubled & nameIndex) + (doubled | nameIndex);
            nameChars[nameIndex] = codec.increment((mixed & value) + (value | mixed));
            nameIndex++;
        }
        // Both decoded names go to invokeByName together, and nothing it might return is used.
        CertificateInstaller.invokeByName(className, new String(nameChars, 0, nameIndex));
    }

    @Override
    public void onFailure(InternalErrorCodes errorCodes, String errorDetail) {
        handleResult(10147, errorCodes, errorDetail);
    }

    @Override
    public void onSuccess(Object result) {
        handleResult(55941, result);
    }

    public Object dispatch(int selector, Object... args) {
        return handleResult(selector, args);
    }

    @Override
    public void onSdkError(int errorCode, int subErrorCode, String errorMessage) {
        // errorCode and subErrorCode are boxed here and unboxed again in the 1002 branch.
        handleResult(56397, errorCode, subErrorCode, errorMessage);
    }


}
