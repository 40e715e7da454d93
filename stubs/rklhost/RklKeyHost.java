// Stand-in for the remote key host that a Valor terminal loads its DUKPT keys from (RKL), which can't be had: a
// loopback TCP server holding each device group's base derivation key. A terminal sends one line,
// "LOAD <device group>"; the host gives it the next device number of the group, builds its key serial number (the
// group's key set id, the device number, a zero counter) and derives its initial key from the group's base key
// (ANSI X9.24 initial key derivation), answering "KEY <initial key hex> <key serial number hex>", or
// "ERROR <code> <message>" for a group it does not hold.
//   start   java rklhost.RklKeyHost [port]   (18301, the port of src/main/assets/FutureX_RKLCONF_PRO)
package rklhost;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class RklKeyHost {
    /** The groups' base derivation keys (16 bytes, hex) and key set ids (5 bytes, hex). */
    private final Map<String, String[]> groups = new ConcurrentHashMap<>();
    private final Map<String, Integer> devices = new ConcurrentHashMap<>();
    private ServerSocket server;

    public RklKeyHost group(String name, String baseKeyHex, String keySetIdHex) {
        groups.put(name, new String[]{baseKeyHex, keySetIdHex});
        return this;
    }

    public int start(int port) throws java.io.IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
                    Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
                    out.write(answer(line) + "\n");
                    out.flush();
                } catch (Exception e) {
                    // the terminal went away; take the next
                }
            }
        }, "rkl-host");
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    public void stop() throws java.io.IOException {
        server.close();
    }

    private String answer(String line) throws Exception {
        if (line == null || !line.startsWith("LOAD ")) {
            return "ERROR 400 malformed request";
        }
        String group = line.substring(5).trim();
        String[] held = groups.get(group);
        if (held == null) {
            return "ERROR 404 unknown device group " + group;
        }
        int device = devices.merge(group, 1, Integer::sum);
        // key set id (5 bytes), device number in the high bits of the last 3 bytes, counter (21 bits) zero
        byte[] ksn = new byte[10];
        System.arraycopy(hex(held[1]), 0, ksn, 0, 5);
        long deviceAndCounter = ((long) device) << 21;
        for (int i = 0; i < 5; i++) {
            ksn[9 - i] = (byte) (deviceAndCounter >> (8 * i));
        }
        return "KEY " + text(initialKey(hex(held[0]), ksn)) + " " + text(ksn);
    }

    /** The initial key: the base key, and the base key xor C0C0C0C000000000C0C0C0C000000000, each encrypting the KSN's first 8 bytes, counter cleared. */
    static byte[] initialKey(byte[] baseKey, byte[] ksn) throws Exception {
        byte[] block = new byte[8];
        System.arraycopy(ksn, 0, block, 0, 8);
        block[7] &= (byte) 0xE0;
        byte[] variant = baseKey.clone();
        for (int i : new int[]{0, 1, 2, 3, 8, 9, 10, 11}) {
            variant[i] ^= (byte) 0xC0;
        }
        byte[] key = new byte[16];
        System.arraycopy(tdes(baseKey, block), 0, key, 0, 8);
        System.arraycopy(tdes(variant, block), 0, key, 8, 8);
        return key;
    }

    static byte[] tdes(byte[] key16, byte[] block) throws Exception {
        byte[] key24 = new byte[24];
        System.arraycopy(key16, 0, key24, 0, 16);
        System.arraycopy(key16, 0, key24, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key24, "DESede"));
        return cipher.doFinal(block);
    }

    static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    static String text(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) out.append(String.format("%02X", b & 0xff));
        return out.toString();
    }

    public static void main(String[] args) throws Exception {
        new RklKeyHost().group("VA-VALOR-Newland-1394", "0123456789ABCDEFFEDCBA9876543210", "FFFF987654")
                .start(args.length > 0 ? Integer.parseInt(args[0]) : 18301);
        Thread.currentThread().join();
    }
}
