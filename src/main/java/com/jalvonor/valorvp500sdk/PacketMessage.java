/*
 * Holds a received packet and splits it into numbered fields. parse stores the raw bytes, skips an
 * optional 27-byte lead-in, and takes two header bytes and the eight bitmap bytes that follow
 * them. parseFields then walks the bitmap and cuts each present field out of the body using its
 * IsoField definition. getField and hasField read the resulting map, and toString renders the raw
 * bytes as hex.
 */
package com.jalvonor.valorvp500sdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.TreeMap;

public final class PacketMessage {

    public byte[] rawData,
            headerBytes;

    public String headerText;

    /**
     * Keyed by field number. parse adds to this map without clearing it, so entries from an
     * earlier parse remain.
     */
    public TreeMap<Integer, byte[]> fields = new TreeMap<>();

    public byte[] bodyBytes;

    public String cachedText;

    public PacketMessage() {

        super();

    }

    public final boolean hasField(IsoField field) {

        return this.fields.containsKey(field.number);

    }

    public final String getField(IsoField fieldName) throws EmvException {

        int num;

        if (!this.fields.containsKey(num = fieldName.number)) {

            throw new EmvException("Field No " + num + " does not exists");

        }

        byte[] value = this.fields.get(num);

        // Values come back as hex text of the stored bytes, so the bytes 12 34 give "1234".
        return HexUtil2.encodeHexChars(value);

    }

    public final void parseFields() {

        BitSet bitSet = new FixedBitSet();

        String bitmapHex = HexUtil2.encodeHexChars(this.headerBytes);

        int charIndex = 0;

        int nextIndex;

        // Expands each hex digit of the bitmap into four bits, high bit first. "70" sets bits 1, 2
        // and 3, which become fields 2, 3 and 4 below.
        for (int bitIndex = 0; charIndex < bitmapHex.length(); charIndex = nextIndex) {

            nextIndex = charIndex + 1;

            byte nibble = (byte) Integer.parseInt(bitmapHex.substring(charIndex, nextIndex), 16);

            if ((nibble & 8) > 0) {

                bitSet.set(bitIndex);

            }

            if ((nibble & 4) > 0) {

                bitSet.set(bitIndex + 1);

            }

            if ((nibble & 2) > 0) {

                bitSet.set(bitIndex + 2);

            }

            if ((nibble & 1) > 0) {

                bitSet.set(bitIndex + 3);

            }

            bitIndex += 4;

        }

        ArrayList fieldNumbers = new ArrayList<Integer>();

        int size = bitSet.size();

        int bit = -1;

        while (bit < size) {

            int next;

            if ((next = bitSet.nextSetBit(bit + 1)) != -1) {

                bit = next;

                fieldNumbers.add(next + 1);

            } else {

                break;

            }

        }

        // Field data starts after the two header bytes and the eight bitmap bytes.
        int offset = 10;

        for (Integer fieldNumber : (ArrayList<Integer>)fieldNumbers) {

            int fieldLength = 0;

            // A bit with no IsoField entry makes field null and throws here, which parse turns
            // into an EmvException.
            IsoField field = (IsoField) IsoField.FIELDS.get(fieldNumber);

            if (field.fixed) {

                fieldLength = field.length;

                String type = field.type;

                switch (type) {

                    case "n":

                        // Fixed numeric lengths count digits packed two per byte, rounded up, so
                        // length 3 takes 2 bytes.
                        if (fieldLength % 2 != 0) {

                            fieldLength++;

                        }

                        fieldLength /= 2;

                        break;

                }

                byte[] value = Arrays.copyOfRange(this.bodyBytes, offset, offset + fieldLength);

                fields.put(field.number, value);

                offset += fieldLength;

                continue;

            }

            String lengthType = field.lengthType;

            int prefixLength = 1;

            switch (lengthType) {

                case "LL":

                    prefixLength = 1;

                    break;

                case "LLL":

                    prefixLength = 2;

                    break;

            }

            byte[] body = this.bodyBytes;

            int dataStart = prefixLength + offset;

            // The prefix bytes are read as decimal digits of their hex text, so the LL byte 25
            // means 25 and the LLL bytes 01 25 mean 125.
            int dataLength = Integer.parseInt(HexUtil2.encodeHexChars(Arrays.copyOfRange(body, offset, dataStart)));

            // Field 2 carries a digit count, halved and rounded up, so 15 becomes 8 bytes.
            if (field.number == 2) {

                if (dataLength % 2 != 0) {

                    dataLength++;

                }

                dataLength /= 2;

            }

            String type = field.type;

            switch (type) {

                case "z":

                    dataLength = (dataLength + 1) / 2;

                    break;

            }

            body = this.bodyBytes;

            offset = dataStart + dataLength;

            // Arrays.copyOfRange pads with zero bytes when the end runs past the body, so a short
            // last field yields zero-filled bytes rather than an error.
            byte[] value = Arrays.copyOfRange(body, dataStart, offset);

            this.fields.put(field.number, value);

        }

    }

    public final PacketMessage parse(byte[] data, boolean hasPrefix)
            throws EmvException {
        this.rawData = data;
        int length = this.rawData.length / 2;
        int offset = hasPrefix ? 27 : 0;
        try {
            // Split the raw data into the optional prefix and the message body
            Arrays.copyOfRange(this.rawData, 0, offset);
            bodyBytes = Arrays.copyOfRange(rawData, offset, rawData.length);
            this.headerBytes = Arrays.copyOfRange(this.bodyBytes, 2, 10);

            if (this.bodyBytes.length > 2) {
                this.headerText = HexUtil2.encodeHexChars(Arrays.copyOfRange(bodyBytes, 0, 2));
                // These digits must be decimal. A hex letter in the first two bytes makes parseInt
                // throw and the whole parse fail.
                int version     = Integer.parseInt(this.headerText.substring(1, 2));
                int block       = Integer.parseInt(this.headerText.substring(2, 3));
                int hexType     = Integer.parseInt(this.headerText.substring(3, 4));

            }

            // Parse the body bytes for field information
            parseFields();
        } catch (Exception e) {
            throw new EmvException(e.getMessage(), e);
        }

        return this;
    }

    @Override
    public final String toString() {

        // Computed once from rawData, so a later parse on this object keeps returning the first
        // text.
        if (null == cachedText) {

            cachedText = HexUtil2.encodeHexChars(rawData);

        }

        return cachedText;

    }


}
