package com.telmero.serialadapter;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The adapter's packet rules on the wire, with the test as the terminal at the port's far end. */
@RunWith(RobolectricTestRunner.class)
public class SerialAdapterTest {

    private final PseudoTerminal terminal = new PseudoTerminal();
    private final SerialAdapter adapter = new SerialAdapter();
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    @Before
    public void connect() throws Exception {
        System.setProperty("telmero.serial.port", terminal.portPath);
        adapter.registerListener(new SerialAdapter.DataListener() {
            @Override public void onConnected() {}
            @Override public void onDataReceived(SerialAdapter.ExchangeData message) { events.add(message.getData()); }
            @Override public void onDataSentResult(int result) { events.add(result); }
        });
        adapter.connect(RuntimeEnvironment.getApplication(), "115200,8,0,1", 15000);
        terminal.awaitOpened(10000);
    }

    @After
    public void disconnect() {
        adapter.disconnect();
        terminal.close();
        System.clearProperty("telmero.serial.port");
    }

    /** Over 506 bytes a message goes as packets 0 and 1, the first marked "more", each acked. */
    @Test
    public void longMessageIsSplitIntoSequencedPackets() throws Exception {
        adapter.sendData(new String(new char[600]).replace('\0', 'x'));
        PseudoTerminal.Frame first = terminal.readFrame(5000);
        assertEquals(0xC0, first.flag);
        assertEquals(506, first.data.length);
        terminal.writeFrame(0x20, new byte[0]);
        PseudoTerminal.Frame second = terminal.readFrame(5000);
        assertEquals(0x41, second.flag);
        assertEquals(94, second.data.length);
        terminal.writeFrame(0x21, new byte[0]);
        assertEquals(0x21, terminal.readFrame(5000).flag);
        assertEquals(600, events.poll(5, TimeUnit.SECONDS));
    }

    /** A refused packet is sent again; the fourth refusal fails the send with -3. */
    @Test
    public void packetRefusedFourTimesFailsTheSend() throws Exception {
        adapter.sendData("{}");
        for (int i = 0; i < 4; i++) {
            assertEquals(0x40, terminal.readFrame(5000).flag);
            terminal.writeFrame(0x10, new byte[0]);
        }
        assertEquals(-3, events.poll(5, TimeUnit.SECONDS));
    }

    /** A message with multi-byte characters is received as the terminal sent it, nothing after it. */
    @Test
    public void messageWithMultiByteCharactersIsReceivedWhole() throws Exception {
        adapter.receiveData();
        String answer = "{\"merchant\":\"Caf\u00e9 Se\u00f1or\"}";
        terminal.writeFrame(0x40, answer.getBytes());
        assertEquals(0x20, terminal.readFrame(5000).flag);
        terminal.writeFrame(0x20, new byte[0]);
        assertEquals(answer, events.poll(5, TimeUnit.SECONDS));
    }

    /** A packet with a wrong check byte is refused, one sent again is counted once, the parts are joined. */
    @Test
    public void receivedPacketsAreCheckedCountedOnceAndJoined() throws Exception {
        adapter.receiveData();
        byte[] part = "AAA".getBytes();
        terminal.write(PseudoTerminal.frame(0xC0, part, (byte) (PseudoTerminal.lrc(0xC0, part) ^ 1)));
        assertEquals(0x10, terminal.readFrame(5000).flag);
        terminal.writeFrame(0xC0, part);
        assertEquals(0x20, terminal.readFrame(5000).flag);
        terminal.writeFrame(0xC0, part);
        assertEquals(0x20, terminal.readFrame(5000).flag);
        terminal.writeFrame(0x41, "BB".getBytes());
        assertEquals(0x21, terminal.readFrame(5000).flag);
        terminal.writeFrame(0x21, new byte[0]);
        assertEquals("AAABB", events.poll(5, TimeUnit.SECONDS));
    }
}
