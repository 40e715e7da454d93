package com.pax.poslink.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pax.poslink.POSLinkCommon;
import com.pax.poslink.proxy.commandHandler.CommandHandler;
import com.pax.poslink.proxy.commandHandler.CommandP00Handler;
import com.pax.poslink.proxy.commandHandler.CommandP04Handler;
import com.pax.poslink.proxy.commandHandler.HandleResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/** The proxy between a terminal and its host, driven with the connections and handlers its caller hands in. */
@RunWith(RobolectricTestRunner.class)
public class ProxyTest {

    /** The terminal: answers each message with it in capitals; -1 once its answers run out. */
    static class Terminal implements ProxyPosConnection {
        final List<String> received = new ArrayList<>();
        int openResult = 0, answers = 3;
        boolean closed;

        @Override public int open() { return openResult; }
        @Override public int exchange(String request, StringBuffer response) {
            received.add(request);
            if (answers-- == 0) return -1;
            response.append(request.toUpperCase());
            return 0;
        }
        @Override public void close() { closed = true; }
    }

    static class Host implements ProxyHostConnection {
        boolean disconnected;
        @Override public void disconnect() { disconnected = true; }
    }

    static class Connect extends CommandP00Handler {
        @Override public boolean shouldHandleTheCommand(String cmd) { return true; }
        @Override public HandleResult handleFirstP00(String message, Object request, ProxyPosConnection pos, ProxyHostConnection host) {
            return new HandleResult(2, "connect " + message);
        }
        @Override public HandleResult handle(String message, Object request, ProxyPosConnection pos, ProxyHostConnection host) {
            throw new AssertionError("the relay is listed first");
        }
    }

    /** Takes the terminal's answers in turn: no decision, then a message to send, then done. */
    static class Relay extends CommandP04Handler {
        final Deque<HandleResult> steps = new ArrayDeque<>(Arrays.asList(
                new HandleResult(0, null), new HandleResult(2, "host reply"), new HandleResult(1, Proxy.PROCESS_POS_MESSAGE_SUCCESS)));
        boolean cleared;

        @Override public boolean shouldHandleTheCommand(String cmd) { return true; }
        @Override public HandleResult handle(String message, Object request, ProxyPosConnection pos, ProxyHostConnection host) {
            return steps.poll();
        }
        @Override public void clear() { cleared = true; }
    }

    @Test
    public void connectThenRelayUntilAHandlerIsDone() {
        Terminal terminal = new Terminal();
        Host host = new Host();
        Relay relay = new Relay();
        Proxy proxy = new Proxy(terminal, host, Arrays.<CommandHandler>asList(relay, new Connect()));

        assertEquals(Proxy.PROCESS_POS_MESSAGE_SUCCESS, proxy.proxyProcess("sale"));
        // an answer no handler decides on has the last message sent again
        assertEquals(Arrays.asList("connect sale", "connect sale", "host reply"), terminal.received);
        assertTrue(relay.cleared && terminal.closed && host.disconnected);
    }

    @Test
    public void terminalFailuresEndWithPosConnectError() {
        Terminal unopened = new Terminal();
        unopened.openResult = -1;
        Host host = new Host();
        assertEquals(Proxy.POS_CONNECT_ERROR, new Proxy(unopened, host, Arrays.<CommandHandler>asList(new Relay(), new Connect())).proxyProcess("sale"));
        assertTrue(unopened.received.isEmpty() && host.disconnected);

        Terminal silent = new Terminal();
        silent.answers = 1;
        assertEquals(Proxy.POS_CONNECT_ERROR, new Proxy(silent, new Host(), Arrays.<CommandHandler>asList(new Relay(), new Connect())).proxyProcess("sale"));
        assertEquals(2, silent.received.size());
    }

    @Test
    public void shortInputIsPaddedTo32AndTheLrcEndsThePacket() {
        String packet = Proxy.packRequest("", "", "abc", "");
        String payload = "abc" + new String(new char[29]).replace('\0', ' ');
        assertEquals(payload + POSLinkCommon.lrc(payload), packet);
    }
}
