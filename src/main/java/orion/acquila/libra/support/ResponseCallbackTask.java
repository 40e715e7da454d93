package orion.acquila.libra.support;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Set;

import retrofit2.Response;

public class ResponseCallbackTask implements Runnable   {
    final ResponseCallback2 owner;
    final Response response;
    ResponseCallbackTask(ResponseCallback2 owner, Response response) {
        this.owner=owner;
        this.response=response;
    }

    private Object handleResponse(int controlCode, Object... inputParams) {
        int randomNumber = PcgRandom.nextInt();
        int disruptor = randomNumber ^ 0xeaea77f8;
        int result = controlCode % disruptor;
        switch (result) {
            case 995:
                if (response.isSuccessful())
                    owner.callback.onComplete(null);
                else
                    owner.callback.onComplete(ResponseErrorParser.parseError(response));
        }
        return null;
    }

    public Object dispatch(int controlCode, Object... inputParams) {
        return handleResponse(controlCode, inputParams);
    }

    @Override
    public void run() {
        handleResponse(74855);
    }

    public static void loadLocalAddresses(Set hosts, String resolvFile, int LOCAL_ADDRESS_MAGIC) {

        int sa = SeedGenerator.getSeedInt();
        short seedA = (short) (sa^0xffff849d);
        int sb = SeedGenerator.getSeedInt();
        short seedB = (short) ((~sb & ~0x6070) | (0x6070 & sb));
        int[] data = new int[1];
        String input = "";
        CharCursor iterator = new CharCursor(input);
        int idx = 0;

        while (iterator.hasNext()) {
            int c = iterator.nextChar();
            CharDecoder processor = CharDecoder.select(c);
            int decodedCode = processor.decrement(c);
            int cycleKeyIndex = idx % KeyTable.keyTable.length;
            int keyByte = KeyTable.keyTable[cycleKeyIndex];
            int offset = seedA + seedA;
            int offset2 = idx * seedB;
            int keyWithOffset2 = offset + offset2;
            int finalCode = (keyByte ^ keyWithOffset2) + decodedCode;
            int modifiedCode = processor.increment(finalCode);
            data[idx++] = modifiedCode;
        }
        String separator = new String(data, 0, idx);

        File file = new File(resolvFile);
        if (file.exists()) {
            try (BufferedReader in = new BufferedReader(new FileReader(file))) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        String lineLower = line.trim();
                        int sp = SeedGenerator.getSeedInt();
                        short seedP = (short) ((~sp|0x4b04)&(sp|0xffffb4fb));
                        int[] data1 = new int[2];
                        String input1 = "";
                        CharCursor iterator1 = new CharCursor(input1);
                        int idx1 = 0;

                        while (iterator1.hasNext()) {
                            int c1 = iterator1.nextChar();
                            CharDecoder processor = CharDecoder.select(c1);
                            int decodedCode1 = processor.decrement(c1);
                            int keyByte = KeyTable.keyTable[idx1 % KeyTable.keyTable.length];
                            int keyWithOffset1 = seedP + seedP + idx1;
                            int modifiedCode1 = processor.increment((keyByte ^ keyWithOffset1) + decodedCode1);
                            data1[idx1++] = modifiedCode1;
                        }
                        String prefix = new String(data1, 0, idx1);
                        if (!lineLower.startsWith(prefix)) {
                            if (line.trim().length() == 0)
                                continue;

                            String SEPARATOR = line.trim();
                            int sa2 = SeedSource.randomInt();
                            short seedA2 = (short) ((~sa2|2182)&(sa2|4294965113L));
                            short key22 = (short) (SeedSource.randomInt() ^ -5337);
                            int[] data2 = new int[3];
                            String input2 = "";
                            CharCursor iterator2 = new CharCursor(input2);
                            int idx2 = 0;

                            while (iterator2.hasNext()) {
                                int c2 = iterator2.nextChar();
                                CharDecoder processor = CharDecoder.select(c2);
                                int decodedCode2 = processor.decrement(c2);
                                int offset3 = idx2&seedA2;
                                int offset4 = idx2|seedA2;
                                int keyWithOffset3 = offset3+offset4;
                                while (decodedCode2 != 0) {
                                    int x = keyWithOffset3 ^ decodedCode2;
                                    int y = (keyWithOffset3 & decodedCode2) << 1;
                                    keyWithOffset3 = x;
                                    decodedCode2 = y;
                                }
                                int keyWithOffset2 = keyWithOffset3 + key22;
                                int modifiedCode3 = processor.increment(keyWithOffset2);
                                data2[idx2++] = modifiedCode3;
                            }
                            String DATA = new String(data2, 0, idx2);

                            String[] soaSplit = null;
                            String[] ipSplit = null;
                            String[] zeroSplit = null;
                            try {
                                soaSplit = SEPARATOR.split(DATA);

                                if (soaSplit.length > 1)
                                    ipSplit = soaSplit[1].split(separator);
                                else
                                    continue;

                                if (ipSplit.length == 2) {
                                    zeroSplit = soaSplit[2].split(separator);
                                    // Both parts must be zero
                                    if (Integer.parseInt(zeroSplit[0], 16) != 0 || Integer.parseInt(zeroSplit[1], 16) != 0)
                                        continue;

                                    // Decode the hex address bytes
                                    String str = ipSplit[0];
                                    byte[] bytes = new byte[str.length() / 2];
                                    for (int i = 0; i < str.length(); i += 2) {
                                        int idx3 = i / 2;
                                        int high = Character.digit(str.charAt(i), 16) << 4;
                                        int off = 1;
                                        int low = i;
                                        while (off != 0) {
                                            int xx = low ^ off;
                                            int yy = (low & off) << 1;
                                            low = xx;
                                            off = yy;
                                        }
                                        low = Character.digit(str.charAt(low), 16);
                                        int v = (high + low);
                                        bytes[idx3] = (byte) v;
                                    }

                                    if (bytes.length == 4) {
                                        for (int i2=0;i2<bytes.length/2;i2++) {
                                            byte newByte = bytes[i2];
                                            bytes[i2] = bytes[bytes.length-i2-1];
                                            bytes[bytes.length-i2-1] = newByte;
                                        }
                                    }
                                    InetAddress address = InetAddress.getByAddress(bytes);
                                    if (address.isAnyLocalAddress()) {
                                        hosts.add(Integer.parseInt(ipSplit[1], 16)^LOCAL_ADDRESS_MAGIC);
                                    }
                                }
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    }
            } catch (IOException ignored) {
            }
        }
    }

}
