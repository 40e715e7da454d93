/*
 * Holds a string only as ciphertext plus a per-value salt from SecurityIFImpl, and keeps its
 * length in clear. Each edit decrypts into a StringBuilder, changes it, then calls store, which
 * draws a fresh salt, re-encrypts and overwrites the builder with 'X'. Read methods decrypt and
 * overwrite their copy the same way. A null or absent initial value is stored as an empty string.
 */
package com.fenterio.commerce;

import java.util.Arrays;

class SecureString {

    private SecurityIFImpl security;
    /**
     * Length of the cleartext as of the last store. charAt checks bounds against it without
     * decrypting.
     */
    private int length;
    private byte[] salt;
    private byte[] ciphertext;

    public SecureString(String value){
        initialize(value);
    }

    public SecureString(){
        initialize("");
    }

    private void initialize(String sValue)
    {
        security = new SecurityIFImpl();
        StringBuilder sbValue;
        if (sValue == null) {
            sbValue = new StringBuilder();
        }
        else {
            sbValue = new StringBuilder(sValue);
        }
        store(sbValue);
    }

    /**
     * Each call replaces both the salt and the ciphertext, so the value is re-encrypted under a
     * new salt after every change.
     */
    private void store(StringBuilder sbValue)
    {
        salt = security.generateSalt();
        ciphertext = security.encrypt(sbValue, salt);
        length = sbValue.length();
        wipe(sbValue);
    }

    public StringBuilder decrypt()
    {
        return security.decrypt(ciphertext, salt);
    }

    public String toPlainText()
    {
        StringBuilder sbValue = decrypt();
        String text = sbValue.toString();
        wipe(sbValue);
        return text;
    }

    /**
     * Overwrites the characters in place with 'X' but keeps the builder's length.
     */
    private void wipe(StringBuilder sb)
    {
        for (int i=0; i<sb.length(); i++) {
            sb.setCharAt(i, 'X');
        }
    }

    public int getLength()
    {
        return length;
    }

    public void clear()
    {
        StringBuilder sbValue = new StringBuilder();
        store(sbValue);
    }

    public void append2(char ch)
    {
        StringBuilder sbValue = decrypt();
        sbValue.append(ch);
        store(sbValue);
    }

    /**
     * Removes length characters starting at index and puts the single char ch in their place. A
     * negative or past-the-end range leaves the value unchanged and reports no error.
     */
    public void replace(char ch, int index, int length)
    {
        StringBuilder sbValue = decrypt();
        int lengthAndIndex = length + index;
        if (index < 0 || lengthAndIndex < 0 || lengthAndIndex > sbValue.length()) {
            wipe(sbValue);
            return;
        }
        sbValue.delete(index, index+length);
        sbValue.insert(index, ch);
        store(sbValue);
    }

    public void delete(int index, int length)
    {
        int lengthAndIndex = index + length;
        StringBuilder sbValue = decrypt();
        if (index < 0 || lengthAndIndex < 0 || lengthAndIndex > sbValue.length()) {
            wipe(sbValue);
            return;
        }
        sbValue.delete(index, lengthAndIndex);
        store(sbValue);
    }

    /**
     * Returns the character as an int, or 0 when index is outside 0..length-1.
     */
    public int charAt(int index)
    {
        if (index < 0 || index >= getLength()) {
            return 0;
        }
        StringBuilder sbValue = decrypt();
        char ch = sbValue.charAt(index);
        wipe(sbValue);
        return ch;
    }

    /**
     * Returns a copy whose middle is overwritten with 'X'. leftChars and rightChars stay in clear,
     * but both shrink by one per round until at least returnLength characters are masked. Example:
     * "1234567890" with mask(4, 6, 4) goes from 4/4 to 3/3 to 2/2, masking indices 2 to 7 and
     * giving "12XXXXXX90".
     */
    public String mask(int leftChars, int returnLength, int rightChars)
    {
        StringBuilder sbValue = decrypt();
        int originalLength = sbValue.length();
        if (returnLength > originalLength) {
            returnLength = originalLength;
        }
        if (leftChars > originalLength) {
            leftChars = Math.max(0, originalLength-1);
        }
        if (rightChars > originalLength){
            rightChars = Math.max(0, originalLength-1);
        }
        while ((originalLength-(leftChars+rightChars)) < returnLength) {
            if (leftChars > 0) {
                leftChars -= 1;
            }
            if (rightChars > 0) {
                rightChars -= 1;
            }
        }
        for (int i=leftChars; i<sbValue.length()-rightChars; ++i) {
            sbValue.setCharAt(i, 'X');
        }
        String text = sbValue.toString();
        wipe(sbValue);
        return text;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        if (!(other instanceof SecureString)) {
            return false;
        }
        // Compares the stored ciphertext bytes directly; neither value is decrypted.
        SecureString secString = (SecureString)other;
        byte[] otherBytes = secString.ciphertext;
        if (otherBytes.length != ciphertext.length) {
            return false;
        }
        return Arrays.equals(otherBytes, ciphertext);
    }
}
