/*
 * Uploads log files over SFTP. A signature is decoded into connection details and a remote path,
 * the remote directory is ensured, and either the listed files or every .log file in the output
 * path is selected up to a size cap. The selected files are archived in memory and put remotely.
 * Returns 0 on success, 1 without a channel, 2 for an unusable signature, missing JSch or a failed
 * put, 3 for zero total bytes, and 4 when archiving fails.
 */
package com.pax.poslink.r;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;
import com.pax.poslink.LogSetting;
import com.pax.poslink.POSLinkCommon;
import com.pax.poslink.entity.UploadResult;
import com.pax.poslink.internal.util.Codec;
import com.pax.poslink.internal.util.LogArchiver;
import com.pax.poslink.internal.util.TextUtil;
import com.pax.poslink.util.LogStaticWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LogUploader {

    /**
     * 30 * 1024 * 1024 = 31,457,280 bytes is the cap on the summed size of the selected files.
     */
    private static long maxLogBytes = 30 * 1024 * 1024;

    public static int upload(String signature, String[] logs, UploadResult result) {

        String decoded = TextUtil.toText(Codec.decode(TextUtil.toBytes(signature)));
        if (decoded == null) {
            return 2;
        }

        SftpSession sftp = new SftpSession();
        // The decoded text must yield at least six parts. Parts 0, 1 (parsed as an integer), 3 and
        // 4 go to connect; parts 2 and 5 form the remote path; part 5 is also stored in result.sn.
        String[] spl = decoded.split("");
        if (spl.length < 6) {
            return 2;
        }

        // sn is set before the library check and the connection, so the caller sees it even when
        // later steps fail.
        result.sn = spl[5];
        if (findJsch() == null) {
            LogStaticWrapper.getLog().e("POSLink upload log error, Please add the JSch library.");
            return 2;
        }

        ChannelSftp channel = sftp.connect(spl[0], TextUtil.parseInt(spl[1]), spl[3], spl[4]);
        if (channel == null) {
            return 1;
        }

        ensureRemoteDir(channel, "/" + spl[2] + "/" + spl[5]);

        ByteArrayOutputStream zinput = new ByteArrayOutputStream();
        long len = 0;
        List<File> files = new ArrayList<>();
        // The running total includes the file that crosses the cap, and that file and every later
        // one are left out. For example, with files of 20 MiB then 15 MiB, the total reaches 35
        // MiB and only the first file is archived.
        if (logs != null && logs.length != 0) {
            for (String log : logs) {
                File f = new File(log);
                len += f.length();
                if (len > maxLogBytes) {
                    LogStaticWrapper.getLog().v("File size exceeds 30M.");
                    break;
                }
                files.add(f);
            }
        } else {
            // upload all
            String outputPath = LogSetting.getOutputPath();
            // listFiles returns null when the path is not a readable directory, and then nothing
            // is selected.
            File[] outputFiles = (new File(outputPath)).listFiles();
            if (outputFiles != null) {
                for (File f : outputFiles) {
                    if (f.isFile() && f.getName().endsWith(".log")) {
                        len += f.length();
                        if (len > maxLogBytes) {
                            LogStaticWrapper.getLog().v("File size exceeds 30M.");
                            break;
                        }
                        files.add(f);
                    }
                }
            }
        }

        // File.length is 0 for paths that do not exist, so listing only missing files also ends
        // here with 3.
        if (len == 0) {
            return 3;
        }
        try {
            LogArchiver.archive(files, zinput);
        } catch (Exception e1) {
            LogStaticWrapper.getLog().exceptionLog(e1);
            return 4;
        }
        ByteArrayInputStream inputStream = LogArchiver.toInputStream(zinput);
        try {
            sftp.put("/" + spl[2] + "/" + spl[5], inputStream, channel);

        } catch (SftpException e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            return 2;
        }

        sftp.disconnect();
        try {
            zinput.close();
        } catch (IOException ignore) {}
        return 0;
    }

    /**
     * Builds a fixed prefix followed by the LRC character of a fixed string.
     */
    public static String lrcString() {
        char ch = POSLinkCommon.lrc("");
        return new StringBuilder("").append(ch).toString();
    }

    /**
     * If entering the full path fails, it walks successively longer prefixes of it, entering each
     * one or creating it when cd fails. The walk stops at the first mkdir failure.
     */
    private static void ensureRemoteDir(ChannelSftp channel, String dir) {
        try {
            channel.cd(dir);
        } catch (SftpException ignore) {
            String[] dirs = dir.split("/");
            String tempPath = "";
            for (String d : dirs) {
                LogStaticWrapper.getLog().v(d);
                tempPath += "/" + d;
                try {
                    channel.cd(tempPath);
                } catch (SftpException ignore0) {
                    try {
                        channel.mkdir(tempPath);
                    } catch (SftpException ignore1) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Uses the thread's context class loader, falling back to this class's loader, and returns the
     * loaded Class or null when it is not found.
     */
    private static Object findJsch() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = LogUploader.class.getClassLoader();
        }
        Class<?> jClass;
        try {
            jClass = loader.loadClass("");
        } catch (ClassNotFoundException e) {
            jClass = null;
        }
        return jClass;
    }
}
