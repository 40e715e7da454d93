/*
 * Keeps a byte buffer of tag-length-value records and replaces them by tag. buildTlv decodes each
 * incoming record with parseTlv, removes every stored record with the same tag by compacting the
 * buffer in place, and then appends the new record at the end. copyFirstMatch reads a record back
 * by tag. The counters headerSize and lengthFieldSize are shared between these methods, so callers
 * reset them before each parse. formatField and findValue handle a separate text layout: a
 * three-character tag, a three-digit length, then the value.
 */
package com.jalvonor.valorvp500sdk;

import java.util.Arrays;

// хранит TLV-записи в buffer, length — занятая часть буфера
public final class TlvParser {
    /**
     * parseTlv adds to this rather than setting it, so it holds one record's tag size only when
     * reset to 0 before each parse.
     */
    public int headerSize = 0;
    /**
     * Set only by a successful parse: 1 for a short length, 2 for the 0x81 form and 3 for the 0x82
     * form.
     */
    public int lengthFieldSize = 0;
    public int length;
    /**
     * tagSize and prefixSize are filled by the duplicate scan in buildTlv and used to step over
     * each stored record.
     */
    public int tagSize = 0;
    public int prefixSize = 0;
    /**
     * Fixed capacity of 1024 bytes; an append that does not fit ends buildTlv.
     */
    public byte[] buffer = new byte[1024];
    public DataBlock block = new DataBlock();

    // каждую запись из data кладёт в buffer, предварительно удалив записи с тем же тегом
    public final void buildTlv(byte[] data, int len) {
        // The step is the size of the record just parsed; for example 9F 02 06 followed by six
        // value bytes gives 2 + 1 + 6 = 9.
        for (int parsedBytes = 0; parsedBytes < len; parsedBytes += this.block.length + this.headerSize + this.lengthFieldSize) {
            this.headerSize = 0;
            this.lengthFieldSize = 0;
            byte[] blockData = this.block.data = new byte[256];
            if (parsedBytes > 0) {
                Arrays.fill(blockData, (byte)0);
            }
            // A malformed input record stops all later records in data from being processed, but
            // records already appended stay.
            if (parseTlv(data, parsedBytes, this.block) != 0) {
                return;
            }
            DataBlock origin = this.block;
            byte[] lengthData = new byte[6];
            byte[] buf = new byte[256];
            int cutCopy = 0;
            int _len = 0;
            int tag;
            // This scan decodes each stored header the same way parseTlv does, and only decides
            // whether the input tag is already present.
            while (cutCopy < this.length) {
                this.tagSize = 0;
                this.prefixSize = 0;
                int foundTag;
                int pos;
                // A first byte whose low five bits are all set starts a multi-byte tag; a second
                // byte with its top bit set adds a third tag byte.
                if ((this.buffer[cutCopy] & 31) == 31) {
                    if (cutCopy + 1 >= this.buffer.length) {
                        break;
                    }
                    if ((this.buffer[cutCopy + 1] & 128) == 128) {
                        if (cutCopy + 2 >= this.buffer.length) {
                            break;
                        }
                        foundTag = (this.buffer[cutCopy] & 0xFF) << 16 |
                                (this.buffer[cutCopy + 1] & 0xFF) << 8 |
                                this.buffer[cutCopy + 2] & 0xFF;
                        pos = cutCopy + 3;
                        this.tagSize = 3;
                    } else {
                        foundTag = (this.buffer[cutCopy] & 0xFF) << 8 |
                                this.buffer[cutCopy + 1] & 0xFF;
                        pos = cutCopy + 2;
                        this.tagSize = 2;
                    }
                } else {
                    foundTag = this.buffer[cutCopy] & 0xFF;
                    pos = cutCopy + 1;
                    this.tagSize = 1;
                }
                if (pos >= this.buffer.length) {
                    break;
                }
                byte lengthByte = this.buffer[pos];
                if ((lengthByte & 0x80) == 128) {
                    int lengthSize = (lengthByte & 0x7F) + 1;
                    if (lengthSize == 2) {
                        if (pos + 1 >= this.buffer.length) {
                            break;
                        }
                        _len = this.buffer[pos + 1] & 0xFF;
                        if (!fitsBuffer(pos, _len, buf)) {
                            break;
                        }
                        System.arraycopy(this.buffer, pos, buf, 0, _len);
                        this.prefixSize = lengthSize;
                    } else if (lengthSize == 3) {
                        if (pos + 2 >= this.buffer.length) {
                            break;
                        }
                        _len = this.buffer[pos + 1] & 0xFF |
                                (this.buffer[pos + 2] & 0xFF) << 8;
                        if (!fitsBuffer(pos, _len, buf)) {
                            break;
                        }
                        System.arraycopy(this.buffer, pos, buf, 0, _len);
                        this.prefixSize = lengthSize;
                    }
                } else {
                    _len = lengthByte & 0xFF;
                    pos++;
                    if (!fitsBuffer(pos, _len, buf)) {
                        break;
                    }
                    System.arraycopy(this.buffer, pos, buf, 0, _len);
                    this.prefixSize = 1;
                }
                if (origin.code != foundTag) {
                    // A record with a different tag is skipped by its tag bytes, length prefix and
                    // value.
                    cutCopy += this.tagSize + _len + this.prefixSize;
                    continue;
                }
                // тег уже есть — вырезаем все его записи, сдвигая остальные к началу
                DataBlock tmpBlock = new DataBlock();
                tmpBlock.data = new byte[256];
                int savedHeaderSize = this.headerSize;
                int savedLengthFieldSize = this.lengthFieldSize;
                int parseAt = 0;
                int copyAt = 0;
                // copyAt never passes parseAt, so records are moved toward the start without
                // overwriting records not yet read.
                while (parseAt < this.length) {
                    this.headerSize = 0;
                    if (parseTlv(this.buffer, parseAt, tmpBlock) != 0) {
                        break;
                    }
                    int _pos = this.headerSize + this.lengthFieldSize + tmpBlock.length;
                    // A record that claims to run past length ends compaction, and everything from
                    // it on is dropped when length becomes copyAt.
                    if (_pos > this.length - parseAt) {
                        break;
                    }
                    if (origin.code == tmpBlock.code) {
                        parseAt += _pos;
                        continue;
                    }
                    System.arraycopy(buffer, parseAt, buffer, copyAt, _pos);
                    parseAt += _pos;
                    copyAt += _pos;
                }
                this.length = copyAt;
                // The compaction parses overwrote these counters, and the outer loop step needs
                // the input record's own sizes.
                this.headerSize = savedHeaderSize;
                this.lengthFieldSize = savedLengthFieldSize;
                break;
            }
            // дописываем тег, длину и значение в конец буфера
            if ((origin.code >> 16 & 0xFF) > 0) {
                lengthData[0] = (byte)(origin.code >> 16 & 0xFF);
                tag = 1;
            } else {
                tag = 0;
            }
            if ((origin.code >> 8 & 0xFF) > 0)
                lengthData[tag++] = (byte)(origin.code >> 8 & 0xFF);
            lengthData[tag++] = (byte)(origin.code & 0xFF);
            // tag now counts the tag bytes plus the length field, e.g. 3 for 0x9F02 with a short length.
            if (origin.length > 0xFF) {
                // The two-byte length is written low byte first, the order parseTlv reads it back
                // in; for example 300 becomes 82 2C 01, and lengths from 0x80 to 0xFF use the 81
                // prefix.
                lengthData[tag++] = (byte)0x82;
                lengthData[tag++] = (byte)(origin.length & 0xFF);
                lengthData[tag++] = (byte)(origin.length >> 8 & 0xFF);
            } else {
                if (origin.length > 0x7F)
                    lengthData[tag++] = (byte)0x81;
                lengthData[tag++] = (byte)origin.length;
            }
            if (origin.length > this.buffer.length - this.length - tag) {
                // A record that does not fit is not written, and the remaining input records are
                // skipped as well.
                return;
            }
            System.arraycopy(lengthData, 0, this.buffer, this.length, tag);
            this.length += tag;
            System.arraycopy(origin.data, 0, this.buffer, this.length, origin.length);
            this.length += origin.length;
        }
    }

    // 0 — запись с тегом block.code найдена и скопирована, 1 — нет
    public final int copyFirstMatch(DataBlock block) {
        // block.data must have room for the found value, which can be up to 256 bytes; the scan
        // stops at the first malformed record.
        int parseAt = 0;
        DataBlock origin = new DataBlock();
        origin.data = new byte[256];
        while (parseAt < this.length) {
            this.headerSize = 0;
            this.lengthFieldSize = 0;
            if (parseTlv(this.buffer, parseAt, origin) != 0) {
                break;
            }
            if (block.code == origin.code) {
                System.arraycopy(origin.data, 0, block.data, 0, origin.length);
                block.length = origin.length;
                return 0;
            }
            parseAt += origin.length + this.headerSize + this.lengthFieldSize;
        }
        return 1;
    }

    // headerSize накапливается, lengthFieldSize перезаписывается; 1 — неподдерживаемая длина
    public final int parseTlv(byte[] buffer, int pos, DataBlock out) {
        // For example 9F 02 06 ... yields code 0x9F02 and length 6, adding 2 to headerSize and
        // setting lengthFieldSize to 1. Returns after the tag still leave headerSize increased.
        int lengthSize = 1;
        if (pos < 0 || pos >= buffer.length) {
            return 1;
        }
        if ((buffer[pos] & 31) == 31) {
            if (pos + 1 >= buffer.length) {
                return 1;
            }
            if ((buffer[pos + 1] & 128) == 128) {
                if (pos + 2 >= buffer.length) {
                    return 1;
                }
                out.code = (buffer[pos] & 0xFF) << 16 |
                        (buffer[pos + 1] & 0xFF) << 8 |
                        buffer[pos + 2] & 0xFF;
                pos += 3;
                this.headerSize += 3;
            } else {
                out.code = (buffer[pos] & 0xFF) << 8 |
                        buffer[pos + 1] & 0xFF;
                pos += 2;
                this.headerSize += 2;
            }
        } else {
            out.code = buffer[pos] & 0xFF;
            pos++;
            this.headerSize++;
        }
        if (pos >= buffer.length) {
            return 1;
        }
        if ((buffer[pos] & 0x80) == 128) {
            // 0x81 gives a size of 2 and 0x82 a size of 3; 0x80 and 0x83 or above fall through to
            // the rejection below.
            lengthSize = (buffer[pos] & 0x7F) + 1;
            if (lengthSize == 2) {
                if (pos + 1 >= buffer.length) {
                    return 1;
                }
                out.length = buffer[pos + 1] & 0xFF;
                pos += 2;
            } else if (lengthSize == 3) {
                if (pos + 2 >= buffer.length) {
                    return 1;
                }
                int len1 = buffer[pos + 1] & 0xFF;
                int len2 = buffer[pos + 2] & 0xFF;
                out.length = len2 << 8 | len1;
                pos += 3;
            } else {
                return 1;
            }
        } else {
            out.length = buffer[pos] & 0xFF;
            pos++;
        }
        // The value must fit both out.data, which is 256 bytes wherever this class allocates it,
        // and the bytes left in the source.
        if (out.length < 0 || out.length > out.data.length || out.length > buffer.length - pos) {
            return 1;
        }
        System.arraycopy(buffer, pos, out.data, 0, out.length);
        this.lengthFieldSize = lengthSize;
        return 0;
    }

    /**
     * True when len bytes starting at pos lie inside buffer and fit into dest.
     */
    private boolean fitsBuffer(int pos, int len, byte[] dest) {
        return len >= 0 && len <= dest.length && pos >= 0 && pos <= this.buffer.length - len;
    }

    // тег, длина из трёх цифр, значение
    public final String formatField(String str, int data, String tag) {
        // For example formatField("ABC", 5, "hello") gives "ABC005hello"; the number must stay
        // below 1000 to keep three digits.
        return String.format("%s%03d%s", str, data, tag);
    }

    // ищет значение по трёхсимвольному тегу в строке формата formatField
    public final String findValue(String str, String tag) {
        // Tracing findValue("ABC005hello", "ABC"): the tag matches at 0..3, the length "005" is
        // read at 3..6, and the value is 6..11, giving "hello". Strings shorter than three
        // characters, or with a non-numeric length, throw an exception.
        int startIdx = 0;
        int endIdx = 3;
        do {
            String tmpTag = str.substring(startIdx, endIdx);
            startIdx += 3;
            endIdx += 3;
            if (tmpTag.equals(tag)) {
                String byteToInt = str.substring(startIdx, endIdx);
                return str.substring(startIdx + 3, endIdx + Integer.parseInt(byteToInt));
            }
            String newStartTag = str.substring(startIdx, endIdx);
            int valueLength = Integer.parseInt(newStartTag);
            // Moves both indices past the length digits and the value to the next record's tag.
            startIdx += 3 + valueLength;
            endIdx += valueLength + 3;
        } while (startIdx < str.length());
        return null;
    }
}
