package com.misalia.serialAdapter;

import static org.junit.Assert.assertEquals;

import com.fazecast.jSerialComm.SerialPort;
import com.misalia.serialAdapter.model.AMPSerialPort;
import com.telmero.serialadapter.PseudoTerminal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The AMP serial adapter on a port whose far end the test plays as the terminal. */
@RunWith(RobolectricTestRunner.class)
public class AMPSerialAdapterTest {

    // left open: the adapter's reader thread runs for as long as the program does
    private final PseudoTerminal terminal = new PseudoTerminal();
    private final AMPSerialAdapter adapter = new AMPSerialAdapter();
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private SerialPort port;

    @Before
    public void connect() {
        adapter.registerDataReceivedListener(new AMPSerialAdapter.DataListener() {
            @Override public void onConnected(String portName) { events.add("connected " + portName); }
            @Override public void onDataReceived(AMPSerialAdapter.ExchangeData data) { events.add(data.getData()); }
            @Override public void onDataSentResult(int exitCode) { events.add(exitCode); }
        });
        port = SerialPort.getCommPort(terminal.portPath);
        adapter.commConnect(new AMPSerialPort(port), 115200, 15000, 506);
    }

    @After
    public void idleReader() {
        // the reader then waits on the port instead of polling it
        port.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING, 0, 0);
    }

    private void send(String data) {
        new Thread(() -> adapter.sendData(data)).start();
    }

    @Test
    public void requestGoesOutFramedAndTheTerminalsAnswerComesBack() throws Exception {
        assertEquals("connected " + port.getSystemPortName(), events.poll(5, TimeUnit.SECONDS));
        send("{\"cmdType\":\"GetStatus\"}");
        PseudoTerminal.Frame request = terminal.readFrame(5000);
        assertEquals(0x40, request.flag);
        terminal.writeFrame(0x20, new byte[0]);
        assertEquals(0x20, terminal.readFrame(5000).flag);
        assertEquals(request.data.length, events.poll(5, TimeUnit.SECONDS));

        String answer = new String(request.data).replace("}", ",\"status\":\"ready\"}");
        terminal.writeFrame(0x40, answer.getBytes());
        assertEquals(0x20, terminal.readFrame(5000).flag);
        terminal.writeFrame(0x20, new byte[0]);
        assertEquals("{\"cmdType\":\"GetStatus\",\"status\":\"ready\"}", events.poll(5, TimeUnit.SECONDS));
    }

    /** 1200 bytes go as 506, 506 and 188, sequenced 0, 1, 2, all but the last marked "more". */
    @Test
    public void longMessageIsSplitInto506BytePackets() throws Exception {
        events.poll(5, TimeUnit.SECONDS);
        send(new String(new char[1200]).replace('\0', 'x'));
        int[][] expected = {{0xC0, 506}, {0xC1, 506}, {0x42, 188}};
        for (int[] packet : expected) {
            PseudoTerminal.Frame frame = terminal.readFrame(5000);
            assertEquals(packet[0], frame.flag);
            assertEquals(packet[1], frame.data.length);
            terminal.writeFrame(0x20 | (packet[0] & 0x0F), new byte[0]);
        }
        assertEquals(0x22, terminal.readFrame(5000).flag);
        assertEquals(1200, events.poll(5, TimeUnit.SECONDS));
    }

    /** An answer with multi-byte characters comes back as the terminal sent it, nothing after it. */
    @Test
    public void answerWithMultiByteCharactersComesBackWhole() throws Exception {
        events.poll(5, TimeUnit.SECONDS);
        String answer = "{\"merchant\":\"Caf\u00e9 Se\u00f1or\"}";
        terminal.writeFrame(0x40, answer.getBytes());
        assertEquals(0x20, terminal.readFrame(5000).flag);
        terminal.writeFrame(0x20, new byte[0]);
        assertEquals(answer, events.poll(5, TimeUnit.SECONDS));
    }

    /** A length field over 506 is refused; the next good frame is taken. */
    @Test
    public void oversizeLengthFieldIsRefused() throws Exception {
        events.poll(5, TimeUnit.SECONDS);
        terminal.writeFrame(0x40, new String(new char[600]).replace('\0', 'x').getBytes());
        assertEquals(0x10, terminal.readFrame(5000).flag);
        terminal.writeFrame(0x40, "{}".getBytes());
        assertEquals(0x20, terminal.readFrame(5000).flag);
        terminal.writeFrame(0x20, new byte[0]);
        assertEquals("{}", events.poll(5, TimeUnit.SECONDS));
    }
}
