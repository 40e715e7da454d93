/*
 * Checks whether a port on the local host answers a fixed request with a reply that contains a
 * marker string. The probe connects, writes the request, reads once and compares, and any
 * exception leaves the result false. As a Runnable, the class passes its stored
 * NullPointerException to ViewHelper.access$49800 when run.
 */
package orion.acquila.libra.support;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public final class PortProbe implements Runnable {
    public final NullPointerException error;

    public PortProbe(NullPointerException error) {
        this.error = error;
    }

    @Override
    public final void run() {
        ViewHelper.access$49800(error);
    }

    // Sends a probe message to a local port and checks whether the reply contains an expected marker.
    public static boolean probePort(int port){
        boolean result = false;
        try (Socket clientSocket = new Socket(InetAddress.getLocalHost(), port)) {
            // A 10 ms read timeout keeps a silent port from blocking; the SocketTimeoutException
            // it raises is caught, and the probe returns false.
            clientSocket.setSoTimeout(10);
            byte[] buffer = new byte[6144];
            OutputStream output = clientSocket.getOutputStream();
            InputStream input = new BufferedInputStream(clientSocket.getInputStream());
            int seed = SeedSource.randomInt();

            int seed2 = SeedSource.randomInt();
            String message = SessionController.decode("", (short) (~seed & ~0x539a | 0x539a & seed), (short) ((~seed2 | 0x1a81) & (seed2 | 0xffffe57e)));
            // getBytes encodes the request in the platform default charset.
            output.write(message.getBytes());
            output.flush();
            // Only this single read is searched, at most 6144 bytes; at end of stream read returns
            // -1, the String constructor then throws, and the result stays false.
            int bytesRead = input.read(buffer);
            String response = new String(buffer, 0, bytesRead);
            int seed3 = SeededRandom.getSeedInt();
            short mask = (short) (~seed3 & 0x5d98 | ~0x5d98 & seed3);
            int[] chars = new int[19];
            CharCursor cursor = new CharCursor("");
            int index = 0;
            while (cursor.hasNext()) {
                int codePoint = cursor.nextChar();
                IntCodec codec = IntCodec.select(codePoint);
                int value = codec.decrement(codePoint);
                // The two mask loops and the index loop build offset = 3 * mask + index, so mask 2
                // at index 1 gives 7, which is then added to value.
                int carry = mask;
                int offset = carry;
                while (carry != 0) {
                    int sum = offset ^ carry;
                    carry = (carry & offset) << 1;
                    offset = sum;
                }
                int maskCarry = mask;
                while (maskCarry != 0) {
                    int sum = offset ^ maskCarry;
                    maskCarry = (maskCarry & offset) << 1;
                    offset = sum;
                }
                int indexCarry = index;
                while (indexCarry != 0) {
                    int sum = offset ^ indexCarry;
                    indexCarry = (indexCarry & offset) << 1;
                    offset = sum;
                }
                chars[index] = codec.increment((offset & value) + (value | offset));
                index++;
            }
            String expected = new String(chars, 0, index);

            result = response.contains(expected);
        } catch (Exception e) {
            // connection, read or close failure: keep the current result
        }
        return result;

    }
}
