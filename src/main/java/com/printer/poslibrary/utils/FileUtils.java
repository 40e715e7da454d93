/*
 * Finds files on the device in two independent ways. getSpecificTypeOfFile queries the MediaStore
 * files table for paths ending in any of the given extensions. getSuffixFile walks a directory
 * tree on disk and collects files by name suffix. Both are reached through one eagerly created
 * shared instance.
 */
package com.printer.poslibrary.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    public static final FileUtils instance = new FileUtils();

    public static FileUtils getInstance() {
        return instance;
    }

    /**
     * Specify the type of file,Support one or more queries for file type
     */
    public List<String> getSpecificTypeOfFile(Context context, String[] extension){
        List<String> mList = new ArrayList<>();
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = new String[]{
                MediaStore.Files.FileColumns.DATA,
                "title"
        };
        // Builds one "LIKE ?" clause per extension, joined by OR, and prefixes each argument with
        // "%" so it matches the end of the path; for {".pdf", ".txt"} the arguments are "%.pdf"
        // and "%.txt".
        String extensionTab = "";
        String[] selectionArgs = new String[extension.length];
        for (int i = 0; i < extension.length; i++) {
            if(i!=0){
                extensionTab+=" OR ";
            }
            extensionTab+= MediaStore.Files.FileColumns.DATA+" LIKE ?";
            selectionArgs[i] = "%" + extension[i];
        }

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, projection, extensionTab, selectionArgs, MediaStore.Files.FileColumns.DATE_MODIFIED + " ASC ");
        if (cursor==null){
            return mList;
        }
        // Rows come back oldest-modified first, so walking backwards from the last row fills the
        // list newest first; only column 0, the path, is kept, and the name is computed just for
        // the log line.
        if (cursor.moveToLast()){
            do {
                String path = cursor.getString(0);
                String name = path.substring(path.lastIndexOf("/") + 1);
                mList.add(path);
                Log.d("tag", "path:"+path+"|name:"+name);
            } while(cursor.moveToPrevious());
        }
        cursor.close();
        return mList;
    }

    /**
     * File path and suffix name for file screening
     */
    public List<File> getSuffixFile(List<File> list, String path, String suffix) {
        File f = new File(path);
        // Returns null only when the starting path does not exist. Otherwise the caller's list is
        // filled in place and returned, subdirectories are searched recursively, and their return
        // values are ignored.
        if (!f.exists()) {
            return null;
        } else {
            File[] files = f.listFiles();
            if (files == null) {
                return list;
            }
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(suffix)){
                    list.add(file);
                }else if (file.isDirectory()){
                    getSuffixFile(list, file.getAbsolutePath(), suffix);
                }
            }
        }
        return list;
    }
}
