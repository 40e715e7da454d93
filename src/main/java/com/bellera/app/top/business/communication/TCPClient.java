/*
 * Sends one request to the transaction host over TCP and waits for one length-prefixed reply,
 * reporting the outcome through the OnMessageReceived callbacks. run and runTxn look up the host
 * and port, using cached preferences first and the DAO's HostConfig second. They then call
 * connectToTcp, which sets the global socket timeout from a ScreenTimer and calls connectSocket.
 * connectSocket queues two tasks on the shared AsyncTask thread pool: a CounterOperation watchdog
 * that arms a CountDownTimer after two seconds, and a CommunicationAsyncTask that connects, writes
 * the request and loops on reads while mRun is true. The socket, timer, both tasks and the run
 * flags are fields shared by these threads, and the close-down paths cancel the timer and watchdog
 * and close the socket before notifying the listener; connectSocket2 is a polling variant that
 * runs on the calling thread.
 */
package com.bellera.app.top.business.communication;

import android.content.Context;
import android.os.AsyncTask;
import android.os.CountDownTimer;

import com.bellera.app.top.business.BLTransaction;
import com.bellera.app.top.business.models.parameters.HostConfig;
import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.interfaces.AsyncTaskListener;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.CommunicationAsyncTask;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;

/*
 * This program is used to connect with server and sending data to server.
 */
public class TCPClient {
    /**
     * Public and static, so every instance and outside classes share it; it is set true when each
     * read iteration starts and cleared by the close-down paths and by the watchdog's onFinish.
     */
    public static boolean run_while_loop = false;
    public static boolean socket_connecting = false;
    /**
     * Appears only in log text; the real connect calls pass their own 30000 ms or no limit, and
     * read timeouts come from Constants.SOCKET_TIMEOUT.
     */
    private final int timeout = 30000;
    /**
     * Created by CounterOperation.onPostExecute and cancelled by the close-down paths of the
     * background task, so it cannot report a timeout after a reply has been delivered.
     */
    CountDownTimer countDownTimer;
    private OnMessageReceived mMessageListener = null;
    /**
     * Keeps the read loops of connectSocket and connectSocket2 going; run, runTxn and the retry
     * branches of connectSocket2 set it, and stopClient clears it.
     */
    private boolean mRun = false;
    /**
     * Watchdog task for the current exchange; it is set to null after cancelling so that a later
     * cleanup path skips it.
     */
    CounterOperation counterOperation = null;
    /**
     * Kept as a field rather than a local so the watchdog timer can close the very socket the
     * background task is blocked reading from, which makes that read fail and the loop end.
     */
    Socket socket = null;
    /**
     * Cancelled with cancel(true) on each close-down path once the exchange is finished.
     */
    CommunicationAsyncTask asyncTask = null;
    /**
     * Both log buffers are handed in by the caller and kept only when Utils.isLogRequired() is
     * true; addBothLog writes only when both are non-null.
     */
    private StringBuilder logCatList;
    private StringBuilder txnFlowLogList;
    private CommonAppPreference commonAppPreference = null;
    /**
     * Public and static stop request that the read loop checks after each read and in each of its
     * catches; when true, that path closes everything and reports responseTimeout. The background
     * task and CounterOperation both reset it to false when they start.
     */
    public static boolean mRun_stop = false;

    /**
     * Constructor of the class. OnMessagedReceived listens for the messages received
     * from server
     */
    public TCPClient(OnMessageReceived listener) {
        // The listener may be null; the connect and read paths check it before each notification.
        this.mMessageListener = listener;
    }

    /**
     * Stops the receive loop.
     */
    public void stopClient() {
        Utils.logPrint('I',"stopClient ");
        // Only clears the flag: a read that is already blocked carries on until it returns, times
        // out or the socket is closed, and the loop ends at its next check of mRun.
        mRun = false;
    }


    /**
     * Resolves the host, then starts one exchange through connectToTcp. The preferences cache is
     * tried first, and the DAO's HostConfig is used only when the cached URL or port is blank; its
     * values are then written back so later calls skip the database. If neither source is
     * complete, no socket is opened and the listener gets connectionRefuse.
     */
    public void run(byte[] targetArray, DAO dao, StringBuilder logCatList, StringBuilder txnFlowLogList, Context context) {
        // Set before any connection work so that the read loop started later in the background
        // task will run.
        mRun = true;
        if (Utils.isLogRequired()) {
            this.logCatList = logCatList;
            this.txnFlowLogList = txnFlowLogList;
        }

        // With a null context the field keeps any instance from an earlier call, so a cached host
        // can still be found.
        if (context != null) {
            commonAppPreference = new CommonAppPreference(context);
        }
        // Read from the DAO on every call; connectToTcp uses it to pick the socket timeout.
        ScreenTimer screenTimer = dao.getScreenTimer();
        if (null != commonAppPreference && Utils.checkStringValue(commonAppPreference.getString("hostTxnUrl", "")) && Utils.checkStringValue(commonAppPreference.getString("hostTxnPort", ""))) {

            // Integer.parseInt throws NumberFormatException out of this method if the cached port
            // text is not a number.
            connectToTcp(targetArray,
                    null,
                    commonAppPreference.getString("hostTxnUrl", ""),
                    Integer.parseInt(commonAppPreference.getString("hostTxnPort", "")),
                    screenTimer);
        } else {
            HostConfig hostConfig = dao.getHostConfig();
            // Both URL and port must pass Utils.checkStringValue; one missing value sends the call
            // to the connectionRefuse branch.
            if (hostConfig != null && Utils.checkStringValue(hostConfig.getTxn_url()) && Utils.checkStringValue(hostConfig.getTxn_port())) {
                String txnUrl = hostConfig.getTxn_url();
                int txnPort = Integer.parseInt(hostConfig.getTxn_port());
                if (commonAppPreference != null) {
                    // Caching the DAO values here means the next run or runTxn takes the
                    // preferences branch.
                    commonAppPreference.putString("hostTxnUrl", hostConfig.getTxn_url());
                    commonAppPreference.putString("hostTxnPort", hostConfig.getTxn_port());
                }
                connectToTcp(targetArray,null,txnUrl,txnPort,screenTimer);
            } else {
                if(Utils.isLogRequired())
                    addBothLog("Host name or port not found");


                // Reports that no host could be found; nothing else is started.
                if (mMessageListener != null) {
                    mMessageListener.connectionRefuse();
                }
            }
        }
    }

    /**
     * Same host lookup as run, but the caller can supply the ScreenTimer, and the DAO is read only
     * when that argument is null.
     */
    public void runTxn(byte[] targetArray, DAO dao, StringBuilder logCatList, StringBuilder txnFlowLogList, Context context,ScreenTimer screenTimers) {
        Utils.logPrint('I', "socket runTxn");
        mRun = true;
        if (Utils.isLogRequired()) {
            this.logCatList = logCatList;
            this.txnFlowLogList = txnFlowLogList;
        }
        if (context != null) {
            commonAppPreference = new CommonAppPreference(context);
        }

        ScreenTimer screenTimer = screenTimers;
        // A null argument falls back to the stored timer so connectToTcp still has timeout values
        // to choose from.
        if(screenTimers==null){
            Utils.logPrint('I',"screen timer object null");
            screenTimer = dao.getScreenTimer();

        }

        if (null != commonAppPreference && Utils.checkStringValue(commonAppPreference.getString("hostTxnUrl", "")) && Utils.checkStringValue(commonAppPreference.getString("hostTxnPort", ""))) {

            // Same port parsing as in run: non-numeric cached text throws NumberFormatException to
            // the caller.
            connectToTcp(targetArray,
                    null,
                    commonAppPreference.getString("hostTxnUrl", ""),
                    Integer.parseInt(commonAppPreference.getString("hostTxnPort", "")),
                    screenTimer);
        } else {
            HostConfig hostConfig = dao.getHostConfig();
            // Same rule as in run: without both a URL and a port from HostConfig, the listener
            // gets connectionRefuse.
            if (hostConfig != null && Utils.checkStringValue(hostConfig.getTxn_url()) && Utils.checkStringValue(hostConfig.getTxn_port())) {
                String txnUrl = hostConfig.getTxn_url();
                int txnPort = Integer.parseInt(hostConfig.getTxn_port());
                if (commonAppPreference != null) {
                    // Cache the host so later calls take the preferences branch.
                    commonAppPreference.putString("hostTxnUrl", hostConfig.getTxn_url());
                    commonAppPreference.putString("hostTxnPort", hostConfig.getTxn_port());
                }
                connectToTcp(targetArray,null,txnUrl,txnPort,screenTimer);
            } else {
                if(Utils.isLogRequired())
                    addBothLog("Host name or port not found");
                if (mMessageListener != null) {
                    mMessageListener.connectionRefuse();
                }
            }
        }
    }


    /**
     * Picks the timeout, logs the target and starts the asynchronous exchange; both callers pass
     * null for connectchq, which is only forwarded.
     */
    private void connectToTcp(byte[] targetArray, final byte[] connectchq, final String SERVERIP, final int SERVERPORT,ScreenTimer screenTimer) {
        Utils.logPrint('I', "Socket Connecting..." + SERVERIP);

        // Transaction code 7 with a non-zero STTL_TME_OT comes first, then a non-zero
        // TRANSACTION_TIME_OUT; if the timer is null or both are zero, the static value is left as
        // it was. Example: code 7 with STTL_TME_OT 90 sets 90 seconds; code 3 with
        // TRANSACTION_TIME_OUT 60 sets 60. The value is global, and setSoTimeout and the watchdog
        // read it later.
        if (screenTimer != null && BaseActivity.getTxnCode() == 7 && screenTimer.getSTTL_TME_OT() != 0) {
            Constants.SOCKET_TIMEOUT = screenTimer.getSTTL_TME_OT();
        } else if (screenTimer != null && screenTimer.getTRANSACTION_TIME_OUT() != 0) {
            Constants.SOCKET_TIMEOUT = screenTimer.getTRANSACTION_TIME_OUT();
        }

        if (Utils.isLogRequired()) {
            addBothLog("Connecting host:" + SERVERIP + ", Port:" + SERVERPORT + ", Timeout:" + timeout);
        }
        try {
            this.connectSocket(SERVERIP, SERVERPORT, targetArray, connectchq);
        } catch (IOException e) {
            Utils.logPrint('I', "connect failure" + e.getLocalizedMessage());
            try {
                if (Utils.isLogRequired()) {
                    addBothLog("<b>Reason:</b>" + e + ", <b>Status:</b>Not connected, Retrying");
                    addBothLog("Connecting host:" + SERVERIP + ", Port:" + SERVERPORT + ", Timeout:" + timeout);
                }

                if (mMessageListener != null) {
                    mMessageListener.connectionRetry();
                }
            } catch (Exception ex) {
                if (Utils.isLogRequired()) {
                    addBothLog("Exception occurred:" + ex);
                    ex.printStackTrace();
                }
                if (mMessageListener != null) {
                    mMessageListener.connectionRefuse();
                }
            }
        }
    }

    /**
     * Appends the message and a ", " separator to both buffers together so they stay aligned; it
     * does nothing when logging is off or either buffer was not supplied.
     */
    private void addBothLog(String message) {
        if (Utils.isLogRequired() && logCatList != null && txnFlowLogList != null) {
            logCatList.append(message).append(", ");
            txnFlowLogList.append(message).append(", ");
        }
    }


    /**
     * Starts the watchdog first and then the worker task, both on AsyncTask.THREAD_POOL_EXECUTOR
     * so they run in parallel. The method returns at once, and results come back only through
     * mMessageListener.
     */
    public void connectSocket(final String SERVERIP, final int SERVERPORT, byte[] targetArray, byte[] connectchq) throws IOException {
        // Captures the request here because the inner method declares its own targetArray, which
        // hides this parameter and later holds the reply.
        byte[] socketData = targetArray;
        // The watchdog is started before the background task, so a task that ends early can
        // cancel it.
        counterOperation = new CounterOperation();
        counterOperation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        (asyncTask = new CommunicationAsyncTask(new AsyncTaskListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onDoInBackGround() {
                // A fresh socket for each attempt, stored in the field so the watchdog timer can
                // close it.
                socket = new Socket();
                byte[] targetArray = null;

                try {
                    // Clears any stop request left over from an earlier exchange before this one
                    // begins.
                    mRun_stop = false;

                    Utils.logPrint('I', "socket start:::" + Constants.SOCKET_TIMEOUT);
                    InetSocketAddress inetSocketAddress = new InetSocketAddress(SERVERIP, SERVERPORT);
                    // SOCKET_TIMEOUT is in seconds, so 60 gives a 60000 ms read timeout. A
                    // blocking read then throws SocketTimeoutException after that long, and the
                    // loop below catches it and reads again, so the overall limit comes from the
                    // watchdog.
                    socket.setSoTimeout(Constants.SOCKET_TIMEOUT * 1000);

                    socket.setKeepAlive(true);
                    socket.setReuseAddress(true);

                    Utils.logPrint('I', "socket isConnected ---....");
                    // Waits at most 30000 ms to connect. A connect timeout is a
                    // SocketTimeoutException, which is not a SocketException, so it ends up in the
                    // last outer catch.
                    socket.connect(inetSocketAddress, 30000);
                    Utils.logPrint('I', "socket isConnected before....");
                    if (!socket.isConnected()) {
                        if (Utils.isLogRequired()) {
                            addBothLog("Not connected");
                        }
                        Utils.logPrint('I', "socket not connected. else");
                        if (countDownTimer != null) {
                            countDownTimer.cancel();

                        }
                        // Cancelling the watchdog before its two-second sleep ends stops the
                        // CountDownTimer from ever being created.
                        if (counterOperation != null) {
                            counterOperation.cancel(true);
                            counterOperation = null;
                        }
                        if (asyncTask != null) {
                            asyncTask.cancel(true);

                        }
                        if (mMessageListener != null) {
                            mMessageListener.connectionRetry();
                        }
                        return;
                    }
                    Utils.logPrint('I', "socket connected....");
                    boolean writeError = false;
                    OutputStream out = socket.getOutputStream();
                    try {
                        // A write failure is only recorded, so the else-branch below can close the
                        // socket and report connectionRetry instead of the outer catches handling
                        // it.
                        out.write(socketData);
                    } catch (Exception ex) {
                        Utils.logPrint('I', "write byte data exception" + ex.getLocalizedMessage());
                        writeError = true;
                    }

                    if (!writeError) {
                        Utils.logPrint('I', " close socket--- before " + mRun);
                        // Each pass blocks in readShort until a reply header arrives, the read
                        // times out, or the socket is closed.
                        while (mRun) {
                            try {
                                run_while_loop = true;
                                // Buffered reader.
                                DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                                /**
                                 * The response starts with a short holding the
                                 * length of the message that follows.
                                 */
                                short length = dataInputStream.readShort();
                                // readShort takes two bytes, high byte first: 0x00 0x2A gives 42,
                                // so 42 body bytes follow. A zero or negative value skips the copy
                                // and leaves targetArray as it was.
                                if (length > 0) {
                                    Utils.logPrint('I', " inputStream read length" + length);
                                    byte[] message = new byte[length];
                                    // readFully blocks until all length bytes have arrived, or
                                    // throws EOFException if the stream ends first; that exception
                                    // reaches the generic catch below.
                                    dataInputStream.readFully(message);
                                    // The frame given to the listener is the body prefixed with
                                    // its length as two ASCII digits. Length 7 becomes "07" plus 7
                                    // bytes (9 in total), and 42 becomes "42" plus 42 bytes (44 in
                                    // total). Only the first two characters of the decimal text
                                    // are copied, so 345 gives the prefix "34".
                                    targetArray = new byte[message.length + 2];
                                    System.arraycopy((length < 10 ? "0" + length : String.valueOf(length)).getBytes(), 0, targetArray, 0, 2);
                                    System.arraycopy(message, 0, targetArray, 2, message.length);
                                    Utils.logPrint('I', " targetArray length" + targetArray.length);
                                }

                                // Once a reply is in hand, the timer and watchdog are cancelled
                                // first so neither can report responseTimeout after it.
                                if (targetArray != null && targetArray.length > 0) {
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                    }
                                    if (counterOperation != null) {
                                        counterOperation.cancel(true);
                                        counterOperation = null;
                                    }
                                    //response received from server
                                    if (Utils.isLogRequired()) {
                                        addBothLog("Data received length:" + targetArray.length);
                                        Utils.logPrint('I', "serverMessage :: resp:::" + Arrays.toString(targetArray));
                                    }
                                    //notify the message to the listener

                                    socket.getInputStream().close();
                                    dataInputStream.close();
                                    out.flush();
                                    // stopClient makes this the last loop pass; the socket is
                                    // closed before the listener sees the reply.
                                    stopClient();
                                    socket.close();
                                    run_while_loop = false;
                                    mRun_stop = false;
                                    if (asyncTask != null) {
                                        asyncTask.cancel(true);

                                    }

                                    // The listener is called only after every resource for the
                                    // exchange has been released.
                                    if (mMessageListener != null) {
                                        Utils.logPrint('I', "mMessageListener not null");
                                        mMessageListener.messageReceived(targetArray);
                                    }
                                }


                                // A stop request raised while waiting ends the exchange here once
                                // the current read has returned.
                                if (mRun_stop) {
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                    }
                                    if (counterOperation != null) {
                                        counterOperation.cancel(true);
                                        counterOperation = null;
                                    }
                                    Utils.logPrint('I', "close socket---0 reachable=");
                                    mRun_stop = false;
                                    run_while_loop = false;
                                    out.flush();
                                    dataInputStream.close();
                                    socket.getInputStream().close();
                                    stopClient();
                                    socket.close();
                                    if (asyncTask != null) {
                                        asyncTask.cancel(true);

                                    }
                                    if (mMessageListener != null) {

                                        mMessageListener.responseTimeout();
                                    }
                                }

                            } catch (SocketTimeoutException ex) {
                                // A read timeout ends the exchange only if mRun_stop is set;
                                // otherwise the loop reads again.
                                Utils.logPrint('I', "SocketTimeoutException--------------" + ex.getLocalizedMessage());


                                if (mRun_stop) {
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                    }
                                    if (counterOperation != null) {
                                        counterOperation.cancel(true);
                                        counterOperation = null;
                                    }
                                    Utils.logPrint('I', "close socket---0 reachable=");

                                    mRun_stop = false;
                                    run_while_loop = false;
                                    out.flush();
                                    socket.getInputStream().close();
                                    stopClient();
                                    socket.close();

                                    if (asyncTask != null) {
                                        asyncTask.cancel(true);

                                    }
                                    if (mMessageListener != null) {

                                        mMessageListener.responseTimeout();
                                    }
                                }

                            } catch (UnknownHostException ex) {
                                // Same rule as the timeout case: close down and report
                                // responseTimeout only when a stop was requested.
                                Utils.logPrint('I', "timeout UnknownHostException" + ex.getLocalizedMessage());

                                if (mRun_stop) {
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                    }
                                    if (counterOperation != null) {
                                        counterOperation.cancel(true);
                                        counterOperation = null;
                                    }
                                    Utils.logPrint('I', "close socket---0 reachable=");

                                    mRun_stop = false;
                                    run_while_loop = false;
                                    out.flush();
                                    socket.getInputStream().close();
                                    stopClient();
                                    socket.close();

                                    if (asyncTask != null) {
                                        asyncTask.cancel(true);

                                    }
                                    if (mMessageListener != null) {

                                        mMessageListener.responseTimeout();
                                    }
                                }
                            } catch (NoRouteToHostException ex) {
                                // Same rule again: without a stop request the loop simply tries
                                // another read.
                                Utils.logPrint('I', "timeout NoRouteToHostException" + ex.getLocalizedMessage());


                                if (mRun_stop) {
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                    }
                                    if (counterOperation != null) {
                                        counterOperation.cancel(true);
                                        counterOperation = null;
                                    }
                                    Utils.logPrint('I', "close socket---0 reachable=");

                                    mRun_stop = false;
                                    run_while_loop = false;
                                    out.flush();
                                    socket.getInputStream().close();
                                    stopClient();
                                    socket.close();

                                    if (asyncTask != null) {
                                        asyncTask.cancel(true);

                                    }
                                    if (mMessageListener != null) {

                                        mMessageListener.responseTimeout();
                                    }
                                }

                            } catch (Exception ex) {
                                // Also catches EOFException from readFully and the SocketException
                                // raised when the watchdog closes the socket. In that case mRun is
                                // already false and mRun_stop has been reset, so the loop ends
                                // without a callback from here, because the watchdog reports
                                // responseTimeout itself.
                                Utils.logPrint('I', "timeout two" + ex.getLocalizedMessage());

                                if (mRun_stop) {
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                    }
                                    if (counterOperation != null) {
                                        counterOperation.cancel(true);
                                        counterOperation = null;
                                    }
                                    Utils.logPrint('I', "close socket---0 reachable=");

                                    mRun_stop = false;
                                    run_while_loop = false;
                                    out.flush();
                                    socket.getInputStream().close();
                                    stopClient();
                                    socket.close();

                                    if (asyncTask != null) {
                                        asyncTask.cancel(true);

                                    }
                                    if (mMessageListener != null) {

                                        mMessageListener.responseTimeout();
                                    }
                                }
                            }
                        }
                    } else {
                        // The write failed: tear down, then report connectionRetry. Any error
                        // during this teardown is swallowed.
                        try {
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            if (counterOperation != null) {
                                counterOperation.cancel(true);
                                counterOperation = null;
                            }
                            Utils.logPrint('I', "write_falied");
                            mRun_stop = false;
                            run_while_loop = false;
                            out.flush();
                            socket.getInputStream().close();
                            stopClient();
                            socket.close();
                            if (asyncTask != null) {
                                asyncTask.cancel(true);

                            }
                            if (mMessageListener != null) {
                                mMessageListener.connectionRetry();
                            }
                        } catch (Exception ex) {
                            // the write already failed; nothing more to do
                        }
                    }

                } catch (NoRouteToHostException ex) {
                    // Connect-time failures. NoRouteToHostException has to be caught before
                    // SocketException because it is a subclass of it.
                    Utils.logPrint('I', "timeout NoRouteToHostException");
                    addBothLog("<b>Reason:</b>" + ex + ", <b>Status:</b>Failed to connect");
                    Utils.logPrint('E', "NoRouteToHostException:::" + Utils.stackTraceToString(ex));


                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    if (counterOperation != null) {
                        counterOperation.cancel(true);

                        counterOperation = null;

                    }

                    // The flags are reset before closing so that a later exchange starts clean
                    // even if the close throws.
                    mRun_stop = false;
                    run_while_loop = false;
                    try {

                        socket.getInputStream().close();
                        stopClient();
                        socket.close();
                    } catch (Exception ex2) {

                    }

                    if (asyncTask != null) {
                        asyncTask.cancel(true);

                    }
                    if (mMessageListener != null) {

                        mMessageListener.connectionRetry();
                    }
                } catch (UnknownHostException ex) {
                    // Unlike the route and socket branches, this one does not close the socket; it
                    // cancels the timer and tasks and reports connectionRetry.
                    Utils.logPrint('I', "timeout UnknownHostException---" + ex.getLocalizedMessage());
                    addBothLog("<b>Reason:</b>socket not connected, <b>Status:</b>Failed to connect");
                    Utils.logPrint('E', "UnknownHostException:::" + Utils.stackTraceToString(ex));

                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    if (counterOperation != null) {
                        counterOperation.cancel(true);

                        counterOperation = null;

                    }

                    if (asyncTask != null) {
                        asyncTask.cancel(true);

                    }
                    if (mMessageListener != null) {

                        mMessageListener.connectionRetry();
                    }
                } catch (SocketException ex) {
                    // Also receives ConnectException, a SocketException subclass, so a refused
                    // connection ends up here with connectionRetry.
                    Utils.logPrint('I', "timeout SocketException---9999" + ex.getLocalizedMessage());

                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    if (counterOperation != null) {
                        counterOperation.cancel(true);

                        counterOperation = null;

                    }

                    mRun_stop = false;
                    run_while_loop = false;
                    try {

                        socket.getInputStream().close();
                        stopClient();
                        socket.close();
                    } catch (Exception ex2) {

                    }
                    if (asyncTask != null) {
                        asyncTask.cancel(true);

                    }
                    if (mMessageListener != null) {
                        Utils.logPrint('I', " socket connectionRetry");
                        mMessageListener.connectionRetry();
                    }
                } catch (Exception ex) {
                    // Catches a connect SocketTimeoutException and any other failure, and reports
                    // connectionRetry like the other connect-time branches.
                    Utils.logPrint('I', "timeout Exception---" + ex.getLocalizedMessage());
                    addBothLog("<b>Reason:</b>" + ex + ", <b>Status:</b>Failed to connect");

                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    if (counterOperation != null) {
                        counterOperation.cancel(true);
                        counterOperation = null;
                    }
                    if (asyncTask != null) {
                        asyncTask.cancel(true);

                    }
                    if (mMessageListener != null) {
                        mMessageListener.connectionRetry();
                    }
                }
            }

            @Override
            public void onPostExecute() {
                Utils.logPrint('I',"onPostExecute-TCP");
            }

        })).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Logs the watchdog reference right after both tasks have been queued.
        Utils.logPrint('I', "counterOperation" + counterOperation);
    }

    /**
     * Reads one byte at a time until read returns -1 at end of stream, so it blocks until the peer
     * closes its side. On IOException any bytes already read are dropped and an empty array is
     * returned.
     */
    public byte[] getBuffData(InputStream inputStream) {

        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            int nRead;

            while ((nRead = inputStream.read()) >= 0) {
                buffer.write((byte) nRead);
            }

            return buffer.toByteArray();

        } catch (IOException ex) {

        }
        return new byte[0];
    }

    /**
     * Synchronous variant that connects and polls on the calling thread. Errors inside the loop
     * are logged; an unrecognised one ends the loop, the others let it continue while mRun is
     * true. A connect timeout or an unrecognised
     * SocketException falls back to the asynchronous connectSocket.
     */
    public void connectSocket2(final String SERVERIP, final int SERVERPORT, byte[] targetArray, byte[] connectchq) throws IOException {
        // This local socket hides the field, so the watchdog cannot reach it; the finally block is
        // what closes it.
        Socket socket = new Socket();
        byte[] targetArray1 = targetArray;
        try {

            InetSocketAddress inetSocketAddress = new InetSocketAddress(SERVERIP, SERVERPORT);

            // Uses the same global seconds value: 45 becomes a 45000 ms read timeout.
            int timeout1 = Constants.SOCKET_TIMEOUT;
            Utils.logPrint('I', "socket time 2 =" + timeout1);
            socket.setSoTimeout(timeout1 * 1000);
            socket.setKeepAlive(true);

            // Without a timeout argument, connect places no client-side limit on how long it
            // waits.
            socket.connect(inetSocketAddress);

            if (!socket.isConnected()) {
                return;
            }

            addBothLog("<b>Status:</b>Connected, Txn process timeout:" + timeout1 + ", Waiting to receive data");

            Utils.logPrint('I', "socket connected....");

            OutputStream out = socket.getOutputStream();
            out.write(targetArray1);
            // counter is compared below with a count of loop passes, not with elapsed time.
            long counter = BLTransaction.getSec();
            int countSec = 0;
            Utils.logPrint('I', " close socket--- before" + counter + " " + mRun);
            while (mRun) {

                try {
                    // available() reports how many bytes can be read without blocking. When it is
                    // zero, a zero-length array is read, which returns at once, so the loop keeps
                    // polling.
                    int length = socket.getInputStream().available();
                    targetArray1 = new byte[length];
                    socket.getInputStream().read(targetArray1);
                    // A positive count is treated as the whole reply: the socket is closed and the
                    // raw bytes, with no length prefix, go to the listener.
                    if (length > 0) {
                        addBothLog("Data received length:" + length);
                        Utils.logPrint('I', "serverMessage :: resp:::" + Arrays.toString(targetArray1));
                        //notify the message to the listener
                        socket.getInputStream().close();
                        stopClient();
                        socket.close();

                        if (mMessageListener != null) {
                            Utils.logPrint('I', "mMessageListener not null");
                            mMessageListener.messageReceived(targetArray1);
                        }
                    }

                    // When the pass count reaches counter, the socket is closed and
                    // responseTimeout is reported. For example, counter 3 fires on the fourth
                    // pass, after countSec has been 0, 1 and 2.
                    if (countSec == counter) {
                        Utils.logPrint('I', " close socket---" + countSec);
                        socket.getInputStream().close();
                        stopClient();
                        socket.close();
                        if (mMessageListener != null) {
                            mMessageListener.responseTimeout();
                        }
                    }
                    countSec++;

                } catch (SocketTimeoutException ex) {
                    // A read timeout is only logged; the loop carries on while mRun stays true.
                    addBothLog("Exception occurred:" + ex);
                    Utils.logPrint('I', "timeout one");
                } catch (NoRouteToHostException ex) {
                    // Reported as connectionRefuse but does not stop the loop; mRun still decides
                    // whether polling continues.
                    Utils.logPrint('I', "timeout NoRouteToHostException");
                    addBothLog("Exception occurred:" + ex);
                    if (mMessageListener != null) {
                        mMessageListener.connectionRefuse();
                    }
                } catch (UnknownHostException ex) {
                    Utils.logPrint('I', "timeout UnknownHostException");
                    addBothLog("Exception occurred:" + ex);
                    if (mMessageListener != null) {
                        mMessageListener.connectionRefuse();
                    }
                } catch (Exception ex) {
                    // Any other error stops the loop and reports connectionFailure.
                    addBothLog("Exception occurred:" + ex);
                    stopClient();
                    if (mMessageListener != null) {
                        mMessageListener.connectionFailure();
                    }
                }
            }

        } catch (SocketTimeoutException ex) {
            // Falls back to the asynchronous path with the same request; mRun is set true first so
            // its read loop will run.
            Utils.logPrint('I', "timeout SocketTimeoutException---" + ex.getLocalizedMessage());
            addBothLog("<b>Reason:</b>" + ex + ", <b>Status:</b>Not connected, Retrying");
            addBothLog("Connecting host:" + SERVERIP + ", Port:" + SERVERPORT + ", Timeout:" + timeout);
            mRun = true;
            connectSocket(SERVERIP, SERVERPORT, targetArray1, connectchq);
        } catch (NoRouteToHostException ex) {
            Utils.logPrint('I', "timeout NoRouteToHostException");
            addBothLog("<b>Reason:</b>" + ex + ", <b>Status:</b>Failed to connect");
            Utils.logPrint('E', "NoRouteToHostException:::" + Utils.stackTraceToString(ex));

            if (mMessageListener != null) {
                mMessageListener.connectionRefuse();
            }
        } catch (UnknownHostException ex) {
            Utils.logPrint('I', "timeout UnknownHostException---" + ex.getLocalizedMessage());
            addBothLog("<b>Reason:</b>" + ex + ", <b>Status:</b>Failed to connect");
            Utils.logPrint('E', "UnknownHostException:::" + Utils.stackTraceToString(ex));

            if (mMessageListener != null) {
                mMessageListener.connectionRefuse();
            }
        } catch (SocketException ex) {
            Utils.logPrint('I', "timeout SocketException---0000" + ex.getLocalizedMessage());

            // The SocketException is sorted by its message text: the three phrases checked here
            // report connectionRefuse, and any other message retries through connectSocket.
            if (ex.getLocalizedMessage().contains("Network is unreachable")) {
                addBothLog("<b>Reason:</b>" + ex + ", <b>Status:</b>Network is unreachable");
                if (mMessageListener != null) {
                    mMessageListener.connectionRefuse();
                }
            } else if (ex.getLocalizedMessage().contains("Connection refused")) {
                addBothLog("<b>Reason:</b>" + ex + ", <b>Status:</b>Connection refused");
                if (mMessageListener != null) {
                    mMessageListener.connectionRefuse();
                }
            } else if (ex.getLocalizedMessage().contains("failed to connect")) {
                addBothLog("<b>Reason:</b>" + ex + ", <b>Status:</b>failed to connect");
                if (mMessageListener != null) {
                    mMessageListener.connectionRefuse();
                }
            } else {
                addBothLog("<b>Reason:</b>" + ex + ", <b>Status:</b>Not connected, Retrying");
                addBothLog("Connecting host:" + SERVERIP + ", Port:" + SERVERPORT + ", Timeout:" + timeout);
                mRun = true;
                connectSocket(SERVERIP, SERVERPORT, targetArray1, connectchq);
            }
        } catch (Exception ex) {
            Utils.logPrint('I', "timeout Exception---" + ex.getLocalizedMessage());
            addBothLog("<b>Reason:</b>" + ex + ", <b>Status:</b>Failed to connect");

        } finally {
            // Also runs after a fallback to connectSocket, but only closes this local socket; the
            // fallback uses its own socket in the field.
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns true as soon as a zero byte is found and false when there is none or the array is
     * empty; for example {1, 0, 2} gives true.
     */
    public boolean byteCheck(byte[] temp) {
        for (byte b : temp)
            if (b == 0)
                return true;
        return false;
    }

    // Hex digits used by bytesToHex.
    private final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    /**
     * Converts bytes to an upper-case hex string.
     *
     * @param bytes bytes to convert
     * @return two hex characters per byte
     */
    public String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, so both shifts index 0
            // to 15: 255 becomes "FF" and 10 becomes "0A".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    // Callbacks for the outcome of an exchange with the host.
    public interface OnMessageReceived {
        /**
         * In connectSocket the array is the two-digit-prefixed frame; in connectSocket2 it is the
         * raw bytes read.
         */
        public void messageReceived(byte[] message);

        /**
         * Raised when no host is configured, or when connectSocket2 finds the host unreachable or
         * refusing.
         */
        public void connectionRefuse();

        /**
         * Raised for connect and write failures on the asynchronous path.
         */
        public void connectionRetry();

        /**
         * Raised by the watchdog's expiry, a stop request, or connectSocket2 reaching its pass
         * limit.
         */
        public void responseTimeout();

        /**
         * In this class it is raised only by connectSocket2, for an unrecognised error in its read
         * loop.
         */
        public void connectionFailure();
    }

    /**
     * Sleeps two seconds off the UI thread, then arms the CountDownTimer on the UI thread in
     * onPostExecute. A cancel(true) during the sleep interrupts Thread.sleep, and a cancelled
     * AsyncTask skips onPostExecute, so a quick outcome stops the timer from being created.
     */
    private class CounterOperation extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... url) {
            try {
                // Clears any leftover stop request at the start of the watchdog as well.
                mRun_stop = false;
                Thread.sleep(2000);
                return "Executed";
            } catch (Exception e) {
                return "Interrupted";
            }
        }

        protected void onPostExecute(String result) {

            Utils.logPrint('I', "scren time" + Constants.SOCKET_TIMEOUT);
            // The limit is SOCKET_TIMEOUT plus 35 seconds: 60 gives 95000 ms, counted from when
            // the two-second sleep ends.
            Long milltime = Long.valueOf((Constants.SOCKET_TIMEOUT + 35) * 1000);
            Utils.logPrint('I', "timeout" + milltime);
            // Ticks once a second, but only onFinish does any work.
            countDownTimer = new CountDownTimer(milltime, 1000) {

                public void onTick(long millisUntilFinished) {
                    //we don't need this
                }

                // Stops the loop, releases the tasks, and closes the socket so the blocked read
                // throws and the background loop exits. It reports responseTimeout both after a
                // normal cleanup and from the catch when the cleanup throws.
                public void onFinish() {
                    Utils.logPrint('I', "onFinish");

                    try {

                        stopClient();

                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            // Set to null so that a later cleanup path does not cancel it again.
                            countDownTimer = null;

                        }
                        if (counterOperation != null) {
                            counterOperation.cancel(true);
                            counterOperation = null;

                        }



                        mRun_stop = false;
                        run_while_loop = false;
                        // The socket field is null only if the background task never created one.
                        if (socket != null) {
                            socket.close();
                        }

                        Utils.logPrint('I', "socket" +socket);
                        mMessageListener.responseTimeout();
                    } catch (Exception e) {
                        mMessageListener.responseTimeout();
                        Utils.logPrint('I', "Exception socket" + socket + e.getLocalizedMessage());

                    }
                }
            }.start();
        }
    }
}
