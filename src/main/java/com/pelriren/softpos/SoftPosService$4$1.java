/*
 * Receives the registration outcome for SoftPosService$4 and passes it to the register listener
 * captured there, then logs a message naming the merchant and terminal ids. onRegisterSuccess and
 * onRegisterError each pass a fixed key to handle: branch 815 notifies success, and branch 813
 * reads the error from the array. On the error path, a registration still in progress
 * (TerminalRegistrar.registering) is reset before the listener is told, and the error's internal
 * code, sub code and message also go to SoftPosManager.reportError. The log texts are assembled at
 * run time by CharCursor and IntCodec loops, keyed from seed sources.
 */
package com.pelriren.softpos;

import com.pelriren.softpos.interfaces.RegisterListener;
import com.pelriren.softpos.results.SoftPosError;

import orion.acquila.libra.support.CharCursor;
import orion.acquila.libra.support.IntCodec;
import orion.acquila.libra.support.KeyTable;
import orion.acquila.libra.support.PcgRandom;
import orion.acquila.libra.support.SeedGenerator;
import orion.acquila.libra.support.SeedSource;
import orion.acquila.libra.support.SoftPosManager;
import orion.acquila.libra.support.StringDecoder;
import orion.acquila.libra.support.StringDecryptor;
import orion.acquila.libra.support.TerminalRegistrar;

class SoftPosService$4$1 implements RegisterListener
{
    /**
     * Enclosing register task; the listener, merchant id and terminal id are all read through it.
     */
    final SoftPosService$4 this$1 ;

    // The key passed in selects the branch to run.
    private Object handle(final int n, final Object... array) {
        switch (n % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {
            case 815: {
                // The listener is notified before any log text is built, so a failure while
                // building the log cannot hold back the success callback.
                this.this$1.val$registerListener.onRegisterSuccess();
                final SoftPosManager manager = SoftPosManager.getInstance();
                final StringBuilder builder = new StringBuilder();
                // The log texts are decoded character by character from encoded literals.
                final int seed1 = SeedSource.randomInt();
                // Each key is a seed-source value combined with fixed masks and cut to a short;
                // the loop below mixes these keys with a KeyTable entry for each character
                // position.
                final short key1 = (short) ((~seed1 | 0x4ecf) & (seed1 | 0xffffb130));
                final int seed2 = SeedSource.randomInt();
                final short step1 = (short) ((~seed2 | 0x2cca) & (seed2 | 0xffffd335));
                // Sized for 28 code points; the loop fills one entry per input character, and only
                // the first length1 entries become the string.
                final int[] prefix = new int[28];
                final CharCursor cursor1 = new CharCursor("");
                int length1 = 0;
                while (cursor1.hasNext()) {
                    final int c = cursor1.next();
                    final IntCodec codec = IntCodec.forCodePoint(c);
                    final int value = codec.decode(c);
                    // KeyTable.keys is indexed modulo its length, so positions past its end wrap
                    // around; with 10 keys, position 12 would use keys[2].
                    final short tableKey = KeyTable.keys[length1 % KeyTable.keys.length];
                    // Per-position mask is twice key1 plus the position times step1; at position 3
                    // it is 2*key1 + 3*step1, XORed with the table key and added to the decoded
                    // value.
                    final int mask = key1 + key1 + length1 * step1;
                    prefix[length1] = codec.encode((mask ^ tableKey) + value);
                    length1++;
                }
                // The message is laid out as decoded prefix, merchant id, decoded separator,
                // terminal id.
                builder.append(new String(prefix, 0, length1)).append(this.this$1.val$merchantId);
                final int seed3 = StringDecryptor.getSeedInt();
                final short key2 = (short) ((~seed3 | 0xffff8a42) & (seed3 | 0x75bd));
                final int[] separator = new int[5];
                final CharCursor cursor2 = new CharCursor("");
                int length2 = 0;
                while (cursor2.hasNext()) {
                    final int c = cursor2.next();
                    final IntCodec codec = IntCodec.forCodePoint(c);
                    final int value = codec.decode(c);
                    final short tableKey = KeyTable.keys[length2 % KeyTable.keys.length];
                    // Same scheme as the prefix, but the per-position step is fixed at 1 instead
                    // of a seed-derived step.
                    separator[length2] = codec.encode(((key2 + key2 + length2) ^ tableKey) + value);
                    length2++;
                }
                final String message = builder.append(new String(separator, 0, length2)).append(this.this$1.val$terminalId).toString();
                final short key3 = (short) (SeedSource.randomInt() ^ 0xffff8611);
                final int seed4 = SeedSource.randomInt();
                final short key4 = (short) (~seed4 & ~0x5526 | 0x5526 & seed4);
                final int[] tag = new int[8];
                final CharCursor cursor3 = new CharCursor("");
                int length3 = 0;
                while (cursor3.hasNext()) {
                    final int c = cursor3.next();
                    final IntCodec codec = IntCodec.forCodePoint(c);
                    // The tag uses a plain sum of key3, key4, the position and the decoded value,
                    // with no KeyTable entry.
                    tag[length3] = codec.encode(key3 + length3 + codec.decode(c) + key4);
                    length3++;
                }
                // Logged at level 2 under the decoded tag with the assembled merchant and terminal
                // message.
                manager.log(2, new String(tag, 0, length3), message);
                break;
            }
            case 813: {
                // The error is the single argument that onRegisterError packs into the array.
                final SoftPosError softPosError = (SoftPosError)array[0];
                // The reset is done before the listener is called, so it has already happened by
                // the time the error callback runs.
                if (TerminalRegistrar.registering) {
                    SoftPosService.access$400(this.this$1.this$0).resetRegistration();
                }
                this.this$1.val$registerListener.onRegisterError(softPosError);
                final SoftPosManager manager = SoftPosManager.getInstance();
                final StringBuilder builder = new StringBuilder();
                final short key1 = (short) (StringDecryptor.getSeedInt() ^ 0x5e02);
                final int seed1 = StringDecryptor.getSeedInt();
                final short step1 = (short) ((~seed1 | 0xffffe518) & (seed1 | 0x1ae7));
                final int[] prefix = new int[26];
                final CharCursor cursor1 = new CharCursor("");
                int length1 = 0;
                while (cursor1.hasNext()) {
                    final int c = cursor1.next();
                    final IntCodec codec = IntCodec.forCodePoint(c);
                    final int value = codec.decode(c);
                    // Here the mask is subtracted: position times step1, XORed with key1, is taken
                    // off each decoded value.
                    prefix[length1] = codec.encode(value - ((length1 * step1) ^ key1));
                    length1++;
                }
                builder.append(new String(prefix, 0, length1)).append(this.this$1.val$merchantId);
                final int seed2 = SeedGenerator.getSeedInt();
                final short key2 = (short) ((~seed2 | 0x4822) & (seed2 | 0xffffb7dd));
                final short step2 = (short) (SeedGenerator.getSeedInt() ^ 0xffff96f0);
                final int[] separator = new int[5];
                final CharCursor cursor2 = new CharCursor("");
                int length2 = 0;
                while (cursor2.hasNext()) {
                    final int c = cursor2.next();
                    final IntCodec codec = IntCodec.forCodePoint(c);
                    // Because + binds tighter than ^, length2 * step2 + key2 is summed first and
                    // then XORed with the table key before being subtracted.
                    separator[length2] = codec.encode(codec.decode(c) - (KeyTable.keys[length2 % KeyTable.keys.length] ^ length2 * step2 + key2));
                    length2++;
                }
                final String message = builder.append(new String(separator, 0, length2)).append(this.this$1.val$terminalId).toString();
                final short key3 = (short) (SeedSource.randomInt() ^ 0xffffa597);
                final int seed3 = SeedSource.randomInt();
                // The tag is decoded by StringDecoder.decode with two seed-derived keys rather
                // than by an inline loop.
                manager.log(2, StringDecoder.decode("", key3, (short) (~seed3 & ~0x6739 | 0x6739 & seed3)), message);
                // After logging, the error is also reported to SoftPosManager with its internal
                // code, sub code and message.
                SoftPosManager.getInstance().reportError(softPosError.getInternalErrorCode(), softPosError.getInternalErrorSubCode(), softPosError.getInternalErrorMessage());
                break;
            }
        }
        return null;
    }

    public Object dispatch(final int n, final Object... array) {
        return this.handle(n, array);
    }

    @Override
    public void onRegisterError(final SoftPosError softPosError) {
        // The error is wrapped in the varargs array so that the error branch reads it as array[0].
        this.handle(121451, softPosError);
    }

    @Override
    public void onRegisterSuccess() {
        this.handle(94371, new Object[0]);
    }

    SoftPosService$4$1(final SoftPosService$4 this$1) {
        this.this$1 = this$1;
    }


}
