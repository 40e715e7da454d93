package com.printer.poslibrary.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A firmware image framed with its length and cut into packets of the size the line speed allows. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpUtilsTest {

    @Test
    public void imageIsFramedAndCutIntoPacketsWithProgress() throws Exception {
        File image = File.createTempFile("firmware", ".bin");
        byte[] firmware = new byte[1024];
        for (int i = 0; i < firmware.length; i++) firmware[i] = (byte) (i * 7);
        Files.write(image.toPath(), firmware);

        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        List<String> progress = new ArrayList<>();
        new FirmwareUpUtils().writeFirmware(image.getPath(), 2, 0, new FirmwareUpUtils.OnUpdateListener() {
            @Override public void onError(int code) { progress.add("error " + code); }
            @Override public void onUpdate(byte[] data, int percent) { progress.add(data.length + "@" + percent); sent.write(data, 0, data.length); }
            @Override public void onFinish() { progress.add("finish"); }
        });

        // 6 + 1024 bytes at 512 a packet: 512, 512, then the 6 left
        assertEquals(List.of("512@1", "512@49", "6@100", "finish"), progress);
        byte[] frame = sent.toByteArray();
        assertArrayEquals(new byte[]{0x1f, 0x75, 0, 0, 4, 0}, java.util.Arrays.copyOf(frame, 6));
        assertArrayEquals(firmware, java.util.Arrays.copyOfRange(frame, 6, frame.length));
    }
}
