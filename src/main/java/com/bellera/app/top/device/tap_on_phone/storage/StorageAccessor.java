/*
 * Stores and reads app files under the app-specific external files directory: text files in a
 * per-install menu folder, signature bitmaps as PNG, and downloaded response bodies. The menu
 * folder path contains a random id that is created on first use and kept in preferences. Every
 * menu read and write goes through getUniqueIDFromPref, so they all find the same folder until
 * saveNewUniqueID replaces the id. Writes report to a StorageFileListener, passing the file with
 * "success" or null with a failure text. Reads return either the content or an error message
 * string.
 */
package com.bellera.app.top.device.tap_on_phone.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.createstorage.StorageFileListener;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import okhttp3.ResponseBody;

public class StorageAccessor {
    /**
     * Preference key for the menu folder id; the lookup in getUniqueIDFromPref and both id writes
     * use this key.
     */
    private  final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static  StorageAccessor storageAccessor = null;
    public static StorageAccessor getInstance() {
        if (storageAccessor == null) {

            storageAccessor = new StorageAccessor();
        }

        return storageAccessor;
    }

    /**
     * Writes dataStr into fileName in the menu folder. A missing file is created and written here,
     * and an existing one is handed to overwriteFileTxt. The listener gets the file on success, or
     * null with "failed" if anything throws, including a null context.
     */
    public void storeMenuTxtFile(Context context, String fileName,
                                 String dataStr, StorageFileListener storageFileListener) {
        try {
            File dir = new File(context.getExternalFilesDir(null), getMenuDirectory(context));
            if (!dir.exists()) {
                // mkdirs creates every missing parent, such as IPosGo and Menu on a first run; its
                // result is not checked, so a failure only surfaces when the file is opened.
                dir.mkdirs();
            }
            File file = new File(dir, fileName);
            if (!file.exists()) {
                try (FileOutputStream stream = new FileOutputStream(file)) {
                    stream.write(dataStr.getBytes());
                    stream.flush();
                }

                Utils.logPrint('E',"File created: " + file.getAbsolutePath());

                if (storageFileListener != null) {
                    storageFileListener.getFileLocation(file, "success");
                }
            }else {
                overwriteFileTxt(context,fileName,dataStr,storageFileListener);
            }

        } catch (Exception e) {
            Utils.logPrint('E',"storeMenuTxtFile exception: " + e.getMessage());
            if (storageFileListener != null) {
                storageFileListener.getFileLocation(null, "failed");
            }
        }
    }


    /**
     * The path is joined by string concatenation, so it must begin with a separator, for example
     * "/IPosGo/Menu/x/a.txt"; any exception counts as the file not existing.
     */
    private boolean isFileAlreadyExits(Context context, String path) {
        try {
            File file = new File(context.getExternalFilesDir(null) + path);
            Utils.logPrint('E',"isFileExits:" + file.exists());
            return file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    // Overwrite existing file with new content (without deleting the file)
    private void overwriteFileTxt(Context context, String fileName, String dataStr, StorageFileListener storageFileListener) {
        // Bad input is reported to the listener with a "failed: " prefix and nothing is written,
        // rather than throwing.
        if (context == null || fileName == null || fileName.trim().isEmpty() || dataStr == null) {
            String error = "Invalid input: context, filename, or content is null/empty";
            Utils.logPrint('E', "overwriteFileTxt: " + error);
            if (storageFileListener != null) {
                storageFileListener.getFileLocation(null, "failed: " + error);
            }
            return;
        }

        File dir = new File(context.getExternalFilesDir(null), getMenuDirectory(context));
        // Short-circuits so mkdirs runs only when the folder is missing, and only its false result
        // is treated as an error.
        if (!dir.exists() && !dir.mkdirs()) {
            String error = "Failed to create directory: " + dir.getAbsolutePath();
            Utils.logPrint('E', "overwriteFileTxt: " + error);
            if (storageFileListener != null) {
                storageFileListener.getFileLocation(null, "failed: " + error);
            }
            return;
        }

        File file = new File(dir, fileName);
        // false opens the stream in truncate mode, so shorter new text leaves none of the old
        // bytes behind.
        try (FileOutputStream stream = new FileOutputStream(file, false)) {
            stream.write(dataStr.getBytes(StandardCharsets.UTF_8));
            stream.flush();

            Utils.logPrint('E',"PrivateStorage--" + fileName + "--overwrite: " + dataStr);
            Utils.logPrint('E',"OverwriteFilePath: " + file.getAbsolutePath());

            if (storageFileListener != null) {
                storageFileListener.getFileLocation(file, "success");
            }
        } catch (IOException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
            Utils.logPrint('E',"overwriteIOException: " + exceptionAsString);
            if (storageFileListener != null) {
                storageFileListener.getFileLocation(null, "failed: " + e.getMessage());
            }
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
            Utils.logPrint('E',"UnexpectedException: " + exceptionAsString);
            if (storageFileListener != null) {
                storageFileListener.getFileLocation(null, "unexpected failure: " + e.getMessage());
            }
        }
    }

    /**
     * Returns the menu file's text decoded as UTF-8. On bad input, a missing file or a read
     * failure it returns a message string instead, so the return value alone does not tell content
     * from an error.
     */
    public String readTxtFile(Context context, String fileName) {
        if (context == null || fileName == null || fileName.trim().isEmpty()) {
            String error = "Invalid context or filename";
            Utils.logPrint('E',"readTxtFile: " + error);
            return error;
        }

        File dir = new File(context.getExternalFilesDir(null), getMenuDirectory(context));
        File file = new File(dir, fileName);

        // isFile rejects a directory of the same name, which exists but cannot be read as text.
        if (!file.exists() || !file.isFile()) {
            String error = context.getString(R.string.error_file_not_found) + ": " + file.getAbsolutePath();
            Utils.logPrint('E',error);
            return error;
        }

        try (FileInputStream stream = new FileInputStream(file)) {
            // The buffer is sized to the whole file and filled by a single read call; a shorter
            // read is only logged, not retried.
            byte[] buffer = new byte[(int) file.length()];
            int bytesRead = stream.read(buffer);
            if (bytesRead != file.length()) {
                Utils.logPrint('E',"readTxtFile: Incomplete read for " + fileName);
            }
            String content = new String(buffer, StandardCharsets.UTF_8);

            Utils.logPrint('E',"PrivateStorage--" + fileName + "--content: " + content);
            return content;
        } catch (IOException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
            Utils.logPrint('E',"Read IOException: " + exceptionAsString);
            return context.getString(R.string.read_exception_message) + ": " + e.getMessage();
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
            Utils.logPrint('E',"Unexpected read exception: " + exceptionAsString);
            return "Unexpected error: " + e.getMessage();
        }
    }

    /**
     * Saves the bitmap as a PNG named fileName in folderPath under the external files directory
     * and returns that File. It returns null when input is missing, compression fails or writing
     * throws.
     */
    public File saveSignatureToPrivateStorage(Context context, Bitmap signatureBitmap, String folderPath, String fileName) {
        if (context == null || signatureBitmap == null || folderPath == null || folderPath.trim().isEmpty()
                || fileName == null || fileName.trim().isEmpty()) {
            Log.e("SignatureSave", "Invalid input: context, bitmap, dir or filename is null/empty");
            return null;
        }

        try {
            File dir = new File(context.getExternalFilesDir(null),folderPath);
            if (!dir.exists()) {
                boolean created = dir.mkdirs();
                Log.d("SignatureSave", "Folder created: " + created + " at " + dir.getAbsolutePath());
            }

            File signatureFile = new File(dir, fileName);
            try (FileOutputStream fos = new FileOutputStream(signatureFile)) {
                // PNG is lossless, so the quality value 100 does not change the output; compress
                // returns false when the bitmap cannot be encoded.
                boolean success = signatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();

                if (success) {
                    Log.d("SignatureSave", "Signature saved to: " + signatureFile.getAbsolutePath());
                    return signatureFile;
                } else {
                    Log.e("SignatureSave", "Bitmap compression failed.");
                }
            }

        } catch (IOException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
            Log.e("SignatureSave", "IOException while saving signature: " + exceptionAsString);
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
            Log.e("SignatureSave", "Unexpected exception while saving signature: " + exceptionAsString);
        }

        return null;
    }



    /**
     * True from API level 29 upward, that is, any release after Pie.
     */
    public boolean isAbovePLevel() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * For example "/IPosGo/Menu/<id>/"; File(parent, child) still nests it under the external
     * files directory despite the leading slash.
     */
    public String getMenuDirectory(Context context) {
        return  "/IPosGo/Menu/"+ getUniqueIDFromPref(context)+"/" ;
    }

    /**
     * Returns the stored id, or creates and saves one when Utils.checkStringValue rejects the
     * stored value. The first call on a fresh install therefore fixes the id later calls use.
     */
    public String getUniqueIDFromPref(Context context){
        CommonAppPreference preference = new CommonAppPreference(context);
        String uniqueID = preference.getString(PREF_UNIQUE_ID,"");
        if (Utils.checkStringValue(uniqueID)){
            return uniqueID;
        }else {
            uniqueID = getUniqueId();
            preference.putString(PREF_UNIQUE_ID,uniqueID);
            return uniqueID;
        }
    }

    /**
     * Replaces the stored id unconditionally, so later menu reads and writes use a new folder and
     * files in the old one are no longer reached here.
     */
    public void saveNewUniqueID(Context context){
        String uniqueID = getUniqueId();
        CommonAppPreference preference = new CommonAppPreference(context);
        preference.putString(PREF_UNIQUE_ID,uniqueID);
    }

    /**
     * Uses a random UUID string. If that throws, it falls back to the current time as day, month,
     * year, 12-hour hour, minute and second, unique only to the second.
     */
    private String getUniqueId(){
        String id = "" ;
        try {
            id =  UUID.randomUUID().toString();
        }catch (Exception e){
            id = new SimpleDateFormat("ddMMyyyyhhmmss").format(new Date());
        }

        return id;
    }

    /**
     * Writes the response body into fileName in the IPosGo folder, which does not depend on the
     * menu id. body.bytes() loads the whole body into memory first, and an existing file of that
     * name is overwritten.
     */
    public void storeApkFile(Context context, String fileName, ResponseBody body , StorageFileListener storageFileListener){
        try {
            File dir = new File(context.getExternalFilesDir(null), "/IPosGo/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, fileName);
            try (OutputStream stream = new FileOutputStream(file)) {
                stream.write(body.bytes());
            }
            Utils.logPrint('E',"FilePath: " + file.getAbsolutePath());
            if (storageFileListener != null){
                storageFileListener.getFileLocation(file,"success");
            }
        }catch (Exception e){
            Utils.logPrint('E',Utils.stackTraceToString(e));
            if (storageFileListener != null){
                storageFileListener.getFileLocation(null,"CreateFileError:"+e.getMessage());
            }
        }
    }
}
