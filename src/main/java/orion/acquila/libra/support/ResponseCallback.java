/*
 * Handles the Retrofit result of an AuthorizationPayload request and reports the outcome to the
 * owner's listener. Both Callback methods forward to handleCall with fixed codes, and the case
 * comes from code % (PcgRandom.nextInt() ^ 0xEAEA77F8): case 1 handles failures and case 2 handles
 * received responses. A response is accepted only when a named header holds a number of at least
 * 10998. An accepted successful body goes to a SecureChannelTask, while error bodies are parsed
 * and passed on together with owner.callback.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ResponseCallback implements Callback<AuthorizationPayload> {
   final CallbackAdapter owner;

   ResponseCallback(final CallbackAdapter owner) {
      this.owner = owner;
   }

   private Object handleCall(int code, Object... args) {
      switch(code % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {
      case 1:
         Call failedCall = (Call)args[0];
         Throwable error = (Throwable)args[1];
         // A cancelled call reports nothing and returns null without logging.
         if (!failedCall.isCanceled()) {
            SoftPosLogger.logStackTrace(error, false);
            String errorClassName = error.getClass().getName();
            short shift = (short)(SeededRandom.getSeedInt() ^ 7528);
            int[] nameChars = new int[40];
            CharCursor nameCursor = new CharCursor("");
            int nameLength = 0;

            while(nameCursor.hasNext()) {
               int ch = nameCursor.nextChar();
               IntCodec codec = IntCodec.select(ch);
               int raw = codec.decrement(ch);
               int offset = shift;
               int index = nameLength;

               while(index != 0) {
                  int sum = offset ^ index;
                  index = (index & offset) << 1;
                  offset = sum;
               }

               // Each character of the comparison name is raw - (shift + index), with the sum
               // built by the carry loop.
               nameChars[nameLength] = codec.increment(raw - offset);
               ++nameLength;
            }

            // Matching uses the exact class name and ignores case, so a subclass of the named
            // exception does not match and takes the generic path.
            if (errorClassName.equalsIgnoreCase(new String(nameChars, 0, nameLength))) {
               String tag = this.getClass().getSimpleName();
               StringBuilder logBuilder = new StringBuilder();
               int prefixSeed = ScrambledRandom.nextInt2();
               short prefixShift = (short)(~prefixSeed & ~0x31e5 | 0x31e5 & prefixSeed);
               int[] prefixChars = new int[78];
               CharCursor prefixCursor = new CharCursor("");
               int prefixLength = 0;

               while(prefixCursor.hasNext()) {
                  int ch = prefixCursor.nextChar();
                  IntCodec codec = IntCodec.select(ch);
                  int raw = codec.decrement(ch);
                  int doubled = prefixShift + prefixShift;
                  // Each prefix character is raw - (2 * prefixShift + index), using (a & b) + (a |
                  // b) = a + b.
                  prefixChars[prefixLength] = codec.increment(raw - ((doubled & prefixLength) + (doubled | prefixLength)));
                  int carry = 1;

                  while(carry != 0) {
                     int sum = prefixLength ^ carry;
                     carry = (prefixLength & carry) << 1;
                     prefixLength = sum;
                  }
               }

               // The error log line is the prefix followed by the exception's class name.
               SoftPosLogger.e(tag, logBuilder.append(new String(prefixChars, 0, prefixLength)).append(error.getClass().getName()).toString(), false);
               ResultListener2 listener = this.owner.callback;
               StringBuilder messageBuilder = (new StringBuilder()).append(error.getClass().getName());
               int suffixSeed = SeededRandom.getSeedInt();
               short suffixShift = (short)((~suffixSeed | 0xffffcc75) & (suffixSeed | 0x338a));
               int[] suffixChars = new int[27];
               CharCursor suffixCursor = new CharCursor("");
               int suffixLength = 0;

               while(suffixCursor.hasNext()) {
                  int ch = suffixCursor.nextChar();
                  IntCodec codec = IntCodec.select(ch);
                  int raw = codec.decrement(ch);
                  // Each suffix character is codec.increment(raw + (suffixShift ^ index)). The
                  // listener message is the class name followed by this suffix.
                  int keyed = suffixShift ^ suffixLength;

                  while(raw != 0) {
                     int sum = keyed ^ raw;
                     raw = (raw & keyed) << 1;
                     keyed = sum;
                  }

                  suffixChars[suffixLength] = codec.increment(keyed);
                  suffixLength = (suffixLength | 1) + (suffixLength & 1);
               }

               // A matching exception is reported through onStatus with 15 and 15 rather than
               // through onError.
               listener.onStatus(15, 15, messageBuilder.append(new String(suffixChars, 0, suffixLength)).toString());
               return null;
            }

            SoftPosLogger.logStackTrace(error, false);
            // Any other failure goes to onError with E101 and the exception's localized message,
            // which may be null.
            this.owner.callback.onError(InternalErrorCodes.E101, error.getLocalizedMessage());
            return null;
         }

         return null;
      case 2:
         Call call = (Call)args[0];
         Response response = (Response)args[1];
         String header = response.headers().get(StringDecoder3.decodeString("", (short)(SeededRandom.getSeedInt() ^ 5042), (short)(SeededRandom.getSeedInt() ^ 12451)));
         // A missing or empty header, or a value below 10998, ends in E133: 10998 passes, 10997
         // fails. A non-numeric value makes Integer.parseInt throw NumberFormatException, which is
         // not caught here.
         if (header != null && !header.isEmpty() && Integer.parseInt(header) >= 10998) {
            AuthorizationPayload payload = (AuthorizationPayload)response.body();
            // Both a success status and a non-null body are required. A successful response with
            // no body takes the error-parsing branch.
            if (response.isSuccessful() && payload != null) {
               HostGateway.access$60800(this.owner.outer).submit(new SecureChannelTask(this, payload));
               return null;
            } else {
               ErrorResponse errorResponse = ResponseErrorParser.parseError(response);
               // The parsed error is passed on with ErrorType.RESPONSE, a null third argument and
               // the owner's listener.
               HostGateway.access$58500(this.owner.outer).handleErrorResponse(errorResponse, ErrorType.RESPONSE, null, this.owner.callback);
               return null;
            }
         } else {
            this.owner.callback.onError(InternalErrorCodes.E133, InternalErrorCodes.E133.getDesc());
            return null;
         }
      default:
         return null;
      }
   }

   public Object execute(int code, Object... args) {
      return this.handleCall(code, args);
   }

   @Override
   public void onFailure(Call<AuthorizationPayload> call, Throwable t) {
      // onFailure and onResponse differ only in the code they pass; the Call and the second object
      // travel in args.
      this.handleCall(110791, call, t);
   }

   @Override
   public void onResponse(Call<AuthorizationPayload> call, Response<AuthorizationPayload> response) {
      this.handleCall(18467, call, response);
   }


}
