package com.fenterio.terminal.ingenico.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static file helper methods.
 */
public final class TempFileUtil {

	/**
	 * Returns true if the given file exists.
	 * 
	 * @param file the pathname
	 * @return true if the filename exists, false otherwise
	 */
	public static boolean fileExists(String file) {
		return new File(file).exists();
	}

	/**
	 * Copies the specified InputStream to a new temporary file.
	 * 
	 * @param in The InputStream to copy.
	 * @param bDeleteOnExit should the file by deleted when the jvm exits
	 * @return A new temporary file with the content of the InputStream.
	 * @throws IOException If there was an error writing the file.
	 */
	public static File copyToTempFile(InputStream in, boolean bDeleteOnExit) throws IOException {
		// Created in the default temp directory with prefix "resource"; a null suffix gives
		// ".tmp".
		File tmpFile = File.createTempFile("resource", null);
		try (OutputStream out = new FileOutputStream(tmpFile)) {
			if (bDeleteOnExit) {
				tmpFile.deleteOnExit();
			}
			byte[] buffer = new byte[4096];
			int n;
			// Stops at end of stream (-1). The caller still owns the input stream and must close
			// it.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			// A partly written file is removed before rethrowing, so callers never receive a
			// truncated copy.
			tmpFile.delete();
			throw e;
		}
		return tmpFile;
	}
}
