/*
 * Holds one error: a code and a description read from an InternalErrorCodes value, plus an
 * internal code, message and sub-code. Every getter and setter passes a fixed opcode to
 * accessFields. That method picks a case from the opcode's remainder by a divisor that
 * PcgRandom.nextInt() produces.
 */
package com.pelriren.softpos.results;

import com.pelriren.softpos.utils.InternalErrorCodes;

import java.io.Serializable;

import orion.acquila.libra.support.PcgRandom;

/**
 * Error Class
 */
public class SoftPosError implements Serializable {
    /**
     * Stays null after the no-argument constructor until a setter fills it. Cases 1 and 2 call
     * methods on it, so reading the code or message needs it set.
     */
    private InternalErrorCodes errorCode;
    private int internalErrorCode;
    private String internalErrorMessage;
    private int internalErrorSubCode;

    public SoftPosError() {
    }

    public SoftPosError(InternalErrorCodes errorCode) {
        this.errorCode = errorCode;
    }

    private Object accessFields(int opcode, Object... args) {
        // Remainders 1 to 5 read a field, and 6 to 9 store args[0] and return null. Any other
        // remainder returns null and changes nothing.
        switch (opcode % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 1:
                // Opcode 1 lands on this case whenever the divisor's magnitude is above 1, because
                // Java's remainder takes the sign of the dividend.
                return errorCode.getCode();
            case 2:
                return errorCode.getDesc();
            case 3:
                return internalErrorCode;
            case 4:
                return internalErrorMessage;
            case 5:
                return internalErrorSubCode;
            case 6:
                errorCode = (InternalErrorCodes) args[0];
                break;
            case 7:
                // The setters pass an int that is autoboxed to Integer, which this cast accepts.
                internalErrorCode = (Integer) args[0];
                break;
            case 8:
                internalErrorMessage = (String) args[0];
                break;
            case 9:
                internalErrorSubCode = (Integer) args[0];
                break;
        }
        return null;
    }

    public int getErrorCode() {
        // The cast unboxes the result, so a null from an unmatched case throws
        // NullPointerException.
        return (int) accessFields(1);
    }

    public String getErrorMessage() {
        return (String) accessFields(56628);
    }

    public int getInternalErrorCode() {
        return (int) accessFields(38164);
    }

    public String getInternalErrorMessage() {
        return (String) accessFields(68940);
    }

    public int getInternalErrorSubCode() {
        return (int) accessFields(66479);
    }

    public Object dispatch(int code, Object... a) {
        // Write cases read args[0], so calling them here with no arguments throws
        // ArrayIndexOutOfBoundsException.
        return accessFields(code, a);
    }

    public void setErrorCode(InternalErrorCodes errorCode) {
        accessFields(103410, errorCode);
    }

    public void setInternalErrorCode(int internalErrorCode) {
        accessFields(43092, internalErrorCode);
    }

    public void setInternalErrorMessage(String internalErrorMessage) {
        accessFields(65251, internalErrorMessage);
    }

    public void setInternalErrorSubCode(int internalErrorSubCode) {
        accessFields(32015, internalErrorSubCode);
    }


}
