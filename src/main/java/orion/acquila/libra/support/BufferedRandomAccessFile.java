/*
 * Extends RandomAccessFile with one read buffer that caches a window of the file, and keeps its
 * own read position instead of the superclass's. The fields filePointer, bufferStart, bufferOffset
 * and bufferLength describe that window, and seek and fillBuffer keep them in step. Single-byte
 * and array reads reload the window whenever the requested range falls outside it, while an array
 * read longer than the window bypasses the buffer. After close the buffer is dropped and reads
 * throw IOException.
 */
package orion.acquila.libra.support;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BufferedRandomAccessFile extends RandomAccessFile {
    /**
     * Logical position reported by getFilePointer, advanced by reads and set by seek.
     */
    private long filePointer;
    /**
     * Offset of filePointer inside the window, that is filePointer minus bufferStart. After a seek
     * it may be negative or past the data.
     */
    private long bufferOffset;
    /**
     * File offset where the buffered window begins.
     */
    private long bufferStart;
    /**
     * Count of bytes from the last fill, where -1 means nothing has been loaded yet. super.read
     * can also store -1 here at end of file.
     */
    private int bufferLength = -1;
    private byte[] buffer;

    public BufferedRandomAccessFile(File file) throws FileNotFoundException {
        this(file, BufferedRandomAccessFile.bufferSize());
    }

    public BufferedRandomAccessFile(File file, int n) throws FileNotFoundException {
        super(file, decodeMode());
        // A size of zero or less is rejected with IllegalArgumentException carrying a decoded
        // message.
        if (n > 0) {
            this.buffer = new byte[n];
        } else {
            int seed = SeedStream.nextInt3();
            int mixed = (~seed | 0xfcfe9450) & (0x3016baf | seed);
            int t1 = SeededRandom.getSeedInt();
            short t5 = (short) ((~mixed | ~t1) & (t1 | mixed));
            int[] iArr = new int[16];
            CharCursor iter = new CharCursor("");
            int index = 0;
            while (iter.hasNext()) {
                int i = iter.nextChar();
                IntCodec codec1 = IntCodec.select(i);
                int t3 = codec1.decrement(i);
                iArr[index] = codec1.increment(t3 - ((~index & t5) | (~t5 & index)));
                index++;
            }
            throw new IllegalArgumentException(new String(iArr, 0, index));
        }
    }

    /**
     * Default buffer size for the one-argument constructor, computed from PcgRandom.nextInt() and
     * fixed masks.
     */
    private static int bufferSize() {
        int g1 = PcgRandom.nextInt();
        return (~g1 | 0x1515acc8) & (0xeaea5337 | g1);
    }

    // Decodes the access mode passed to RandomAccessFile
    private static String decodeMode() {
        int i2 = PcgRandom.nextInt();
        short t2 = (short) (~i2 & 0x345f | ~0x345f & i2);
        int[] iArr = new int[1];
        CharCursor iter = new CharCursor("");
        int index = 0;
        while (iter.hasNext()) {
            int m = iter.nextChar();
            IntCodec codec = IntCodec.select(m);
            int value = codec.decrement(m);
            int doubled = t2 + t2;
            iArr[index] = codec.increment((doubled & index) + (doubled | index) + value);
            index++;
        }
        return new String(iArr, 0, index);
    }

    /**
     * Reloads the window at filePointer: it seeks the file, reads up to buffer.length bytes, and
     * rebases bufferStart there with bufferOffset 0.
     */
    private void fillBuffer() throws IOException {
        this.seek(this.filePointer);
        this.bufferLength = super.read(this.buffer, 0, this.buffer.length);
        this.bufferStart = this.filePointer;
        this.bufferOffset = 0L;
    }

    public boolean hasBuffer() {
        return this.buffer != null;
    }

    @Override
    public void close() throws IOException {
        // Nulling the buffer after the superclass closes makes hasBuffer false, so later reads
        // throw.
        super.close();
        this.buffer = null;
    }

    @Override
    public long getFilePointer() throws IOException {
        // Buffered reads do not move the underlying file, so this can differ from the superclass
        // position.
        return this.filePointer;
    }

    @Override
    public int read() throws IOException {
        // The nested tests reload when bufferOffset is negative or at or past bufferLength, or
        // when filePointer lies outside [bufferStart, bufferStart + bufferLength). Example: a
        // 4096-byte window from 0 followed by seek(5000) gives bufferOffset 5000, which is at
        // least 4096, so the window reloads from 5000.
        if (this.hasBuffer()) {
            if (this.bufferOffset >= 0L) {
                if (this.bufferOffset < this.bufferLength) {
                    if (this.filePointer >= this.bufferStart) {
                        if (this.filePointer >= this.bufferStart + this.bufferLength) {
                            this.fillBuffer();
                        }
                    } else {
                        this.fillBuffer();
                    }
                } else {
                    this.fillBuffer();
                }
            } else {
                this.fillBuffer();
            }
            if (this.bufferLength > 0) {
                // This masks the signed byte to 0..255, because b + 255 - (255 | b) equals b &
                // 255. For b = -1 it gives -1 + 255 - (-1) = 255.
                int byteVal = this.buffer[(int) this.bufferOffset] + 255 - (255 | this.buffer[(int) this.bufferOffset]);
                // (x & 1) + (x | 1) equals x + 1, so both counters advance by one.
                this.filePointer = (this.filePointer & 1L) + (this.filePointer | 1L);
                this.bufferOffset = (this.bufferOffset & 1L) + (this.bufferOffset | 1L);
                return byteVal;
            }
            // The reload found no data, which signals end of file.
            return -1;
        }
        // Without a buffer, after close, it throws IOException with a decoded message.
        short t5 = (short) (SeedProvider.nextSeed() ^ 0xffffc42f);
        int[] code = new int[26];
        CharCursor iter = new CharCursor("");
        int index = 0;
        while (iter.hasNext()) {
            int i = iter.nextChar();
            IntCodec codec2 = IntCodec.select(i);
            int t3 = codec2.decrement(i);
            short t0 = KeyTable.keyTable[index % KeyTable.keyTable.length];
            int shifted = t5 + index;
            code[index] = codec2.increment(t3 - ((~t0 | ~shifted) & (t0 | shifted)));
            index++;
        }
        throw new IOException(new String(code, 0, index));
    }

    @Override
    public int read(byte[] arrby) throws IOException {
        return this.read(arrby, 0, arrby.length);
    }

    @Override
    public int read(byte[] arrby, int n, int n2) throws IOException {
        if (this.hasBuffer()) {
            // The first use loads the window so bufferLength is known before the size check.
            if (this.bufferLength == -1) {
                this.fillBuffer();
            }
            // Requests longer than the window read straight from the file at filePointer. The
            // position advances only by a non-negative count, so -1 at end of file leaves it
            // unchanged.
            if (n2 > this.bufferLength) {
                this.seek(this.filePointer);
                int n3 = super.read(arrby, n, n2);
                this.filePointer += Math.max(n3, 0);
                return n3;
            }
            // The window reloads unless filePointer..filePointer+n2-1 lies inside it. Example:
            // with window [0,4096), filePointer 4000 and n2 200, 4000+199 is not below 4096, so
            // the window reloads from 4000.
            if (this.bufferOffset >= 0L) {
                if (this.bufferOffset + (long) n2 - (long) 1 < (long) this.bufferLength) {
                    if (this.filePointer >= this.bufferStart) {
                        if (this.filePointer + (long) n2 - (long) 1 >= (long) this.bufferLength + this.bufferStart) {
                            this.fillBuffer();
                        }
                    } else {
                        this.fillBuffer();
                    }
                } else {
                    this.fillBuffer();
                }
            } else {
                this.fillBuffer();
            }
            if (this.bufferLength > 0) {
                // Copies n2 bytes from the current window offset, then both positions advance by
                // n2.
                System.arraycopy(this.buffer, (int) this.bufferOffset, arrby, n, n2);
                this.filePointer += (long) n2;
                this.bufferOffset += (long) n2;
                return n2;
            }
            return -1;
        }
        // Without a buffer, it throws IOException with a message decoded from seed values.
        int t4 = StringDecryptor.getSeedInt() ^ 0x5e34249f;
        int t12 = SeedSource.randomInt() ^ 0xaa20c3a5;
        int k = SeedStream.nextInt3();
        short t0 = (short) (t4 & ~k | ~t4 & k);
        int t3 = SeedStream.nextInt3();
        short t5 = (short) (t12 & ~t3 | ~t12 & t3);
        int[] code = new int[26];
        CharCursor iter2 = new CharCursor("");
        int index = 0;
        while (iter2.hasNext()) {
            int n7 = iter2.nextChar();
            IntCodec codec5 = IntCodec.select(n7);
            int t6 = codec5.decrement(n7);
            int step = index * t5;
            code[index] = codec5.increment(t6 - (~step & t0 | ~t0 & step));
            index++;
        }
        throw new IOException(new String(code, 0, index));
    }

    @Override
    public void seek(long l) throws IOException {
        // bufferOffset is recomputed against the current window, so a seek inside the window keeps
        // the buffered bytes and the next read uses them without reloading.
        super.seek(l);
        this.filePointer = l;
        this.bufferOffset = l - this.bufferStart;
    }
}
