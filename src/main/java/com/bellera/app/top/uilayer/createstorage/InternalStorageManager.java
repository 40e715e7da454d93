/*
 * Saves and reads the app's backup text files (menu, TPN, beep, tap zone), signature and logo
 * bitmaps, and downloaded APK files. A single shared instance handles them, mostly under the app's
 * external files directory. Most save and read methods ask StorageAccessor.isAbovePLevel() first:
 * when it is true they hand the work to the accessor, otherwise they use saveFileToMenuFolder and
 * readData here. Outcomes reach callers through StorageFileListener callbacks carrying a status
 * string, or as return values that fall back to empty strings, null or false. An APK write runs
 * only from the callback of deletePreviousInstalledApk, so old builds are cleared before the new
 * file is written.
 */
package com.bellera.app.top.uilayer.createstorage;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.bellera.app.top.device.tap_on_phone.storage.StorageAccessor;
import com.bellera.app.top.uilayer.isoLogo.BitmapLogo;
import com.bellera.app.top.utility.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import okhttp3.ResponseBody;

/**
 * It is storage manager to save and get files whenever app wants to.
 */
public class InternalStorageManager {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static InternalStorageManager manager;

    public static InternalStorageManager getInstance() {
        if (manager == null) {
            manager = new InternalStorageManager();
        }
        return manager;
    }

    /**
     * It is used to create the Menu back up file inside the menu directory
     *
     * @param context
     * @param fileName
     * @param data
     */
    public void createMenuDirectory(Context context, String fileName, String data) {
        // The listener is null here, so the legacy path writes the file without any callback.
        StorageAccessor accessor =  StorageAccessor.getInstance();
        if(accessor.isAbovePLevel())
            accessor.storeMenuTxtFile(context,fileName, data,null);
        else
            saveFileToMenuFolder(context, fileName, data, null);
    }

    /**
     * It is to create the directory for storing the backup file of tpn data
     *  @param context
     * @param fileName
     * @param data
     * @param storageFileListener
     */
    public void createTPNDirectory(Context context, String fileName, String data, StorageFileListener storageFileListener) {
        // On the legacy path the listener gets "success" with the directory (not the file) or
        // "failed" with null.
        StorageAccessor accessor =  StorageAccessor.getInstance();
        if(accessor.isAbovePLevel())
            accessor.storeMenuTxtFile(context,fileName, data,storageFileListener);
        else
            saveFileToMenuFolder(context, fileName, data, storageFileListener);
    }

    /**
     * For storing the signature bitmap in internal storage.
     *
     * @param context
     * @param dirPath
     * @param fileName
     * @param bitmapToSave
     * @return
     */
    public File createSignatureDirectory(Context context, String dirPath, String fileName, Bitmap bitmapToSave) {
        // The returned File, and any null or failure behaviour, come from the accessor alone.
        StorageAccessor accessor =  StorageAccessor.getInstance();
        return accessor.saveSignatureToPrivateStorage(context,bitmapToSave, dirPath, fileName);
    }

    /**
     * Creates or overwrites the file at path; the quality value 100 has no effect on PNG, which is
     * lossless. Errors are only logged, so callers get no signal of failure.
     */
    public void writeSignatureData(String path, Bitmap bMap) {
        try {
            FileOutputStream mFileOutStream = new FileOutputStream(path);
            bMap.compress(Bitmap.CompressFormat.PNG, 100, mFileOutStream);
            mFileOutStream.close();
        } catch (FileNotFoundException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        } catch (IOException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * To read back up data stored under the app's external files directory
     *
     * @param context
     * @param path
     * @return
     */
    public String readData(Context context, String path) {
        // The path is joined to the external files directory by string concatenation, so it must
        // begin with a separator. Lines are appended without their line breaks, so "a\nb" comes
        // back as "ab". A missing file gives an empty string, and an IO error gives whatever was
        // read before it.
        StringBuilder backUpData = new StringBuilder();
        try {
            File file = new File(context.getExternalFilesDir(null) + path);
            if (file.exists()) {
                try (FileInputStream mFileInputStream = new FileInputStream(file.getAbsolutePath());
                     InputStreamReader inputStreamReader = new InputStreamReader(mFileInputStream);
                     BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
                    String receiveString = "";

                    while ((receiveString = bufferedReader.readLine()) != null) {
                        backUpData.append(receiveString);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
        } catch (IOException e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }
        return backUpData.toString();
    }

    /**
     * To check if we have file in the given location.
     *
     * @param context
     * @param filePath
     * @return
     */
    public boolean checkForFile(Context context, String filePath) {
        // Uses the same string concatenation as readData, so filePath must begin with a separator;
        // it returns false when the external directory is unavailable and the joined path does not
        // exist.
        File file = new File(context.getExternalFilesDir(null) + filePath);
        Utils.logPrint('E', "--FileCheck--" + file.getAbsolutePath());
        return file.exists();
    }

    public boolean checkForMenuPasswordFile(Context context) {
        String dirPath = StorageAccessor.getInstance() .getMenuDirectory(context);
        // The name is appended straight to the menu directory string, so that string must end with
        // a separator. The check looks only under the external files directory, whatever
        // isAbovePLevel returns.
        return checkForFile(context, dirPath + "MenuBackUp.txt");
    }

    public boolean checkForTpnBackUpFile(Context context) {
        String dirPath = StorageAccessor.getInstance() .getMenuDirectory(context);
        return checkForFile(context, dirPath + "TpnBackUp.txt");
    }

    public boolean checkForTapZoneFile(Context context) {
        String dirPath = StorageAccessor.getInstance() .getMenuDirectory(context);
        return checkForFile(context, dirPath + "TapZoneData.txt");
    }

    public boolean checkForBeepBackUpFile(Context context) {
        String dirPath = StorageAccessor.getInstance() .getMenuDirectory(context);
        return checkForFile(context, dirPath + "BeepBackUp.txt");
    }

    /**
     * To get the menu directory path to save/get files whenever needed.
     *
     * @param dirName
     * @param fileName
     * @return
     */
    public String getStorageDir(Context context, String dirName, String fileName) {
        // mkdirs returns false when the directory already exists as well as on failure, so the
        // second call's result is ignored. The path is returned either way: dirName "Menu" and
        // fileName "a.txt" give "<external files dir>/Menu/a.txt".
        File file = new File(context.getExternalFilesDir(null), dirName);
        if (!file.mkdirs()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + File.separator + fileName;
    }

    /**
     * Checks if external storage is available for read and write
     */
    public boolean isExternalStorageAvailable() {
        // Only a writable mount counts, so a read-only mount returns false here.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Checks if external storage is mounted read-only
     */
    public boolean isExternalStorageReadable() {
        // Returns true only for a read-only mount, so a normal writable mount returns false.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * Deletes a file, or a directory together with its contents
     */
    public boolean deleteFileOrDirectory(File file) {
        // Deletes children depth-first and stops at the first failure, leaving the remaining
        // entries in place. A null listing is treated as empty, and the final delete then fails if
        // the directory still has contents.
        if (file == null)
            return false;
        if (file.isDirectory()) {
            String[] children = file.list();
            if (children != null) {
                int children_length = children.length;
                for (int i = 0; i < children_length; i++)
                    if (!deleteFileOrDirectory(new File(file, children[i])))
                        return false;
            }
        }
        return file.delete();
    }

    /**
     * Follows the same steps and return rules as deleteFileOrDirectory, recursing into itself.
     */
    public boolean deleteFileOrDirectory1(File file) {
        if (file == null)
            return false;
        if (file.isDirectory()) {
            String[] children = file.list();
            if (children != null) {
                int children_length = children.length;
                for (int i = 0; i < children_length; i++)
                    if (!deleteFileOrDirectory1(new File(file, children[i])))
                        return false;
            }
        }
        return file.delete();
    }

    /**
     * Create directory and write data trough input stream
     *
     * @param context
     * @param body
     * @param fileName
     */
    public void createDirAndWriteData(Context context, ResponseBody body, String fileName, StorageFileListener listener) {
        // The wrapper ignores the arguments it receives, so the APK is written after every
        // deletion outcome, including "not a directory" and exceptions.
        StorageFileListener fileListener = new StorageFileListener() {
            @Override
            public void getFileLocation(File file, String str) {
                StorageAccessor accessor =  StorageAccessor.getInstance();
                if(accessor.isAbovePLevel())
                    accessor.storeApkFile(context, fileName, body, listener);
                else
                    storeApkFile(context, body, fileName, listener);
            }
        };
        // The callback is invoked inside this call, so old files are removed first. A new file
        // whose name lacks the current build number would otherwise be deleted by a later run.
        deletePreviousInstalledApk(context, fileListener);
    }

    private void storeApkFile(Context context, ResponseBody body, String fileName, StorageFileListener listener){
        FileOutputStream outputStream = null;
        try {
            // The leading and trailing slashes in the child name still resolve to "<external files
            // dir>/IPosGo", the same folder deletePreviousInstalledApk cleans.
            File folder = new File(context.getExternalFilesDir(null), "/IPosGo/");
            if (!folder.mkdirs())
                folder.mkdirs();

            File file = new File(folder.getAbsoluteFile(), fileName);
            outputStream = new FileOutputStream(file);
            // body.bytes() loads the whole response into memory before writing. Success is
            // reported before the stream is flushed and closed, so a close failure sends the
            // listener a second callback with "CreateFileExp2:".
            outputStream.write(body.bytes());
            listener.getFileLocation(file, "Success");
        } catch (Exception e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
            listener.getFileLocation(null, "CreateFileExp1:" + e.getMessage());
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (IOException e) {
                Utils.logPrint('E',Utils.stackTraceToString(e));
                listener.getFileLocation(null, "CreateFileExp2:" + e.getMessage());
            }
        }
    }

    /**
     * By creating the directory store file
     *  @param context
     * @param fileName
     * @param data
     * @param storageFileListener
     */
    public void saveFileToMenuFolder(Context context, String fileName, String data, StorageFileListener storageFileListener) {
        // Success is reported only when written is true and the stream closed without error. A
        // failed write therefore gets "failed" and never "success".
        FileOutputStream diaBackUpFile = null;
        File file = null;
        boolean written = false;
        try {
            String dirPath = StorageAccessor.getInstance() .getMenuDirectory(context);
            // The menu directory string is resolved as a child of the external files directory,
            // unlike readData, which concatenates the two.
            file = new File(context.getExternalFilesDir(null), dirPath);
            // Create the storage directory if it does not exist
            if (!file.mkdirs()) {
                file.mkdirs();
            }
            File mFile = new File(file.getAbsoluteFile(), fileName);
            // FileOutputStream truncates an existing file, so each save replaces the previous
            // backup completely.
            diaBackUpFile = new FileOutputStream(mFile);
            // getBytes() uses the platform default charset; readData decodes with the same
            // default.
            diaBackUpFile.write(data.getBytes());
            written = true;
            Utils.logPrint('E', "FILE-- write--done-" + fileName);
        } catch (Exception e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
            if (storageFileListener != null) storageFileListener.getFileLocation(null, "failed");
        } finally {
            try {
                if (diaBackUpFile != null) {
                    diaBackUpFile.flush();
                    diaBackUpFile.close();
                }
                // The directory is passed rather than the written file, so listeners must add
                // fileName themselves to reach the file.
                if (written && storageFileListener != null) storageFileListener.getFileLocation(file, "success");
            } catch (IOException e) {
                Utils.logPrint('E',Utils.stackTraceToString(e));
                if (storageFileListener != null) storageFileListener.getFileLocation(null, "failed");
            }
        }
    }

    /**
     * Deletes the stored files whose names do not contain the current build number
     *
     * @param context
     * @param fileListener
     */
    public void deletePreviousInstalledApk(Context context, StorageFileListener fileListener) {
        try {
            // Same folder that storeApkFile writes to.
            File folder = new File(context.getExternalFilesDir(null), "/IPosGo/");
            //checking whether version path available
            if (folder.isDirectory()) {
                //getting current version
                String currentVersion = Utils.getCustomBuildNumber();
                //getting saved version
                for (File fVersion : folder.listFiles()) {
                    // A substring match keeps the file: with build string "105", both
                    // "app_105.apk" and "app_1050.apk" are kept and "app_104.apk" is deleted.
                    // Delete results are ignored, and a non-empty subdirectory cannot be removed
                    // by delete().
                    if (fVersion.getName().contains(currentVersion)) {
                        //skipping current version stored file
                    } else {
                        //delete old version file
                        fVersion.delete();
                    }
                }
                // Reported after the loop whether or not each delete succeeded. A null listFiles
                // result raises an exception, which the catch below reports instead.
                fileListener.getFileLocation(null, "DeleteMsg:DeleteFolderSuccess");
            } else {
                fileListener.getFileLocation(null, "DeleteExpMsg:FileIsNotConsideredAsDirectory");
            }
        } catch (Exception e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
            fileListener.getFileLocation(null, "DeleteExpMsg:" + e.getMessage());
        }
    }

    /**
     * getting menu password from internal storage from default path
     * @param context
     * @return
     */
    public String readMenuPasswordFromInternalStorage(Context context){
        // Above P, the accessor is given only the bare file name. Otherwise readData returns an
        // empty string when the file is missing.
        StorageAccessor accessor =  StorageAccessor.getInstance();
        if(accessor.isAbovePLevel())
            return accessor.readTxtFile(context, "MenuBackUp.txt");
        String dirPath =  accessor.getMenuDirectory(context);
        return readData(context,dirPath + "MenuBackUp.txt");
    }

    /**
     * getting tpn data from internal storage from default path
     * @param context
     * @return
     */
    public String readTPNFromInternalStorage(Context context){
        StorageAccessor accessor =  StorageAccessor.getInstance();
        if(accessor.isAbovePLevel())
            return accessor.readTxtFile(context, "TpnBackUp.txt");
        String dirPath =  accessor.getMenuDirectory(context);
        return readData(context,dirPath + "TpnBackUp.txt");
    }
    public String readBeepFromInternalStorage(Context context){
        StorageAccessor accessor =  StorageAccessor.getInstance();
        if(accessor.isAbovePLevel())
            return accessor.readTxtFile(context, "BeepBackUp.txt");
        String dirPath =  accessor.getMenuDirectory(context);
        return readData(context,dirPath + "BeepBackUp.txt");
    }
    public String readTapZoneBackUpFile(Context context){
        StorageAccessor accessor =  StorageAccessor.getInstance();
        if(accessor.isAbovePLevel())
            return accessor.readTxtFile(context, "TapZoneData.txt");
        String dirPath =  accessor.getMenuDirectory(context);
        return readData(context,dirPath + "TapZoneData.txt");
    }

    /**
     * Removes no file here; it only asks the accessor to save a new unique ID.
     */
    public void deleteTpnDirectory(Context context) {
        StorageAccessor.getInstance().saveNewUniqueID(context);
    }

    /**
     * Same single call as deleteTpnDirectory.
     */
    public void deleteMenuPasswordBkpFile(Context context) {
        StorageAccessor.getInstance().saveNewUniqueID(context);
    }

    /**
     * Returns null when the file cannot be opened or BitmapFactory cannot decode it.
     */
    public Bitmap loadBitMapFromImage(String path){
        FileInputStream fileInputStream = null;
        Bitmap bitmap = null;
        try {
            fileInputStream = new FileInputStream(path);
            bitmap = BitmapFactory.decodeStream(fileInputStream);
        }  catch (Exception e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                Utils.logPrint('E',Utils.stackTraceToString(e));
            }
        }
        return bitmap;
    }

    public void saveImageToCache(Context context, Bitmap bitmapImage) {
        // private app directory holding the logo
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        // getDir returns the private "isoLogos" directory, creating it if needed; the logo always
        // has the fixed name logo.png.
        File directory = cw.getDir("isoLogos", Context.MODE_PRIVATE);
        File path = new File(directory, "logo.png");
        // An existing logo is removed first. If it still exists afterwards, nothing is written and
        // only the else branch logs.
        if(path.exists()){
            Utils.logPrint('E' , "file.exists()");
            new BitmapLogo().deleteLogoDirectory(context);
        }
        if(!path.exists()){
            try {
                FileOutputStream fos = new FileOutputStream(path);
                // Use the compress method on the BitMap object to write image to the OutputStream
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
                Utils.logPrint('E' , "Download image stored successfully");
                fos.flush();
                fos.close();
            } catch (Exception e) {
                Utils.logPrint('E' , "Download image stored failed");
                e.printStackTrace();
            } finally {
                // the stored logo is removed again when it is larger than 1 MB
                long fileSizeInKB = path.length() / 1024;
                long fileSizeInMB = fileSizeInKB / 1024;
                Utils.logPrint('E' , "img length= "+path.length());
                Utils.logPrint('E' , "img fileSizeInKB = "+fileSizeInKB +"kb");
                Utils.logPrint('E' , "img fileSizeInMB = "+fileSizeInMB +"mb");
                Utils.logPrint('E' , "img maxLogoSizeInMB = "+1 +"mb");
                if(fileSizeInMB <= 1){
                    Utils.logPrint('E' , "with in our limit");
                }else{
                    Utils.logPrint('E' , "Limit exceeded");
                    new BitmapLogo().deleteLogoDirectory(context);
                }
            }
        }else{
            Utils.logPrint('E' , "file.exists() not deleted properly");
        }
    }

    /**
     * Returns the absolute path of logo.png in the private "isoLogos" directory, or null when the
     * directory or file is absent.
     */
    public String getImageFromCache(Context context) {
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        File directory = cw.getDir("isoLogos", Context.MODE_PRIVATE);
        if(directory.exists()){
            File mypath = new File(directory,"logo.png");
            Utils.logPrint('E' , "getAbsolutePath= "+mypath.getAbsolutePath());
            if (mypath.exists()) {
                return mypath.getAbsolutePath();
            } else {
                Utils.logPrint('E' , "filePath--null");
            }
        }else {
            Utils.logPrint('E' , "filePath Direc--null");
        }
        return null;
    }
}
