package com.bellera.app.top.uilayer.spin;

import android.app.Activity;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import android.util.Base64;
import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.pinpad.CryptClass;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import android.os.AsyncTask;
import com.bellera.app.top.business.workmanager.SignManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import static com.bellera.app.top.uilayer.BaseActivity.getSpinType;
import static com.bellera.app.top.uilayer.spin.SpinConstants.TPN;
import static com.bellera.app.top.uilayer.spin.SpinConstants.regId;
import static com.bellera.app.top.utility.Utils.checkStringValue;
import android.util.Log;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.business.models.TxnConstant;
import com.bellera.app.top.business.models.open_batch.BatchProfiles;
import com.bellera.app.top.uilayer.gift.GiftManger;
import com.bellera.app.top.uilayer.tip.TipManager;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import com.bellera.app.top.business.models.open_batch.BatchData;
import com.bellera.app.top.business.models.open_batch.BatchDetailsData;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.xml.sax.InputSource;

public class LocalSpinConnector {


    private static final String HBString = "Command:TerminalHeartbeat";
    StringBuilder inputReq = new StringBuilder();
    ScheduledThreadPoolExecutor exec = new ScheduledThreadPoolExecutor(1);
    static HttpServer mHttpServer;
    private onReqListener mReqListener;
    private boolean mRun = false;
    static boolean isJsonReq;
    String StrValue = "this sample";

    public LocalSpinConnector() {
    }

    public  LocalSpinConnector(onReqListener listener) {
        mReqListener = listener;

    }
    public void sendGetListResponse(Activity mActivity, Document message) throws TransformerException, ParserConfigurationException, IOException {

        String responseString = convertDocumentToString(message);

        if (Utils.checkStringValue(BaseActivity.getSpinType()) && isProcessStarted) {
            if (BaseActivity.getSpinType().equalsIgnoreCase("1")) {
                byte[] responseBytes = responseString.getBytes();
                httpExchangeRes.sendResponseHeaders(200, responseBytes.length);
                OutputStream os = httpExchangeRes.getResponseBody();
                os.write(responseBytes);
                httpExchangeRes.close();
                httpExchangeRes = null;
                isProcessStarted = false;
            } else if (BaseActivity.getSpinType().equalsIgnoreCase("2")) {
              sendSocketResp(mActivity, responseString);
            }
        }
        spinBuffer = null;

    }

    public void stopSpin(Activity mActivity) {

        if (mHttpServer != null) {
            mHttpServer.stop(0);
            mHttpServer = null;
        }
        isServerStarted = false;
        isProcessStarted = false;
        Utils.logPrint('I', "mHttpServer:::" + mHttpServer);
    }

    public void startServer(Activity mActivity) {

        try {
            Utils.logPrint('I', "isProcessStarted:::" + isProcessStarted);
            Utils.logPrint('I', "isServerStarted:::" + isServerStarted);
            Utils.logPrint('I', "BaseActivity.getPinPadMode():::" + BaseActivity.getPinPadMode());
            if (!isProcessStarted && !isServerStarted) {

                if (mHttpServer != null) {
                    mHttpServer.stop(0);
                }
                if (BaseActivity.getPinPadMode()) {
                    mHttpServer = HttpServer.create(new InetSocketAddress(9001), 0);
                } else {
                    mHttpServer = HttpServer.create(new InetSocketAddress(9000), 0);
                }

                mHttpServer.setExecutor(Executors.newCachedThreadPool());
                mHttpServer.createContext("/", rootHandler);
                mHttpServer.createContext("/index", rootHandler);

                mHttpServer.start();
                Utils.logPrint('I', "Server is running");
                isServerStarted = true;
            }
        } catch (IOException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }
    public  void connectTunnelSocket(final String msg,final Activity activity){

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    if (socket == null || (socket != null && (!socket.isConnected() || socket.isClosed()))) {
                        CommonAppPreference mCommonAppPreference = new CommonAppPreference(activity);
                        if (Utils.checkStringValue(mCommonAppPreference.getString("SPIN_PROXY_URL", "")) && Utils.checkStringValue(mCommonAppPreference.getString("SPIN_PROXY_PORT", "")) ) {
                            Utils.logPrint('I', "socket connect if");
                            socket = new Socket(mCommonAppPreference.getString("SPIN_PROXY_URL", ""), Integer.parseInt(mCommonAppPreference.getString("SPIN_PROXY_PORT", "")));
                        } else {
                            Utils.logPrint('I', "socket connect else");

                            socket = new Socket("test.spin.spinpos.net", 48777);
                        }

                    }
                    if (socket != null && socket.isConnected()) {
                        mReqListener.onNetworkConnect();
                        processAfterSocketConnection(activity,msg);
                    }
                } catch (ConnectException e) {
                    Utils.logPrint('I', "socket ConnectException");
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                    try {
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (IOException e1) {
                        Utils.logPrint('E', Utils.stackTraceToString(e1));
                    }
                    socketConnected=false;
                    removeHBCallBack();
                    if (socket != null) {
                        socket = null;
                    }
                    isProcessStarted = false;
                    mReqListener.onNetworkDisconnect();
                } catch (UnknownHostException e) {
                    Utils.logPrint('I', "socket UnknownHostException");
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                    try {
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (IOException e1) {
                        Utils.logPrint('E', Utils.stackTraceToString(e1));
                    }
                    socketConnected=false;
                    removeHBCallBack();
                    if (socket != null) {
                        socket = null;
                    }
                    isProcessStarted = false;
                    mReqListener.onNetworkDisconnect();

                } catch (SocketException e) {
                    Utils.logPrint('I', "socket SocketException");
                    Utils.logPrint('E', Utils.stackTraceToString(e));

                    try {
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (IOException e1) {
                        Utils.logPrint('E', Utils.stackTraceToString(e1));
                    }
                    socketConnected=false;
                    removeHBCallBack();
                    if (socket != null) {
                        socket = null;
                    }
                    isProcessStarted = false;
                    mReqListener.onNetworkDisconnect();
                } catch (Exception e) {
                    Utils.logPrint('I', "socket Exception");
                    Utils.logPrint('E', Utils.stackTraceToString(e));

                    try {
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (IOException e1) {
                        Utils.logPrint('E', Utils.stackTraceToString(e1));
                    }

                    socketConnected=false;
                    removeHBCallBack();
                    if (socket != null) {
                        socket = null;
                    }
                    isProcessStarted = false;
                    mReqListener.onNetworkDisconnect();
                }

            }
        }).start();
    }


    private final HttpHandler rootHandler = new HttpHandler() {

        @Override
        public void handle(HttpExchange httpExchange) {
            try {
                Utils.logPrint('I', "isProcessStarted:::" + isProcessStarted);
                if (!isProcessStarted) {
                    reqMethod = httpExchange.getRequestMethod();
                    httpExchangeRes = httpExchange;
                    Utils.logPrint('I', "httpExchange.getRequestURI():::" + maskAuthKey(httpExchange.getRequestURI()));
                    if (httpExchange.getRequestURI() != null) {
                        Utils.logPrint('I', "request:::" + 1);
                        URI request = httpExchange.getRequestURI();
                        Utils.logPrint('I', "request:::" + 2 + maskAuthKey(request));
                        String req = request.toString();
                        Utils.logPrint('I', "request:::" + maskAuthKey(req));

                        String decodedReq = URLDecoder.decode(req, StandardCharsets.UTF_8.name());
                        Utils.logPrint('I', "decodedReq:::" + maskAuthKey(decodedReq));

                        String reqString;

                        if (decodedReq.contains("TerminalTransaction=")) {
                            reqString = decodedReq.substring(decodedReq.indexOf("TerminalTransaction=") + 20);
                            Utils.logPrint('I', "decodedReq:Substring:::" + maskAuthKey(reqString));
                            isProcessStarted = true;
                            if (reqString.startsWith("<request>")) {
                                processRequest(reqString);
                            } else {
                                processJsonReq((Activity) BaseActivity.getmContext().get(), reqString);

                            }

                        } else if (decodedReq.contains("Command=")) {
                            reqString = decodedReq.substring(decodedReq.indexOf("Command=") + 8);
                            Utils.logPrint('I', "decodedReq:Substring:::" + maskAuthKey(reqString));
                            if (reqString.startsWith("<request>")) {
                                processRequest(reqString);
                            } else {
                                processCmndReq((Activity) BaseActivity.getmContext().get(), reqString);
                            }

                        } else {
                            mReqListener.onFailure();
                        }
                    } else {
                        mReqListener.onFailure();
                    }
                } else {
                    if (httpExchange.getRequestURI() != null) {

                        if (BaseActivity.getPinPadMode()) {
                            isJsonReq = true;
                        }
                        // the busy reply answers this request; the one in progress keeps its exchange
                        busyExchange = httpExchange;
                        mReqListener.onBusy();
                    }
                }

            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
                mReqListener.onFailure();
            }
        }
    };

    private void processSocketData(Activity mActivity) {
        try {
            StringBuilder parentBuilder = new StringBuilder();
            if (socket != null && socket.isConnected()) {
                mRun = true;

                while (mRun) {

                    final byte[] targetArray = new byte[4175];
                    int result = socket.getInputStream().read(targetArray);
                    Utils.logPrint('I', "return data" + "-----" +result);

                    if (result > 0 && result != 1) {
                        Utils.logPrint('I', "targetArray available::" + 4175);
                        String resp =new String(targetArray, "ISO-8859-1");
                        String datavalue = resp.replaceAll("\\x00{4,}", "");
                        if (Utils.checkStringValue(datavalue)) {
                            parentBuilder.append(datavalue);
                            Utils.logPrint('I', "resp:::" + maskAuthKey(datavalue));

                            if (datavalue.startsWith("<request>")) {
                                Utils.logPrint('I', "resp" + "--");

                               parentBuilder = new StringBuilder();
                                isProcessStarted = true;
                                processRequest(datavalue);
                            } else {
                                if (!BaseActivity.getPinPadMode()) {
                                    Utils.logPrint('I', "not pinpad mode::");
                                    continue;
                                }
                                Utils.logPrint('I', "builder.toString():::" + parentBuilder.toString());
                                if (!parentBuilder.toString().startsWith("Command=")) {
                                    String s1 = new String("pin pad processJsonReq");
                                    parentBuilder = new StringBuilder();
                                    Utils.logPrint('I', s1 + "-----------------");
                                    isProcessStarted = true;
                                    processJsonReq(mActivity, datavalue);
                                } else {
                                    String spin_post_msg;

                                    // a command is complete only once its "#ETX" terminator has arrived
                                    if (parentBuilder.toString().endsWith("#ETX")) {

                                        spin_post_msg = parentBuilder.toString().substring(parentBuilder.toString().indexOf("Command=") + 8, parentBuilder.toString().indexOf("#ETX"));
                                        Utils.logPrint('I', "commandStr:::" + spin_post_msg);
                                        parentBuilder = new StringBuilder();

                                        processCmndReq(mActivity, spin_post_msg);
                                    }

                                }
                            }
                        }else {
                            Utils.logPrint('I', "message empty");
                            mRun=false;
                            socket.close();
                            pinpadServerStarted=false;
                            connectionAccepted=false;
                            startPinPadServer(mActivity);
                            break;
                        }
                    } else if (result == -1) {
                        Utils.logPrint('I', "pin pad socket closed by client");
                        mRun=false;
                        socket.close();
                        pinpadServerStarted=false;
                        connectionAccepted=false;
                        startPinPadServer(mActivity);
                        break;
                    } else {
                        Utils.logPrint('I', "pin pad socket no data received");
                    }

                }
            } else {
                Utils.logPrint('I', "pin pad socket not connected");
                mRun = false;
                connectionAccepted=false;
                pinpadServerStarted =false;
                startPinPadServer(mActivity);
            }

        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            mRun = false;
            connectionAccepted=false;
            pinpadServerStarted =false;
            startPinPadServer(mActivity);
        }
    }


    public void startPinPadServer(Activity mActivity) {

            Utils.logPrint('I',"connectionAccepted:::"+connectionAccepted);
         if (!connectionAccepted) {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        if(serverSocket == null) {
                            serverSocket = new ServerSocket(9001);
                        }
                        while (!pinpadServerStarted && !connectionAccepted && serverSocket != null) {
                            Utils.logPrint('I',"server running");
                            if(serverSocket == null){
                                break;
                            }
                            pinpadServerStarted = true;
                            socket = serverSocket.accept();
                            socket.setKeepAlive(true);
                            socket.setReuseAddress(true);
                            connectionAccepted=true;
                            Utils.logPrint('I',"connection accepted");
                            processSocketData(mActivity);
                        }
                    } catch (
                            Exception e) {
                        Utils.logPrint('I',"Exception socket" + e.getLocalizedMessage());
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                    }
                }
            });

            thread.start();
            Utils.logPrint('I',"pinpad server thread:::"+thread);
        }
    }


    public void closeSocket() {
        resetFlags();
        if (socket != null) {
            try {
                socket.close();
                socket = null;
            } catch (IOException e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }
    }

    public void resetFlags() {
        isProcessStarted = false;
        isServerStarted = false;
        isJsonReq = false;
    }

    public static boolean isConnected() {
        if (socket != null) {
            Utils.logPrint('I', "isConnected" + socket);
            return socket.isConnected() && !socket.isClosed();
        } else {
            return false;
        }
    }

    private void processAfterSocketConnection(final Activity activity, final String msg) throws IOException, JSONException {
        Utils.logPrint('I', "Socket connected");
        Utils.logPrint('I', "Socket request::::" + msg + TERMINAL_END_STRING);
        socketConnected = true;
        socket.setKeepAlive(true);
        socket.setReuseAddress(true);
        Utils.logPrint('I', "spin proxy server connect Tunnel Socket " + socket);
        Utils.logPrint('I', "spin proxy server write socket Data " + socket.toString());
        Utils.logPrint('I', "spin proxy server connect Tunnel Socket getReceiveBufferSize" + socket.getReceiveBufferSize());
        socket.getOutputStream().write((msg + TERMINAL_END_STRING).getBytes());
        Utils.logPrint('I', "SprocessAfterSocketConnection::::");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (timerStarted) {
                    removeHBCallBack();
                }
                timerStarted = true;
                setHandler(activity);
            }
        });

        respReceiveBlock(activity);
    }

    static Socket socket;
    public static JSONObject spinBuffer;
    public static JSONObject spinTempBuffer;
    static HttpExchange httpExchangeRes;
    static HttpExchange busyExchange;
    static String reqMethod = "";
    static ServerSocket serverSocket;
    static boolean connectionAccepted;
    static boolean pinpadServerStarted;
    static ScheduledFuture<?> hbTimer;
    static boolean socketConnected;
    static boolean timerStarted;
    static String TERMINAL_END_STRING = "\u0004";
    public static boolean isProcessStarted;
    static boolean isServerStarted;

    public interface onReqListener {

        void onCmdListener(JSONObject method);

        void onSuccess() throws JSONException;

        void onFailure();

        void onBusy();

        void onNetworkConnect();
        void onNetworkDisconnect();
    }


    /**
     * Blocks the calling thread on socket reads until end of stream or until the socket is
     * cleared, and sleeps 3 s before reporting a disconnect.
     */
    private void respReceiveBlock(Activity activity) throws IOException, JSONException {
        String respStr;
        boolean isRead = true;
        if (socket != null && socket.isConnected() && isRead) {
            do {
                Utils.logPrint('I', "loop running------");
                try {
                    // The heartbeat task can set the static socket to null at any time, so this
                    // takes a local copy and treats null as the end of the loop.
                    Socket currentSocket = socket;
                    if (currentSocket == null) {
                        Utils.logPrint('I', "loop exit------");
                        break;
                    }

                    byte[] buffer = new byte[4180];
                    int ret = 0;
                    try {
                        // A failed read is handled like end of stream, so the connection is closed
                        // and the disconnect is reported.
                        ret = currentSocket.getInputStream().read(buffer);
                        Utils.logPrint('I', "spin proxy server received bytes " + ret);
                    } catch (Exception e) {
                        Utils.logPrint('I', "exception receive block " + e.getLocalizedMessage());
                        ret = -1;
                    }

                    if (ret > 0) {
                        Utils.logPrint('I', "processInputReqData" + isProcessStarted);
                        // ISO-8859-1 maps each byte to exactly one char, so the first ret chars
                        // match the ret bytes read.
                        respStr = new String(buffer, "ISO-8859-1");
                        // The string spans the whole 4180-byte buffer, so a 100-byte read leaves
                        // 4080 trailing NULs that this strips. Runs of one to three NULs are kept.
                        String replacedRespStr = respStr.replaceAll("\\x00{4,}", "");
                        Utils.logPrint('I', "resp:::" + maskAuthKey(replacedRespStr));
                        Utils.logPrint('I', "spin proxy server request socket Data" + socket);
                        Utils.logPrint('I', "spin proxy server connect Tunnel Socket getReceiveBufferSize : " + socket.getReceiveBufferSize());

                        processInputReqData(activity, replacedRespStr, ret);
                    } else if (ret == -1) {
                        Utils.logPrint('I', "ret::-1:");
                        socketConnected = false;
                        removeHBCallBack();
                        socket.close();
                        socket = null;
                        isRead = false;
                        try {
                            // If the sleep throws, the busy flag stays set and the listener is not
                            // told of the disconnect.
                            Thread.sleep(3000);
                            // The busy flag is cleared before the listener runs, so the listener
                            // sees the connector as idle.
                            isProcessStarted = false;
                            mReqListener.onNetworkDisconnect();
                        } catch (Exception e) {
                            Utils.logPrint('E', Utils.stackTraceToString(e));
                        }
                    }
                } catch (NullPointerException e) {
                    // keep reading
                } catch (SocketException ex) {
                    Utils.logPrint('I', "loop running- SocketException-----");
                } catch (Exception e) {
                    // keep reading
                }
            } while (isRead);

            // the socket was cleared while the loop was running
            if (isRead) {
                Utils.logPrint('I', "socket not connected");
                socketConnected = false;
                removeHBCallBack();
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
                try {
                    Thread.sleep(3000);
                    isProcessStarted = false;
                    mReqListener.onNetworkDisconnect();
                } catch (Exception e1) {
                    Utils.logPrint('E', Utils.stackTraceToString(e1));
                }
            }
        } else {
            Utils.logPrint('I', "socket not connected");
            socketConnected = false;
            removeHBCallBack();
            if (socket != null) {
                socket.close();
            }
            socket = null;
            try {
                Thread.sleep(3000);
                isProcessStarted = false;
                mReqListener.onNetworkDisconnect();
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }
    }

    /** The request for the log, its auth key masked, as text or URL-encoded. */
    private static String maskAuthKey(Object request) {
        return String.valueOf(request).replaceAll("<AuthKey>[^<]*</AuthKey>", "<AuthKey>***</AuthKey>")
                .replaceAll("(?i)%3CAuthKey%3E[^%]*", "%3CAuthKey%3E***");
    }

    private void processInputReqData(Activity activity, String respStr, int ret) throws JSONException {
        Utils.logPrint('I', "processInputReqData" + isProcessStarted);
        // While a request is in progress, each incoming chunk gets a "service busy" reply and is
        // not buffered.
        if (!isProcessStarted) {
            // The whole request arrived in one read.
            if (respStr.startsWith("<request>") && respStr.endsWith("</request>" + TERMINAL_END_STRING + TERMINAL_END_STRING)) {
                isProcessStarted = true;
                inputReq = null;
                // the proxy's terminators are framing, not part of the request's XML
                processRequest(respStr.replace(TERMINAL_END_STRING, ""));
            } else if (respStr.startsWith("<request>")) {
                if (inputReq == null) {
                    inputReq = new StringBuilder();
                }
                Utils.logPrint('I', "respos::::" + maskAuthKey(respStr));
                inputReq.append(respStr);
            } else if (BaseActivity.getPinPadMode()) {
                isProcessStarted = true;
                processJsonReq(activity, respStr.substring(0, ret));
            } else {
                // A continuation chunk is buffered until a chunk ends with the full "</request>"
                // plus two-terminator sequence.
                if (!respStr.endsWith(TERMINAL_END_STRING)) {
                    if (inputReq == null) {
                        inputReq = new StringBuilder();
                    }
                    inputReq.append(respStr);
                } else if (respStr.endsWith("</request>" + TERMINAL_END_STRING + TERMINAL_END_STRING)) {
                    if (inputReq == null) {
                        inputReq = new StringBuilder();
                    }
                    inputReq.append(respStr);
                    isProcessStarted = true;
                    Utils.logPrint('I', "inputReq:::" + maskAuthKey(inputReq));
                    processRequest(inputReq.toString().replace(TERMINAL_END_STRING, ""));

                    inputReq = null;
                }
            }
        } else {
            Utils.logPrint('I', "sendErrorResponse");
            sendErrorResponse(activity, activity.getString(R.string.servicebusy), Utils.getEnStringResource(activity, R.string.servicebusy));
        }
    }

    private void setHandler(Activity activity) {
        try {
            CommonAppPreference preference = new CommonAppPreference(activity);
            // SPIN_PROXY_HB is in seconds and defaults to 30. A value that is not a number throws,
            // and the catch below then leaves no heartbeat scheduled.
            int hbInterval = (Utils.checkStringValue(preference.getString("SPIN_PROXY_HB", ""))) ? Integer.parseInt(preference.getString("SPIN_PROXY_HB", "")) : 30;
            Utils.logPrint('I', "hbInterval::" + hbInterval);

            // The first beat fires after one full interval, for example 30000 ms, then every
            // interval after that.
            hbTimer = exec.scheduleAtFixedRate(new MyTask(), hbInterval * 1000L, hbInterval * 1000L, TimeUnit.MILLISECONDS);
        } catch (NullPointerException en) {
            Utils.logPrint('I', "NullPointerException" + Utils.stackTraceToString(en));
        } catch (Exception e) {
            Utils.logPrint('I', "Exception" + Utils.stackTraceToString(e));
        }
    }

    class MyTask implements Runnable {
        @Override
        public void run() {
            sendHeartBeatMsg();
        }
    }

    private void sendHeartBeatMsg() {

        try {
            // A null socket throws here and is handled like a failed write.
            OutputStream responseWriter = socket.getOutputStream();
            if (BaseActivity.getPinPadMode()) {

                String payloadAsXmlString = "Command:TerminalHeartbeat";
                // Pin pad heartbeats carry no terminator character. The other mode appends one.
                responseWriter.write(payloadAsXmlString.getBytes());
            } else {

                String payloadAsXmlString = "Command:TerminalHeartbeat" + TERMINAL_END_STRING;

                responseWriter.write(payloadAsXmlString.getBytes());
                Utils.logPrint('I', "sendheartbeatmsg :::");
                // Each heartbeat in this mode also wakes the screen if the device is asleep.
                if (Utils.isSleepState(BaseActivity.getmContext().get()))
                    Utils.turnOnScreen(BaseActivity.getmContext().get());
            }
        } catch (NullPointerException e) {
            socketConnected = false;
            Utils.logPrint('I', "send hb. stop alarm");
            removeHBCallBack();
            if (socket != null) {
                socket = null;
            }
            isProcessStarted = false;
            mReqListener.onNetworkDisconnect();

        } catch (SocketException e) {
            socketConnected = false;
            Utils.logPrint('I', "send hb. stop alarm");
            removeHBCallBack();
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e1) {
                    Utils.logPrint('E', Utils.stackTraceToString(e1));
                }
                socket = null;
            }
            isProcessStarted = false;
            mReqListener.onNetworkDisconnect();
        } catch (IOException e) {
            socketConnected = false;
            Utils.logPrint('I', "send hb. stop alarm");
            removeHBCallBack();
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e1) {
                    Utils.logPrint('E', Utils.stackTraceToString(e1));
                }
                socket = null;
            }
            isProcessStarted = false;
            mReqListener.onNetworkDisconnect();

        }
    }

    private void removeHBCallBack() {
        Utils.logPrint('I', "removeHBCallBack");
        try {
            if (hbTimer != null) {
                // Passing true interrupts a heartbeat that is already running.
                hbTimer.cancel(true);
                Utils.logPrint('I', "hbTimer::cancel");
            }
            timerStarted = false;
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Missing keys default to "" or false. A non-boolean value for a boolean key, or a missing
     * "request" object, throws and ends in onFailure.
     */
    private void processJsonReq(Activity activity, String req) {

        Utils.logPrint('I', "pin pad request receive------------");
        String decryptedReq;
        try {
            decryptedReq = decryptReq(activity, req);
            if (Utils.checkStringValue(decryptedReq)) {
                JSONObject requestObj = new JSONObject(decryptedReq);
                requestObj = requestObj.getJSONObject("request");
                Utils.logPrint('I', "reqObj:::" + requestObj);

                String paymentType = (requestObj.has("PaymentType")) ? requestObj.getString("PaymentType") : "";
                String transType = (requestObj.has("TransType")) ? requestObj.getString("TransType") : "";
                String amount = (requestObj.has("Amount")) ? requestObj.getString("Amount") : "";
                String tipAmount = (requestObj.has("Tip")) ? requestObj.getString("Tip") : "";
                String cashbackAmount = (requestObj.has("CashbackAmount")) ? requestObj.getString("CashbackAmount") : "";
                String param = (requestObj.has("Param")) ? requestObj.getString("Param") : "";
                String frequency = (requestObj.has("Frequency")) ? requestObj.getString("Frequency") : "";
                String customFee = (requestObj.has("CustomFee")) ? requestObj.getString("CustomFee") : "";
                String ref_id = (requestObj.has("RefId")) ? requestObj.getString("RefId") : "";
                String regId = (requestObj.has("RegisterId")) ? requestObj.getString("RegisterId") : "";
                String authKey = (requestObj.has("AuthKey")) ? requestObj.getString("AuthKey") : "";
                String sendReceipt = (requestObj.has("PrintReceipt")) ? requestObj.getString("PrintReceipt") : "";
                String sigCap = (requestObj.has("SigCapture")) ? requestObj.getString("SigCapture") : "";
                String rrn = (requestObj.has("RRN")) ? requestObj.getString("RRN") : "";
                String appCode = (requestObj.has("appCode")) ? requestObj.getString("appCode") : "";
                String traceNo = (requestObj.has("traceNo")) ? requestObj.getString("traceNo") : "";
                String batchNum = (requestObj.has(SpinConstants.batchNum)) ? requestObj.getString(SpinConstants.batchNum) : "";
                boolean isFeeRemoved = (requestObj.has(SpinConstants.feeRemoved)) && requestObj.getBoolean(SpinConstants.feeRemoved);
                boolean isLocalTaxRemoved = (requestObj.has(SpinConstants.local_tax_removed)) && requestObj.getBoolean(SpinConstants.local_tax_removed);
                boolean isStateTaxRemoved = (requestObj.has(SpinConstants.state_tax_removed)) && requestObj.getBoolean(SpinConstants.state_tax_removed);

                // A failure while setting tags is only logged and does not stop the request.
                try {
                    BaseActivity.setTagLabel1((requestObj.has(SpinConstants.tagLabel1)) ? requestObj.getString(SpinConstants.tagLabel1) : "");
                    BaseActivity.setTagLabel2((requestObj.has(SpinConstants.tagLabel2)) ? requestObj.getString(SpinConstants.tagLabel2) : "");
                    BaseActivity.setTagLabel3((requestObj.has(SpinConstants.tagLabel3)) ? requestObj.getString(SpinConstants.tagLabel3) : "");

                    BaseActivity.setTagValue1((requestObj.has(SpinConstants.tagValue1)) ? requestObj.getString(SpinConstants.tagValue1) : "");
                    BaseActivity.setTagValue2((requestObj.has(SpinConstants.tagValue2)) ? requestObj.getString(SpinConstants.tagValue2) : "");
                    BaseActivity.setTagValue3((requestObj.has(SpinConstants.tagValue3)) ? requestObj.getString(SpinConstants.tagValue3) : "");
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
                //temp buffer
                spinTempBuffer = new JSONObject();
                spinTempBuffer.put("PaymentType", paymentType);
                spinTempBuffer.put("TransType", transType);
                spinTempBuffer.put("Amount", amount);
                spinTempBuffer.put("Tip", tipAmount);
                spinTempBuffer.put("CashbackAmount", cashbackAmount);
                spinTempBuffer.put("Frequency", frequency);
                spinTempBuffer.put("CustomFee", customFee);
                spinTempBuffer.put("RefId", ref_id);
                spinTempBuffer.put("RegisterId", regId);
                spinTempBuffer.put("AuthKey", authKey);
                spinTempBuffer.put("PrintReceipt", sendReceipt);
                spinTempBuffer.put("SigCapture", sigCap);
                spinTempBuffer.put("Param", param);
                spinTempBuffer.put("RRN", rrn);
                spinTempBuffer.put("appCode", appCode);
                spinTempBuffer.put("traceNo", traceNo);
                spinTempBuffer.put(SpinConstants.batchNum, batchNum);
                spinTempBuffer.put(SpinConstants.feeRemoved, isFeeRemoved);
                spinTempBuffer.put(SpinConstants.local_tax_removed, isLocalTaxRemoved);
                spinTempBuffer.put(SpinConstants.state_tax_removed, isStateTaxRemoved);

                if (spinTempBuffer != null && spinTempBuffer.length() > 0) {
                    // isJsonReq is set before onSuccess so the listener can see which kind of
                    // request is active.
                    isJsonReq = true;
                    mReqListener.onSuccess();
                } else {
                    mReqListener.onFailure();
                }
            } else {
                mReqListener.onFailure();
            }


        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            mReqListener.onFailure();
        }
    }

    /**
     * Unlike processJsonReq, JSON errors here reach the caller. The busy flag is set before the
     * listener is called.
     */
    private void processCmndReq(Activity activity, String req) throws JSONException {
        if (Utils.checkStringValue(req)) {
            String decryptedReq = decryptReq(activity, req);
            JSONObject requestObj = new JSONObject(decryptedReq);
            requestObj = requestObj.getJSONObject("request");

            isProcessStarted = true;
            isJsonReq = true;

            mReqListener.onCmdListener(requestObj);
        }
    }


    /**
     * Returns "" for empty input. An empty or unknown pairingType is treated like ENCRYPT and
     * Base64-decoded.
     */
    private String decryptReq(Activity activity, String req) {
        String decryptedReq = "";
        if (Utils.checkStringValue(req)) {
            CommonAppPreference preference = new CommonAppPreference(activity);
            String encryptType = preference.getString("pairingType", "");
            String serverKey = preference.getString("serverPubKey", "");

            decryptedReq = CryptClass.decryptByPlainMasterKey(activity, req, serverKey, encryptType);
            Utils.logPrint('I', "Pairing type" + encryptType);
            // plain pairing leaves the request as decrypted; other types are Base64-wrapped
            if (encryptType.equalsIgnoreCase("ENCRYPT")) {
                // The decoded bytes are read in the platform default charset, which is UTF-8 on
                // Android.
                decryptedReq = new String(Base64.decode(decryptedReq, Base64.DEFAULT));
            } else if (!encryptType.equalsIgnoreCase("PLAIN")) {
                decryptedReq = new String(Base64.decode(decryptedReq, Base64.DEFAULT));
            }
            Utils.logPrint('I', "decryptedReq:::--------------2" + decryptedReq);
        }
        return decryptedReq;
    }

    /*
       PROCESSING GIVEN XML REQUEST
    * ************************/
    private void processRequest(String response) throws JSONException {
        // Escaped quotes become literal double quotes before logging, the raw substring reads and
        // parsing, so all of them see the same text.
        if (response.contains("&quot;")) {
            response = response.replaceAll("&quot;", "\"");
        }
        // the auth key is masked before the request is written to the log
        String loggableRequest = response.replaceAll("<AuthKey>[^<]*</AuthKey>", "<AuthKey>***</AuthKey>");
        String extReceiptData = "";
        Utils.logPrint('I', "after quote removal:::" + loggableRequest);
        if (Utils.checkStringValue(response) && response.contains("<ExtReceiptData>")) {
            // 16 is the length of "<ExtReceiptData>". The content is cut from the raw string
            // rather than the DOM, so any markup inside it is kept as written.
            int extStart = response.indexOf("<ExtReceiptData>") + 16;
            int extEnd = response.indexOf("</ExtReceiptData>", extStart);
            // If the closing tag is missing, indexOf gives -1, which is below extStart, so the
            // value stays empty.
            if (extEnd >= extStart) {
                extReceiptData = response.substring(extStart, extEnd);
            }
            Utils.logPrint('I', "extReceipt:::" + extReceiptData);
        }
        // Cleared before parsing so a request without tag labels cannot carry over the previous
        // request's custom fields.
        BaseActivity.setCust1("");
        BaseActivity.setCust1Value("");
        BaseActivity.setCust2("");
        BaseActivity.setCust2Value("");
        BaseActivity.setCust3("");
        BaseActivity.setCust3Value("");
        Document document = convertStringToDocument(response);
        // Expects at least one request element. Only the first one is read.
        NodeList nodeList = document.getElementsByTagName("request");
        Node node = nodeList.item(0);
        Utils.logPrint('I', "Current Element::::" + node.getNodeName());
        spinTempBuffer = new JSONObject();
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            Element element = (Element) node;
            // Defaults of "" mean an absent tag is stored as an empty string, so these keys are
            // always present and never null.
            String paymentType = "", TransType = "", ReportType = "", Amount = "", Tip = "", Cashback = "", customFee = "",
                    RefId = "", RegisterId = "", AuthKey = "", Frequency = "", Param = "", param = "",
                    TransNum = "", op, tpn, sigCapture, InvNum, SigCapable = "", Sign = "",
                    perBy, performedBy = "";
            boolean getParam = false;

            JSONArray jsArray = new JSONArray();
            String fromTransNo, toTransNo;
            String stateTaxRemoved, localTaxRemoved, cust1Val, cust2Val, cust3Val;

            // getElementsByTagName matches descendants at any depth and is case-sensitive, so
            // "Param" and "param" are separate fields.
            if (element.getElementsByTagName("PaymentType").item(0) != null) {
                paymentType = element.getElementsByTagName("PaymentType").item(0).getTextContent();
            }
            if (element.getElementsByTagName("TransType").item(0) != null) {
                TransType = element.getElementsByTagName("TransType").item(0).getTextContent();
            }
            if (element.getElementsByTagName("ReportType").item(0) != null) {
                ReportType = element.getElementsByTagName("ReportType").item(0).getTextContent();
            }
            if (element.getElementsByTagName("Amount").item(0) != null) {
                Amount = element.getElementsByTagName("Amount").item(0).getTextContent();
            }
            if (element.getElementsByTagName("Tip").item(0) != null) {
                Tip = element.getElementsByTagName("Tip").item(0).getTextContent();
            }
            if (element.getElementsByTagName("CashbackAmount").item(0) != null) {
                Cashback = element.getElementsByTagName("CashbackAmount").item(0).getTextContent();
            }
            if (element.getElementsByTagName("Param").item(0) != null) {
                Param = element.getElementsByTagName("Param").item(0).getTextContent();
            }
            if (element.getElementsByTagName("param").item(0) != null) {
                param = element.getElementsByTagName("param").item(0).getTextContent();
            }
            if (element.getElementsByTagName("Frequency").item(0) != null) {
                Frequency = element.getElementsByTagName("Frequency").item(0).getTextContent();
            }
            if (element.getElementsByTagName("CustomFee").item(0) != null) {
                customFee = element.getElementsByTagName("CustomFee").item(0).getTextContent();
            }
            if (element.getElementsByTagName("RefId").item(0) != null) {
                RefId = element.getElementsByTagName("RefId").item(0).getTextContent();
            }
            if (element.getElementsByTagName("RegisterId").item(0) != null) {
                RegisterId = element.getElementsByTagName("RegisterId").item(0).getTextContent();
            }
            if (element.getElementsByTagName("AuthKey").item(0) != null) {
                AuthKey = element.getElementsByTagName("AuthKey").item(0).getTextContent();
            }
            if (element.getElementsByTagName("PrintReceipt").item(0) != null) {
                op = element.getElementsByTagName("PrintReceipt").item(0).getTextContent();
            } else {
                op = "";
            }
            String getReceipt = "";
            if (element.getElementsByTagName("GetReceipt").item(0) != null) {
                getReceipt = element.getElementsByTagName("GetReceipt").item(0).getTextContent();
            }

            if (element.getElementsByTagName("SigCapture").item(0) != null) {
                sigCapture = element.getElementsByTagName("SigCapture").item(0).getTextContent();
            } else {
                sigCapture = "";
            }
            if (element.getElementsByTagName("TransNum").item(0) != null) {
                TransNum = element.getElementsByTagName("TransNum").item(0).getTextContent();
            }
            if (element.getElementsByTagName("TPN").item(0) != null) {
                tpn = element.getElementsByTagName("TPN").item(0).getTextContent();
            } else {
                tpn = "";
            }
            if (element.getElementsByTagName("FromTransNo").item(0) != null) {
                fromTransNo = element.getElementsByTagName("FromTransNo").item(0).getTextContent();
            } else {
                fromTransNo = "";
            }
            if (element.getElementsByTagName("ToTransNo").item(0) != null) {
                toTransNo = element.getElementsByTagName("ToTransNo").item(0).getTextContent();
            } else {
                toTransNo = "";
            }
            if (element.getElementsByTagName("InvNum").item(0) != null) {
                InvNum = element.getElementsByTagName("InvNum").item(0).getTextContent();
            } else {
                InvNum = "";
            }
            if (element.getElementsByTagName(SpinConstants.SignCapable).item(0) != null) {
                SigCapable = element.getElementsByTagName(SpinConstants.SignCapable).item(0).getTextContent();
            }
            if (element.getElementsByTagName(SpinConstants.Sign).item(0) != null) {
                Sign = element.getElementsByTagName(SpinConstants.Sign).item(0).getTextContent();
            }
            if (element.getElementsByTagName(SpinConstants.feeRemoved).item(0) != null) {
                perBy = element.getElementsByTagName(SpinConstants.feeRemoved).item(0).getTextContent();
            } else {
                perBy = "";
            }
            if (element.getElementsByTagName(SpinConstants.performedBy).item(0) != null) {
                performedBy = element.getElementsByTagName(SpinConstants.performedBy).item(0).getTextContent();
            }
            if (element.getElementsByTagName(SpinConstants.tax1Removed).item(0) != null) {
                stateTaxRemoved = element.getElementsByTagName(SpinConstants.tax1Removed).item(0).getTextContent();
            } else {
                stateTaxRemoved = "";
            }
            if (element.getElementsByTagName(SpinConstants.tax2Removed).item(0) != null) {
                localTaxRemoved = element.getElementsByTagName(SpinConstants.tax2Removed).item(0).getTextContent();
            } else {
                localTaxRemoved = "";
            }
            if (element.getElementsByTagName(SpinConstants.cust1Value).item(0) != null) {
                cust1Val = element.getElementsByTagName(SpinConstants.cust1Value).item(0).getTextContent();
            } else {
                cust1Val = "";
            }
            if (element.getElementsByTagName(SpinConstants.cust2Value).item(0) != null) {
                cust2Val = element.getElementsByTagName(SpinConstants.cust2Value).item(0).getTextContent();
            } else {
                cust2Val = "";
            }
            if (element.getElementsByTagName(SpinConstants.cust3Value).item(0) != null) {
                cust3Val = element.getElementsByTagName(SpinConstants.cust3Value).item(0).getTextContent();
            } else {
                cust3Val = "";
            }
            // The flag depends only on the tag being present. An empty GetParam still sets it.
            if (element.getElementsByTagName("GetParam").item(0) != null) {
                getParam = true;
            }
            boolean choice = false, input = false;
            String title = "", type = "", length = "", timeout = "", title1 = "";
            // UserChoice takes precedence. When both are present, only the choice is recorded and
            // userInput stays false.
            if (element.getElementsByTagName("UserChoice").item(0) != null) {
                NamedNodeMap map = element.getElementsByTagName("UserChoice").item(0).getAttributes();
                NodeList list = element.getElementsByTagName("UserChoice").item(0).getChildNodes();
                for (int i = 0; i < map.getLength(); i++) {
                    // Attribute names are compared case-insensitively, unlike element names.
                    if (map.item(i).getNodeName().equalsIgnoreCase(SpinConstants.title)) {
                        title1 = map.item(i).getTextContent();
                    }
                    if (map.item(i).getNodeName().equalsIgnoreCase(SpinConstants.timeout)) {
                        timeout = map.item(i).getTextContent();
                    }
                }
                for (int i = 0; i < list.getLength(); i++) {
                    // Every child node becomes an array entry, including text nodes between child
                    // elements.
                    jsArray.put(list.item(i).getTextContent());
                }
                choice = true;


            } else if (element.getElementsByTagName("UserInput").item(0) != null) {
                NamedNodeMap map = element.getElementsByTagName("UserInput").item(0).getAttributes();
                element.getElementsByTagName("UserInput").item(0).getChildNodes();
                for (int i = 0; i < map.getLength(); i++) {
                    if (map.item(i).getNodeName().equalsIgnoreCase(SpinConstants.title)) {
                        title = map.item(i).getTextContent();
                    }
                    if (map.item(i).getNodeName().equalsIgnoreCase(SpinConstants.type)) {
                        type = map.item(i).getTextContent();
                    }
                    if (map.item(i).getNodeName().equalsIgnoreCase(SpinConstants.maxLen)) {
                        length = map.item(i).getTextContent();
                    }
                }

                input = true;
            }
            if (getParam) {
                String node1 = "", node2 = "", attr = "", attr1 = "";
                // Attributes are taken by position from a NamedNodeMap, which DOM does not keep in
                // document order. The names are stored next to the values so the two can be paired
                // by name.
                if (element.getElementsByTagName("GetParam").item(0) != null && element.getElementsByTagName("GetParam").item(0).getAttributes().item(0) != null) {
                    node1 = element.getElementsByTagName("GetParam").item(0).getAttributes().item(0).getNodeName();
                }
                if (element.getElementsByTagName("GetParam").item(0) != null && element.getElementsByTagName("GetParam").item(0).getAttributes().item(1) != null) {
                    node2 = element.getElementsByTagName("GetParam").item(0).getAttributes().item(1).getNodeName();
                }
                if (element.getElementsByTagName("GetParam").item(0) != null && element.getElementsByTagName("GetParam").item(0).getAttributes().item(0) != null) {
                    attr = element.getElementsByTagName("GetParam").item(0).getAttributes().item(0).getTextContent();
                }
                if (element.getElementsByTagName("GetParam").item(0) != null && element.getElementsByTagName("GetParam").item(0).getAttributes().item(1) != null) {
                    attr1 = element.getElementsByTagName("GetParam").item(0).getAttributes().item(1).getTextContent();
                }
                Utils.logPrint('I', "getParam:node1::" + node1);
                Utils.logPrint('I', "getParam:node2::" + node2);
                Utils.logPrint('I', "getParam:attr::" + attr);
                Utils.logPrint('I', "getParam:attr1::" + attr1);
                spinTempBuffer.put("getParam", getParam);
                spinTempBuffer.put("getParamNode1", node1);
                spinTempBuffer.put("getParamNode2", node2);
                spinTempBuffer.put("getParamData1", attr);
                spinTempBuffer.put("getParamData2", attr1);
            }
            Utils.logPrint('I', "getParam:::" + getParam);

            boolean printer = false;
            String xmlData = "", printData, printerStr;
            Node printerNode;
            printerNode = element.getElementsByTagName(SpinConstants.printer).item(0);
            if (printerNode != null) {
                // The printer content is cut from the raw string so its inner markup survives as
                // text instead of being split into DOM nodes.
                if (Utils.checkStringValue(response) && response.contains("<printer")) {
                    Utils.logPrint('I', "print data" + loggableRequest);
                    printData = response.substring(response.indexOf("<printer"));
                    Utils.logPrint('I', "printerData1::" + printData);
                    // The content starts after the first '>' following "<printer". For <printer
                    // a="1">Hi</printer>, contentStart is 15, contentEnd is 17, and the result is
                    // "Hi". If no '>' is found, contentStart is 0 and the guard yields "".
                    int contentStart = printData.indexOf(">") + 1;
                    int contentEnd = printData.indexOf("</printer>");
                    if (contentStart > 0 && contentEnd >= contentStart) {
                        printerStr = printData.substring(contentStart, contentEnd);
                    } else {
                        printerStr = "";
                    }
                    printer = true;
                    xmlData = printerStr;
                    Utils.logPrint('I', "printerData:::" + xmlData);

                } else {
                    // The element parsed but the literal "<printer" is not in the string, so the
                    // flag is set with empty print data.
                    printer = true;
                }
            }

            spinTempBuffer.put("PaymentType", paymentType);
            spinTempBuffer.put("TransType", TransType);
            spinTempBuffer.put("ReportType", ReportType);
            spinTempBuffer.put("Amount", Amount);
            spinTempBuffer.put("Tip", Tip);
            spinTempBuffer.put("CashbackAmount", Cashback);
            spinTempBuffer.put("Frequency", Frequency);
            spinTempBuffer.put(SpinConstants.customFee, customFee);
            spinTempBuffer.put("RefId", RefId);
            spinTempBuffer.put("RegisterId", RegisterId);
            spinTempBuffer.put("AuthKey", AuthKey);
            spinTempBuffer.put("PrintReceipt", op);
            spinTempBuffer.put("SigCapture", sigCapture);
            spinTempBuffer.put("Param", Param);
            spinTempBuffer.put("TransNum", TransNum);
            spinTempBuffer.put("TPN", tpn);
            spinTempBuffer.put("param", param);
            spinTempBuffer.put(SpinConstants.feeRemoved, perBy);
            spinTempBuffer.put(SpinConstants.performedBy, performedBy);
            spinTempBuffer.put(SpinConstants.extReceiptData, extReceiptData);
            spinTempBuffer.put(SpinConstants.getReceipt, getReceipt);


            spinTempBuffer.put("userChoice", choice);
            spinTempBuffer.put("userInput", input);
            spinTempBuffer.put(SpinConstants.printer, printer);
            spinTempBuffer.put(SpinConstants.printerData, xmlData);
            spinTempBuffer.put(SpinConstants.SignCapable, SigCapable);
            spinTempBuffer.put(SpinConstants.Sign, Sign);

            Utils.logPrint('I', "tag value: " + BaseActivity.getValueAdd().TAG_LABL);
            Utils.logPrint('I', "tag getTagLabel1: " + BaseActivity.getTagLabel1());
            Utils.logPrint('I', "tag getTagValue1: " + BaseActivity.getTagValue1());
            Utils.logPrint('I', "tag cust1Value: " + cust1Val);
            // A custom field is stored only when its label is configured. The request's value
            // wins, and the stored tag value is used when checkStringValue rejects it.
            if (BaseActivity.getValueAdd().TAG_LABL != null) {
                if (!Utils.checkStringValue(cust1Val)) {
                    cust1Val = BaseActivity.getTagValue1();
                }
                Utils.logPrint('I', "tag cust1Value: " + cust1Val);
                spinTempBuffer.put(SpinConstants.cust1, BaseActivity.getValueAdd().TAG_LABL);
                spinTempBuffer.put(SpinConstants.cust1Value, cust1Val);
                BaseActivity.setCust1(BaseActivity.getValueAdd().TAG_LABL);
                BaseActivity.setCust1Value(cust1Val);
            }
            if (BaseActivity.getValueAdd().TAG_TABLE_ID != null) {
                if (!Utils.checkStringValue(cust2Val)) {
                    cust2Val = BaseActivity.getTagValue2();
                }
                Utils.logPrint('I', "tag cust2Value: " + cust2Val);
                spinTempBuffer.put(SpinConstants.cust2, BaseActivity.getValueAdd().TAG_TABLE_ID);
                spinTempBuffer.put(SpinConstants.cust2Value, cust2Val);
                BaseActivity.setCust2(BaseActivity.getValueAdd().TAG_TABLE_ID);
                BaseActivity.setCust2Value(cust2Val);
            }
            if (BaseActivity.getValueAdd().TAG_INVOICE_NO != null) {
                if (!Utils.checkStringValue(cust3Val)) {
                    cust3Val = BaseActivity.getTagValue3();
                }
                spinTempBuffer.put(SpinConstants.cust3, BaseActivity.getValueAdd().TAG_INVOICE_NO);
                spinTempBuffer.put(SpinConstants.cust3Value, cust3Val);
                BaseActivity.setCust3(BaseActivity.getValueAdd().TAG_INVOICE_NO);
                BaseActivity.setCust3Value(cust3Val);
            }
            if (choice) {
                spinTempBuffer.put("userChoiceTitle", title1);
                spinTempBuffer.put("userChoiceArray", jsArray);
                spinTempBuffer.put(SpinConstants.timeout, timeout);
            }
            if (input) {

                spinTempBuffer.put("userInputTitle", title);
                spinTempBuffer.put("userInputType", type);
                spinTempBuffer.put("userInputLength", length);
            }
            // A transaction range is stored only for "Get", and only when both ends are present.
            // Otherwise neither key is written.
            if (TransType.equalsIgnoreCase("Get")) {
                if (Utils.checkStringValue(fromTransNo) && Utils.checkStringValue(toTransNo)) {
                    spinTempBuffer.put("FromTransNo", fromTransNo);
                    spinTempBuffer.put("ToTransNo", toTransNo);
                }
            }
            // Written for every request, so these keys exist even when empty.
            spinTempBuffer.put("InvNum", InvNum);
            spinTempBuffer.put(SpinConstants.state_tax_removed, stateTaxRemoved);
            spinTempBuffer.put(SpinConstants.local_tax_removed, localTaxRemoved);

        }
        // spinTempBuffer is never null here because it was replaced above. Failure is reported
        // only when nothing was put into it. The listener must be set before this method runs.
        if (spinTempBuffer != null && spinTempBuffer.length() > 0) {
            mReqListener.onSuccess();
        } else {
            mReqListener.onFailure();
        }

    }

    public void sendResponse(final Activity activity)
    {
        Utils.logPrint('I',"sendResponse inside");
        if (spinBuffer!=null) {
            Utils.logPrint('I',"sendResponse spinBuffer avail");
            if(Utils.checkStringValue(BaseActivity.getSpinType()))
            {
                Utils.logPrint('I',"sendResponse spintype avail"+BaseActivity.getSpinType());
                // AsyncTask.execute queues on the shared serial executor, so replies sent this way
                // run one at a time in call order. Replies started with new Thread do not join
                // that queue and may run before or after them.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Spin type is read again here and may differ from the value checked
                        // before queuing. Type "1" answers the stored exchange, and only for GET.
                        // Any other type replies with a null exchange.
                        if(BaseActivity.getSpinType().equalsIgnoreCase("1")){
                            switch (reqMethod){
                                case "GET":
                                    try{
                                        // Checked again because the buffer can be cleared between
                                        // queuing and running. A null buffer at run time sends
                                        // nothing.
                                        if(spinBuffer!=null){
                                            processResponse(activity,httpExchangeRes);
                                        }
                                    }catch (ParserConfigurationException | org.json.JSONException e){
                                        Utils.logPrint('E',Utils.stackTraceToString(e));
                                    }break;
                            }
                        } else {
                            try{
                                if(spinBuffer!=null){
                                    Utils.logPrint('I',"sendResponse spinBuffer avail");
                                    processResponse(activity, null);
                                }
                            }catch (ParserConfigurationException | org.json.JSONException e){
                                Utils.logPrint('E',Utils.stackTraceToString(e));
                            }
                        }
                    }
                });
            }
        }
    }
    /**
     * Returns at once, before the queued task runs, so the result never reflects whether
     * processResponseExtn succeeded, and that method's returned String is discarded. With a buffer
     * and a spin type the result is "Inside Spin Response Send Response spin"; otherwise it is
     * "Inside Spin Response".
     */
    public String sendResponseExtn(final Activity activity)
    {
        // StrValue is an instance field, so concurrent calls on one instance overwrite each
        // other's text.
        StrValue ="Inside Spin Response";
        Utils.logPrint('I',"StrValue"+StrValue);

        Utils.logPrint('I',"Spin Sending the Response"+StrValue);
        if (spinBuffer!=null) {
            Utils.logPrint('I',"SendResponse spinBuffer avail"+StrValue);
            if(Utils.checkStringValue(BaseActivity.getSpinType()))
            {
                Utils.logPrint('I',"SendResponse Spintype Avail"+BaseActivity.getSpinType());
                StrValue+=" Send Response spin";
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        if(BaseActivity.getSpinType().equalsIgnoreCase("1"))
                        {
                            switch (reqMethod) {
                                case "GET":
                                    try {
                                        if(spinBuffer!=null){
                                            processResponseExtn(activity,httpExchangeRes);
                                        }
                                    } catch (ParserConfigurationException | JSONException e){
                                        Utils.logPrint('E',Utils.stackTraceToString(e));
                                    }break;
                            }
                        } else {
                            try{
                                if(spinBuffer!=null){
                                    Utils.logPrint('I',"sendResponse spinBuffer avail");
                                    processResponseExtn(activity, null);
                                }
                            }catch (ParserConfigurationException | org.json.JSONException e){
                                Utils.logPrint('E',Utils.stackTraceToString(e));
                            }                        }
                    }
                });
            }
        }
        return  StrValue.toString();
    }

    /**
     * Same dispatch as sendResponse, but on its own thread, so it is not ordered against replies
     * queued through AsyncTask.
     */
    public void sendApprovalResp(final Activity activity)
    {

        if (spinBuffer!=null) {
            if(Utils.checkStringValue(BaseActivity.getSpinType())) {
                new Thread(new Runnable() {
                    public void run() {
                        if(BaseActivity.getSpinType().equalsIgnoreCase("1")){
                            switch (reqMethod){
                                case "GET":
                                    try{
                                        if(spinBuffer!=null){
                                            processApprovalResponse(activity,httpExchangeRes);
                                        }
                                    }catch (ParserConfigurationException | org.json.JSONException e){
                                        Utils.logPrint('E',Utils.stackTraceToString(e));
                                    }break;
                            }
                        }else {
                            try{
                                if(spinBuffer!=null){
                                    processApprovalResponse(activity, null);
                                }
                            }catch (ParserConfigurationException | org.json.JSONException e){
                                Utils.logPrint('E',Utils.stackTraceToString(e));
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Sends only after isProcessStarted is set, and does not check spinBuffer. Unlike the response
     * methods, only types "1" and "2" reply; any other type sends nothing.
     */
    public void sendErrorResponse(final Activity activity, final String displayErrorMsg, final String respErrorMsg) {
        final HttpExchange exchange = busyExchange != null ? busyExchange : httpExchangeRes;
        busyExchange = null;
        if(Utils.checkStringValue(BaseActivity.getSpinType())) {
            if(isProcessStarted) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        if(BaseActivity.getSpinType().equalsIgnoreCase("1")){
                            switch (reqMethod){
                                case "GET":
                                    try{
                                        processErrorResponse(activity, exchange, displayErrorMsg, respErrorMsg);
                                    }catch (ParserConfigurationException | org.json.JSONException e){
                                        Utils.logPrint('E',Utils.stackTraceToString(e));
                                    }break;
                            }
                        }else if(BaseActivity.getSpinType().equalsIgnoreCase("2")){
                            try {
                                processErrorResponse(activity, null, displayErrorMsg, respErrorMsg);
                            } catch (ParserConfigurationException | org.json.JSONException e) {
                                Utils.logPrint('E', Utils.stackTraceToString(e));
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Same gating as sendErrorResponse. Catches any Exception because processNotFoundResp declares
     * no checked ones.
     */
    public void sendNotFoundResp(final Activity activity) {
        if(Utils.checkStringValue(BaseActivity.getSpinType())){
            if(isProcessStarted) {
                new Thread(new Runnable() {
                    public void run() {
                        if(BaseActivity.getSpinType().equalsIgnoreCase("1")){
                            switch (reqMethod){
                                case "GET":
                                    try {
                                        processNotFoundResp(activity, httpExchangeRes);
                                    } catch (Exception e) {
                                        Utils.logPrint('E', Utils.stackTraceToString(e));
                                    }
                                    break;
                            }
                        }else if(BaseActivity.getSpinType().equalsIgnoreCase("2")){
                            try {
                                processNotFoundResp(activity, null);
                            } catch (Exception e){
                                Utils.logPrint('E',Utils.stackTraceToString(e));
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Not gated on isProcessStarted or spinBuffer. Any non-empty spin type starts a thread, but
     * only "1" (with GET) and "2" reply.
     */
    public void sendCommandResponse(final Activity activity, final String command) {
        if(Utils.checkStringValue(BaseActivity.getSpinType())){
            new Thread(new Runnable() {
                public void run() {
                    if(BaseActivity.getSpinType().equalsIgnoreCase("1")){
                        switch (reqMethod){
                            case "GET":
                                try {
                                    processCommandResponse(activity,httpExchangeRes,command);
                                }catch (ParserConfigurationException | org.json.JSONException e){
                                    Utils.logPrint('E',Utils.stackTraceToString(e));
                                }
                                break;
                        }
                    }else if(BaseActivity.getSpinType().equalsIgnoreCase("2")){
                        try {
                            processCommandResponse(activity,null,command);
                        }catch (ParserConfigurationException | org.json.JSONException e){
                            Utils.logPrint('E',Utils.stackTraceToString(e));
                        }
                    }
                }
            }).start();
        }
    }

    public void sendInterimResponse(final Activity activity, final String command){

        // A null spin type is logged here. Other values that checkStringValue rejects send nothing
        // and log nothing.
        if(BaseActivity.getSpinType()!=null)
        {
            if(Utils.checkStringValue(BaseActivity.getSpinType())){
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        Utils.logPrint('I', "AsyncTask in intermediate response:::");
                        // The outer catch, including Error, keeps any failure inside the task from
                        // escaping the pooled thread. It also catches the NullPointerException a
                        // null reqMethod would raise in the switch.
                        try{
                            if(BaseActivity.getSpinType().equalsIgnoreCase("1")) {
                                switch (reqMethod){
                                    case "GET":
                                        try {
                                            processInterimResponse(httpExchangeRes,command,activity);
                                        }catch (JSONException e){
                                            Utils.logPrint('E',Utils.stackTraceToString(e));
                                        }catch (Exception e){
                                            Utils.logPrint('E',Utils.stackTraceToString(e));
                                        }catch (Error e){
                                            Utils.logPrint('E',Utils.stackTraceToString(e));
                                        }
                                        break;
                                }
                            } else if(BaseActivity.getSpinType().equalsIgnoreCase("2")) {
                                try {
                                    Utils.logPrint('I',"processInterimResponse----");
                                processInterimResponse(null,command,activity);
                                    Utils.logPrint('I',"processInterimResponse----end");
                                }catch (JSONException e){
                                    Utils.logPrint('E',Utils.stackTraceToString(e));
                                }catch (Exception e){
                                    // Under type "2", exceptions and errors are logged at info
                                    // level with only the message, not the stack trace.
                                    Utils.logPrint('I',"Exception processInterimResponse"+e.getLocalizedMessage());
                                }catch (Error e){
                                    Utils.logPrint('I',"processInterimResponse"+e.getLocalizedMessage());
                                }
                            }
                        }catch (Exception e){
                            Utils.logPrint('E',Utils.stackTraceToString(e));
                        }   catch (Error e){
                            Utils.logPrint('E',Utils.stackTraceToString(e));
                        }
                    }
                });
            }
        }else{
            Utils.logPrint('I',"spin type null");
        }
    }

    /**
     * Every exception and Error is caught and logged, so callers never see a failure; in that case
     * nothing is sent and spinBuffer keeps its old value.
     */
    private void processResponse(Activity activity, HttpExchange httpExchangeRes) throws ParserConfigurationException, JSONException
    {
        Utils.logPrint('I',"processResponse::");
        String responseText = "";
        try
        {
            // With a JSON request and a null spinBuffer, responseText stays empty and the send
            // step writes an empty body.
            if(isJsonReq)
            {
                if (spinBuffer != null)
                {
                    JSONObject responseJson = new JSONObject();
                    JSONObject xmpJson = new JSONObject();
                    {
                        // A missing key becomes an empty string instead of raising JSONException,
                        // so the JSON reply always carries these fields.
                        xmpJson.put(SpinConstants.regId, spinBuffer != null && spinBuffer.has(SpinConstants.regId) ? spinBuffer.getString(SpinConstants.regId) : "");
                        xmpJson.put(SpinConstants.TPN, spinBuffer != null && spinBuffer.has(SpinConstants.TPN) ? spinBuffer.getString(SpinConstants.TPN) : "");
                        xmpJson.put(SpinConstants.paymentType, spinBuffer != null && spinBuffer.has(SpinConstants.paymentType) ? spinBuffer.getString(SpinConstants.paymentType) : "");
                        xmpJson.put(SpinConstants.transNum, spinBuffer != null && spinBuffer.has(SpinConstants.transNum) ? spinBuffer.getString(SpinConstants.transNum) : "");
                        xmpJson.put("EMVData", getEMVData());
                        // RSP codes "00" and "85" both count as approved; the same pair decides
                        // Message further down and in the XML branch.
                        if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85"))
                        {
                            xmpJson.put("ResultCode", "0");
                        }
                        else
                        {
                            xmpJson.put("ResultCode", "1");
                        }
                        if (Utils.checkStringValue(BaseActivity.getAppCode()))
                        {
                            xmpJson.put("AuthCode", BaseActivity.getAppCode());
                        }
                        if (Utils.checkStringValue(BaseActivity.getDisplayMsg()))
                        {
                            xmpJson.put("RespMsg", BaseActivity.getDisplayMsg());
                        }

                        Utils.logPrint('I',"BaseActivity.getEmail():::" + BaseActivity.getEmail());
                        if (Utils.checkStringValue(BaseActivity.getEmail()))
                        {
                            xmpJson.put("Email", BaseActivity.getEmail());
                        }

                        Utils.logPrint('I',"BaseActivity.getMobile():::" + BaseActivity.getMobile());
                        if (Utils.checkStringValue(BaseActivity.getMobile()))
                        {
                            xmpJson.put("PhNo", BaseActivity.getMobile());
                        }

                        if (Utils.checkStringValue(BaseActivity.getTxnId())) {
                            xmpJson.put("txnId", BaseActivity.getTxnId());
                        }
                        if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85"))
                        {
                            xmpJson.put("Message", "Approved");
                        } else {
                            xmpJson.put("Message", "Canceled");
                        }
                        // Written without the empty check, so RespMsg is always present and holds
                        // the display message even when that is empty.
                        xmpJson.put("RespMsg", BaseActivity.getDisplayMsg());
                        xmpJson.put("SN", Utils.getDeviceSerialNumber(Utils.getModel()));
                        xmpJson.put("PrintCustCopy", spinBuffer != null && spinBuffer.has("PrintCustCopy") ? spinBuffer.getString("PrintCustCopy") : "");
                        xmpJson.put(SpinConstants.transType, spinBuffer != null && spinBuffer.has(SpinConstants.transType) ? spinBuffer.getString(SpinConstants.transType) : "");

                        // Java binds && before ||, so this is true when the code is "00" on txn
                        // code 2, or whenever the void status is set.
                        if (Utils.checkStringValue(BaseActivity.getRSPCode()) && BaseActivity.getRSPCode().equalsIgnoreCase("00") && BaseActivity.getTxnCode() == 2 || BaseActivity.getVoidStatus())
                        {
                            xmpJson.put("Voided", "true");
                        }
                        else
                        {
                            xmpJson.put("Voided", "false");
                        }
                        String serverSpinMessage = "";
                        if (Utils.checkStringValue(BaseActivity.getDisplayMsg()))
                        {
                            serverSpinMessage = BaseActivity.getDisplayMsg();
                        }
                        // The JSON reply nests whatever getStringData returns; the XML branch
                        // stores its toString() form instead.
                        xmpJson.put("ExtData", getStringData(activity, serverSpinMessage));

                        CommonAppPreference commonAppPreference = new CommonAppPreference(activity);
                        String pairType = commonAppPreference.getString("pairingType", "");
                        Utils.logPrint('I', "pin pad processInterimResponse slave pairType" + pairType);

                        // pairType is sent in the reply and also chooses the encryption used
                        // below.
                        xmpJson.put("pairType", pairType);
                        responseJson.put("xmp", xmpJson);
                        responseText = responseJson.toString();
                        Utils.logPrint('I', "responseText::::" + responseText);
                        String key = commonAppPreference.getString("serverPubKey", "");
                        // Only the JSON reply is encrypted, and this happens after the plain text
                        // has been logged; XML replies go out as plain text.
                        responseText = CryptClass.encryptByPlainMasterKey(responseText, key, pairType);
                    }
                }
            }
            else
            {
                // A user-choice reply has its own short XML layout and skips all the transaction
                // fields below.
                if(spinBuffer != null && spinBuffer.has("userChoice") && spinBuffer.getBoolean("userChoice"))
                {
                    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    documentBuilderFactory.setNamespaceAware(false);
                    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    Document document = documentBuilder.newDocument();
                    Element rootElement = document.createElement("xmp");
                    document.appendChild(rootElement);
                    Element rResponse = document.createElement("response");
                    rootElement.appendChild(rResponse);
                    // getString throws JSONException when a key is absent, so regId, TPN and
                    // userSelectedChoiceStatus must all be in the buffer or no reply is sent.
                    String regId = spinBuffer.getString(SpinConstants.regId);
                    if (Utils.checkStringValue(regId))
                    {
                        Element rRef = document.createElement("RegisterId");
                        rRef.appendChild(document.createTextNode(regId));
                        rResponse.appendChild(rRef);
                    }
                    String tpn = spinBuffer.getString(SpinConstants.TPN);
                    if (Utils.checkStringValue(tpn))
                    {
                        Element rTPN = document.createElement("TPN");
                        rTPN.appendChild(document.createTextNode(tpn));
                        rResponse.appendChild(rTPN);
                    }
                    String status = spinBuffer.getString("userSelectedChoiceStatus");
                    if (Utils.checkStringValue(status))
                    {
                        Element message = document.createElement("Message");
                        message.appendChild(document.createTextNode(status));
                        rResponse.appendChild(message);
                    }
                    // UserChoice is added only when the status is "Success", compared without
                    // case.
                    if(Utils.checkStringValue(status) && status.equalsIgnoreCase("Success"))
                    {
                        Element UserChoice = document.createElement("UserChoice");
                        UserChoice.appendChild(document.createTextNode(spinBuffer.getString("userSelectedChoice")));
                        rResponse.appendChild(UserChoice);
                    }
                    responseText = convertDocumentToString(document);
                }
                else
                {
                    Utils.logPrint('I', "Preparing spin return response.");
                    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    documentBuilderFactory.setNamespaceAware(false);
                    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    Document document = documentBuilder.newDocument();
                    Element rootElement = document.createElement("xmp");
                    document.appendChild(rootElement);
                    Element rResponse = document.createElement("response");
                    rootElement.appendChild(rResponse);
                    Element rRef = document.createElement("RefId");
                    // RefId is read without a presence check, so a request without it ends in the
                    // catch block.
                    rRef.appendChild(document.createTextNode(spinBuffer.getString(SpinConstants.refId)));
                    rResponse.appendChild(rRef);
                    if (spinBuffer != null && Utils.checkStringValue(spinBuffer.getString(SpinConstants.regId)))
                    {
                        Element rRegisterId = document.createElement("RegisterId");
                        rRegisterId.appendChild(document.createTextNode(spinBuffer.getString(SpinConstants.regId)));
                        rResponse.appendChild(rRegisterId);
                    }
                    if (spinBuffer != null && Utils.checkStringValue(spinBuffer.getString(SpinConstants.TPN)))
                    {
                        Element rTPN = document.createElement("TPN");
                        rTPN.appendChild(document.createTextNode(spinBuffer.getString(SpinConstants.TPN)));
                        rResponse.appendChild(rTPN);
                    }
                    if (Utils.checkStringValue(BaseActivity.getAppCode()))
                    {
                        Element rApprCode = document.createElement("AuthCode");
                        rApprCode.appendChild(document.createTextNode(BaseActivity.getAppCode()));
                        rResponse.appendChild(rApprCode);
                    }
                    if (Utils.checkStringValue(BaseActivity.getRRNCode()))
                    {
                        Element rApprRefCode = document.createElement("PNRef");
                        rApprRefCode.appendChild(document.createTextNode(BaseActivity.getRRNCode()));
                        rResponse.appendChild(rApprRefCode);
                    }
                    Element rTrNum = document.createElement("TransNum");
                    // Falls back to the invoice number when the request had an empty transNum.
                    if (Utils.checkStringValue(spinBuffer.getString(SpinConstants.transNum)))
                    {
                        rTrNum.appendChild(document.createTextNode(spinBuffer.getString(SpinConstants.transNum)));
                    } else
                    {
                        rTrNum.appendChild(document.createTextNode(BaseActivity.getInvoiceNumber()));
                    }
                    rResponse.appendChild(rTrNum);
                    Element rResultCode = document.createElement("ResultCode");
                    if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85"))
                    {
                        rResultCode.appendChild(document.createTextNode("0"));
                    } else
                    {
                        rResultCode.appendChild(document.createTextNode("1"));
                    }
                    rResponse.appendChild(rResultCode);

                    Element rMessage = document.createElement("Message");
                    if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85"))
                    {
                        // An approved request that carried a non-empty "param" is reported as
                        // "Success" instead of "Approved".
                        if(spinBuffer != null && spinBuffer.has("param") && Utils.checkStringValue(spinBuffer.getString("param")))
                        {
                            rMessage.appendChild(document.createTextNode("Success"));
                        }
                        else
                        {
                            rMessage.appendChild(document.createTextNode("Approved"));
                        }
                    }
                    else
                    {
                        // A failed Status query reports "Not found"; every other failure reports
                        // "Canceled".
                        if(spinBuffer.has(SpinConstants.transType) && spinBuffer.getString(SpinConstants.transType).equalsIgnoreCase("Status"))
                        {
                            rMessage.appendChild(document.createTextNode("Not found"));
                        }
                        else
                        {
                            rMessage.appendChild(document.createTextNode("Canceled"));
                        }
                    }

                    rResponse.appendChild(rMessage);

                    if (Utils.checkStringValue(BaseActivity.getRspMsg()))
                    {
                        Element rRespMSG = document.createElement("RespMSG");
                        // The response message is percent-encoded before it goes into the XML
                        // text.
                        rRespMSG.appendChild(document.createTextNode(Utils.percentEncoding(BaseActivity.getRspMsg())));
                        rResponse.appendChild(rRespMSG);
                    }
                    String paymentType = "";

                    if (spinBuffer != null && spinBuffer.has("PaymentType")) {
                        // "userChoice" as the requested payment type is replaced by the name of
                        // the transaction type that actually ran.
                        if (spinBuffer.getString("PaymentType").equalsIgnoreCase("userChoice")) {
                            paymentType = Utils.getTxnNameFromTxnTypeCode(BaseActivity.getTransactionType());
                        } else {
                            paymentType = spinBuffer.getString("PaymentType");
                        }
                    }
                    // Transaction type 4 always reports "Cash", unless no payment type was
                    // resolved, in which case the field stays empty.
                    if (BaseActivity.getTransactionType() == 4 && Utils.checkStringValue(paymentType) && !paymentType.equalsIgnoreCase("Cash")) {
                        paymentType = "Cash";
                    }
                    Element rPaymentType = document.createElement("PaymentType");
                    rPaymentType.appendChild(document.createTextNode(paymentType));
                    rResponse.appendChild(rPaymentType);

                    Element rVoided = document.createElement("Voided");
                    if (Utils.checkStringValue(BaseActivity.getRSPCode()) && BaseActivity.getRSPCode().equalsIgnoreCase("00") && BaseActivity.getTxnCode() == 2 || BaseActivity.getVoidStatus())
                        rVoided.appendChild(document.createTextNode("true"));
                    else
                        rVoided.appendChild(document.createTextNode("false"));
                    rResponse.appendChild(rVoided);

                    Element rTransType = document.createElement("TransType");
                    Utils.logPrint('I', "spinBuffer.getString(SpinConstants.transType)()::::" + spinBuffer.getString(SpinConstants.transType));
                    // For a Status query TransType carries the title of the transaction that was
                    // looked up, not the word "Status".
                    if (spinBuffer != null && spinBuffer.has(SpinConstants.transType) && spinBuffer.getString(SpinConstants.transType).equalsIgnoreCase("Status")) {
                        Utils.logPrint('I', "getTransactionTitle()::::" + BaseActivity.getTransactionTitle());
                        rTransType.appendChild(document.createTextNode(BaseActivity.getTransactionTitle()));
                    } else
                        rTransType.appendChild(document.createTextNode(spinBuffer.getString(SpinConstants.transType)));
                    rResponse.appendChild(rTransType);

                    Element rSN = document.createElement("SN");
                    rSN.appendChild(document.createTextNode(Utils.getSerialNumber()));
                    rResponse.appendChild(rSN);

                    if (spinBuffer != null && Utils.checkStringValue(spinBuffer.getString(SpinConstants.getReceipt))) {
                        // Only "Customer", "Merchant" and "Both" add a Receipt element; "Both"
                        // puts the merchant copy first. Any other value adds none.
                        switch (spinBuffer.getString(SpinConstants.getReceipt)) {
                            case "Customer": {
                                Element rReceipt = document.createElement("Receipt");
                                rReceipt.appendChild(document.createTextNode(getReceipt(false)));
                                rResponse.appendChild(rReceipt);
                                break;
                            }
                            case "Merchant": {
                                Element rReceipt = document.createElement("Receipt");
                                rReceipt.appendChild(document.createTextNode(getReceipt(true)));
                                rResponse.appendChild(rReceipt);
                                break;
                            }
                            case "Both": {
                                Element rReceipt = document.createElement("Receipt");
                                rReceipt.appendChild(document.createTextNode(getReceipt(true) + getReceipt(false)));
                                rResponse.appendChild(rReceipt);
                                break;
                            }
                        }
                    }
                    // The signature is attached only in SPIN mode without pin pad mode, and only
                    // when a signature path is set.
                    if (Utils.checkStringValue(BaseActivity.getSignaturePath()) && BaseActivity.getSpinMode() && !BaseActivity.getPinPadMode())
                    {
                        String signature = SignManager.getInstance().convertPathToBase64New(BaseActivity.getSignaturePath());
                        Element rSign = document.createElement("Sign");
                        rSign.appendChild(document.createTextNode(signature));
                        rResponse.appendChild(rSign);
                    }
                    Element rExtData = document.createElement("ExtData");
                    String serverSpinMessage = "";
                    if (Utils.checkStringValue(BaseActivity.getDisplayMsg()))
                    {
                        serverSpinMessage = BaseActivity.getDisplayMsg();
                    }
                    rExtData.appendChild(document.createTextNode(getStringData(activity, serverSpinMessage).toString()));
                    rResponse.appendChild(rExtData);

                    // getEMVData is called twice; EMVData is left out when it returns an empty
                    // value.
                    if (Utils.checkStringValue(getEMVData()))
                    {
                        Element rEmvData = document.createElement("EMVData");
                        rEmvData.appendChild(document.createTextNode(getEMVData()));
                        rResponse.appendChild(rEmvData);
                    }

                    if (Utils.checkStringValue(BaseActivity.getCardHolderDataToken()))
                    {
                        Element rCardToken = document.createElement("iPOSToken");
                        rCardToken.appendChild(document.createTextNode(BaseActivity.getCardHolderDataToken()));
                        rResponse.appendChild(rCardToken);
                    }
                    responseText = convertDocumentToString(document);
                }
            }

            Utils.logPrint('I',"responseText::::"+responseText);
            Utils.logPrint('I',"isProcessStarted::::"+isProcessStarted);

            // Nothing is sent unless a SPIN type is set and a process is running; spinBuffer is
            // still cleared afterward.
            if(Utils.checkStringValue(BaseActivity.getSpinType()) && isProcessStarted)
            {
                // Type "1" answers the pending HTTP exchange and type "2" goes through the socket;
                // any other value sends nothing.
                if(BaseActivity.getSpinType().equalsIgnoreCase("1"))
                {
                    // Content length must be the byte count, not the character count
                    byte[] responseBytes = responseText.getBytes();
                    httpExchangeRes.sendResponseHeaders(200, responseBytes.length);
                    httpExchangeRes.getResponseBody().write(responseBytes);
                    httpExchangeRes.close();
                    isProcessStarted = false;
                }
                else if(BaseActivity.getSpinType().equalsIgnoreCase("2"))
                {
                    sendSocketResp(activity,responseText);
                }
            }
            // Reached only when no exception occurred, so a failed reply leaves the old request in
            // the buffer.
            spinBuffer = null;
        }
        catch (NullPointerException | IOException | TransformerException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        catch (Error e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Replies to a user-input prompt. UserInput is added only when msg passes checkStringValue.
     */
    public void sendUserInputResp(Activity act, String msg) {
        new Thread(() -> {
            try {                
                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                builderFactory.setNamespaceAware(false);
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                Document xmlDoc = builder.newDocument();
                Element xmpE = xmlDoc.createElement("xmp");
                xmlDoc.appendChild(xmpE);

                Element responseE = xmlDoc.createElement("response");
                xmpE.appendChild(responseE);

                if (spinBuffer != null) {
                    // getString throws JSONException when the key is absent, so a buffer without
                    // regId or TPN aborts the whole reply and falls into the catch below. A
                    // present value only leaves the element out when checkStringValue rejects it.
                    String strRegId = spinBuffer.getString(regId);
                    if (checkStringValue(strRegId)) {
                        Element RegId = xmlDoc.createElement("RegisterId");
                        RegId.appendChild(xmlDoc.createTextNode(strRegId));
                        responseE.appendChild(RegId);
                    }
                    String strTPN = spinBuffer.getString(TPN);
                    if (checkStringValue(strTPN)) {
                        Element tpn = xmlDoc.createElement("TPN");
                        tpn.appendChild(xmlDoc.createTextNode(strTPN));
                        responseE.appendChild(tpn);
                    }
                }

                Element message = xmlDoc.createElement("Message");
                // Message is always "Success" here, whatever msg holds.
                message.appendChild(xmlDoc.createTextNode("Success"));
                responseE.appendChild(message);

                if (checkStringValue(msg)) {
                    Element userInp = xmlDoc.createElement("UserInput");
                    userInp.appendChild(xmlDoc.createTextNode(msg));
                    responseE.appendChild(userInp);
                }

                String responseBody = convertDocumentToString(xmlDoc);

                // Spin type "1" answers over HTTP, "2" over the socket
                if (checkStringValue(getSpinType())
                        && (isProcessStarted)) {
                    if (getSpinType().equalsIgnoreCase("1")) {
                        // sendResponseHeaders needs the byte count, not responseBody.length(). For
                        // example, "Café" is 4 chars but 5 bytes in UTF-8, which is the Android
                        // default charset.
                        byte[] responseBytes = responseBody.getBytes();
                        // A positive length fixes the body size, so exactly responseBytes.length
                        // bytes must be written next.
                        httpExchangeRes.sendResponseHeaders(200, responseBytes.length);
                        httpExchangeRes.getResponseBody().write(responseBytes);
                        httpExchangeRes.close();
                        
                        // Clearing both fields after the write makes each exchange get one reply.
                        // A later send skips the HTTP branch until isProcessStarted is set true
                        // again.
                        httpExchangeRes = null;
                        isProcessStarted = false;
                    } else if (getSpinType().equalsIgnoreCase("2")) {
                        sendSocketResp(act, responseBody);
                    }
                }

                // The buffer is dropped after every attempt, even when no reply went out because
                // the spin type was blank or no process was started. The next reply then carries
                // no RegisterId or TPN until the buffer is filled again.
                spinBuffer = null;
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
                resetFlags();
            }
        }).start();
    }

    /**
     * Cancel reply; errMsg goes into RespMSG only when checkStringValue accepts it.
     */
    public void sendUserInputErrorResponse(Activity act, String errMsg) {
        new Thread(() -> {
            try {
                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                builderFactory.setNamespaceAware(false);
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                Document xmlDoc = builder.newDocument();
                Element xmpE = xmlDoc.createElement("xmp");
                xmlDoc.appendChild(xmpE);

                Element responseE = xmlDoc.createElement("response");
                xmpE.appendChild(responseE);

                if (spinBuffer != null) {
                    String strRegId = spinBuffer.getString(regId);
                    if (checkStringValue(strRegId)) {
                        Element RegId = xmlDoc.createElement("RegisterId");
                        RegId.appendChild(xmlDoc.createTextNode(strRegId));
                        responseE.appendChild(RegId);
                    }
                    String strTPN = spinBuffer.getString(TPN);
                    if (checkStringValue(strTPN)) {
                        Element tpn = xmlDoc.createElement("TPN");
                        tpn.appendChild(xmlDoc.createTextNode(strTPN));
                        responseE.appendChild(tpn);
                    }
                }

                Element message = xmlDoc.createElement("Message");
                message.appendChild(xmlDoc.createTextNode("Cancel"));
                responseE.appendChild(message);

                if (checkStringValue(errMsg)) {
                    Element respMsg = xmlDoc.createElement("RespMSG");
                    respMsg.appendChild(xmlDoc.createTextNode(errMsg));
                    responseE.appendChild(respMsg);
                }

                String responseBody = convertDocumentToString(xmlDoc);

                if (checkStringValue(getSpinType())
                        && (isProcessStarted)) {
                    if (getSpinType().equalsIgnoreCase("1")) {
                        byte[] responseBytes = responseBody.getBytes();
                        httpExchangeRes.sendResponseHeaders(200, responseBytes.length);
                        httpExchangeRes.getResponseBody().write(responseBytes);
                        httpExchangeRes.close();
                        
                        httpExchangeRes = null;
                        isProcessStarted = false;
                    } else if (getSpinType().equalsIgnoreCase("2")) {
                        sendSocketResp(act, responseBody);
                    }
                }
                
                spinBuffer = null;
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
                resetFlags();
            }
        }).start();
    }

    /**
     * Sends ResultCode 0 with two flat TransReport lines, card then cash. cardJSON and cashJson
     * must not be null.
     */
    public void sendStatusSummaryResp(Activity act, JSONObject cardJSON, JSONObject cashJson) {
        new Thread(() -> {
            try {
                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                builderFactory.setNamespaceAware(false);
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                Document xmlDoc = builder.newDocument();
                Element xmpE = xmlDoc.createElement("xmp");
                xmlDoc.appendChild(xmpE);

                Element responseE = xmlDoc.createElement("response");
                xmpE.appendChild(responseE);

                // RefId is always sent, and always empty.
                Element refId = xmlDoc.createElement("RefId");
                refId.appendChild(xmlDoc.createTextNode(""));
                responseE.appendChild(refId);

                // Only RegisterId is copied from the buffer for the summary; TPN is not sent here.
                if (spinBuffer != null) {
                    String strRegId = spinBuffer.getString(regId);
                    if (checkStringValue(strRegId)) {
                        Element RegId = xmlDoc.createElement("RegisterId");
                        RegId.appendChild(xmlDoc.createTextNode(strRegId));
                        responseE.appendChild(RegId);
                    }
                }

                Element resultCode = xmlDoc.createElement("ResultCode");
                resultCode.appendChild(xmlDoc.createTextNode("0"));
                responseE.appendChild(resultCode);

                Element message = xmlDoc.createElement("Message");
                message.appendChild(xmlDoc.createTextNode("Success"));
                responseE.appendChild(message);

                // Every key must be present in cardJSON, or getString throws and no summary is
                // sent. The result is one text node such as "App=X, SaleAmt=10.00, TrnsCnt=2, ...,
                // TotalAmt=10.00".
                String credit = "App=" + cardJSON.getString("App")
                        + ", SaleAmt=" + cardJSON.getString("SaleAmt")
                        + ", TrnsCnt=" + cardJSON.getString("TrnsCnt")
                        + ", ReturnAmt=" + cardJSON.getString("ReturnAmt")
                        + ", VoidAmt=" + cardJSON.getString("VoidAmt")
                        + ", AuthAmt=" + cardJSON.getString("AuthAmt")
                        + ", TicketAmt=" + cardJSON.getString("TicketAmt")
                        + ", ReversalAmt=" + cardJSON.getString("ReversalAmt")
                        + ", CashAdvanceAmt=" + cardJSON.getString("CashAdvanceAmt")
                        + ", TotalAmt=" + cardJSON.getString("TotalAmt");

                // The card report is appended before the cash report. Both use the tag
                // TransReport, so apart from the App value, order is what tells them apart.
                Element transReport1 = xmlDoc.createElement("TransReport");
                transReport1.appendChild(xmlDoc.createTextNode(credit));
                responseE.appendChild(transReport1);


                // cashJson needs only these five keys; TrnsCnt, AuthAmt and the other card-only
                // fields are not read.
                String cash = "App=" + cashJson.getString("App")
                        + ", SaleAmt=" + cashJson.getString("SaleAmt")
                        + ", ReturnAmt=" + cashJson.getString("ReturnAmt")
                        + ", VoidAmt=" + cashJson.getString("VoidAmt")
                        + ", TotalAmt=" + cashJson.getString("TotalAmt");

                Element transReport2 = xmlDoc.createElement("TransReport");
                transReport2.appendChild(xmlDoc.createTextNode(cash));
                responseE.appendChild(transReport2);

                String responseBody = convertDocumentToString(xmlDoc);
                Log.d("SpinDebug", "sendUserInputResp: "+ responseBody);

                if (checkStringValue(getSpinType())
                        && (isProcessStarted)) {
                    if (getSpinType().equalsIgnoreCase("1")) {
                        byte[] responseBytes = responseBody.getBytes();
                        httpExchangeRes.sendResponseHeaders(200, responseBytes.length);
                        httpExchangeRes.getResponseBody().write(responseBytes);
                        httpExchangeRes.close();
                        
                        httpExchangeRes = null;
                        isProcessStarted = false;
                    } else if (getSpinType().equalsIgnoreCase("2")) {
                        sendSocketResp(act, responseBody);
                    }
                }

                spinBuffer = null;
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
                resetFlags();
            }
        }).start();
    }

    /**
     * Sends the daily status as two structured TransReport blocks: the entries of jsonArray first,
     * then those of jsonArrayAlter.
     */
    public void sendStatusDailyResp(Activity activity, JSONArray jsonArray, JSONArray jsonArrayAlter, String capTotalAmt, String totalOtherTxnAmt) {
        new Thread(() -> {
            try {
                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                builderFactory.setNamespaceAware(false);
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                Document xmlDoc = builder.newDocument();
                Element xmpE = xmlDoc.createElement("xmp");
                xmlDoc.appendChild(xmpE);

                Element responseE = xmlDoc.createElement("response");
                xmpE.appendChild(responseE);

                if (spinBuffer != null) {
                    String strRegId = spinBuffer.getString(regId);
                    if (checkStringValue(strRegId)) {
                        Element RegId = xmlDoc.createElement("RegisterId");
                        RegId.appendChild(xmlDoc.createTextNode(strRegId));
                        responseE.appendChild(RegId);
                    }
                }

                Element resultCode = xmlDoc.createElement("ResultCode");
                resultCode.appendChild(xmlDoc.createTextNode("0"));
                responseE.appendChild(resultCode);

                Element message = xmlDoc.createElement("Message");
                message.appendChild(xmlDoc.createTextNode("Success"));
                responseE.appendChild(message);

                Element credit2 = xmlDoc.createElement("TransReport");
                Element app = xmlDoc.createElement("App");
                app.appendChild(xmlDoc.createTextNode("DvPayLiteCredit"));
                credit2.appendChild(app);

                // Total is the number of entries, not a sum: three entries give "3", and an empty
                // array gives "0" with no Trans children. The amount comes in as capTotalAmt and
                // is not checked against the entries.
                String total = String.valueOf(jsonArray.length());
                Element eTotal = xmlDoc.createElement("Total");
                eTotal.appendChild(xmlDoc.createTextNode(total));
                credit2.appendChild(eTotal);

                Element totalAmt = xmlDoc.createElement("TotalAmt");
                totalAmt.appendChild(xmlDoc.createTextNode(capTotalAmt));
                credit2.appendChild(totalAmt);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String num = jsonObject.getString("NUM");
                    String transType = jsonObject.getString("TransType");
                    String amt = jsonObject.getString("Amt");
                    // For example "NUM=1, TransType=Sale, Amt=10.00". Each entry must carry NUM,
                    // TransType and Amt, or the whole report is dropped through the catch.
                    String credit4 = "NUM=" + num + ", TransType=" + transType + ", Amt=" + amt;
                    Element eTrans = xmlDoc.createElement("Trans");
                    eTrans.appendChild(xmlDoc.createTextNode(credit4));
                    credit2.appendChild(eTrans);
                }

                responseE.appendChild(credit2);

                Element credit3 = xmlDoc.createElement("TransReport");
                Element dvPayLite = xmlDoc.createElement("App");
                dvPayLite.appendChild(xmlDoc.createTextNode("DvPayLiteCashAlter"));
                credit3.appendChild(dvPayLite);

                // Same rules as the first block: the count of jsonArrayAlter entries, with
                // totalOtherTxnAmt passed through as is.
                String size = String.valueOf(jsonArrayAlter.length());
                Element eSize = xmlDoc.createElement("Total");
                eSize.appendChild(xmlDoc.createTextNode(size));
                credit3.appendChild(eSize);

                Element capAmt = xmlDoc.createElement("TotalAmt");
                capAmt.appendChild(xmlDoc.createTextNode(totalOtherTxnAmt));
                credit3.appendChild(capAmt);

                for (int i = 0; i < jsonArrayAlter.length(); i++) {
                    JSONObject jsonObject = jsonArrayAlter.getJSONObject(i);
                    String num = jsonObject.getString("NUM");
                    String transType = jsonObject.getString("TransType");
                    String amt = jsonObject.getString("Amt");
                    String credit4 = "NUM=" + num + ", TransType=" + transType + ", Amt=" + amt;
                    Element eTrans = xmlDoc.createElement("Trans");
                    eTrans.appendChild(xmlDoc.createTextNode(credit4));
                    credit3.appendChild(eTrans);
                }

                responseE.appendChild(credit3);

                String responseBody = convertDocumentToString(xmlDoc);
                Utils.logPrint('I', "sendUserInputResp: "+ responseBody);

                if (checkStringValue(getSpinType())
                        && (isProcessStarted)) {
                    if (getSpinType().equalsIgnoreCase("1")) {
                        byte[] responseBytes = responseBody.getBytes();
                        httpExchangeRes.sendResponseHeaders(200, responseBytes.length);
                        httpExchangeRes.getResponseBody().write(responseBytes);
                        httpExchangeRes.close();
                        
                        httpExchangeRes = null;
                        isProcessStarted = false;
                    } else if (getSpinType().equalsIgnoreCase("2")) {
                        sendSocketResp(activity, responseBody);
                    }
                }
                spinBuffer = null;
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
                resetFlags();
            }
        }).start();
    }

    /**
     * Builds the reply for the request in spinBuffer as encrypted JSON when isJsonReq is set,
     * otherwise as XML. The reply is sent only while isProcessStarted is true. Returns the trace
     * text, with a stack trace appended on failure. On failure nothing after the throw runs, so
     * spinBuffer is not cleared.
     */
    private String processResponseExtn(Activity context, HttpExchange os) throws ParserConfigurationException, JSONException {
        Utils.logPrint('I', "processResponse::");
        StrValue += "Spin initiate Process Response";
        String responseText = "", signaturePath;
        try {
            // With a null spinBuffer this branch leaves responseText empty, yet that empty text
            // still goes through the send step below.
            if (isJsonReq) {
                if (spinBuffer != null) {
                    JSONObject jsDevice = new JSONObject();
                    JSONObject jsObjTransData = new JSONObject();
                    // Request fields that are missing are echoed as empty strings, not omitted.
                    jsObjTransData.put(SpinConstants.regId, spinBuffer != null && spinBuffer.has(SpinConstants.regId) ? spinBuffer.getString(SpinConstants.regId) : "");
                    jsObjTransData.put(SpinConstants.TPN, spinBuffer != null && spinBuffer.has(SpinConstants.TPN) ? spinBuffer.getString(SpinConstants.TPN) : "");
                    jsObjTransData.put(SpinConstants.paymentType, spinBuffer != null && spinBuffer.has(SpinConstants.paymentType) ? spinBuffer.getString(SpinConstants.paymentType) : "");
                    jsObjTransData.put(SpinConstants.transNum, spinBuffer != null && spinBuffer.has(SpinConstants.transNum) ? spinBuffer.getString(SpinConstants.transNum) : "");
                    jsObjTransData.put("EMVData", getEMVData());

                    // Response codes "00" and "85" count as success
                    if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85")) {
                        jsObjTransData.put("ResultCode", String.valueOf("0"));
                    } else {
                        jsObjTransData.put("ResultCode", String.valueOf("1"));
                    }

                    if (Utils.checkStringValue(BaseActivity.getAppCode())) {
                        jsObjTransData.put("AuthCode", BaseActivity.getAppCode());
                    }

                    if (Utils.checkStringValue(BaseActivity.getDisplayMsg())) {
                        jsObjTransData.put("RespMsg", BaseActivity.getDisplayMsg());
                    }

                    Utils.logPrint('I', "BaseActivity.getEmail():::" + BaseActivity.getEmail());
                    if (Utils.checkStringValue(BaseActivity.getEmail())) {
                        jsObjTransData.put("Email", BaseActivity.getEmail());
                    }

                    Utils.logPrint('I', "BaseActivity.getMobile():::" + BaseActivity.getMobile());
                    if (Utils.checkStringValue(BaseActivity.getMobile())) {
                        jsObjTransData.put("PhNo", BaseActivity.getMobile());
                    }

                    if (Utils.checkStringValue(BaseActivity.getTxnId())) {
                        jsObjTransData.put("txnId", BaseActivity.getTxnId());
                    }

                    if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85")) {
                        jsObjTransData.put("Message", "Approved");
                    } else {
                        jsObjTransData.put("Message", "Canceled");
                    }

                    // Writes RespMsg a second time without the emptiness check, replacing any
                    // value put above.
                    jsObjTransData.put("RespMsg", BaseActivity.getDisplayMsg());
                    jsObjTransData.put("SN", Utils.getDeviceSerialNumber(Utils.getModel()));
                    jsObjTransData.put("PrintCustCopy", spinBuffer != null && spinBuffer.has("PrintCustCopy") ? spinBuffer.getString("PrintCustCopy") : "");
                    jsObjTransData.put(SpinConstants.transType, spinBuffer != null && spinBuffer.has(SpinConstants.transType) ? spinBuffer.getString(SpinConstants.transType) : "");

                    // A plain "00" counts as voided only for transaction code 2; the "85" success
                    // code never sets it here. The void-status flag alone also marks it as voided.
                    if ((Utils.checkStringValue((BaseActivity.getRSPCode())) && BaseActivity.getRSPCode().equalsIgnoreCase("00") && BaseActivity.getTxnCode() == 2) || BaseActivity.getVoidStatus()) {
                        jsObjTransData.put("Voided", "true");
                    } else {
                        jsObjTransData.put("Voided", "false");
                    }
                    jsObjTransData.put("ExtData", getStringData(context, Utils.checkStringValue(BaseActivity.getDisplayMsg()) ? BaseActivity.getDisplayMsg() : ""));

                    CommonAppPreference commonAppPreference = new CommonAppPreference(context);
                    String pairingType = commonAppPreference.getString("pairingType", "");
                    Utils.logPrint('I', "pin pad processInterimResponse slave pairType" + pairingType);
                    jsObjTransData.put("pairType", pairingType);

                    jsDevice.put("xmp", jsObjTransData);

                    responseText = jsDevice.toString();
                    Utils.logPrint('I', "responseText::::" + responseText);
                    StrValue += " Response send to spin";
                    // Only the JSON reply is encrypted, keyed by the stored server key and pairing
                    // type; the XML replies below go out as plain text.
                    responseText = CryptClass.encryptByPlainMasterKey(responseText, commonAppPreference.getString("serverPubKey", ""), pairingType);
                }
            } else {
                // A user-choice reply carries only register, TPN, message and choice, with no
                // transaction result fields.
                if (spinBuffer != null && spinBuffer.has("userChoice") && spinBuffer.getBoolean("userChoice")) {
                    DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
                    dbfac.setNamespaceAware(false);
                    Document userSelDoc = dbfac.newDocumentBuilder().newDocument();
                    Element userSelRoot = userSelDoc.createElement("xmp");
                    userSelDoc.appendChild(userSelRoot);

                    Element userSelChoiceResponse = userSelDoc.createElement("response");
                    userSelRoot.appendChild(userSelChoiceResponse);

                    // getString throws JSONException when the key is absent. The catch-all below
                    // then returns the error text, and no reply is sent.
                    String regId = spinBuffer.getString(SpinConstants.regId);
                    if (Utils.checkStringValue(regId)) {
                        Element element = userSelDoc.createElement("RegisterId");
                        element.appendChild(userSelDoc.createTextNode(regId));
                        userSelChoiceResponse.appendChild(element);
                    }

                    String tpn = spinBuffer.getString(SpinConstants.TPN);
                    if (Utils.checkStringValue(tpn)) {
                        Element element = userSelDoc.createElement("TPN");
                        element.appendChild(userSelDoc.createTextNode(tpn));
                        userSelChoiceResponse.appendChild(element);
                    }

                    String userSelectedChoiceStatus = spinBuffer.getString("userSelectedChoiceStatus");
                    if (Utils.checkStringValue(userSelectedChoiceStatus)) {
                        Element element = userSelDoc.createElement("Message");
                        element.appendChild(userSelDoc.createTextNode(userSelectedChoiceStatus));
                        userSelChoiceResponse.appendChild(element);
                    }

                    // The chosen value is read only when the status is "Success", ignoring case.
                    // Any other status omits UserChoice.
                    if (Utils.checkStringValue(userSelectedChoiceStatus) && userSelectedChoiceStatus.equalsIgnoreCase("Success")) {
                        Element element = userSelDoc.createElement("UserChoice");
                        element.appendChild(userSelDoc.createTextNode(spinBuffer.getString("userSelectedChoice")));
                        userSelChoiceResponse.appendChild(element);
                    }
                    responseText = convertDocumentToString(userSelDoc);
                } else {
                    Utils.logPrint('I', "Preparing spin return response.");
                    StrValue += " Preparing spin return response.";
                    DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
                    dbfac.setNamespaceAware(false);
                    Document doc = dbfac.newDocumentBuilder().newDocument();
                    Element root = doc.createElement("xmp");
                    doc.appendChild(root);

                    Element response = doc.createElement("response");
                    root.appendChild(response);

                    Element refId = doc.createElement("RefId");
                    // RefId is required. If it is absent, getString throws before any reply is
                    // built.
                    refId.appendChild(doc.createTextNode(spinBuffer.getString(SpinConstants.refId)));
                    response.appendChild(refId);

                    if (spinBuffer != null && Utils.checkStringValue(spinBuffer.getString(SpinConstants.regId))) {
                        Element element = doc.createElement("RegisterId");
                        element.appendChild(doc.createTextNode(spinBuffer.getString(SpinConstants.regId)));
                        response.appendChild(element);
                    }

                    if (spinBuffer != null && Utils.checkStringValue(spinBuffer.getString(SpinConstants.TPN))) {
                        Element element = doc.createElement("TPN");
                        element.appendChild(doc.createTextNode(spinBuffer.getString(SpinConstants.TPN)));
                        response.appendChild(element);
                    }

                    if (Utils.checkStringValue(BaseActivity.getAppCode())) {
                        Element authCode = doc.createElement("AuthCode");
                        authCode.appendChild(doc.createTextNode(BaseActivity.getAppCode()));
                        response.appendChild(authCode);
                    }

                    if (Utils.checkStringValue(BaseActivity.getRRNCode())) {
                        Element pnRef = doc.createElement("PNRef");
                        pnRef.appendChild(doc.createTextNode(BaseActivity.getRRNCode()));
                        response.appendChild(pnRef);
                    }

                    Element transNum = doc.createElement("TransNum");
                    // An empty transaction number in the request falls back to the local invoice
                    // number, so TransNum is never omitted.
                    if (Utils.checkStringValue(spinBuffer.getString(SpinConstants.transNum))) {
                        transNum.appendChild(doc.createTextNode(spinBuffer.getString(SpinConstants.transNum)));
                    } else {
                        transNum.appendChild(doc.createTextNode(BaseActivity.getInvoiceNumber()));
                    }
                    response.appendChild(transNum);

                    Element resultCode = doc.createElement("ResultCode");
                    if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85")) {
                        resultCode.appendChild(doc.createTextNode("0"));
                    } else {
                        resultCode.appendChild(doc.createTextNode("1"));
                    }
                    response.appendChild(resultCode);

                    Element message = doc.createElement("Message");
                    if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85")) {
                        // An approval for a request that carries a non-empty "param" reports
                        // "Success" instead of "Approved". A declined Status query reports "Not
                        // found" rather than "Canceled".
                        if (spinBuffer != null && spinBuffer.has("param") && Utils.checkStringValue(spinBuffer.getString("param"))) {
                            message.appendChild(doc.createTextNode("Success"));
                        } else {
                            message.appendChild(doc.createTextNode("Approved"));
                        }
                    } else if (spinBuffer.has(SpinConstants.transType) && spinBuffer.getString(SpinConstants.transType).equalsIgnoreCase("Status")) {
                        message.appendChild(doc.createTextNode("Not found"));
                    } else {
                        message.appendChild(doc.createTextNode("Canceled"));
                    }
                    response.appendChild(message);

                    if (Utils.checkStringValue(BaseActivity.getRspMsg())) {
                        Element respMsg = doc.createElement("RespMSG");
                        // The response message is percent-encoded before it goes into the XML text
                        // node.
                        respMsg.appendChild(doc.createTextNode(Utils.percentEncoding(BaseActivity.getRspMsg())));
                        response.appendChild(respMsg);
                    }

                    String paymentType = "";
                    if (spinBuffer != null && spinBuffer.has("PaymentType")) {
                        // A request that left the payment type to the user reports the type
                        // actually run, named from the transaction type code.
                        paymentType = spinBuffer.getString("PaymentType").equalsIgnoreCase("userChoice") ? Utils.getTxnNameFromTxnTypeCode(BaseActivity.getTransactionType()) : spinBuffer.getString("PaymentType");
                    }
                    // Transaction type 4 is always reported as "Cash". This applies only when some
                    // payment type was already set; an empty type stays empty.
                    if (BaseActivity.getTransactionType() == 4 && Utils.checkStringValue(paymentType) && !paymentType.equalsIgnoreCase("Cash")) {
                        paymentType = "Cash";
                    }

                    Element pType = doc.createElement("PaymentType");
                    pType.appendChild(doc.createTextNode(paymentType));
                    response.appendChild(pType);

                    Element voidStatus = doc.createElement("Voided");
                    if ((Utils.checkStringValue((BaseActivity.getRSPCode())) && BaseActivity.getRSPCode().equalsIgnoreCase("00") && BaseActivity.getTxnCode() == 2) || BaseActivity.getVoidStatus()) {
                        voidStatus.appendChild(doc.createTextNode("true"));
                    } else {
                        voidStatus.appendChild(doc.createTextNode("false"));
                    }
                    response.appendChild(voidStatus);

                    Element transType = doc.createElement("TransType");
                    // This log line reads transType with getString before the has() check below. A
                    // request without transType therefore throws here.
                    Utils.logPrint('I',"spinBuffer.getString(SpinConstants.transType)()::::"+spinBuffer.getString(SpinConstants.transType));
                    // Status queries report the title of the looked-up transaction instead of
                    // echoing "Status".
                    if (spinBuffer != null && spinBuffer.has(SpinConstants.transType) && spinBuffer.getString(SpinConstants.transType).equalsIgnoreCase("Status")) {
                        Utils.logPrint('I',"getTransactionTitle()::::"+BaseActivity.getTransactionTitle());
                        transType.appendChild(doc.createTextNode(BaseActivity.getTransactionTitle()));
                    } else {

                        transType.appendChild(doc.createTextNode(spinBuffer.getString(SpinConstants.transType)));
                    }
                    response.appendChild(transType);
                    Element sn = doc.createElement("SN");
                    sn.appendChild(doc.createTextNode(Utils.getSerialNumber()));
                    response.appendChild(sn);

                    // Attach the receipt copy requested by the caller
                    if (spinBuffer != null && Utils.checkStringValue(spinBuffer.getString(SpinConstants.getReceipt))) {
                        // Matching is case-sensitive. Any other value adds no Receipt element, and
                        // "Both" puts the merchant copy first in a single element.
                        switch (spinBuffer.getString(SpinConstants.getReceipt)) {
                            case "Merchant":
                                Element receipt = doc.createElement("Receipt");
                                receipt.appendChild(doc.createTextNode(getReceipt(true)));
                                response.appendChild(receipt);
                                break;
                            case "Customer":
                                Element receipt1 = doc.createElement("Receipt");
                                receipt1.appendChild(doc.createTextNode(getReceipt(false)));
                                response.appendChild(receipt1);
                                break;
                            case "Both":
                                Element receipt2 = doc.createElement("Receipt");
                                receipt2.appendChild(doc.createTextNode(getReceipt(true) + getReceipt(false)));
                                response.appendChild(receipt2);
                                break;

                        }
                    }

                    // The signature is attached only in spin mode without pin pad mode, and only
                    // when a signature path exists.
                    if (Utils.checkStringValue(BaseActivity.getSignaturePath()) && BaseActivity.getSpinMode() && !BaseActivity.getPinPadMode()) {
                        signaturePath = SignManager.getInstance().convertPathToBase64New(BaseActivity.getSignaturePath());
                        Element sign = doc.createElement("Sign");
                        sign.appendChild(doc.createTextNode(signaturePath));
                        response.appendChild(sign);
                    }
                    Element extData = doc.createElement("ExtData");
                    extData.appendChild(doc.createTextNode(getStringData(context, Utils.checkStringValue(BaseActivity.getDisplayMsg()) ? BaseActivity.getDisplayMsg() : "").toString()));
                    response.appendChild(extData);
                    // EMVData is added only when non-empty. getEMVData is called a second time to
                    // fill it.
                    if (Utils.checkStringValue(getEMVData())) {
                        Element emvData = doc.createElement("EMVData");
                        emvData.appendChild(doc.createTextNode(getEMVData()));
                        response.appendChild(emvData);
                    }
                    if (Utils.checkStringValue(BaseActivity.getCardHolderDataToken())) {
                        Element iPOSToken = doc.createElement("iPOSToken");
                        iPOSToken.appendChild(doc.createTextNode(BaseActivity.getCardHolderDataToken()));
                        response.appendChild(iPOSToken);
                    }
                    responseText = convertDocumentToString(doc);
                }
            }

            StrValue += " response text:" + responseText + "isProcess Started " + isProcessStarted;
            Utils.logPrint('I', "responseText::::" + responseText);
            Utils.logPrint('I', "isProcessStarted::::" + isProcessStarted);
            // Spin type "1" answers over HTTP, "2" over the socket
            if (Utils.checkStringValue(BaseActivity.getSpinType()) && isProcessStarted) {
                if (BaseActivity.getSpinType().equalsIgnoreCase("1")) {
                    // The header length is taken from the same byte array that is written, so the
                    // two always match.
                    byte[] responseBytes = responseText.getBytes();
                    os.sendResponseHeaders(200, responseBytes.length);
                    os.getResponseBody().write(responseBytes);
                    os.close();
                    // Only the HTTP path clears the flag here. The socket path leaves
                    // isProcessStarted as it was.
                    isProcessStarted = false;
                } else if (BaseActivity.getSpinType().equalsIgnoreCase("2")) {
                    sendSocketResp(context, responseText);
                }
            }
            // Reached only when no exception was thrown, so a failed request stays buffered.
            spinBuffer = null;
        } catch (NullPointerException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return StrValue + "Null Poimter Error:" + Utils.stackTraceToString(e);

        } catch (IOException | TransformerException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return StrValue + "TransformerException Error:" + Utils.stackTraceToString(e);

        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return StrValue + "Exception Error:" + Utils.stackTraceToString(e);

        } catch (Error e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return StrValue + "Error:" + Utils.stackTraceToString(e);
        }
        return StrValue;
    }

    // Builds the merchant or customer receipt markup and returns it percent-encoded as "Merchant=..." or "Customer=..."
    private static String getReceipt(boolean isMerchant) throws JSONException {
        // With no spinBuffer this stays empty, and the method returns "" with no "Merchant=" or
        // "Customer=" prefix.
        String receiptString = "";
        if (spinBuffer != null) {
            // This falls back to the device clock. It is replaced by the transaction's own date
            // and time further down when those are set.
            String date = Utils.getCurrentDate().replace("-", "/");
            String time = Utils.getCurrentTime();
            String header1 = "";
            String header2 = "";
            String header3 = "";
            String header4 = "";
            String footer1 = "";
            String transTitle = BaseActivity.getTransactionTitle();
            String traceNo = BaseActivity.getInvoiceNumber();
            String batchNo = BaseActivity.getBatchNumber();
            String cardType = BaseActivity.getCardType();
            String pan = BaseActivity.getCardMaskPan();
            String rrn = BaseActivity.getRRNCode();
            String refId = "";
            if (spinBuffer != null && spinBuffer.has(SpinConstants.refId)) {
                refId = spinBuffer.getString(SpinConstants.refId);
            }
            // This string is inserted verbatim, so it must already be formatted for display.
            String totalAmount = BaseActivity.getSummedAmount();

            String maskedPan = "";
            String appCode = "";
            String status_CODE = "";
            String entryMode = "";

            String ebtType = "";

            if (Utils.checkStringValue(pan)) {
                maskedPan = Utils.maskNumber(pan);
            }
            // Only response codes "00" and "85" count as approved, matched case-insensitively. Any
            // other code, including a null or empty one, prints "Canceled".
            if (Utils.checkStringValue(BaseActivity.getRSPCode()) && (BaseActivity.getRSPCode().equalsIgnoreCase("00") || BaseActivity.getRSPCode().equalsIgnoreCase("85"))) {
                status_CODE = "APPROVED";
            } else {
                status_CODE = "Canceled";
            }
            if (Utils.checkStringValue(BaseActivity.getTransactionMode())) {
                // Integer.parseInt throws NumberFormatException for a non-numeric mode. The
                // exception is unchecked, so it leaves this method uncaught. Codes outside 1 to 4
                // leave entryMode empty, and the receipt prints a blank right column.
                switch (Integer.parseInt(BaseActivity.getTransactionMode())) {
                    case 1:
                        entryMode = "Swipe";
                        break;
                    case 2:
                        entryMode = "Chip";
                        break;
                    case 3:
                        entryMode = "Contactless";
                        break;
                    case 4:
                        entryMode = "Manual";
                        break;
                }
            }

            // The default is two literal double-quote characters, so with no signature the tag
            // becomes <IMG src=""/>. It is replaced only when a signature path exists and pin pad
            // mode is on.
            String encodedSign = "\"\"";
            if (Utils.checkStringValue(BaseActivity.getCurrentDate()))
                date = BaseActivity.getCurrentDate().replace("-", "/");
            if (Utils.checkStringValue(BaseActivity.getCurrentTime()))
                time = BaseActivity.getCurrentTime();
            if (Utils.checkStringValue(BaseActivity.getAppCode()))
                appCode = BaseActivity.getAppCode();


            if (Utils.checkStringValue(BaseActivity.gethName()))
                footer1 = (BaseActivity.gethName());
            if (Utils.checkStringValue(BaseActivity.getSignaturePath()) && BaseActivity.getPinPadMode()) {
                encodedSign = SignManager.getInstance().convertPathToBase64New(BaseActivity.getSignaturePath());
            }
            Utils.logPrint('I', "encodedSign:::" + encodedSign);
            if (Utils.checkStringValue(BaseActivity.getHeader1())) {
                header1 = (BaseActivity.getHeader1());
            }
            if (Utils.checkStringValue(BaseActivity.getHeader2())) {
                header2 = (BaseActivity.getHeader2());
            }
            if (Utils.checkStringValue(BaseActivity.getHeader3())) {
                header3 = (BaseActivity.getHeader3());
            }
            if (Utils.checkStringValue(BaseActivity.getHeader4())) {
                header4 = (BaseActivity.getHeader4());
            }

            String merchantReceiptMobileData = "";
            String customerReceiptMobileData = "";

            if (isMerchant)
                receiptString = "Merchant";
            else receiptString = "Customer";

            // The header lines appear only when non-empty. Only header1 adds the leading break and
            // only header4 adds the trailing one. With header1 empty, the receipt starts with no
            // blank line.
            merchantReceiptMobileData = (Utils.checkStringValue(header1)) ? "<BR/><B><C>" + header1 + "</C></B>" : merchantReceiptMobileData;
            merchantReceiptMobileData = ((Utils.checkStringValue(header2)) ? merchantReceiptMobileData + "<B><C>" + header2 + "</C></B>" : merchantReceiptMobileData);
            merchantReceiptMobileData = (Utils.checkStringValue(header3)) ? merchantReceiptMobileData + "<B><C>" + header3 + "</C></B>" : merchantReceiptMobileData;
            merchantReceiptMobileData = (Utils.checkStringValue(header4)) ? merchantReceiptMobileData + "<B><C>" + header4 + "</C></B><BR/>" : merchantReceiptMobileData;
            // both copies share the same header lines
            customerReceiptMobileData = merchantReceiptMobileData;
            merchantReceiptMobileData = merchantReceiptMobileData + "<IMG src=" + encodedSign + "/><BR/>" +
                    "<L>" + date + "</L>" + "<R>" + time + "</R><BR/>" + "<BR/>" +
                    "<B><C>" + transTitle.toUpperCase() + "</C></B><BR/><BR/>" +
                    "<L>Trans Number:</L><R>" + traceNo + "</R><BR/>" +
                    "<L>Batch #:</L><R>" + batchNo + "</R><BR/><BR/>" +
                    "<L>" + cardType + "</L>" + "<R>" + entryMode + "</R><BR/>" +
                    "<L>" + maskedPan + "</L>" + "<R>**/**</R><BR/>" +
                    "<L>Reference Id:</L><R>" + refId + "</R><BR/><BR/>";

            customerReceiptMobileData = customerReceiptMobileData + "<IMG src=" + encodedSign + "/><BR/>" +
                    "<L>" + date + "</L>" + "<R>" + time + "</R><BR/>" + "<BR/>" +
                    "<B><C>" + transTitle.toUpperCase() + "</C></B><BR/><BR/>" +
                    "<L>Trans Number:</L><R>" + traceNo + "</R><BR/>" +
                    "<L>Batch #:</L><R>" + batchNo + "</R><BR/><BR/>" +
                    "<L>" + cardType + "</L>" + "<R>" + entryMode + "</R><BR/>" +
                    "<L>" + maskedPan + "</L>" + "<R>**/**</R><BR/>" +
                    "<L>Reference Id:</L><R>" + refId + "</R><BR/><BR/>";

            // Only transaction type 3 adds a Benefit line. A title of "EBT CASH", in any case,
            // gives Cash, and every other title gives Food.
            if (BaseActivity.getTransactionType() == 3) {
                if (BaseActivity.getTransactionTitle().equalsIgnoreCase("EBT CASH")) {
                    ebtType = "Cash";
                } else ebtType = "Food";

                merchantReceiptMobileData = merchantReceiptMobileData +
                        "<L>Benefit:</L><R>" + ebtType + "</R><BR/>";

                customerReceiptMobileData = customerReceiptMobileData +
                        "<L>Benefit:</L><R>" + ebtType + "</R><BR/>";

            }
            // The base amount line shows the actual amount plus the base fee, summed as doubles
            // before formatting. For example, "10.00" and 0.35 give prepareDisplayAmount(10.35).
            if (Utils.isValidAmount(BaseActivity.getActualAmount())) {
                merchantReceiptMobileData = merchantReceiptMobileData +
                        "<L>Base Amount:</L><R>" + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getActualAmount()) + Utils.getDoubleValue(String.valueOf(BaseActivity.getBaseFee()))) + "</R><BR/>";
                customerReceiptMobileData = customerReceiptMobileData +
                        "<L>Base Amount:</L><R>" + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getActualAmount()) + Utils.getDoubleValue(String.valueOf(BaseActivity.getBaseFee()))) + "</R><BR/>";
            }
            // The tip line adds the tip fee in the same way. For example, "2.00" and 0.10 are
            // shown as 2.10.
            if (Utils.isValidAmount(BaseActivity.getTipAmount())) {
                merchantReceiptMobileData = merchantReceiptMobileData +
                        "<L>Tip:</L><R>" + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getTipAmount()) + Utils.getDoubleValue(String.valueOf(BaseActivity.getTipFee()))) + "</R><BR/>";
                customerReceiptMobileData = customerReceiptMobileData +
                        "<L>Tip:</L><R>" + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getTipAmount()) + Utils.getDoubleValue(String.valueOf(BaseActivity.getTipFee()))) + "</R><BR/>";
            }

            if (Utils.isValidAmount(BaseActivity.getFeeAmount())) {
                // The fee label falls back to "Fee" when no custom label is set.
                if (Utils.checkStringValue(BaseActivity.getFeeLabel())) {
                    merchantReceiptMobileData = merchantReceiptMobileData +
                            "<L>" + BaseActivity.getFeeLabel() + ":</L><R>" + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getFeeAmount())) + "</R><BR/>";
                    customerReceiptMobileData = customerReceiptMobileData +
                            "<L>" + BaseActivity.getFeeLabel() + ":</L><R>" + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getFeeAmount())) + "</R><BR/>";
                } else {
                    merchantReceiptMobileData = merchantReceiptMobileData +
                            "<L>Fee:</L><R>" + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getFeeAmount())) + "</R><BR/>";
                    customerReceiptMobileData = customerReceiptMobileData +
                            "<L>Fee:</L><R>" + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getFeeAmount())) + "</R><BR/>";
                }
            }

            if (Utils.isValidAmount(BaseActivity.getCashAdvance())) {
                merchantReceiptMobileData = merchantReceiptMobileData +
                        "<L>Cash Back:</L><R>" + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getCashAdvance())) + "</R><BR/>";
                customerReceiptMobileData = customerReceiptMobileData +
                        "<L>Cash Back:</L><R>" + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getCashAdvance())) + "</R><BR/>";
            }

            // The state tax line includes its fee. Unlike the fee line, its label has no fallback,
            // so an empty label prints a bare ":".
            if (Utils.isValidAmount(BaseActivity.getStateTax())) {
                merchantReceiptMobileData = merchantReceiptMobileData +
                        "<L>" + BaseActivity.getStateTaxLabel() + ":</L><R>" + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getStateTax())
                        + Utils.getDoubleValue(String.valueOf(BaseActivity.getStateTaxFee()))) + "</R><BR/>";
                customerReceiptMobileData = customerReceiptMobileData +
                        "<L>" + BaseActivity.getStateTaxLabel() + ":</L><R>" + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getStateTax())
                        + Utils.getDoubleValue(String.valueOf(BaseActivity.getStateTaxFee()))) + "</R><BR/>";
            }

            if (Utils.isValidAmount(BaseActivity.getLocalTax())) {
                merchantReceiptMobileData = merchantReceiptMobileData +
                        "<L>" + BaseActivity.getLocalTaxLabel() + ":</L><R>" + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getLocalTax())
                        + Utils.getDoubleValue(String.valueOf(BaseActivity.getLocalTaxFee()))) + "</R><BR/>";
                customerReceiptMobileData = customerReceiptMobileData +
                        "<L>" + BaseActivity.getLocalTaxLabel() + ":</L><R>" + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getLocalTax())
                        + Utils.getDoubleValue(String.valueOf(BaseActivity.getLocalTaxFee()))) + "</R><BR/>";
            }
            // The discount is printed with a literal minus sign before the formatted amount. The
            // stored value is therefore expected to be positive.
            if (Utils.isValidAmount(BaseActivity.getDiscValue())) {
                merchantReceiptMobileData = merchantReceiptMobileData +
                        "<L>" + BaseActivity.getDiscLabel() + ":</L><R>-" + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getDiscValue())) + "</R><BR/>";
                customerReceiptMobileData = customerReceiptMobileData +
                        "<L>" + BaseActivity.getDiscLabel() + ":</L><R>-" + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getDiscValue())) + "</R><BR/>";
            }
            // The total is printed as getSummedAmount returns it. It is not recomputed from the
            // amount lines above, so it can differ from their sum.
            merchantReceiptMobileData = merchantReceiptMobileData +
                    "<L>Total:</L><R>" + totalAmount + "</R><BR/><BR/>" +
                    "<L>Resp:</L><R>" + status_CODE + "</R><BR/>" +
                    "<L>Code:</L><R>" + appCode + "</R><BR/>" +
                    "<L>Ref #:</L><R>" + rrn + "</R><BR/>";
            customerReceiptMobileData = customerReceiptMobileData +
                    "<L>Total:</L><R>" + totalAmount + "</R><BR/><BR/>" +
                    "<L>Resp:</L><R>" + status_CODE + "</R><BR/>" +
                    "<L>Code:</L><R>" + appCode + "</R><BR/>" +
                    "<L>Ref #:</L><R>" + rrn + "</R><BR/>";
            // The TransId line ends in a double break. The lone break in the else branch keeps the
            // following block from running straight onto the Ref # line.
            if (Utils.checkStringValue(BaseActivity.getHostTxnId())) {
                merchantReceiptMobileData = merchantReceiptMobileData +
                        "<L>TransId #:</L><R>" + BaseActivity.getHostTxnId() + "</R><BR/><BR/>";
                customerReceiptMobileData = customerReceiptMobileData +
                        "<L>TransId #:</L><R>" + BaseActivity.getHostTxnId() + "</R><BR/><BR/>";
            } else {
                merchantReceiptMobileData = merchantReceiptMobileData + "<BR/>";
                customerReceiptMobileData = customerReceiptMobileData + "<BR/>";

            }

            if (Utils.checkStringValue(BaseActivity.getApplication_Name())) {
                merchantReceiptMobileData = merchantReceiptMobileData +
                        "<L>App Name:</L><R>" + BaseActivity.getApplication_Name() + "</R><BR/>";
                customerReceiptMobileData = customerReceiptMobileData +
                        "<L>App Name:</L><R>" + BaseActivity.getApplication_Name() + "</R><BR/>";
            }
            if (Utils.checkStringValue(BaseActivity.getAid())) {
                merchantReceiptMobileData = merchantReceiptMobileData +
                        "<L>AID:</L><R>" + BaseActivity.getAid() + "</R><BR/>";
                customerReceiptMobileData = customerReceiptMobileData +
                        "<L>AID:</L><R>" + BaseActivity.getAid() + "</R><BR/>";
            }

            if (Utils.checkStringValue(BaseActivity.getTvr())) {
                merchantReceiptMobileData = merchantReceiptMobileData +
                        "<L>TVR:</L><R>" + BaseActivity.getTvr() + "</R><BR/>";
                customerReceiptMobileData = customerReceiptMobileData +
                        "<L>TVR:</L><R>" + BaseActivity.getTvr() + "</R><BR/>";
            }
            if (Utils.checkStringValue(BaseActivity.getTsi())) {
                merchantReceiptMobileData = merchantReceiptMobileData +
                        "<L>TSI:</L><R>" + BaseActivity.getTsi() + "</R><BR/>";
                customerReceiptMobileData = customerReceiptMobileData +
                        "<L>TSI:</L><R>" + BaseActivity.getTsi() + "</R><BR/>";
            }

            // Only the merchant copy carries the cardholder acknowledgement and the footer1 line.
            // &apos; is an entity so the apostrophe stays inside the markup rather than as a raw
            // quote.
            merchantReceiptMobileData = merchantReceiptMobileData +
                    "<C>Cardholder acknowledges</C><BR/>" +
                    "<C>receipt of goods and</C><BR/>" +
                    "<C>obligations set forth</C><BR/>" +
                    "<C>by the cardholder&apos;s</C><BR/>" +
                    "<C>agreement with issuer.</C><BR/><BR/>" +
                    "<B><C>" + footer1 + "</C></B><BR/><BR/>" +
                    "<B><C>Merchant Copy</C></B><BR/>";


            customerReceiptMobileData = customerReceiptMobileData +
                    "<BR/><B><C>Customer Copy</C></B><BR/>";
            // The external receipt text is appended after the copy label on both copies, followed
            // by two breaks. It is added only when the key is present and its value is non-empty.
            if (spinBuffer != null && spinBuffer.has(SpinConstants.extReceiptData) &&
                    Utils.checkStringValue(spinBuffer.getString(SpinConstants.extReceiptData))) {
                merchantReceiptMobileData = merchantReceiptMobileData + spinBuffer.getString(SpinConstants.extReceiptData);
                customerReceiptMobileData = customerReceiptMobileData + spinBuffer.getString(SpinConstants.extReceiptData);

                merchantReceiptMobileData = merchantReceiptMobileData + ("<BR/><BR/>");
                customerReceiptMobileData = customerReceiptMobileData + ("<BR/><BR/>");
            }

            // Both copies are built, but only the requested one is encoded and returned.
            // Percent-encoding keeps characters such as "=" in "src=" from being read as the
            // key/value separator.
            if (isMerchant)
                receiptString = receiptString + "=" + Utils.percentEncoding(merchantReceiptMobileData);
            else
                receiptString = receiptString + "=" + Utils.percentEncoding(customerReceiptMobileData);
        }
        return receiptString;
    }

    /**
     * check response type is Complete and Send data for both JSON and XML case.
     * @param context  for context of this class.
     * @param exchangeStream for sending data back to the HTTP client
     */
    private void processApprovalResponse(Activity context, HttpExchange exchangeStream) throws ParserConfigurationException, JSONException {

        try {
            Document doc;
            String responseText = "";
            if (isJsonReq) {

                // Static state (socket, spinBuffer, flags) is shared by every instance. spinBuffer
                // must be set before either response is built, because it is read here without a
                // null check.
                JSONObject jsonRespObject = new JSONObject(), json = new JSONObject();
                // Optional request fields fall back to "". paymentType and transType are read with
                // getString, so if either is missing a JSONException is thrown out of the method.
                json.put(SpinConstants.regId, spinBuffer.has(SpinConstants.regId)?spinBuffer.getString(SpinConstants.regId):"");
                json.put(SpinConstants.TPN, spinBuffer.has(SpinConstants.TPN)?spinBuffer.getString(SpinConstants.TPN):"");
                json.put(SpinConstants.paymentType, spinBuffer.getString(SpinConstants.paymentType));
                json.put(SpinConstants.transNum, spinBuffer.has(SpinConstants.transNum)?spinBuffer.getString(SpinConstants.transNum):"");
                // Both "00" and "85" count as success here, in the Message below and in the XML
                // branch. Any other code, including an empty one, gives ResultCode "1".
                if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85"))
                    json.put("ResultCode", "0");
                else
                    json.put("ResultCode", "1");

                if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85"))
                    json.put("Message", "Approved");
                else
                    json.put("Message", "Canceled");

                if (Utils.checkStringValue(BaseActivity.getTxnId()))
                    json.put("txnId", BaseActivity.getTxnId());

                json.put("RespMsg", BaseActivity.getDisplayMsg());
                json.put("SN", Utils.getDeviceSerialNumber(Utils.getModel()));

                json.put("PrintCustCopy",spinBuffer.has("PrintCustCopy")?spinBuffer.getString("PrintCustCopy"):"");
                json.put(SpinConstants.transType, spinBuffer.getString(SpinConstants.transType));
                // && binds tighter than ||. This is voided when (code "00" and txn code 2) or when
                // the void status flag is set on its own.
                boolean isTrxnVoided = Utils.checkStringValue(BaseActivity.getRSPCode()) && BaseActivity.getRSPCode().equalsIgnoreCase("00") && BaseActivity.getTxnCode() == 2 || BaseActivity.getVoidStatus();
                json.put("Voided", isTrxnVoided ? "true" : "false");

                // ExtData comes from the display message in JSON but from the rsp message in XML.
                // SN also comes from a different helper in each format.
                StringBuilder finalData = getStringData(context, Utils.checkStringValue(BaseActivity.getDisplayMsg()) ? BaseActivity.getDisplayMsg() : "");
                json.put("ExtData", finalData);

                CommonAppPreference preference = new CommonAppPreference(context);
                String pairTypemode = preference.getString("pairingType", "");
                Utils.logPrint('I',"pin pad processInterimResponse slave pairType"+pairTypemode);
                json.put("pairType",pairTypemode);

                jsonRespObject.put("xmp", json);

                String spinRespString = jsonRespObject.toString();
                Utils.logPrint('I', "responseText::::" + spinRespString);

                // Only the JSON form is encrypted, using the stored server key and pairing type.
                // The XML form is sent as plain text.
                responseText= CryptClass.encryptByPlainMasterKey(spinRespString,preference.getString("serverPubKey",""),pairTypemode);
            } else {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                dbf.setNamespaceAware(false);
                DocumentBuilder builder = dbf.newDocumentBuilder();
                doc = builder.newDocument();
                Element xml = doc.createElement("xmp");
                doc.appendChild(xml);
                Element response = doc.createElement("response");
                xml.appendChild(response);
                Element refid = doc.createElement("RefId");
                // Unlike the JSON branch, these reads require the keys. A missing RefId,
                // RegisterId, TPN or transNum throws JSONException to the caller.
                refid.appendChild(doc.createTextNode(spinBuffer.getString(SpinConstants.refId)));

                response.appendChild(refid);
                Element peNumber = doc.createElement("RegisterId");
                peNumber.appendChild(doc.createTextNode(spinBuffer.getString(SpinConstants.regId)));

                response.appendChild(peNumber);
                Element tpnNumber = doc.createElement("TPN");
                tpnNumber.appendChild(doc.createTextNode(spinBuffer.getString(SpinConstants.TPN)));
                response.appendChild(tpnNumber);

                Element authCode = doc.createElement("AuthCode");
                authCode.appendChild(doc.createTextNode(BaseActivity.getAppCode()));
                response.appendChild(authCode);

                Element RRNNo = doc.createElement("PNRef");
                RRNNo.appendChild(doc.createTextNode(BaseActivity.getRRNCode()));

                response.appendChild(RRNNo);

                Element Invoice = doc.createElement("TransNum");
                // An empty transNum falls back to the invoice number.
                if (Utils.checkStringValue(spinBuffer.getString(SpinConstants.transNum)))
                    Invoice.appendChild(doc.createTextNode(spinBuffer.getString(SpinConstants.transNum)));
                else Invoice.appendChild(doc.createTextNode(BaseActivity.getInvoiceNumber()));
                response.appendChild(Invoice);

                Element resultCode = doc.createElement("ResultCode");

                if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85"))
                    resultCode.appendChild(doc.createTextNode("0"));
                else resultCode.appendChild(doc.createTextNode("1"));

                response.appendChild(resultCode);
                Element message = doc.createElement("Message");

                // There are no braces here. The inner else ("Approved") pairs with the "param"
                // check, and the outer else ("Canceled") pairs with the response-code check. A
                // non-empty "param" turns an approval into "Success".
                if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85"))
                    if (spinBuffer != null && spinBuffer.has("param") && Utils.checkStringValue(spinBuffer.getString("param"))) {
                        message.appendChild(doc.createTextNode("Success"));
                    } else
                        message.appendChild(doc.createTextNode("Approved"));
                else message.appendChild(doc.createTextNode("Canceled"));
                response.appendChild(message);

                String transactionType = "";
                if (spinBuffer != null && spinBuffer.has("PaymentType")) {
                    // "userChoice" is replaced with the name of the transaction type that actually
                    // ran.
                    if (spinBuffer.getString("PaymentType").equalsIgnoreCase("userChoice")) {
                        transactionType = Utils.getTxnNameFromTxnTypeCode(BaseActivity.getTransactionType());
                    } else {
                        transactionType = spinBuffer.getString("PaymentType");
                    }
                }
                // Transaction type 4 always reports "Cash" unless the payment type is empty.
                if (BaseActivity.getTransactionType() == 4 && Utils.checkStringValue(transactionType) && !transactionType.equalsIgnoreCase("Cash"))
                    transactionType = "Cash";

                Element card = doc.createElement("PaymentType");
                card.appendChild(doc.createTextNode(transactionType));
                response.appendChild(card);

                Element voided = doc.createElement("Voided");
                boolean isTrxnVoid = Utils.checkStringValue(BaseActivity.getRSPCode()) && BaseActivity.getRSPCode().equalsIgnoreCase("00") && BaseActivity.getTxnCode() == 2 || BaseActivity.getVoidStatus();

                voided.appendChild(doc.createTextNode(isTrxnVoid ? "true" : "false"));
                response.appendChild(voided);

                Element transType = doc.createElement("TransType");

                transType.appendChild(doc.createTextNode(spinBuffer.getString(SpinConstants.transType)));
                response.appendChild(transType);

                Element sn = doc.createElement("SN");
                sn.appendChild(doc.createTextNode(Utils.getSerialNumber()));
                response.appendChild(sn);
                Element extData = doc.createElement("ExtData");
                StringBuilder finalData = getStringData(context, Utils.checkStringValue(BaseActivity.getRspMsg()) ? BaseActivity.getRspMsg() : "");
                extData.appendChild(doc.createTextNode(finalData.toString()));
                response.appendChild(extData);

                // The element is added only when an AID exists, since getEMVData returns ""
                // otherwise.
                if (Utils.checkStringValue(getEMVData())) {
                    Element EMVData = doc.createElement("EMVData");
                    EMVData.appendChild(doc.createTextNode(getEMVData()));
                    response.appendChild(EMVData);
                }
                responseText = convertDocumentToString(doc);
            }
            Utils.logPrint('I',"responseText::::"+responseText);
            Utils.logPrint('I',"isProcessStarted::::"+isProcessStarted);

            // Nothing is sent unless a spin type is set and a process is in progress. Otherwise
            // the built response is dropped.
            if (Utils.checkStringValue(BaseActivity.getSpinType()) && isProcessStarted ) {

                if (BaseActivity.getSpinType().equalsIgnoreCase("1") ) {
                    exchangeStream.sendResponseHeaders(200, responseText.getBytes().length);
                    OutputStream os = exchangeStream.getResponseBody();
                    os.write(responseText.getBytes());
                    exchangeStream.close();
                    // Only the HTTP path clears isProcessStarted. The socket path leaves it set.
                    isProcessStarted = false;
                }else if(BaseActivity.getSpinType().equalsIgnoreCase("2") && BaseActivity.getPinPadMode()){

                    // The prefix tells approval messages apart from the "#RespInterimResp="
                    // messages sent on the same socket.
                    String approvalSendString = "#RespApprovalResp=" + responseText;
                    OutputStream outputStream = socket.getOutputStream();
                    outputStream.write(approvalSendString.getBytes());

                }

            }

        } catch (IOException e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));

        } catch (TransformerException e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }

    }

    /**
     * Builds a comma list in which IAD and ARC are always empty. For example, AID "a", app name
     * "b", TVR "c" and TSI "d" give "AID=a,AppName=b,TVR=c,TSI=d,IAD=,ARC=".
     */
    private static String getEMVData() {
        String EMVDetails = "";
        if (Utils.checkStringValue(BaseActivity.getAid())) {

            String AID = "AID=" + BaseActivity.getAid();
            String APPNAME = "AppName=" + BaseActivity.getApplication_Name();
            String TVR = "TVR=" + BaseActivity.getTvr();
            String TSI = "TSI=" + BaseActivity.getTsi();
            String IAD = "IAD=";
            String ARC = "ARC=";

            EMVDetails = AID + "," + APPNAME + "," + TVR + "," + TSI + ","+IAD+","+ARC;
        }

        return EMVDetails;

    }

    /**
     * send interim response to the pin pad socket
     * @param exchange exchange of the request being answered
     * @param data message string
     */
    private void processInterimResponse(HttpExchange exchange, String data, Activity context) throws JSONException {

        try {

            // Interim responses are sent only for JSON requests. For XML requests this method does
            // nothing.
            if (isJsonReq ) {

                CommonAppPreference preference = new CommonAppPreference(context);
                String interimResp;

                JSONObject respObj = new JSONObject();
                JSONObject json = new JSONObject();
                JSONObject cashJson = new JSONObject();
                json.put("DisplayMsg", data);

                String pairTypemode = preference.getString("pairingType", "");
                Utils.logPrint('I',"pin pad processInterimResponse slave pairType"+pairTypemode);
                json.put("pairType",pairTypemode);

                // The cash amounts, taxes and tag values are attached only when the message
                // contains the cash-abort text.
                if(data.contains(context.getResources().getString(R.string.txnabortedcash))){
                    cashJson.put("tip",BaseActivity.getTipAmount());
                    cashJson.put("tipFee",BaseActivity.getTipFee());
                    cashJson.put("actualAmount",BaseActivity.getActualAmount());
                    cashJson.put("fee",BaseActivity.getFeeAmount());
                    cashJson.put("baseFee",BaseActivity.getBaseFee());
                    cashJson.put("feeLabel",BaseActivity.getFeeLabel());
                    cashJson.put("lTax",BaseActivity.getLocalTax());
                    cashJson.put("lTaxFee",BaseActivity.getLocalTaxFee());
                    cashJson.put("lTaxCash",BaseActivity.getLocalTaxForCash());
                    cashJson.put("sTaxCash",BaseActivity.getStateTaxForCash());
                    cashJson.put("sTax",BaseActivity.getStateTax());
                    cashJson.put("sTaxFee",BaseActivity.getStateTaxFee());
                    cashJson.put("summedAmount",BaseActivity.getSummedAmount());
                    cashJson.put("lTaxLabel",BaseActivity.getLocalTaxLabel());
                    cashJson.put("sTaxLabel",BaseActivity.getStateTaxLabel());
                    cashJson.put("cashSavingMsg",BaseActivity.getPrintSaveMsg());
                    cashJson.put("cashMessageCredit",BaseActivity.getCustomCreditMessage());
                    cashJson.put("navigationFrom",BaseActivity.getNavigationFrom());

                    //for tag values and tag labels
                    cashJson.put(SpinConstants.tagValue1,BaseActivity.getTagValue1());
                    cashJson.put(SpinConstants.tagLabel1,BaseActivity.getTagLabel1());
                    cashJson.put(SpinConstants.tagValue2,BaseActivity.getTagValue2());
                    cashJson.put(SpinConstants.tagLabel2,BaseActivity.getTagLabel2());
                    cashJson.put(SpinConstants.tagValue3,BaseActivity.getTagValue3());
                    cashJson.put(SpinConstants.tagLabel3,BaseActivity.getTagLabel3());


                }

                respObj.put("InterimResp", json);
                // CashTxnData is always present. It is an empty object unless the cash-abort
                // branch ran.
                respObj.put("CashTxnData", cashJson);
                interimResp = respObj.toString();
                Utils.logPrint('I',"interimresponseText::::"+interimResp);
                interimResp = CryptClass.encryptByPlainMasterKey(interimResp,preference.getString("serverPubKey",""),pairTypemode);

                // An interim response that finds no connected socket is logged and dropped.
                if (socket != null && socket.isConnected()) {


                    String interimResponse = "#RespInterimResp=" + interimResp;

                    OutputStream outputStream = socket.getOutputStream();
                    Utils.logPrint('I',"RespInterimResp write start");
                    outputStream.write(interimResponse.getBytes());
                    // The socket is closed only after the cash-abort message has been written, so
                    // the receiver gets it first.
                    if(data.contains(context.getResources().getString(R.string.txnabortedcash))){
                        Utils.logPrint('I',"RespInterimResp closeSocketForPinpadCash");
                        closeSocketForPinpadCash();
                    }

                    Utils.logPrint('I', "RespInterimResp");

                }else Utils.logPrint('I',"RespInterimResp socket not connected");

            }
        } catch (IOException e) {
            Utils.logPrint('I',"IOException local spin connector");
            Utils.logPrint('E',Utils.stackTraceToString(e));

        }catch (Exception e){
            Utils.logPrint('I',"Exception local spin connector");
        } catch (Error error){
            Utils.logPrint('I',"Error processInterimResponse"+ error.getLocalizedMessage());
        }
    }

    private void closeSocketForPinpadCash() throws IOException {
        // The process flag is cleared even outside pin pad mode. Only the socket close and
        // connectionAccepted depend on that mode.
        isProcessStarted =false;
        Utils.logPrint('E', "isProcessStarted-" + isProcessStarted);
        if(BaseActivity.getPinPadMode()) {
            if (socket != null)
                socket.close();
            connectionAccepted =false;
        }
    }

    /**
     * Builds one comma-separated list of Key=Value pairs for the current transaction from the
     * values held in BaseActivity. Pairs are joined with "," and nothing is escaped, so a value
     * that contains a comma would split into extra fields. Only walletTxnData, Name and SignPath
     * are re-encoded for this. Throws UnsupportedEncodingException from URLEncoder and
     * JSONException from its declared callees.
     */
    private StringBuilder getStringData(Activity activity, String declineReason) throws UnsupportedEncodingException, JSONException {
        StringBuilder postData = new StringBuilder();

        // Amount is the actual amount plus the base fee, for example 10.00 + 0.35 gives
        // Amount=10.35. BaseAmount below is built from the same sum, so the two fields always
        // carry the same value.
        String amount = "Amount=" + Utils.getFormattedDoubleNumber(Utils.getDoubleValue(BaseActivity.getActualAmount()) + Utils.getDoubleValue(String.valueOf(BaseActivity.getBaseFee())));
        String baseamt = "BaseAmount=" + Utils.getFormattedDoubleNumber(Utils.getDoubleValue(BaseActivity.getActualAmount()) + Utils.getDoubleValue(String.valueOf(BaseActivity.getBaseFee())));
        String invoiceNumber = "InvNum=" + BaseActivity.getInvoiceNumber();

        String Type = "CardType=" + BaseActivity.getCardType();
        CommonAppPreference commonAppPreference = new CommonAppPreference(activity);

        // Tip includes the tip fee and any adjusted tip amount
        StringBuilder tip = new StringBuilder();
        // The tip fee is added only when a tip amount is set; with no tip both parts count as 0.0
        // even if a tip fee exists.
        double tips = Utils.checkStringValue(BaseActivity.getTipAmount()) ? (Utils.getDoubleValue(BaseActivity.getTipAmount()) + Utils.getDoubleValue(String.valueOf(BaseActivity.getTipFee()))) : 0.0;
        // The dollar sign is stripped before Double.parseDouble, which throws
        // NumberFormatException if what remains is not a number. That exception is not caught
        // here.
        double adjustTips = Utils.checkStringValue(String.valueOf(BaseActivity.getTipAdjustedAmount())) ? (Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getTipAdjustedAmount()))) : 0.0;

        // For example, a tip of 2.00, a tip fee of 0.10 and an adjusted tip of 1.00 give Tip=3.10.
        double totalTip = tips + adjustTips;
        tip.append("Tip=" + (Utils.getAmountWithoutDollarSign(Utils.checkStringValue(String.valueOf(totalTip)) ? Utils.getFormattedStringNumber(TipManager.getInstance().tipPadding(String.valueOf(totalTip))) : "0.00")));

        Utils.logPrint('I', "Fee::::" + BaseActivity.getFeeAmount());

        String fees = Utils.checkStringValue(BaseActivity.getFeeAmount()) ? ("Fee=" + Utils.getFormattedDoubleNumber(Utils.getDoubleValue(BaseActivity.getFeeAmount()))) : "Fee=0.00";

        Utils.logPrint('I', "disc::::" + BaseActivity.getDiscValue());

        String disc = Utils.checkStringValue(BaseActivity.getDiscValue()) ? ("Disc=" + Utils.getFormattedDoubleNumber(Utils.getDoubleValue(BaseActivity.getDiscValue()))) : "Disc=0.00";
        Utils.logPrint('I', "CashBack::::" + BaseActivity.getCashAdvance());
        String cashBackValue = Utils.checkStringValue(BaseActivity.getCashAdvance()) ? ("CashBack=" + Utils.getFormattedDoubleNumber(Utils.getDoubleValue(BaseActivity.getCashAdvance()))) : "CashBack=0.00";

        Utils.logPrint('I', "tax1::::" + BaseActivity.getLocalTax());
        // City and state tax each include their own fee, for example a tax of 0.50 and a fee of
        // 0.05 give TaxCity=0.55.
        String Tax1 = Utils.checkStringValue(BaseActivity.getLocalTax()) ? ("TaxCity=" + Utils.getFormattedDoubleNumber(Utils.getDoubleValue(BaseActivity.getLocalTax()) + Utils.getDoubleValue(String.valueOf(BaseActivity.getLocalTaxFee())))) : "TaxCity=0.00";
        Utils.logPrint('I', "tax2::::" + BaseActivity.getStateTax());
        String tax2 = Utils.checkStringValue(BaseActivity.getStateTax()) ? ("TaxState=" + Utils.getFormattedDoubleNumber(Utils.getDoubleValue(BaseActivity.getStateTax()) + Utils.getDoubleValue(String.valueOf(BaseActivity.getStateTaxFee())))) : "TaxState=0.00";
        // TaxAmount sums both taxes and both fees without the emptiness checks used for TaxCity
        // and TaxState, so it relies on getDoubleValue handling unset values.
        String TaxAmount = "TaxAmount=" + Utils.getFormattedDoubleNumber(Utils.getDoubleValue(BaseActivity.getLocalTax()) + Utils.getDoubleValue(String.valueOf(BaseActivity.getLocalTaxFee())) + Utils.getDoubleValue(BaseActivity.getStateTax()) + Utils.getDoubleValue(String.valueOf(BaseActivity.getStateTaxFee())));

        String feeLabel = "FeeLabel=" + BaseActivity.getFeeLabel();
        String batchNum = "BatchNum=" + BaseActivity.getBatchNumber();
        String cardLast = "AcntLast4=" + BaseActivity.getCardLast4digits();
        String maskPan = "AcntFirst4=" + Utils.getCardFirst4digits(BaseActivity.getCardMaskPan());

        String bin = "BIN=" + Utils.getBinNumber(BaseActivity.getCardMaskPan());
        // The card holder name is percent-encoded so that it can sit inside the comma-separated
        // list; with no name the field is sent as a bare "Name=".
        String hName = (Utils.checkStringValue(BaseActivity.gethName()) ? ("Name=" + Utils.percentEncoding(BaseActivity.gethName())) : "Name=");
        String localDate = Utils.getCurrentDate();

        // Local date and time are used unless the transaction carries its own
        String dateTime = "DateTime=" + localDate.replaceAll("-", "") + Utils.getCurrentTime().replaceAll(":", "");
        // The transaction's own date and time replace the device clock only when both are set. If
        // only one is set, the local clock is used for both.
        if (Utils.checkStringValue(BaseActivity.getCurrentDate()) && Utils.checkStringValue(BaseActivity.getCurrentTime())) {
            dateTime = "DateTime=" + BaseActivity.getCurrentDate() + BaseActivity.getCurrentTime();
        }

        String txnCode = "TxnCode=" + BaseActivity.getTxnCode();
        String tax1ProdName = "Tax1Label=" + BaseActivity.getLocalTaxLabel();
        String discLabel = "DiscLabel=" + BaseActivity.getDiscLabel();
        String cashMessage = "customCashMessage=" + BaseActivity.getCustomCashMessage();
        String creditMessage = "customCreditMessage=" + BaseActivity.getCustomCreditMessage();
        String tax2ProdName = "Tax2Label=" + BaseActivity.getStateTaxLabel();
        String respCode = "RespCode=" + BaseActivity.getRSPCode();
        String RRN = "RRN=" + BaseActivity.getRRNCode();
        String numberTipLine = "TipLine=" + BaseActivity.getTipLine();
        String traceNo = "TraceNum=" + BaseActivity.getInvoiceNumber();
        String hostTxnId = "HostTxnId=" + BaseActivity.getHostTxnId();
        String pin = "Pin=" + BaseActivity.getPin();
        String pinMode = "PinMode=" + BaseActivity.getPinMode();

        String txnType = "TxnType=" + BaseActivity.getTransactionType();
        String signLine = "SignLine=" + BaseActivity.getSignatureLine();
        String entryMode = "";
        Utils.logPrint('I', "entry type" + BaseActivity.getTransactionMode());
        // The entry type is sent as the value mapped from the transaction mode, not as the raw
        // mode.
        entryMode = "EntryType=" + Utils.getEntryTypeBasedonMode(BaseActivity.getTransactionMode());
        String totalAmt = "TotalAmt=" + Utils.getAmountWithoutDollarSign(BaseActivity.getSummedAmount());
        // URLEncoder.encode throws NullPointerException if the signature path is null, and that
        // exception escapes this method.
        String signPath = "SignPath=" + URLEncoder.encode(BaseActivity.getSignaturePath(), "UTF-8");
        // Gift mode is reported when either the transaction title marks it as gift or the gift
        // flag is set.
        String isGiftMode = "isGiftMode=" + (GiftManger.isGiftMode(BaseActivity.getTransactionTitle()) || BaseActivity.isGiftMode());

        Utils.logPrint('I', "GiftBalAmount::::" + BaseActivity.getBalanceAmnt());

        String giftbalanceAmount = Utils.checkStringValue(BaseActivity.getBalanceAmnt()) ? ("GiftBalAmount=" + Utils.getAmountWithoutDollarSign(BaseActivity.getBalanceAmnt())) : "GiftBalAmount=";
        String ebtCashBalAmt = Utils.checkStringValue(BaseActivity.getEbtCashBalance()) ? ("ebtCashBalAmount=" + Utils.getAmountWithoutDollarSign(BaseActivity.getEbtCashBalance())) : "ebtCashBalAmount=";
        Utils.logPrint('I', "ebtCashBalAmount::::" + ebtCashBalAmt);
        // Wallet transaction
        String isWalletMode = "isWalletMode=" + (BaseActivity.isWalletMode());
        String transactionTitle = "txnLabel=" + BaseActivity.getTransactionTitle();

        // Survey
        String surveyQuestion = "surveyQuestion=" + (BaseActivity.getSurveyQuestion());
        String surveyAnswer = "surveyAnswer=" + (BaseActivity.getSurveyAnswer());
        String walletPayMethod = "walletPayMethod=" + (BaseActivity.getWalletPaymentMethod());
        Utils.logPrint('I', "walletPayMethod::::" + walletPayMethod);
        String walletTxnNumber = "walletTxnPaymentNum=" + (BaseActivity.getWalletPaymentTxnNumber());
        // Commas inside the wallet data are turned into "|" so that they do not add fields to the
        // comma-separated list.
        String walletTxnData = "walletTxnData=" + BaseActivity.getWalletTxnData().replaceAll(",", "|");

        // Falls back to an empty device id when the preference is not stored.
        String deviceID = "deviceId=" + commonAppPreference.getString("sensePassDeviceAliasKey", "");
        String walletConfirmation = "walletConfirmationId=" + (BaseActivity.getWalletTxnConfirmationID());
        // Profile data
        String profileIDKey = "profileId=" + (BaseActivity.getProfileId());
        String profileNameKey = "profileName=" + (BaseActivity.getProfileName());
        // True cash
        String trueCash = Utils.checkStringValue(BaseActivity.getTrueCashDisFeeAmount()) ? ("trueCashDiscountFee=" + BaseActivity.getTrueCashDisFeeAmount()) : "";

        String dueAmnt = "dueAmnt=";
        if (Utils.checkStringValue(BaseActivity.getDueAmnt())) {
            // If reformatting the due amount throws, the field stays as the bare "dueAmnt=" and
            // building continues.
            try {
                dueAmnt = "dueAmnt=" + Utils.getAmountWithoutDollarSign(BaseActivity.getDueAmnt());
            } catch (NumberFormatException e) {
                Utils.logPrint('I', "catch exception" + e.getLocalizedMessage());
            } catch (Exception e) {
                Utils.logPrint('I', "catch exception" + e.getLocalizedMessage());
            }
        }
        String approvedAmnt = Utils.checkStringValue(BaseActivity.getApprovedAmnt()) ? ("approvedAmnt=" + Utils.getAmountWithoutDollarSign(BaseActivity.getApprovedAmnt())) : "approvedAmnt=";
        String offlinePin = "offlinePin=" + TxnConstant.PIN_OFFLINE;
        String fallbackMode = "fallBackMode=" + BaseActivity.getFallback();
        String networkMode = "networkMode=" + BaseActivity.getNetWorkMode();

        String errDeclineReason = "declineReason=" + declineReason;

        // Start and end time of the transaction
        String txnStartTime = "txnStartTime=" + BaseActivity.getTxnStartTime();
        String txnEndTime = "txnEndTime=" + BaseActivity.getTxnEndTime();

        // Signature as Base64, only in pin pad mode
        String EncodeSign = "";
        try {
            // A Base64 signature is added only in pin pad mode with a signature path. On any
            // failure the error is logged and the field is sent empty, again leaving an empty slot
            // between commas.
            if (Utils.checkStringValue(BaseActivity.getSignaturePath()) && BaseActivity.getPinPadMode()) {
                EncodeSign = "encodedSign=" + SignManager.getInstance().convertPathToBase64New(BaseActivity.getSignaturePath());
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        String pagoWallet = "pagoWalletFlashMessage=" + BaseActivity.getPagoWalletFlashMessage();
        String pagoConfCode = "pagoConfirmationCode=" + BaseActivity.getPagoConfirmationCode();
        String pagoMerchantId = "pagoMerchantTransactionId=" + BaseActivity.getPagoMerchantTransactionId();
        String pagoCommittedid = "pagoCommittedTransactionId=" + BaseActivity.getPagoCommittedTransactionId();
        String L2L3flag = "L2L3flag=" + (BaseActivity.getL3Flag());
        String txnIdKey = "txnId=" + (BaseActivity.getTxnId());

        String hcn = "HCN=" + BaseActivity.getHCN();

        String printSaveMsg = "PrintSaveMsg=" + BaseActivity.getPrintSaveMsg();

        String tagLabel1 = "TagLabel1=" + BaseActivity.getTagLabel1();
        String tagLabel2 = "TagLabel2=" + BaseActivity.getTagLabel2() ;
        String tagLabel3 = "TagLabel3=" + BaseActivity.getTagLabel3() ;

        String tagValue1 = "TagValue1=" + BaseActivity.getTagValue1();
        String tagValue2 = "TagValue2=" + BaseActivity.getTagValue2() ;
        String tagValue3 = "TagValue3=" + BaseActivity.getTagValue3() ;

        Utils.logPrint('I', "PrintSaveMsg------------");

        postData.append(amount)
                .append(",").append(dueAmnt)
                .append(",").append(approvedAmnt)
                .append(",").append(invoiceNumber)
                .append(",").append(Type)
                .append(",").append(tip)
                .append(",").append(fees)
                .append(",").append(disc)
                .append(",").append(discLabel)
                .append(",").append(batchNum)
                .append(",").append(cashBackValue)
                .append(",").append(cardLast)
                .append(",").append(maskPan)
                .append(",").append(bin)
                .append(",").append(hName)
                .append(",").append(feeLabel)
                .append(",").append(baseamt)
                .append(",").append(txnCode)
                .append(",").append(Tax1)
                .append(",").append(tax1ProdName)
                .append(",").append(cashMessage)
                .append(",").append(creditMessage)
                .append(",").append(trueCash)
                .append(",").append(tax2)
                .append(",").append(tax2ProdName)
                .append(",").append(numberTipLine)
                .append(",").append(respCode)
                .append(",").append(RRN)
                .append(",").append(traceNo)
                .append(",").append(hostTxnId)
                .append(",").append(txnIdKey)
                .append(",").append(printSaveMsg)
                .append(",").append(L2L3flag);
        // These PIN, HCN and tag pairs appear only in pin pad mode, so the field count of the list
        // differs between modes.
        if (BaseActivity.getPinPadMode()) {
            postData.append(",").append(pin)
                    .append(",").append(pinMode)
                    .append(",").append(hcn)
                    .append(",").append(pinMode)
                    .append(",").append(tagLabel1)
                    .append(",").append(tagLabel2)
                    .append(",").append(tagLabel3)
                    .append(",").append(tagValue1)
                    .append(",").append(tagValue2)
                    .append(",").append(tagValue3);
        }
        // DateTime is the last pair unless a decline reason follows it.
        postData.append(",").append(txnType)
                .append(",").append(entryMode)
                .append(",").append(totalAmt)
                .append(",").append(TaxAmount)
                .append(",").append(isGiftMode)
                .append(",").append(giftbalanceAmount)
                .append(",").append(ebtCashBalAmt)
                .append(",").append(isWalletMode)
                .append(",").append(transactionTitle)
                .append(",").append(surveyQuestion)
                .append(",").append(surveyAnswer)
                .append(",").append(walletPayMethod)
                .append(",").append(walletTxnNumber)
                .append(",").append(walletTxnData)
                .append(",").append(deviceID)
                .append(",").append(walletConfirmation)
                .append(",").append(signLine)
                .append(",").append(signPath)
                .append(",").append(profileIDKey)
                .append(",").append(profileNameKey)
                .append(",").append(offlinePin)
                .append(",").append(fallbackMode)
                .append(",").append(EncodeSign)
                .append(",").append(networkMode)
                .append(",").append(txnStartTime)
                .append(",").append(txnEndTime)
                .append(",").append(pagoWallet)
                .append(",").append(pagoConfCode)
                .append(",").append(pagoCommittedid)
                .append(",").append(pagoMerchantId)
                .append(",").append(dateTime);
        // The decline reason is sent unless the response code is "00"
        if (!Utils.checkStringValue(BaseActivity.getRSPCode()) || !BaseActivity.getRSPCode().equalsIgnoreCase("00")) {
            // The decline reason is added when the response code is missing or differs from "00",
            // ignoring case. An approved transaction therefore carries no declineReason pair.
            postData.append(",").append(errDeclineReason);
        }
        return postData;
    }


    /**
     * Builds the batch report list: transaction count, per-type amount sums and the batch total.
     * Each amount is passed through prepareDisplayAmount and has its dollar sign removed before
     * parsing. A value that still does not parse throws NumberFormatException out of this method.
     */
    private static StringBuilder getTransReportData(BatchProfiles batchProfiles) throws UnsupportedEncodingException {
        StringBuilder postData = new StringBuilder();

        String totalTrns = "TrnsCnt=" + batchProfiles.getTotal_transactions();
        double SaleTrsn = 0;
        double ReturnTrnd = 0;
        double voidtxn = 0;
        double OpenAuthText = 0;
        double ticketClose = 0;

        // Sum the summary amounts per index: 1 sale, 2 ticket, 3 return, 4-6 void, 7 auth
        if (batchProfiles.getBatch_profiles().size() > 0) {
            // Entries whose index is not 1 to 7 are skipped. With no profiles or no summaries,
            // every sum stays 0.0.
            for (int i = 0; i < batchProfiles.getBatch_profiles().size(); i++) {

                if (batchProfiles.getBatch_profiles().get(i).getBatch_summary().size() > 0) {
                    for (int j = 0; j < batchProfiles.getBatch_profiles().get(i).getBatch_summary().size(); j++) {
                        if (batchProfiles.getBatch_profiles().get(i).getBatch_summary().get(j).getInx().equals("1")) {
                            SaleTrsn = SaleTrsn + Double.parseDouble(Utils.getAmountWithoutDollarSign(BreakUpManager.getInstance().prepareDisplayAmount(batchProfiles.getBatch_profiles().get(i).getBatch_summary().get(j).getAmount())));

                        } else if (batchProfiles.getBatch_profiles().get(i).getBatch_summary().get(j).getInx().equals("2")) {

                            ticketClose = ticketClose + Double.parseDouble(Utils.getAmountWithoutDollarSign(BreakUpManager.getInstance().prepareDisplayAmount(batchProfiles.getBatch_profiles().get(i).getBatch_summary().get(j).getAmount())));

                        } else if (batchProfiles.getBatch_profiles().get(i).getBatch_summary().get(j).getInx().equals("3")) {
                            ReturnTrnd = ReturnTrnd + Double.parseDouble(Utils.getAmountWithoutDollarSign(BreakUpManager.getInstance().prepareDisplayAmount(batchProfiles.getBatch_profiles().get(i).getBatch_summary().get(j).getAmount())));

                        } else if (batchProfiles.getBatch_profiles().get(i).getBatch_summary().get(j).getInx().equals("4") || batchProfiles.getBatch_profiles().get(i).getBatch_summary().get(j).getInx().equals("5") || batchProfiles.getBatch_profiles().get(i).getBatch_summary().get(j).getInx().equals("6")) {
                            voidtxn = voidtxn + Double.parseDouble(Utils.getAmountWithoutDollarSign(BreakUpManager.getInstance().prepareDisplayAmount(batchProfiles.getBatch_profiles().get(i).getBatch_summary().get(j).getAmount())));

                        } else if (batchProfiles.getBatch_profiles().get(i).getBatch_summary().get(j).getInx().equals("7")) {
                            OpenAuthText = OpenAuthText + Double.parseDouble(Utils.getAmountWithoutDollarSign(BreakUpManager.getInstance().prepareDisplayAmount(batchProfiles.getBatch_profiles().get(i).getBatch_summary().get(j).getAmount())));
                        }
                    }
                }
            }
        }

        // The sums are doubles joined without formatting, so 10.5 prints as "10.5" and not
        // "10.50". Adding binary fractions can also show digits such as 0.30000000000000004.
        String saleAmount = "SaleAmt=" + SaleTrsn;
        String refundAmount = "ReturnAmt=" + ReturnTrnd;
        String voidAmount = "VoidAmt=" + voidtxn;
        String authAmount = "AuthAmt=" + OpenAuthText;
        String ticketAmount = "TicketAmt=" + ticketClose;
        // TotalAmt comes from the batch total as reported, not from the sums above, so the two
        // need not agree.
        String totalAmt = "TotalAmt=" + batchProfiles.getBatch_total();

        postData.append("App=DvPayLite")
                .append(",").append(totalTrns)
                .append(",").append(saleAmount)
                .append(",").append(refundAmount)
                .append(",").append(voidAmount)
                .append(",").append(authAmount)
                .append(",").append(ticketAmount)
                .append(",").append(totalAmt);
        return postData;
    }

    private void sendSocketResp(Activity context, String respData) throws IOException  {
        try {
            if (socket != null && socket.isConnected()) {
                OutputStream out = socket.getOutputStream();
                Utils.logPrint('I',"spin proxy server write respData "+out);
                if (BaseActivity.getPinPadMode()) {
                    out.write(("#Resp" + respData).getBytes());
                    return;
                }
                // Drop the XML declaration (38 characters) before sending
                if(respData.contains("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")){
                    respData=respData.substring(respData.indexOf("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")+38);

                }
                Utils.logPrint('I',"responseText:removed header::" + respData);
                Utils.logPrint('I',"spin proxy server write socket Data "+socket);
                Utils.logPrint('I',"spin proxy server Socket getReceiveBufferSize : "+socket.getReceiveBufferSize());
                byte[] responseBytes =(respData + TERMINAL_END_STRING).getBytes();
                Utils.logPrint('I',"spin proxy server write respData "+out.toString());
                Utils.logPrint('I',"spin proxy write responseBytes length : "+responseBytes.length);

                out.write(responseBytes);
                isProcessStarted =false;

            } else {
                Utils.logPrint('I',"spin send response socket not connected ");
                if(context==null)
                {
                    try {
                        context = (Activity) BaseActivity.getmContext().get();


                    } catch (Exception e) {
                        Utils.logPrint('E',"exception response" + e.getLocalizedMessage());
                    }
                }

                if (!BaseActivity.getPinPadMode()) {
                    CommonAppPreference commonAppPreference = new CommonAppPreference(context);
                    if (Utils.checkStringValue(commonAppPreference.getString("SPIN_PROXY_URL", ""))
                            && Utils.checkStringValue(commonAppPreference.getString("SPIN_PROXY_PORT", ""))) {
                        socket = new Socket(
                                commonAppPreference.getString("SPIN_PROXY_URL", ""),
                                Integer.parseInt(commonAppPreference.getString("SPIN_PROXY_PORT", "")));
                    } else {

                        socket = new Socket("proxy.test.example", 48777);

                    }
                    if (socket != null && socket.isConnected())
                        sendSocketResp(context, respData);


                } else {
                    Utils.logPrint('E',"send response failed not spin mode");
                    if (socket != null) {
                        socket.close();
                    }
                    connectionAccepted = false;
                    pinpadServerStarted = false;
                    isProcessStarted = false;
                }
            }


        } catch (Exception e) {

            if(context==null)
            {
                try {
                    context = (Activity) BaseActivity.getmContext().get();
                } catch (Exception e1) {
                    Utils.logPrint('E',"exception response" + e1.getLocalizedMessage());
                }
            }
            Utils.logPrint('I',"response exception" + e.getLocalizedMessage() + "----" + BaseActivity.getPinPadMode());
            Utils.logPrint('E',Utils.stackTraceToString(e));

            if (!BaseActivity.getPinPadMode()) {

                CommonAppPreference commonAppPreference = new CommonAppPreference(context);
                if (Utils.checkStringValue(commonAppPreference.getString("SPIN_PROXY_URL", ""))
                        && Utils.checkStringValue(commonAppPreference.getString("SPIN_PROXY_PORT", ""))) {
                    socket = new Socket(
                            commonAppPreference.getString("SPIN_PROXY_URL", ""),
                            Integer.parseInt(commonAppPreference.getString("SPIN_PROXY_PORT", "")));
                } else {

                    socket = new Socket("proxy.test.example", 48777);

                }
                if (socket != null && socket.isConnected())
                    sendSocketResp(context, respData);


            }
            else {
                if (socket != null) {
                    socket.close();
                }
                connectionAccepted = false;
                pinpadServerStarted = false;

            }
        } finally {

            isProcessStarted =false;
            Utils.logPrint('E',"isProcessStarted-" + isProcessStarted);
            if (BaseActivity.getPinPadMode()) {
                if (socket != null) {
                    socket.close();
                    connectionAccepted = false;
                } else {
                    connectionAccepted = false;
                }
            }

        }


    }
    private static void sendInterimSocketResp(String respData) throws IOException {
        try {
            OutputStream out = socket.getOutputStream();
            if (BaseActivity.getPinPadMode()) {
                out.write(("#Resp" + respData).getBytes());
            } else {
                Utils.logPrint('I',"responseText:::" + respData);
                out.write((respData + TERMINAL_END_STRING).getBytes());
            }
        } catch (Exception e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }
    }

	private void processErrorResponse(
			Activity activity, HttpExchange httpExchangeRes, String displayErrorMsg, String respErrorMsg)
			throws ParserConfigurationException, JSONException {
		Utils.logPrint('I', "displayErrorMsg:::" + displayErrorMsg
				+ " :respErrorMsg: " + respErrorMsg);
		try {
			String responseText;
			if (isJsonReq) {

				JSONObject xmpJson = new JSONObject();
				JSONObject responseJson = new JSONObject();

				// getString throws JSONException for a missing key, and only regId and TPN are
				// checked with has(). A non-null spinBuffer must therefore carry refId,
				// paymentType and transType. Otherwise the exception leaves this method, since the
				// catch below covers only IOException and TransformerException.
				responseJson.put(SpinConstants.refId, (spinBuffer != null ? spinBuffer.getString(SpinConstants.refId)
						: ""));
				responseJson.put(SpinConstants.regId,
						(spinBuffer != null && spinBuffer.has(SpinConstants.regId) ? spinBuffer
								.getString(SpinConstants.regId) : ""));
				responseJson.put(SpinConstants.TPN, (spinBuffer != null && spinBuffer.has(SpinConstants.TPN) ? spinBuffer
						.getString(SpinConstants.TPN) : ""));
				responseJson.put(SpinConstants.paymentType, (spinBuffer != null ? spinBuffer
						.getString(SpinConstants.paymentType) : ""));
				responseJson.put(SpinConstants.transNum, BaseActivity.getInvoiceNumber());
				responseJson.put("ResultCode", "1");
				if(Utils.checkStringValue(displayErrorMsg)) {
					responseJson.put("Message", displayErrorMsg);
					responseJson.put("RespMsg", respErrorMsg);
					// ExtData is left out when the shown message is the service-busy text.
					if(!displayErrorMsg.equalsIgnoreCase(activity.getString(R.string.servicebusy))){
					responseJson.put("ExtData", getStringData(activity, respErrorMsg));
					}
				} else {
					// With no display message, a generic decline is sent and RespMsg is left out.
					responseJson.put("Message", "Transaction declined");
				}
				responseJson.put("SN", Utils.getDeviceSerialNumber(Utils.getModel()));
				responseJson.put(SpinConstants.transType, (spinBuffer != null ? spinBuffer
						.getString(SpinConstants.transType) : ""));
				// && binds tighter than ||, so Voided is "true" whenever the void status is set,
				// or when the response code is "00" and the transaction code is 2.
				if (Utils.checkStringValue(BaseActivity.getRSPCode())
						&& (BaseActivity.getRSPCode()).equalsIgnoreCase("00") && BaseActivity.getTxnCode() == 2
						|| BaseActivity.getVoidStatus()) {
					responseJson.put("Voided", "true");
				} else {
					responseJson.put("Voided", "false");
				}


				CommonAppPreference commPreference = new CommonAppPreference(activity);
				String pairType = commPreference.getString(
						"pairingType", "");
				Utils.logPrint('I', "pin pad processInterimResponse slave pairType" + pairType);

				responseJson.put("pairType", pairType);
				xmpJson.put("xmp", responseJson);
				responseText = xmpJson.toString();
				Utils.logPrint('I', "responseText::::" + responseText);
				String serverPubKey = commPreference
						.getString("serverPubKey", "");
				// The JSON reply is encrypted with the stored server key and pairing type. The XML
				// replies are sent as plain text.
				responseText = CryptClass.encryptByPlainMasterKey(responseText, serverPubKey, pairType);
			} else {
				// "Invalid range" gets a short reply holding only Message and, when present, TPN.
				// It has no ResultCode, Voided or ExtData.
				if (Utils.checkStringValue(respErrorMsg) && respErrorMsg.equalsIgnoreCase("Invalid range")) {
					DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
					dbfac.setNamespaceAware(false);
					Document doc = dbfac.newDocumentBuilder().newDocument();

					Element xmpElem = doc.createElement("xmp");
					doc.appendChild(xmpElem);
					Element resp = doc.createElement("response");
					xmpElem.appendChild(resp);

					Element errorMsg = doc.createElement("Message");
					errorMsg.appendChild(doc.createTextNode(respErrorMsg));
					resp.appendChild(errorMsg);

					if (spinBuffer != null && Utils.checkStringValue(spinBuffer.getString(SpinConstants.TPN))) {
						Element tpn = doc.createElement("TPN");
						tpn.appendChild(doc.createTextNode(spinBuffer != null ? spinBuffer
								.getString(SpinConstants.TPN) : ""));
						resp.appendChild(tpn);
					}
					responseText = convertDocumentToString(doc);
				} else {
					DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
					dbfac.setNamespaceAware(false);
					Document doc = dbfac.newDocumentBuilder().newDocument();
					Element xmpElem = doc.createElement("xmp");
					doc.appendChild(xmpElem);
					Element resp = doc.createElement("response");
					xmpElem.appendChild(resp);

					if (Utils.checkStringValue(respErrorMsg)) {
						if(respErrorMsg.equalsIgnoreCase("Unknown reference Id")) {
							Element errorMsg = doc.createElement("Message");
							// Response codes "00" and "85" report "Approved" here and in the other
							// branches that test them. For any other code, the message depends on
							// respErrorMsg.
							if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85")) {
								errorMsg.appendChild(doc.createTextNode("Approved"));
							} else {
								errorMsg.appendChild(doc.createTextNode("Not Found"));
							}
							resp.appendChild(errorMsg);
						}
						else if(respErrorMsg.equalsIgnoreCase("Invalid reference Id")) {
							Element errorMsg = doc.createElement("Message");
							if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85")) {
								errorMsg.appendChild(doc.createTextNode("Approved"));
							} else {
								errorMsg.appendChild(doc.createTextNode("Canceled"));
							}
							resp.appendChild(errorMsg);
						} else if(respErrorMsg.equalsIgnoreCase("Service Busy")) {
							Element errorMsg = doc.createElement("Message");
							errorMsg.appendChild(doc.createTextNode("Canceled"));
							resp.appendChild(errorMsg);
						} else if(respErrorMsg.equalsIgnoreCase("Transaction data not found")) {
							Element errorMsg = doc.createElement("Message");
							errorMsg.appendChild(doc.createTextNode("Not found"));
							resp.appendChild(errorMsg);
						} else {
							Element errorMsg = doc.createElement("Message");
							if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85")) {
								errorMsg.appendChild(doc.createTextNode("Approved"));
							} else {
								errorMsg.appendChild(doc.createTextNode("Canceled"));
							}
							resp.appendChild(errorMsg);
						}
					} else {
						Element errorMsg = doc.createElement("Message");
						if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85")) {
							errorMsg.appendChild(doc.createTextNode("Approved"));
						} else {
							errorMsg.appendChild(doc.createTextNode("Canceled"));
						}
						resp.appendChild(errorMsg);
					}

					// These reads also throw for a missing key. On this path a non-null spinBuffer
					// must hold refId, regId, TPN and transNum, even when their values are empty
					// and the elements are left out.
					if (spinBuffer != null && Utils.checkStringValue(spinBuffer.getString(SpinConstants.refId))) {
						Element refId = doc.createElement("RefId");
						refId.appendChild(doc.createTextNode(spinBuffer != null ? spinBuffer.getString(SpinConstants.refId) : ""));
						resp.appendChild(refId);
					}
					if (spinBuffer != null && Utils.checkStringValue(spinBuffer.getString(SpinConstants.regId))) {
						Element regId = doc.createElement("RegisterId");
						regId.appendChild(doc.createTextNode(spinBuffer != null ? spinBuffer.getString(SpinConstants.regId) : ""));
						resp.appendChild(regId);
					}

					if (spinBuffer != null && Utils.checkStringValue(spinBuffer.getString(SpinConstants.TPN))) {
						Element tpn = doc.createElement("TPN");
						tpn.appendChild(doc.createTextNode(spinBuffer != null ? spinBuffer.getString(SpinConstants.TPN) : ""));
						resp.appendChild(tpn);
					}
					if (spinBuffer != null && Utils.checkStringValue(spinBuffer.getString(SpinConstants.transNum))) {
						Element transNum = doc.createElement("TransNum");
						transNum.appendChild(doc.createTextNode(spinBuffer.getString(SpinConstants.transNum)));
						resp.appendChild(transNum);
					}
					Element resultCode = doc.createElement("ResultCode");
					resultCode.appendChild(doc.createTextNode("1"));
					resp.appendChild(resultCode);

					Element respMsg = doc.createElement("RespMSG");
					respMsg.appendChild(doc.createTextNode(Utils.percentEncoding(respErrorMsg)));
					resp.appendChild(respMsg);
					
					String paymentTypeText = "";
					if (spinBuffer != null  && spinBuffer.has("PaymentType")) {
						// "userChoice" is replaced by the name of the current transaction type.
						if (spinBuffer.getString("PaymentType").equalsIgnoreCase("userChoice")) {
							paymentTypeText = Utils
									.getTxnNameFromTxnTypeCode(BaseActivity
											.getTransactionType());
						} else {
							paymentTypeText = spinBuffer
									.getString("PaymentType");
						}
					}
					// Transaction type 4 always reports "Cash" when any payment type is known.
					if (BaseActivity.getTransactionType() == 4
							&& Utils.checkStringValue(paymentTypeText)
							&& !paymentTypeText.equalsIgnoreCase("Cash")) {
						paymentTypeText = "Cash";
					}

					if (Utils.checkStringValue(paymentTypeText)) {
						Element paymentType = doc.createElement("PaymentType");
						paymentType
								.appendChild(doc.createTextNode(spinBuffer == null ? "" : paymentTypeText));
						resp.appendChild(paymentType);
					}
					Element voided = doc.createElement("Voided");

					if (Utils.checkStringValue(BaseActivity.getRSPCode())
							&& (BaseActivity.getRSPCode()).equalsIgnoreCase("00") && BaseActivity.getTxnCode() == 2
							|| BaseActivity.getVoidStatus()) {
						voided.appendChild(doc.createTextNode("true"));
					} else {
						voided.appendChild(doc.createTextNode("false"));
					}
					resp.appendChild(voided);
					Element transType = doc.createElement("TransType");
					// Without a spinBuffer, the invoice number is sent as TransType.
					transType.appendChild(doc.createTextNode(spinBuffer != null ? spinBuffer.getString(
							SpinConstants.transType) : BaseActivity.getInvoiceNumber()));
					resp.appendChild(transType);
					Element mSN = doc.createElement("SN");
					mSN.appendChild(doc.createTextNode(Utils.getSerialNumber()));
					resp.appendChild(mSN);
					if (spinBuffer != null && Utils.checkStringValue(spinBuffer.getString(SpinConstants.getReceipt))) {
						// Customer and Merchant each give one receipt. Both puts the merchant
						// receipt first, then the customer one. Other values add no Receipt
						// element.
						switch (spinBuffer.getString(SpinConstants.getReceipt)) {
							case "Customer":
								Element receipt = doc.createElement("Receipt");
								receipt.appendChild(doc.createTextNode(getReceipt(false)));
								resp.appendChild(receipt);
								break;

							case "Merchant":
								Element receipt1 = doc.createElement("Receipt");
								receipt1.appendChild(doc.createTextNode(getReceipt(true)));
								resp.appendChild(receipt1);
								break;

							case "Both":
								Element receipt2 = doc.createElement("Receipt");
								receipt2.appendChild(doc.createTextNode(getReceipt(true) + getReceipt(false)));
								resp.appendChild(receipt2);
								break;
						}
					}

					// Unlike the JSON error reply, ExtData is always included here.
					Element extData = doc.createElement("ExtData");
					extData.appendChild(doc.createTextNode(getStringData(activity, respErrorMsg).toString()));
					resp.appendChild(extData);
					responseText = convertDocumentToString(doc);
				}
			}

			Utils.logPrint('I', "responseText::::" + responseText);
			if (responseText != null) {
				// Drops the XML declaration and everything before it. A body of "<?xml
				// version="1.0" encoding="UTF-8"?><xmp>…" goes out as "<xmp>…". Text without the
				// declaration passes unchanged.
				if (responseText.contains("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")) {
					responseText = responseText
							.substring(responseText.indexOf("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
									+ "<?xml version=\"1.0\" encoding=\"UTF-8\"?>".length());
				}
				Utils.logPrint('I', "responseText:removed header::"
						+ responseText);
				Utils.logPrint('I', "isProcessStarted::::"
						+ isProcessStarted);
				// A reply goes out only when a spin type is set, a process is running and the text
				// is non-empty. Type "1" answers the exchange and, unless it was a busy reply to
				// another request, ends the process. Type "2" goes to the socket and leaves
				// isProcessStarted as it is. Any other type sends nothing.
				if(Utils.checkStringValue(BaseActivity.getSpinType()) && isProcessStarted && Utils.checkStringValue(responseText)) {
					if (BaseActivity.getSpinType().equalsIgnoreCase("1")) {
						httpExchangeRes.sendResponseHeaders(200, responseText.getBytes().length);
						httpExchangeRes.getResponseBody().write(responseText.getBytes());
						httpExchangeRes.close();
						if (httpExchangeRes == LocalSpinConnector.httpExchangeRes) isProcessStarted = false;
					} else if (BaseActivity.getSpinType().equalsIgnoreCase("2")) {
						sendSocketResp(activity, responseText);
					}
				}
			} else {
				// A null reply ends the process without answering.
				isProcessStarted = false;
			}
		} catch (IOException
				 | TransformerException e) {
			Utils.logPrint('E',
					Utils.stackTraceToString(e));
		}
	}

	/**
	 * Sends a "Not found" reply carrying the request's RefId. Any exception, including a missing
	 * refId key, is logged and not rethrown.
	 */
	private void processNotFoundResp(
			Activity activity, HttpExchange httpExchangeRes1) {
		try {

			String responseText;
			DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
			dbfac.setNamespaceAware(false);
			Document doc = dbfac.newDocumentBuilder().newDocument();

			Element xmpElem = doc.createElement("xmp");
			doc.appendChild(xmpElem);
			Element resp = doc.createElement("response");
			xmpElem.appendChild(resp);

			Element refId = doc.createElement("RefId");
			refId.appendChild(doc.createTextNode(spinBuffer != null ? spinBuffer
					.getString(SpinConstants.refId) : ""));
			resp.appendChild(refId);
			Element errorMsg = doc.createElement("Message");
			errorMsg.appendChild(doc.createTextNode("Not found"));
			resp.appendChild(errorMsg);

			responseText = convertDocumentToString(doc);
			Utils.logPrint('I', "responseText::::" + responseText);
			if (responseText != null) {
				if (responseText.contains("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")) {
					responseText = responseText
							.substring(responseText.indexOf("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
									+ "<?xml version=\"1.0\" encoding=\"UTF-8\"?>".length());
				}
				Utils.logPrint('I', "responseText:removed header::"
						+ responseText);
				Utils.logPrint('I', "isProcessStarted::::"
						+ isProcessStarted);
				if(Utils.checkStringValue(BaseActivity.getSpinType()) && isProcessStarted && Utils.checkStringValue(responseText)) {
					if (BaseActivity.getSpinType().equalsIgnoreCase("1")) {
						// the stored exchange is answered, not the passed one
						httpExchangeRes.sendResponseHeaders(200, responseText.getBytes().length);
						httpExchangeRes.getResponseBody().write(responseText.getBytes());
						httpExchangeRes.close();
						httpExchangeRes = null;
						isProcessStarted = false;
					} else if (BaseActivity.getSpinType().equalsIgnoreCase("2")) {
						sendSocketResp(activity, responseText);
					}
				}
			} else {
				isProcessStarted = false;
			}
		} catch (Exception e) {
			Utils.logPrint('E',
					Utils.stackTraceToString(e));
		}
	}

	/**
	 * Unlike the other replies, this one is sent whether or not a process is running, and it never
	 * changes isProcessStarted.
	 */
	private void processCommandResponse(
			Activity mActivity, HttpExchange httpExchangeRes,
			String command)
			throws ParserConfigurationException, JSONException {
		try {
			String responseText;
			if (isJsonReq) {
				JSONObject xmpJson = new JSONObject();
				JSONObject responseJson = new JSONObject();

				// The JSON command reply carries the current display message and the command
				// argument.
				responseJson.put("Message", BaseActivity.getDisplayMsg());
				responseJson.put("SN", Utils.getDeviceSerialNumber(Utils.getModel()));
				responseJson.put("Command", command);
				

				CommonAppPreference commPreference = new CommonAppPreference(mActivity);
				String pairType = commPreference.getString(
						"pairingType", "");
				Utils.logPrint('I', "pin pad processInterimResponse slave pairType" + pairType);

				responseJson.put("pairType", pairType);
				xmpJson.put("xmp", responseJson);
				responseText = xmpJson.toString();
				Utils.logPrint('I', "responseText::::" + responseText);
				String serverPubKey = commPreference
						.getString("serverPubKey", "");
				responseText = CryptClass.encryptByPlainMasterKey(responseText, serverPubKey, pairType);
			} else {
				DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
				dbfac.setNamespaceAware(false);
				Document doc = dbfac.newDocumentBuilder().newDocument();

				Element xmpElem = doc.createElement("xmp");
				doc.appendChild(xmpElem);

				Element resp = doc.createElement("response");
				xmpElem.appendChild(resp);

				Element commandElt = doc.createElement("Command");
				commandElt.appendChild(doc
						.createTextNode(command));
				resp.appendChild(commandElt);

				Element resultCode = doc.createElement("ResultCode");
				resultCode.appendChild(doc.createTextNode("1"));
				resp.appendChild(resultCode);

				responseText = convertDocumentToString(doc);
			}
			Utils.logPrint('I', "commandresponseText::::" + responseText);
			// The display message is cleared before sending, so it is reset even if writing the
			// reply fails.
			BaseActivity.setDisplayMsg("");
			if (Utils.checkStringValue(BaseActivity.getSpinType()) && Utils.checkStringValue(responseText)) {
				if (BaseActivity.getSpinType().equalsIgnoreCase("1")) {
					httpExchangeRes.sendResponseHeaders(200, responseText.getBytes().length);
					httpExchangeRes.getResponseBody().write(responseText.getBytes());
					httpExchangeRes.close();
				} else if (BaseActivity.getSpinType().equalsIgnoreCase("2")) {
					sendSocketResp(mActivity, responseText);
				}
			}
		} catch (IOException
				 | TransformerException e) {
			Utils.logPrint('E',
					Utils.stackTraceToString(e));
		}
	}


    /**
     * Sends the GetParam response with the register id and the device TPN.
     */
    public void sendGetParamResponse(Activity activity)
    {
        try
        {
            /**** Creating the document builder which inturn creates a document ****/
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            documentBuilderFactory.setNamespaceAware(false);
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

            /******* Creating the document ******/
            Document document = documentBuilder.newDocument();
            Element xmpNode = document.createElement("xmp");
            document.appendChild(xmpNode);

            Element responseNode = document.createElement("response");
            xmpNode.appendChild(responseNode);

            Element registerIdNode = document.createElement("RegisterId");
            registerIdNode.appendChild(document.createTextNode((spinBuffer != null && spinBuffer.has(SpinConstants.regId)) ? spinBuffer.getString(SpinConstants.regId) : ""));
            responseNode.appendChild(registerIdNode);

            Element paramNode = document.createElement("GetParam");
            paramNode.setAttribute(spinBuffer.getString(SpinConstants.getParamNode1), spinBuffer.getString(SpinConstants.getParamData1));
            Element getParamNode1 = document.createElement("MMS_TPN");
            getParamNode1.setAttribute("value", BaseActivity.getDeviceTPNNumber());
            getParamNode1.setAttribute("perm", "W");
            paramNode.appendChild(getParamNode1);
            responseNode.appendChild(paramNode);

            /******* Converting XML document to XML string *****/
            String responseText = convertDocumentToString(document);
            Utils.logPrint('I', "responseText::::" + responseText);

            if (Utils.checkStringValue(BaseActivity.getSpinType()) && Utils.checkStringValue(responseText))
            {
                if (BaseActivity.getSpinType().equalsIgnoreCase("1"))
                {
                    httpExchangeRes.sendResponseHeaders(200, responseText.getBytes().length);
                    OutputStream outputStream = httpExchangeRes.getResponseBody();
                    outputStream.write(responseText.getBytes());
                    httpExchangeRes.close();
                    httpExchangeRes = null;
                }
                else if (BaseActivity.getSpinType().equalsIgnoreCase("2"))
                {
                    sendSocketResp(activity, responseText);
                }
            }

        }
        catch (Exception e)
        {
            Utils.logPrint('I', Utils.stackTraceToString(e));
        }
    }


    public void stopServer()
    {
        Utils.logPrint('I', "socket:::" + socket);
        if (Utils.checkStringValue(BaseActivity.getSpinType()))
        {
            Utils.logPrint('I', "spin type:::" + BaseActivity.getSpinType());
            if (BaseActivity.getSpinType().equalsIgnoreCase("1"))
            {
                if (mHttpServer != null)
                {
                    mHttpServer.stop(0);
                    mHttpServer = null;
                    isServerStarted = false;

                    isProcessStarted = false;
                }

            }
            else if (BaseActivity.getSpinType().equalsIgnoreCase("2"))
            {
                if (socket != null)
                {
                    try
                    {
                        socket.close();
                        socket = null;
                        isProcessStarted = false;
                    }
                    catch (IOException e)
                    {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                    }
                }

                if (BaseActivity.getPinPadMode())
                {
                    connectionAccepted = false;
                    pinpadServerStarted = false; // to set server started flag to false

                    if (serverSocket != null)
                    {
                        try
                        {
                            serverSocket.close();
                            serverSocket = null;
                        }
                        catch (IOException e)
                        {
                            Utils.logPrint('E', Utils.stackTraceToString(e));
                        }
                    }
                }
                else
                {
                    isJsonReq = false;
                }

                removeHBCallBack();
            }
        }
    }

    public void sendSettlementResponse(Activity activity, BatchProfiles batch)
    {
        Utils.logPrint('I', "sendSettlementResponse:::");

        if (spinBuffer != null)
        {
            try
            {
                /**** Creating the document builder which inturn creates a document ****/
                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                documentBuilderFactory.setNamespaceAware(false);
                DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

                /******* Creating the document ******/
                Document document = documentBuilder.newDocument();
                Element xmpNode = document.createElement("xmp");
                document.appendChild(xmpNode);

                Element responseNode = document.createElement("response");
                xmpNode.appendChild(responseNode);

                Element refIdNode = document.createElement("RefId");
                refIdNode.appendChild(document.createTextNode(spinBuffer.getString(SpinConstants.refId)));
                responseNode.appendChild(refIdNode);

                Element registerIdNode = document.createElement("RegisterId");
                registerIdNode.appendChild(document.createTextNode(spinBuffer.getString(SpinConstants.regId)));
                responseNode.appendChild(registerIdNode);

                Element TPNNode = document.createElement("TPN");
                TPNNode.appendChild(document.createTextNode(spinBuffer.getString(SpinConstants.TPN)));
                responseNode.appendChild(TPNNode);

                Element resultCodeNode = document.createElement("ResultCode");
                if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85"))
                {
                    resultCodeNode.appendChild(document.createTextNode("0"));
                }
                else
                {
                    resultCodeNode.appendChild(document.createTextNode("1"));
                }
                responseNode.appendChild(resultCodeNode);

                Element messageNode = document.createElement("Message");
                if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85"))
                {
                    messageNode.appendChild(document.createTextNode("Success"));
                }
                else
                {
                    messageNode.appendChild(document.createTextNode("Canceled"));
                }
                responseNode.appendChild(messageNode);

                Element extDataNode = document.createElement("ExtData");
                extDataNode.appendChild(document.createTextNode(getStringSettleData(batch)));
                responseNode.appendChild(extDataNode);

                Element transReportNode = document.createElement("TransReport");
                transReportNode.appendChild(document.createTextNode(getTransReportData(batch).toString()));
                responseNode.appendChild(transReportNode);


                // Adds the EMV data only when it is present
                if (Utils.checkStringValue(getEMVData()))
                {
                    Element emvDataNode = document.createElement("EMVData");
                    emvDataNode.appendChild(document.createTextNode(getEMVData()));
                    responseNode.appendChild(emvDataNode);
                }

                /******* Converting XML document to XML string *****/
                String responseText = convertDocumentToString(document);
                Utils.logPrint('I', "responseText::::" + responseText);
                Utils.logPrint('I', "isProcessStarted::::" + isProcessStarted);

                if (Utils.checkStringValue(BaseActivity.getSpinType()) && isProcessStarted)
                {
                    if (BaseActivity.getSpinType().equalsIgnoreCase("1"))
                    {
                        httpExchangeRes.sendResponseHeaders(200, responseText.getBytes().length);
                        OutputStream outputStream = httpExchangeRes.getResponseBody();
                        outputStream.write(responseText.getBytes());
                        httpExchangeRes.close();
                        httpExchangeRes = null;
                        isProcessStarted = false;
                    }
                    else if (BaseActivity.getSpinType().equalsIgnoreCase("2"))
                    {
                        sendSocketResp(activity, responseText);
                    }
                }
                spinBuffer = null;
            }
            catch (Exception e)
            {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }
    }


    public void sendPrinterResponse(Activity activity)
    {
        Utils.logPrint('I', "sendPrinterResponse:::");

        if (spinBuffer != null)
        {
            try
            {
                /**** Creating the document builder which inturn creates a document ****/
                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                documentBuilderFactory.setNamespaceAware(false);
                DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

                /******* Creating the document ******/
                Document document = documentBuilder.newDocument();
                Element xmpNode = document.createElement("xmp");
                document.appendChild(xmpNode);

                Element responseNode = document.createElement("response");
                xmpNode.appendChild(responseNode);

                Element registerIdNode = document.createElement("RegisterId");
                registerIdNode.appendChild(document.createTextNode((spinBuffer != null && spinBuffer.has(SpinConstants.regId)) ? spinBuffer.getString(SpinConstants.regId) : ""));
                responseNode.appendChild(registerIdNode);

                Element TPNNode = document.createElement("TPN");
                TPNNode.appendChild(document.createTextNode((spinBuffer != null && spinBuffer.has(SpinConstants.TPN)) ? spinBuffer.getString(SpinConstants.TPN) : ""));
                responseNode.appendChild(TPNNode);

                Element resultCodeNode = document.createElement("ResultCode");
                resultCodeNode.appendChild(document.createTextNode("0"));
                responseNode.appendChild(resultCodeNode);

                Element messageNode = document.createElement("Message");
                messageNode.appendChild(document.createTextNode("Success"));
                responseNode.appendChild(messageNode);

                /******* Converting XML document to XML string *****/
                String responseText = convertDocumentToString(document);
                Utils.logPrint('I', "responseText::::" + responseText);
                Utils.logPrint('I', "isProcessStarted::::" + isProcessStarted);

                if (Utils.checkStringValue(BaseActivity.getSpinType()) && isProcessStarted)
                {
                    if (BaseActivity.getSpinType().equalsIgnoreCase("1"))
                    {
                        httpExchangeRes.sendResponseHeaders(200, responseText.getBytes().length);
                        OutputStream outputStream = httpExchangeRes.getResponseBody();
                        outputStream.write(responseText.getBytes());
                        httpExchangeRes.close();
                        httpExchangeRes = null;
                        isProcessStarted = false;
                    }
                    else if (BaseActivity.getSpinType().equalsIgnoreCase("2"))
                    {
                        sendSocketResp(activity, responseText);


                    }

                }
                spinBuffer = null;
            }
            catch (Exception e)
            {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }
    }

    public void sendPrinterErrorResponse(Activity activity, String rspErrMsg)
    {
        Utils.logPrint('I', "sendPrinterErrorResponse:::");

        try
        {
            /**** Creating the document builder which inturn creates a document ****/
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            documentBuilderFactory.setNamespaceAware(false);
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

            /******* Creating the document ******/
            Document document = documentBuilder.newDocument();
            Element xmpNode = document.createElement("xmp");
            document.appendChild(xmpNode);

            Element responseNode = document.createElement("response");
            xmpNode.appendChild(responseNode);

            Element resultCodeNode = document.createElement("ResultCode");
            resultCodeNode.appendChild(document.createTextNode("1"));
            responseNode.appendChild(resultCodeNode);

            Element messageNode = document.createElement("Message");
            messageNode.appendChild(document.createTextNode(rspErrMsg));
            responseNode.appendChild(messageNode);

            /******* Converting XML document to XML string *****/
            String responseText = convertDocumentToString(document);
            Utils.logPrint('I', "responseText::::" + responseText);
            Utils.logPrint('I', "isProcessStarted::::" + isProcessStarted);

            if (Utils.checkStringValue(BaseActivity.getSpinType()) && isProcessStarted)
            {
                if (BaseActivity.getSpinType().equalsIgnoreCase("1"))
                {
                    byte[] responseBytes = responseText.getBytes();
                    httpExchangeRes.sendResponseHeaders(200, responseBytes.length);
                    OutputStream outputStream = httpExchangeRes.getResponseBody();
                    outputStream.write(responseBytes);
                    httpExchangeRes.close();
                    httpExchangeRes = null;
                    isProcessStarted = false;
                }
                else if (BaseActivity.getSpinType().equalsIgnoreCase("2"))
                {
                    sendSocketResp(activity, responseText);


                }

            }
            spinBuffer = null;
        }
        catch (Exception e)
        {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }


    private String getStringSettleData(BatchProfiles profiles)
    {
        StringBuilder data = new StringBuilder("App=DvPayLite,");

        if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85"))
        {
            data.append("ResultCode=0");
        }
        else
        {
            data.append("ResultCode=1");
        }

        data.append(",").append("BatchNum=" + profiles.getBatch_number());
        data.append(",").append("Rsp=" + (Utils.checkStringValue(BaseActivity.getDisplayMsg()) ? BaseActivity.getDisplayMsg().trim() : ""));
        data.append(",").append("Status=GB");
        data.append(",").append("TipAmt=" + Utils.getAmountWithoutDollarSign(BreakUpManager.getInstance().prepareDisplayAmount(profiles.getTotal_tip())));
        data.append(",").append("TotalAmt=" + Utils.getAmountWithoutDollarSign(BreakUpManager.getInstance().prepareDisplayAmount(profiles.getBatch_total())));
        data.append(",").append("SHFee=" + Utils.getAmountWithoutDollarSign(BreakUpManager.getInstance().prepareDisplayAmount(profiles.getTotal_fee())));
        data.append(",").append("NumTrans=" + profiles.getTotal_transactions());

        String cDate = Utils.getCurrentDate().replace("-", "/");
        String cTime = Utils.getCurrentTime();

        StringBuilder sb, sbExp = new StringBuilder();
        StringBuilder printData = new StringBuilder();

        sb = new StringBuilder();
        sb.append("<SEP c=\".\"></SEP><SEP c=\"-\"></SEP><B><C>" + "CR/DB Settle Daily Batch" + "</C></B><BR/><BR/>");
        sb.append("<SEP c=\"=\"></SEP><L>" + cDate + "</L><R>" + cTime + "</R><BR/><SEP c=\"-\"></SEP><L>Terminal Number:</L><R>" + BaseActivity.getDeviceTPNNumber() + "</R><BR/><L>Merchant</L><R>" + (profiles.getBatch_profiles().isEmpty() ? "" : profiles.getBatch_profiles().get(0).getProcessorData().getMid()) + "</R><BR/><L>Batch Number:</L><R>" + profiles.getBatch_number() + "</R><BR/><L>Status:</L><R>GB</R>");
        sb.append("<BR/><L>Host Rsp:</L><R>" + BaseActivity.getDisplayMsg().trim() + "</R>");
        sb.append("<BR/><SEP c=\"-\"></SEP><L>Trn Crd Tp Acct $Amount</L><BR/><L> Tip</L><BR/>");
        sb.append("<SEP c=\"*\"></SEP>");
        printData.append(sb);


        ArrayList<BatchData> data1 = profiles.getBatch_profiles();
        ArrayList<BatchDetailsData> data2 = new ArrayList<>();

        for (int i = 0; i < data1.size(); i++)
        {
            data2.addAll(data1.get(i).getBatch_details());
        }

        for (int i = 0; i < data2.size(); i++)
        {
            sb = new StringBuilder();
            sb.append("<L>" + (Utils.checkStringValue(data2.get(i).getInvoiceNumber()) ? Integer.parseInt(data2.get(i).getInvoiceNumber()) : 0) + " " + Utils.getCardTypePrefix(data2.get(i).getCard()) + " " + Utils.getTransactionTitlePrefix(data2.get(i).getType()) + " " + (Utils.checkStringValue(data2.get(i).getAccount()) ? Utils.getCardLast4Digits(data2.get(i).getAccount()) : ""));
            sb.append("</L><R>" + Utils.getAmountWithoutDollarSign(BreakUpManager.getInstance().prepareDisplayAmount(data2.get(i).getAmount())));
            sb.append("</R><BR/><L>" + Utils.getAmountWithoutDollarSign(BreakUpManager.getInstance().prepareDisplayAmount(data2.get(i).getTipAmount())));
            sb.append("</L><BR/>");
            printData.append(sb);
        }

        sbExp.append("<SEP c=\"*\"></SEP><L>Records:</L><R>" + profiles.getTotal_transactions() + "</R><BR/>");
        sbExp.append("<L>Total:</L><R>" + Utils.getAmountWithoutDollarSign(BreakUpManager.getInstance().prepareDisplayAmount(profiles.getBatch_total())) + "</R><BR/>");
        sbExp.append("<L>Custom Fee Total:</L><R>" + Utils.getAmountWithoutDollarSign(BreakUpManager.getInstance().prepareDisplayAmount(profiles.getTotal_fee())) + "</R><BR/>");
        sbExp.append("<L>TOTAL w/o Custom Fee</L><R>" + Utils.getAmountWithoutDollarSign(BreakUpManager.getInstance().prepareDisplayAmount(profiles.getTotal_without_fee())) + "</R><BR/>");
        sbExp.append("<B><C>End of Report</C></B><BR/><SEP c=\"-\"></SEP><BR/><BR/><BR/><BR/><BR/><BR/><BR/>");

        printData.append(sbExp);

        String strLevel = "Receipt=" + Utils.percentEncoding(printData.toString());

        Utils.logPrint('I', "Receipt::::" + strLevel);

        data.append(",").append(strLevel);

        return data.toString();
    }


    private Document convertStringToDocument(String xmlStr) throws JSONException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);

        try
        {
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            Document doc = builder.parse(new InputSource(new StringReader(xmlStr)));
            return doc;
        }
        catch (Exception e)
        {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }

        return null;
    }


    public static String convertDocumentToString(Document doc) throws ParserConfigurationException, TransformerException
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        DocumentBuilder docBuilder = dbf.newDocumentBuilder();

        DOMSource domSource = new DOMSource(doc);
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();
        transformer.transform(domSource, result);
        return writer.toString();
    }


    public boolean isPaymentTypeUserChoice()
    {
        boolean decision = false;
        try
        {
            if (spinBuffer != null && spinBuffer.has(SpinConstants.paymentType))
            {
                String payType = spinBuffer.getString(SpinConstants.paymentType);
                if (Utils.checkStringValue(payType) && payType.equalsIgnoreCase("userchoice"))
                {
                    decision = true;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return decision;
    }

}
