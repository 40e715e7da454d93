package com.pax.poslink.r;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.InputStream;

/** One SFTP session (JSch) that log uploads go through. */
class SftpSession {
    private Session session;

    /** Opens an SFTP channel with a password login; null when the connection fails. */
    ChannelSftp connect(String host, int port, String user, String password) {
        try {
            session = new JSch().getSession(user, host, port);
            session.setPassword(password);
            session.setConfig("StrictHostKeyChecking", "no");
            session.connect();
            ChannelSftp channel = (ChannelSftp) session.openChannel("sftp");
            channel.connect();
            return channel;
        } catch (Exception e) {
            disconnect();
            return null;
        }
    }

    /** Writes input to the file named by the current time under dir. */
    void put(String dir, InputStream input, ChannelSftp channel) throws SftpException {
        channel.put(input, dir + "/" + System.currentTimeMillis() + ".zip");
    }

    void disconnect() {
        if (session != null) session.disconnect();
        session = null;
    }
}
