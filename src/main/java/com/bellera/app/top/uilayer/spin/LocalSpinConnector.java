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
                httpExchangeRes.sendResponseHeaders(200, responseString.length());
                OutputStream os = httpExchangeRes.getResponseBody();
                os.write(responseString.getBytes());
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
            reqMethod = httpExchange.getRequestMethod();
            httpExchangeRes = httpExchange;
            try {
                Utils.logPrint('I', "isProcessStarted:::" + isProcessStarted);
                if (!isProcessStarted) {
                    Utils.logPrint('I', "httpExchange.getRequestURI():::" + httpExchange.getRequestURI());
                    if (httpExchange.getRequestURI() != null) {
                        Utils.logPrint('I', "request:::" + 1);
                        URI request = httpExchange.getRequestURI();
                        Utils.logPrint('I', "request:::" + 2 + request);
                        String req = request.toString();
                        Utils.logPrint('I', "request:::" + req);

                        String decodedReq = URLDecoder.decode(req, StandardCharsets.UTF_8.name());
                        Utils.logPrint('I', "decodedReq:::" + decodedReq);

                        String reqString;

                        if (decodedReq.contains("TerminalTransaction=")) {
                            reqString = decodedReq.substring(decodedReq.indexOf("TerminalTransaction=") + 20);
                            Utils.logPrint('I', "decodedReq:Substring:::" + reqString);
                            isProcessStarted = true;
                            if (reqString.startsWith("<request>")) {
                                processRequest(reqString);
                            } else {
                                processJsonReq((Activity) BaseActivity.getmContext().get(), reqString);

                            }

                        } else if (decodedReq.contains("Command=")) {
                            reqString = decodedReq.substring(decodedReq.indexOf("Command=") + 8);
                            Utils.logPrint('I', "decodedReq:Substring:::" + reqString);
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
                            Utils.logPrint('I', "resp:::" + datavalue);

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
}
