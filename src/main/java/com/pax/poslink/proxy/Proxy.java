/*
 * Relays a request-response dialogue between a POS-side connection and a host connection, driven
 * by a list of command handlers. proxyProcess parses the first message, opens the POS side, and
 * lets a matching CommandP00Handler supply the first outbound buffer. It then loops, exchanging
 * buffers with the POS side and passing each decoded reply to the first handler that accepts its
 * command. Action 1 ends the dialogue with the handler's message, action 2 replaces the buffer to
 * send, and any other action keeps it. packRequest and unpack are the static framing and parsing
 * helpers.
 */
package com.pax.poslink.proxy;

import com.pax.poslink.Log;
import com.pax.poslink.POSLinkCommon;
import com.pax.poslink.internal.util.TextUtil;
import com.pax.poslink.proxy.commandHandler.CommandHandler;
import com.pax.poslink.proxy.commandHandler.CommandP00Handler;
import com.pax.poslink.proxy.commandHandler.CommandP04Handler;
import com.pax.poslink.proxy.commandHandler.HandleResult;
import com.pax.poslink.r.PacketFields;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.List;

public class Proxy {

    public static final String CMD_P00_REQUEST_CONNECT = "";
    public static final String CMD_P01_RESPONSE_CONNECT = "";

    public static final String CMD_P02_REQUEST_SEND = "";
    public static final String CMD_P03_RESPONSE_SEND = "";

    public static final String CMD_P04_REQUEST_RECV = "";
    public static final String CMD_P05_RESPONSE_RECV = "";

    public static final String CMD_P06_REQUEST_DISCONECT = "";
    public static final String CMD_P07_RESPONSE_DISCONECT = "";

    public static final String HOST_CONNECT_ERROR = "HOST_CONNECT_ERROR";
    public static final String POS_CONNECT_ERROR = "POS_CONNECT_ERROR";
    public final static String PROCESS_POS_MESSAGE_SUCCESS="Process POS Message success";

    /**
     * Holder for one decoded command; unpack fills only the fields its branch reads, leaving the
     * rest at empty strings, 0, and a timeout of 5000.
     */
    public static class RespondsMsg {
        public String cmd;
        public String hostMessage;
        public int expectLen;
        public int timeout;
        public String url;
        public int urlPort;

        public RespondsMsg(String cmd, String hostMessage, int expectLen, int timeout, String url, int urlPort) {
            this.cmd = cmd;
            this.hostMessage = hostMessage;
            this.expectLen = expectLen;
            this.timeout = timeout;
            this.url = url;
            this.urlPort = urlPort;
        }

        @Override
        public String toString() {
            return String.format("%n cmd:%s %n hostMessage:%s %n expectLen:%d %n timeout:%d %n url:%s %n urlPort:%d",
                    cmd, hostMessage,
                    expectLen, timeout, url, urlPort);
        }
    }

    /**
     * Order matters: proxyProcess scans this list front to back, and the first handler that
     * accepts a command decides the outcome.
     */
    private List<CommandHandler> handlers;
    private ProxyPosConnection posConnection;
    private ProxyHostConnection hostConnection;

    public Proxy(ProxyPosConnection posConnection, ProxyHostConnection hostConnection, List<CommandHandler> handlers) {
        this.posConnection = posConnection;
        this.hostConnection = hostConnection;
        this.handlers = handlers;
    }

    /**
     * Writes device id, command and input, right-pads input with spaces to 32 characters, adds a
     * tail chosen by device id, then appends the LRC. For example, a 20-character input gets 12
     * spaces, while an input of 32 or more characters is kept whole rather than truncated.
     */
    public static String packRequest(String devcieId, String cmd, String input, String hostMessage) {
        StringBuilder payload = new StringBuilder(devcieId);
        payload.append("");
        payload.append(cmd);
        payload.append("");
        payload.append(input);
        if (input.length() < 32) {
            for (int i = 0; i < 32 - input.length(); i++) {
                payload.append(" ");
            }
        }

        // Depending on the device id, one branch appends a fixed tail, another embeds hostMessage
        // between separators, and any other id adds nothing.
        if (devcieId.equals("") || devcieId.equals("") || devcieId.equals("")) {
            payload.append("");
        } else if (devcieId.equals("")) {
            payload.append("");
            payload.append(hostMessage);
            payload.append("");
        }
        // The checksum covers everything from the device id on, so it must be computed after the
        // last field is appended.
        payload.append(POSLinkCommon.lrc(payload.toString()));
        return new StringBuilder("").append(payload.toString()).toString();
    }

    /**
     * Takes the first segment of the frame and reads the command from its field 1. It then reads
     * fields 3 and 4 according to the command: url and port, the host message, or expected length
     * and timeout.
     */
    public static RespondsMsg unpack(String rec) {
        String data = PacketFields.getField(rec, "", 0, 1);

        String cmd = PacketFields.getField(data, "", 1, 1);
        String hostMessage = "";
        String url = "";
        int urlPort = 0;
        int expectLen = 0;
        int timeout = 5000;
        if (cmd.equals("")) {
            url = PacketFields.getField(data, "", 3, 1);
            urlPort = TextUtil.parseInt(PacketFields.getField(data, "", 4, 1));
        } else if (cmd.equals("")) {
            hostMessage = PacketFields.getField(data, "", 3, 1);
        } else if (cmd.equals("")) {
            expectLen = TextUtil.parseInt(PacketFields.getField(data, "", 3, 1));
            timeout = TextUtil.parseInt(PacketFields.getField(data, "", 4, 1));
        }
        return new RespondsMsg(cmd, hostMessage, expectLen, timeout, url, urlPort);
    }

    public ProxyPosConnection getPosConnection(){ return posConnection; }

    /**
     * Returns only a handler's message when its action is 1, or POS_CONNECT_ERROR when the POS
     * side fails to open or an exchange reports a negative code.
     */
    public String proxyProcess(String msg) {
        RespondsMsg unpackedReceivedMsg = null;
        try {
            try {
                // Unlike unpack, the first message carries the command in field 0 and url, port
                // and timeout in fields 2 to 4; no host message is read from it.
                String packet = PacketFields.getField(msg, "",0, 1);
                String cmd = PacketFields.getField(packet, "", 0, 1);
                String url = PacketFields.getField(packet, "", 2, 1);
                int urlPort = TextUtil.parseInt(PacketFields.getField(packet, "", 3, 1));
                int timeout = TextUtil.parseInt(PacketFields.getField(packet, "", 4, 1));

                unpackedReceivedMsg = new RespondsMsg(cmd, "", 0, timeout, url, urlPort);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.exceptionLog(ex);
            }
            // The POS side must be open before any handler runs, because the P00 handler and every
            // exchange use posConnection.
            if(posConnection.open()<0){
                LogStaticWrapper.getLog().v("OPEN USB CONNECTION ERROR");
                return POS_CONNECT_ERROR;
            }

            // sendBuf keeps this value unless the P00 handler answers with action 2.
            String sendBuf = "";
            // only the first matching P00 handler is consulted
            HandlerLoop: for (CommandHandler commandHandler : handlers) {
                if (commandHandler.shouldHandleTheCommand(unpackedReceivedMsg.cmd)) {
                    if (commandHandler instanceof CommandP00Handler) {
                        HandleResult handleResult = ((CommandP00Handler) commandHandler).handleFirstP00(msg, unpackedReceivedMsg, posConnection, hostConnection);
                        int tagAdnData = handleResult.action;
                        switch (tagAdnData) {
                            case 1:
                                return handleResult.msg;
                            case 2:
                                sendBuf = handleResult.msg;
                                break HandlerLoop;
                            default:
                                break HandlerLoop;
                        }
                    }
                }
            }
            // Each pass starts with a fresh respBuf, so replies never accumulate across exchanges;
            // the loop ends only through a return or an exception.
            while (true) {
                StringBuffer respBuf = new StringBuffer();
                // The exchange code goes through isError, so any negative value ends the dialogue.
                if (isError(posConnection.exchange(sendBuf, respBuf))) {
                    return POS_CONNECT_ERROR;
                }

                // Handlers receive both the raw reply and its unpacked form.
                RespondsMsg requestMsg = unpack(respBuf.toString());
                String rString = respBuf.toString();
                // the first matching handler decides; otherwise the previous buffer is sent again
                ProcessLoop:
                for (CommandHandler commandHandler : handlers) {
                    if (commandHandler.shouldHandleTheCommand(requestMsg.cmd)) {
                        HandleResult result = commandHandler.handle(rString, requestMsg, posConnection, hostConnection);
                        switch (result.action) {
                            case 1:
                                return result.msg;
                            case 2:
                                sendBuf = result.msg;
                                break ProcessLoop;
                            default:
                                break ProcessLoop;
                        }
                    }
                }
            }
        } finally {
            // The finally block runs on every return or exception, so P04 handlers are cleared and
            // both connections are shut even after an error.
            for (CommandHandler ch : handlers) {
                if (ch instanceof CommandP04Handler) {
                    ((CommandP04Handler) ch).clear();
                }
            }
            posConnection.close();
            hostConnection.disconnect();
        }
    }

    /**
     * Negative codes are errors; zero and positive codes count as success.
     */
    public static boolean isError(int code) {
        return code < 0;
    }

}
