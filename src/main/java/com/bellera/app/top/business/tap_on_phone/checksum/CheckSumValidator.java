/*
 * Computes a SHA-256 digest of the app's native library libmain.so and compares its hex form with
 * an expected value chosen by build mode, then reports the outcome through the registered
 * ValidatorInterface. generateAndValidateCheckSum runs the whole check synchronously: it locates
 * the file, hashes it in getFileChecksum, looks up the expected value in getCLibChecksum and calls
 * one of the two private relay methods. A missing file, a rejected digest string or any exception
 * counts as failure. setValidatorInterface must be called first, because with no listener the
 * result is dropped.
 */
package com.bellera.app.top.business.tap_on_phone.checksum;

import android.app.Activity;

import com.bellera.app.top.utility.BuildMode;
import com.bellera.app.top.utility.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CheckSumValidator {

    private Activity activity;
    /**
     * Expected hex SHA-256 values, one per build mode; getCLibChecksum picks one and the
     * comparison ignores case.
     */
    private final static String CHECKSUM_DEV = "0e16967387d6d3cc0499cecb1faa965a4dabd718aed4c48bde887f1e61440a6c";
    private final static String CHECKSUM_UAT = "e87ba162fb93e77e3914985e3e5cb1b83f5aa2e34f651a1828209bfccbabe2b5";
    private final static String CHECKSUM_RELEASE = "6ea27496b5a004a0cd597dfce5d636f56efbb3bb340a2fbf73be1370b53b65bf";
    private final static String CHECKSUM_DEBUG = "c4e0011ef9b6e9240ebf979bd77e9c3b42e7fbbd593c093c7fcec4a9d2ad40bb";

    /**
     * Stays null until setValidatorInterface is called; while it is null, both relay methods do
     * nothing and the result is lost.
     */
    private ValidatorInterface validatorInterface = null;

    public CheckSumValidator(Activity activity) {
        this.activity = activity;
    }

    public void setValidatorInterface(ValidatorInterface validatorInterface) {
        this.validatorInterface = validatorInterface;
    }

    public void generateAndValidateCheckSum() {
        MessageDigest messageDigest = null;
        try {
            String soFilePath = activity.getApplicationContext().getApplicationInfo().nativeLibraryDir + "/libmain.so";
            Utils.logPrint('E',"checksum--soFilePath--"+soFilePath);
            File file = new File(soFilePath);
            String checkSum;
            if (file.exists()) {
                messageDigest = MessageDigest.getInstance("SHA-256");
                checkSum = getFileChecksum(messageDigest, file);
                Utils.logPrint('E',"checksum--OUTPUT--"+checkSum);
                // A digest string that Utils.checkStringValue does not accept is reported as a
                // failure without being compared.
                if(Utils.checkStringValue(checkSum)){
                    String localCheckSum = getCLibChecksum();
                    if (checkSum.equalsIgnoreCase(localCheckSum)) {
                        // called when sdk was successfully validated
                        onCheckSumValidated();
                    } else {
                        // called when sdk has been manipulated
                        onCheckSumFailed();
                    }
                }else{
                    onCheckSumFailed();
                }



            } else {
                Utils.logPrint('E',"checksum--file not exits");
                onCheckSumFailed();
            }
        } catch (NoSuchAlgorithmException e) {
            Utils.logPrint('E',"NoSuchAlgorithmException--"+e.getMessage());
            onCheckSumFailed();
        }catch (IOException e) {
            onCheckSumFailed();
            Utils.logPrint('E',"IOException--"+e.getMessage());
        }catch (Exception e) {
            onCheckSumFailed();
            Utils.logPrint('E',"Exception--"+e.getMessage());
        }
    }

    // This method is used to generate checksum of lib file
    private String getFileChecksum(MessageDigest digest, File file) throws IOException {
        // Get file input stream for reading the file content
        FileInputStream fis = new FileInputStream(file);
        // Create byte array to read data in chunks
        byte[] byteArray = new byte[1024];
        int bytesCount = 0;
        // Read file data and update in message digest
        while ((bytesCount = fis.read(byteArray)) != -1) {
            // Only bytesCount bytes are hashed because the last read usually fills the buffer only
            // partly; hashing all 1024 would add leftover bytes and change the digest.
            digest.update(byteArray, 0, bytesCount);
        }
        // close the stream; We don't need it now.
        fis.close();
        // Get the hash value as byte array
        byte[] bytes = digest.digest();
        // This bytes[] has bytes in decimal format;
        // Convert it to hexadecimal format
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Adding 0x100 forces three hex digits, so substring(1) keeps two with a leading zero:
            // byte 0x0a gives 266, "10a", then "0a"; byte -1 gives 511, "1ff", then "ff". The 32
            // digest bytes yield 64 characters.
            sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    private void onCheckSumValidated() {
        if (validatorInterface != null) {
            validatorInterface.onCheckSumValidated();
        }
    }

    private void onCheckSumFailed() {
        if (validatorInterface != null) {
            validatorInterface.onCheckSumFailed();
        }
    }

    /**
     * Any build mode other than PROD, UAT or DEBUG, including DEV or an unknown value, gets the
     * dev checksum.
     */
    private static String getCLibChecksum() {
        return switch (BuildMode.getBuildMode()) {
            case "PROD" -> CHECKSUM_RELEASE;
            case "UAT" -> CHECKSUM_UAT;
            case "DEBUG" -> CHECKSUM_DEBUG;
            default -> CHECKSUM_DEV;
        };
    }
}
