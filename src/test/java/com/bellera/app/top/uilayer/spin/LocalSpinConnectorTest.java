package com.bellera.app.top.uilayer.spin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bellera.app.top.R;
import com.bellera.app.top.TopHostServer;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.UIAmountEntryScreen;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.local_db.AppDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

/**
 * The library as a local SPIn terminal (SPIn type 1): with the parameters' integration set to SPIn, the amount
 * screen listens on port 9000, and a POS on loopback sends it its requests and reads the answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class LocalSpinConnectorTest {
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        new LocalSpinConnector().stopSpin(null);
        new LocalSpinConnector().closeSocket();
        // BaseActivity installs a handler that ends the process on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void aPosOnLoopbackIsAnswered() throws Exception {
        UIAmountEntryScreen screen = spinTerminal("1", 0);

        // status: the host knows no transaction of this reference
        String status = send("<request><PaymentType>Credit</PaymentType><TransType>Status</TransType><RefId>77</RefId>"
                + "<RegisterId>R-1</RegisterId><AuthKey>K-1</AuthKey></request>");
        assertTrue(status, status.contains("<RefId>77</RefId>") && status.contains("<RespMSG>Transaction%20data%20not%20found</RespMSG>"));
        // another register's request is refused
        String other = send("<request><PaymentType>Credit</PaymentType><TransType>Sale</TransType><Amount>5.00</Amount>"
                + "<RegisterId>R-2</RegisterId><AuthKey>K-1</AuthKey><RefId>78</RefId></request>");
        assertTrue(other, other.contains("<ResultCode>1</ResultCode>") && other.contains("<RespMSG>Invalid%20register%20ID</RespMSG>"));
        // settle: the host's open batch holds a sale; the library frames the settlement and answers that it was not sent
        TopHostServer.closeBatch();
        TopHostServer.switchSale("5", "12.50");
        String settle = send("<request><TransType>Settle</TransType><Param>Close</Param><PaymentType>Batch</PaymentType>"
                + "<RegisterId>R-1</RegisterId><AuthKey>K-1</AuthKey><RefId>79</RefId></request>");
        assertTrue(settle, settle.contains("<TransType>Settle</TransType>") && settle.contains("<RespMSG>Settlement%20request%20error</RespMSG>"));
        // sale: the card-present screen takes it (and stops at SoftPOS, README)
        CompletableFuture<String> sale = CompletableFuture.supplyAsync(() -> answer("<request><PaymentType>Credit</PaymentType>"
                + "<TransType>Sale</TransType><Amount>5.00</Amount><Tip>0.00</Tip><RegisterId>R-1</RegisterId><AuthKey>K-1</AuthKey>"
                + "<RefId>80</RefId></request>"));
        Intent[] next = new Intent[1];
        TopHostServer.await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(UICardPresentScreen.class.getName(), next[0].getComponent().getClassName());
        assertEquals("$5.00", BaseActivity.getSummedAmount());
        assertFalse(sale.isDone());
        // a second request meanwhile is told the terminal is busy, and the sale keeps its own answer
        String busy = send("<request><PaymentType>Credit</PaymentType><TransType>Status</TransType><RefId>81</RefId>"
                + "<RegisterId>R-1</RegisterId><AuthKey>K-1</AuthKey></request>");
        assertTrue(busy, busy.contains("<RespMSG>Service%20busy</RespMSG>"));
        // the customer cancels on the card screen: the POS gets its answer, and no sale is left open for the next test
        shadowOf(screen).receiveResult(next[0], Activity.RESULT_CANCELED, null);
        TopHostServer.await(sale::isDone);
        assertTrue(sale.get(), sale.get().contains("<RefId>80</RefId>"));
    }

    /** Type 2: the terminal connects out to the SPIn proxy the parameters name, registers, and answers the requests it relays. */
    @Test
    public void theProxysRequestsAreAnsweredOverTheTunnel() throws Exception {
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            proxy.setSoTimeout(30000);
            spinTerminal("2", proxy.getLocalPort());
            CompletableFuture<Socket> accepted = CompletableFuture.supplyAsync(() -> {
                try {
                    return proxy.accept();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            TopHostServer.await(accepted::isDone);
            try (Socket tunnel = accepted.get()) {
                tunnel.setSoTimeout(30000);
                String register = readUntilEot(tunnel);
                assertTrue(register, register.contains("<command>Register</command>") && register.contains("<tpn>" + TopHostServer.TPN + "</tpn>"));
                tunnel.getOutputStream().write(("<request><PaymentType>Credit</PaymentType><TransType>Status</TransType><RefId>81</RefId>"
                        + "<RegisterId>R-1</RegisterId><AuthKey>K-1</AuthKey></request>\u0004\u0004").getBytes(StandardCharsets.ISO_8859_1));
                CompletableFuture<String> status = CompletableFuture.supplyAsync(() -> readUntilEot(tunnel));
                TopHostServer.await(status::isDone);
                assertTrue(status.get(), status.get().contains("<RefId>81</RefId>") && status.get().contains("<RespMSG>Transaction%20data%20not%20found</RespMSG>"));
            }
        }
    }

    private static String readUntilEot(Socket socket) {
        try {
            StringBuilder text = new StringBuilder();
            for (int c = socket.getInputStream().read(); c != -1 && c != 4; c = socket.getInputStream().read()) text.append((char) c);
            return text.toString();
        } catch (Exception e) {
            return "failed: " + e;
        }
    }

    /** The amount screen with the integration the parameters' INTEG section sets (BLParam): SPIn of this type, register R-1. */
    private static UIAmountEntryScreen spinTerminal(String type, int proxyPort) throws Exception {
        TopHostServer.start();
        BaseActivity.initTransactionDetails();
        new LocalSpinConnector().stopSpin(null);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        controller.get().setTheme(R.style.AppTheme_Base);
        Activity activity = controller.setup().get();
        TopHostServer.downloadParameters(activity, AppDatabase.getDatabase(activity).dao());
        CommonAppPreference preference = new CommonAppPreference(activity);
        preference.putString("TYP_INTG", "1");
        preference.putString("SPIN_MODE", type);
        preference.putString("REG_ID", "R-1");
        if (proxyPort > 0) {
            preference.putString("SPIN_PROXY_URL", "127.0.0.1");
            preference.putString("SPIN_PROXY_PORT", String.valueOf(proxyPort));
        }
        UIAmountEntryScreen screen = Robolectric.buildActivity(UIAmountEntryScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return screen;
    }

    /** Sends a request as a POS does (GET /?TerminalTransaction=...) and returns the terminal's answer. */
    private static String send(String request) throws Exception {
        CompletableFuture<String> answer = CompletableFuture.supplyAsync(() -> answer(request));
        TopHostServer.await(answer::isDone);
        return answer.get();
    }

    private static String answer(String request) {
        // one connection a request: the terminal answers each request's exchange and leaves it open
        try (Socket socket = new Socket("127.0.0.1", 9000)) {
            socket.setSoTimeout(30000);
            socket.getOutputStream().write(("GET /?TerminalTransaction=" + URLEncoder.encode(request, "UTF-8")
                    + " HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            int length = 0;
            for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
            }
            char[] body = new char[length];
            int read = 0;
            while (read < length) read += in.read(body, read, length - read);
            return new String(body, 0, read);
        } catch (Exception e) {
            return "failed: " + e;
        }
    }
}
