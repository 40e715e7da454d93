/*
 * Retrofit callback for a reversal request that reports to a ResultListener2. A successful HTTP
 * status yields onSuccess(null). Any other status is parsed into an ErrorResponse and passed, with
 * the reversal message in a one-item list, to the owning service's result helper as a REVERSAL
 * error. Transport failures are split by exception class name into a code-15 failure with a built
 * reason, or an E101 error.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ReversalResponseCallback implements Callback<ResponseBody> {
    final ReversalService owner;
    final ResultListener2 callback;
    final TransactionData2 reversalMessage;

    ReversalResponseCallback(ReversalService reversalService , ResultListener2 responseHandler , TransactionData2 request) {
        this.owner = reversalService;
        this.callback = responseHandler;
        this.reversalMessage = request;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful()) {
            this.callback.onSuccess(null);
        } else {
            ErrorResponse errorResponse = ResponseErrorParser.parseError(response);
            // Wraps the original request in a one-element list, which is the form handleError
            // takes alongside the error.
            ArrayList items = new ArrayList();
            items.add(this.reversalMessage);
            ReversalService.access$36400(this.owner).getResultHelper().handleError(errorResponse, ErrorType.REVERSAL, items, this.callback);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Cancelled calls end silently, with neither a log entry nor a callback.
        if (!call.isCanceled()) {
            SoftPosLogger.logStackTrace(t, false);
            String clsName = t.getClass().getName();
            int a = MersenneRandom.nextInt();
            int b = MersenneRandom.nextInt();
            // The expected class name is decoded by UuidHolder with two keys built from separate
            // MersenneRandom draws, and the comparison ignores case.
            if ((clsName.equalsIgnoreCase(UuidHolder.decodeString("",
                    (short)((0xfffff15e & a) | (0x00000ea1 & (~a))),
                    (short)((0x000032d6 & (~b)) | (0xffffcd29 & b)))))) {
                StringBuilder msg = new StringBuilder();
                short logKey = (short) (StringDecryptor.getSeedInt() ^ 0x737f);
                int[] logChars = new int[78];
                CharStream logStream = new CharStream("");
                int logLength = 0;
                while (logStream.hasNext()) {
                    int codePoint = logStream.next();
                    CharShifter shifter = CharShifter.of(codePoint);
                    // Each character's shift XORs a ShiftTable entry, cycled by position modulo
                    // the table length, with twice logKey plus the position.
                    short shift = ShiftTable.SHIFTS[logLength % ShiftTable.SHIFTS.length];
                    logChars[logLength] = shifter.fromValue(shifter.toValue(codePoint) + (shift ^ (logKey + logKey + logLength)));
                    logLength++;
                }
                msg.append(new String(logChars, 0, logLength));
                msg.append(t.getClass().getName());
                SoftPosLogger.e(msg.toString(), false);
                StringBuilder reason = new StringBuilder().append(t.getClass().getName());
                int c = ScrambledRandom.nextInt2();
                short p1 = (short) (~c & ~0x4abd | 0x4abd & c);
                int d = ScrambledRandom.nextInt2();
                short p2 = (short) (~d & ~0x4d37 | 0x4d37 & d);
                int[] reasonChars = new int[27];
                CharStream reasonStream = new CharStream("");
                int reasonLength = 0;
                while (reasonStream.hasNext()) {
                    int codePoint = reasonStream.next();
                    CharShifter shifter = CharShifter.of(codePoint);
                    reasonChars[reasonLength] = shifter.fromValue(p1 + reasonLength + shifter.toValue(codePoint) + p2);
                    reasonLength++;
                }
                // The reason is the throwable's class name followed by the decoded suffix, and 15
                // is passed as both codes.
                callback.onFailure(
                        15,
                        15,
                        reason.append(new String(reasonChars, 0, reasonLength)).toString()
                );
            } else {
                SoftPosLogger.logStackTrace(t, false);
                // Any other throwable class ends as E101 with its localized message, which can be
                // null.
                this.callback.onError(InternalErrorCodes.E101, t.getLocalizedMessage());
            }
        }
    }

}
