package com.fenterio.commerce;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Saves String blobs arbitrarily. Searches for a specific jar expected to be on the local filesystem, if it isn't
 * present does nothing. When initialized with a filepath, stores unmodified strings at that location.
 */
class BlobSaver {
    private static final Logger logger = LoggerFactory.getLogger(BlobSaver.class);
    private static boolean blobMissingLogged = false;
    private static String blobFolder = null;


    /**
     * A configured folder takes precedence over the jar. The jar is looked up relative to the
     * working directory on every call. When neither exists, this is logged once per process.
     */
    public static void saveText(String format, String contents) {
        File blobJar = new File("SaveBlob.jar");
        if (blobFolder != null) {
            writeStringToFile(blobFolder, format, contents);
        } else if (blobJar.exists()) {
            saveViaBlobJar(format, contents, blobJar);
        } else {
            if (!blobMissingLogged) {
                logger.info("SaveBlob NOT");
                blobMissingLogged = true;
            }
        }
    }


    /**
     * Find the next available incremented file name to avoid overwrite
     *
     * @param nameFormat the generic name with a formatter
     * @return the first available name, or path + "error.txt" if none is available
     */
    private static String nextAvailableFileName(String path, String nameFormat) {
        // Numbers 1 to 99 are tried. For example, with format "blob%d.txt" and blob1 to blob3
        // present, the result is blob4.txt. After 99 the same error.txt is reused and overwritten.
        String theNameToUse = null;
        int count = 1;

        while (count < 100) {
            // The path is concatenated directly, so a folder path needs its trailing separator.
            String f = path + String.format(nameFormat, count);
            File candidate = new File(f);
            if (!candidate.exists()) {
                theNameToUse = f; // use this name
                break;
            }
            count++;
        }
        if (theNameToUse == null) {
            theNameToUse = path + "error.txt";
        }
        return theNameToUse;
    }

    private static void writeStringToFile(String path, String nameFormat, String contents) {
        String fileName = nextAvailableFileName(path, nameFormat);
        logger.info("saveString to " + fileName);
        try {
            // The writer is closed on both the success and the failure path. A close failure is
            // attached as suppressed to the original error.
            BufferedWriter writer = new BufferedWriter(new FileWriter(fileName));
            try {
                writer.write(contents == null ? "Null blob" : contents);
            } catch (Throwable t) {
                try {
                    writer.close();
                } catch (Throwable t2) {
                    t.addSuppressed(t2);
                }
                throw t;
            }
            writer.close();
        } catch (IOException ioe) {
            // ignored, saving is best effort
        }
    }


    private static void saveViaBlobJar(String format, String contents, File blobJar) {
        try {
            URL jarUrl = blobJar.toURI().toURL();
            try (URLClassLoader loader = new URLClassLoader(new URL[]{jarUrl})) {
                Class<?> blobSaverClass = loader.loadClass("saveblob.SaveBlob");
                Object blobSaver = blobSaverClass.getConstructor().newInstance();
                Method saveString = blobSaverClass.getMethod("saveString", String.class, String.class);
                if (contents == null) {
                    // Null contents are passed on as the text "Null blob".
                    saveString.invoke(blobSaver, format, "Null blob");
                } else {
                    saveString.invoke(blobSaver, format, contents);
                }
            }
        } catch (Exception e) {
            logger.error("exception", e);
            System.err.println(e.getMessage());
        }
    }


    public static void setBlobFolder(String path) {
        // Any non-null path takes precedence over the jar for all later calls.
        blobFolder = path;
    }
}
