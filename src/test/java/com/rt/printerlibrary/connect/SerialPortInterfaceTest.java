package com.rt.printerlibrary.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.printer.poslibrary.bean.SerialPortConfigBean;
import com.printer.poslibrary.enumerate.ConnectStateEnum;
import com.printer.poslibrary.manager.EscCmdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** A Rongta printer on a serial port (a temp file standing for the device file). */
@RunWith(RobolectricTestRunner.class)
public class SerialPortInterfaceTest {

    @Test
    public void connectedPortReceivesTheJobAfterItsPadding() throws Exception {
        File port = File.createTempFile("ttyS", null);
        SerialPortConfigBean config = new SerialPortConfigBean();
        config.setFile(port);
        config.setBaudrate(115200);
        SerialPortInterface printer = new SerialPortInterface();
        printer.connect(config);
        for (int i = 0; i < 50 && printer.getConnectState() != ConnectStateEnum.Connected; i++) Thread.sleep(100);
        assertEquals(ConnectStateEnum.Connected, printer.getConnectState());

        byte[] job = new EscCmdManager().addText("RONGTA 1.00").addAllCutter().build();
        printer.writeMsg(job);
        byte[] sent = Files.readAllBytes(port.toPath());
        assertArrayEquals(new byte[]{0, 0, 0}, java.util.Arrays.copyOf(sent, 3));
        assertArrayEquals(job, java.util.Arrays.copyOfRange(sent, 3, sent.length));

        printer.disConnect();
        assertEquals(ConnectStateEnum.NoConnect, printer.getConnectState());
    }
}
