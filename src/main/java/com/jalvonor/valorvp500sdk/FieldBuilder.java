/*
 * Assembles an outgoing packet. setField and setFieldBytes encode a value according to its
 * IsoField definition, applying digit packing, padding, trimming and length prefixes. They store
 * it by field number, replacing any earlier value for that number. build writes a two-byte header
 * from the four one-digit strings, then a bitmap with a bit per stored field, then the values in
 * ascending field number, and reparses the whole through PacketMessage.parse.
 */
package com.jalvonor.valorvp500sdk;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public final class FieldBuilder<T> implements Tagged<T> {

    public TreeMap<Integer, byte[]> fieldMap = new TreeMap<>();

    public String version = "0";

    public String middle = "0";

    public String suffix = "0";

    /**
     * When true, odd-length fixed numeric values get the pad nibble in front instead of after the
     * last digit.
     */
    public boolean leftPad = false;

    public String prefix = "0";

    public byte padNibble = 0xF;

    public FieldBuilder() {

        this.version = "2";

    }

    public final Tagged<T> setFieldBytes(IsoField field, byte[] bytes) throws EmvException {

        if (null == bytes) {

            throw new EmvException(field.name() + " is Null");

        }

        if (field.fixed) {

            if (field.length % 2 != 0) {

                if (field.type.equals("n")) {

                    // Example with length 3 and bytes 01 23. The right-pad branch shifts each low
                    // nibble up and pulls in the next byte's high nibble, giving 12 30, then adds
                    // the pad nibble to the last byte for 12 3F. The left-pad branch adds F0 to
                    // the first byte instead, giving F1 23.
                    byte[] hex = new byte[Math.max((field.length + 1) / 2, bytes.length)];

                    if (leftPad) {

                        for (int i = 0; i < bytes.length; i++) {

                            hex[i] = bytes[i];

                        }

                        int firstPadNibble = padNibble << 4;

                        hex[0] = (byte)(hex[0] + firstPadNibble);

                    } else {

                        for (int i = 0; i < bytes.length; i++) {

                            hex[i] = (byte)((bytes[i] & 0xf) << 4);

                            if (i+1 < bytes.length) {

                                hex[i] = (byte)(hex[i] + ((bytes[i+1] & 0xf0) >> 4));

                            }

                        }

                        hex[bytes.length-1] = (byte)(hex[bytes.length-1] +  padNibble);

                    }

                    bytes = hex;

                }

            } else {

                if (field.length - bytes.length * 2 > 0 ) {

                    if (field.type.equals("n")) {

                        ByteBuilder byteBuilder = new ByteBuilder();

                        byteBuilder.append(bytes);

                        // Prepends (length − 2·bytes)/2 zero bytes, since each NUL char encodes to
                        // one 0x00. Length 6 with the single byte 12 gives 00 00 12.
                        byteBuilder.prepend(new String (new char[(field.length - bytes.length * 2)/2]).getBytes());

                        bytes = byteBuilder.toByteArray();

                        byteBuilder.clear();

                    }

                }

            }

            if (bytes.length > field.length){

                bytes = Arrays.copyOfRange(bytes, bytes.length - field.length, bytes.length);

            }

        } else {

            int len = bytes.length;

            int hexwrt;

            byte[] valueBytes = bytes;

            switch (field.type) {

                case "z":

                    hexwrt = field.length;

                    if (len > hexwrt) {

                        valueBytes = Arrays.copyOfRange(bytes, bytes.length - hexwrt, bytes.length);

                    }

                    len = 2*valueBytes.length;

                    break;

                case "n":

                    default:

            }

            ByteBuilder byteBuilder = new ByteBuilder();

            byteBuilder.append(valueBytes);

            switch(field.lengthType) {

                case "LL":

                    int hex_char;

                    // hex_char is 1 when len has one digit, so "%1d%s" with 0 and 5 yields "05",
                    // decoded to the byte 05. Two-digit lengths such as 16 are decoded directly to
                    // the byte 16.
                    if((hex_char =  (2 - String.valueOf(len).length())) > 0) {

                        // Field 2 writes a digit count instead of a byte count, less one when the
                        // value's hex starts with a 0 pad nibble. Eight bytes starting 04 give 16
                        // − 1 = 15, written as 15, which PacketMessage rounds back up to 8 bytes.
                        if (field.number == 2) {

                            len = 2*len;

                            String inc_usec = HexUtil2.encodeHex(bytes);

                            if (inc_usec != null && inc_usec.startsWith("0")) {

                                len = len - 1;

                            }

                            byteBuilder.prepend(HexUtil2.decodeHex("" + len));

                        } else {

                            byteBuilder.prepend(HexUtil2.decodeHex(String.format(StringBuild.newBuilder("%").append(hex_char).append("d%s").toString(), 0, len)));

                        }

                    } else {

                        if (field.number == 2) {

                            len = 2*len;

                            String inc_usec = HexUtil2.encodeHex(bytes);

                            if (inc_usec != null && inc_usec.startsWith("0")) {

                                len = len - 1;

                            }

                        }

                        byteBuilder.prepend(HexUtil2.decodeHex("" + len));

                    }

                    break;
                case "LLL":

                    // Pads the length to four digits in two bytes: len 25 builds "%02d%s", giving
                    // "0025" and the bytes 00 25.
                    byteBuilder.prepend(HexUtil2.decodeHex(String.format(StringBuild.newBuilder("%0").append(4 - String.valueOf(len).length()).append("d%s").toString(), 0, len)));
                    break;
                default:
            }

            bytes = byteBuilder.toByteArray();

            byteBuilder.clear();

        }

        this.fieldMap.put(field.number, bytes);

        return this;

    }

    public final Tagged<T> setField(IsoField isoField, String data) throws EmvException {

        switch(isoField.type) {

            case "n":

                // Numeric strings are taken as hex digits, two per byte. Other types use the
                // string's bytes in the platform default charset.
                byte[] dataHex = HexUtil2.decodeHex(data);

                this.setFieldBytes(isoField, dataHex);

                break;
            default:

                byte[] data_bytes = data.getBytes();

                this.setFieldBytes(isoField, data_bytes);

        }

        return this;

    }

    public final PacketMessage build() throws EmvException {

        byte[] fieldBytesRaw;

        PacketMessage msgResponse = new PacketMessage();

        FixedBitSet bitMap = new FixedBitSet();

        ByteBuilder byteBuilder = new ByteBuilder();

        Iterator iterator = this.fieldMap.entrySet().iterator();

        while(iterator.hasNext()) {

            Map.Entry entry = (Map.Entry)iterator.next();

            int fieldIndex1 = ((Integer)entry.getKey()) - 1;

            // Field numbers are 1-based and bit positions 0-based. Each number occurs once in the
            // map, so flip only ever sets a bit.
            bitMap.flip(fieldIndex1);

            byte[] bitSuits = (byte[])entry.getValue();

            byteBuilder.append(bitSuits);

        }

        StringBuilder stringBuilder = new StringBuilder(bitMap.length);

        String turnFlipString = bitMap.toString();

        // Turns the bitmap's binary text into hex four characters at a time, so bitMap.length must
        // be a multiple of 4 and toString must give that many 0/1 characters. Fields 2, 3 and 4
        // start with "0111", which is hex 7.
        for(int i_len_change = 0; i_len_change < bitMap.length; i_len_change += 4) {

            String newstring    = turnFlipString.substring(i_len_change,i_len_change + 4);

            int hexInt          = Integer.parseInt(newstring,2);

            String changeHex    = Integer.toString(hexInt, 16);

            stringBuilder.append(changeHex);

        }

        fieldBytesRaw = HexUtil2.decodeHex(stringBuilder.toString());

        byteBuilder.prepend(fieldBytesRaw);

        // The default strings give "0200", two header bytes 02 00. They are prepended before the
        // bitmap so that parse finds the bitmap at offset 2.
        fieldBytesRaw = HexUtil2.decodeHex(this.prefix +this.version + this.middle + this.suffix);

        byteBuilder.prepend(fieldBytesRaw);

        msgResponse.parse(byteBuilder.toByteArray(), false);

        return msgResponse;

    }

}
