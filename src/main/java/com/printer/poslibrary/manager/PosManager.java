/*
 * Abstract printer session that opens a USB, Bluetooth, WiFi or serial link by pairing a new
 * PrinterInterface with a PosPrinter, then learns the outcome only through the observer callbacks
 * it registers for in its constructor. Connect and disconnect events update linkState, the current
 * interface, posPrinter and portList before reaching the subclass through printerConnectCallback.
 * Outgoing data goes through writeBytes, which drops it unless a link is up and splits long
 * messages into chunkSize pieces; most callers reach it through submitWrite on a three-thread
 * pool. The shared msgTpe field records the last request kind, and printerReadMsgCallback decodes
 * incoming bytes as status or firmware version according to whatever value it holds when the reply
 * arrives. Firmware files are framed with a six-byte header and sent in 1024-byte pieces,
 * reporting progress to the update listener.
 */
package com.printer.poslibrary.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;
import android.util.Log;

import com.printer.poslibrary.bean.BluetoothEdrConfigBean;
import com.printer.poslibrary.bean.PrinterStatusBean;
import com.printer.poslibrary.bean.SerialPortConfigBean;
import com.printer.poslibrary.bean.UsbConfigBean;
import com.printer.poslibrary.bean.WiFiConfigBean;
import com.printer.poslibrary.cmd.Cmd;
import com.printer.poslibrary.cmd.EscFactory;
import com.printer.poslibrary.connect.PrinterInterface;
import com.printer.poslibrary.enumerate.BmpPrintMode;
import com.printer.poslibrary.exception.SdkException;
import com.printer.poslibrary.factory.connect.BluetoothFactory;
import com.printer.poslibrary.factory.connect.SerailPortFactory;
import com.printer.poslibrary.factory.connect.UsbFactory;
import com.printer.poslibrary.factory.connect.WiFiFactory;
import com.printer.poslibrary.factory.printer.PinPrinterFactory;
import com.printer.poslibrary.observer.PrinterObserver;
import com.printer.poslibrary.observer.PrinterObserverManager;
import com.printer.poslibrary.printer.PosPrinter;
import com.printer.poslibrary.setting.BitmapSetting;
import com.printer.poslibrary.setting.CommonSetting;
import com.printer.poslibrary.utils.BitmapConvertUtil;
import com.printer.poslibrary.utils.DataMatrixUtils;
import com.printer.poslibrary.utils.FuncUtils;
import com.printer.poslibrary.utils.PrintStatusCmd;
import com.printer.poslibrary.utils.PrinterStatusPareseUtils;
import com.printer.poslibrary.utils.UpdateUtils;
import com.printer.poslibrary.utils.WiFiSettingUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Subclasses only supply printerConnectCallback and printerMsgCallback; connection, writing and
 * reply decoding all live here.
 */
public abstract class PosManager implements PrinterObserver {
    /**
     * Set from the current interface on connect and cleared to null on disconnect, which makes
     * writeBytes drop every later message.
     */
    public PosPrinter posPrinter;
    public UpdateUtils.OnUpdateListener onUpdateListener;
    public String logTag = "PosManagerSamplePrint";
    public boolean logEnabled = false;
    /**
     * Filled only by a 2006 reply longer than three bytes; stays empty until then.
     */
    public String printFireVersion = "";

    /**
     * Set true just before writeBytes sends and false right after, on whichever pool thread runs
     * it.
     */
    public boolean printing = false;

    /**
     * 1: Bluetooth connection
     * 3: Net port connection
     * 4: USB port connection
     * 5: Serial port connection
     */
    public int connectType = -1;


    /**
     * 1: normal disconnection
     * 2: disconnection of all connected printers
     */
    public int state = 0;
    /**
     * Chosen by getStatusMessage: index 0 after a requested disconnect (state 1 or 2), index 2 for
     * state 5, index 1 for any other state and for callbacks with no config.
     */
    public String[] str = {"Disconnect","Can not connect","Connection Lost"};

    /**
     * Each submitWrite becomes one task here; with three workers, separately submitted writes can
     * run at the same time.
     */
    public ExecutorService threadPool = Executors.newFixedThreadPool(3);
    /**
     * Messages longer than this go through writeInChunks, e.g. 5000 bytes become 2048, 2048 and
     * 904.
     */
    public int chunkSize = 2048;
    /**
     * Starts as 2001, a plain print; printerReadMsgCallback only decodes replies while it is 2003
     * or 2006.
     */
    public int msgTpe = 2001;
    public boolean linkState = false;
    public PrinterInterface curPrinterInterface = null;
    /**
     * Connected interfaces, compared by the text of their config objects rather than by identity.
     */
    public ArrayList<PrinterInterface> portList = new ArrayList<>();
    /**
     * Single worker, so connection attempts from connectDevice run one at a time in submission
     * order.
     */
    public ExecutorService connectExecutor = Executors.newSingleThreadExecutor();
    public Context context;

    public PosManager(Context context) {
        this.context = context;
        // Registering here means callbacks can arrive as soon as any connection made through this
        // manager changes state.
        addPosListener();
    }

    /**
     * print bitmap monochrome byte stream
     *
     * @param monoByte
     * @param count
     */
    public void escPrintBmByte(byte[] monoByte, int count) {
        if (monoByte == null) return;
        // A count of zero or less queues nothing; otherwise each copy is its own writeAsync task.
        if (count < 1) return;
        writeRepeated(monoByte, count);
    }

    public void dateMatrixInfoPrint() {
        writeAsync(DataMatrixUtils.getDataMatrixInfoCmd681());
        // The second write is zero-length; writeBytes still passes it to writeMsg because it is
        // below chunkSize.
        writeAsync(new byte[]{});
    }

    public void selfTestPrint() {
        writeAsync(new EscCmdManager().selftestPage().build());
    }

    public void dateMatrixInfoTransmit() {
        writeAsync(DataMatrixUtils.getDataMatrixInfoCmd682());
    }

    /**
     * Goes straight to submitWrite, so msgTpe keeps whatever value it had before.
     */
    public final void beep(int count) {
        submitWrite(new EscCmdManager().beepTest().build());
    }

    public void setLogSwitch(boolean isShow) {
        this.logEnabled = isShow;
    }

    public void setRtPrinter(PosPrinter posPrinter) {
        this.posPrinter = posPrinter;
    }

    public void setPrinting(boolean printing) {
        this.printing = printing;
    }

    /**
     * @param image Input images
     * @param maxWidth print width, multiplied by 8 to get the width in dots
     * @return
     */
    public byte[] getBitmapConvert2EscCmd(Bitmap image, int maxWidth, boolean isCut) {
        byte[] mCmdByte;
        // maxWidth is in units of 8 dots, e.g. 72 gives 576; only images wider than that are
        // resized, and writeImageMsg receives the unscaled maxWidth and multiplies by 8 itself.
        int maxwidth = maxWidth * 8;
        int width = image.getWidth();
        if (width > maxwidth) {
            Bitmap bitmap = BitmapConvertUtil.resizeBitmap(image, maxwidth); //Compression picture
            mCmdByte = writeImageMsg(bitmap, maxWidth, isCut);
        } else {
            mCmdByte = writeImageMsg(image, maxWidth, isCut);
        }
        return mCmdByte;
    }

    /**
     * Builds header, centre alignment (1) and the bitmap in one buffer; if bitmap conversion
     * throws SdkException, the returned bytes still hold the header and alignment.
     */
    public final byte[] writeImageMsg(Bitmap image, int maxwidth, boolean isCut) {
        Cmd escCmd = new EscFactory().create();
        escCmd.append(escCmd.getHeaderCmd()); // Initialize printer
        CommonSetting commonSetting = new CommonSetting();
        commonSetting.setAlign(1);
        escCmd.append(escCmd.getCommonSettingCmd(commonSetting));

        BitmapSetting bitmapSetting = new BitmapSetting();
        bitmapSetting.setBmpPrintMode(BmpPrintMode.MODE_SINGLE_FAST);
        bitmapSetting.setBimtapLimitWidth(maxwidth * 8);
        try {
            escCmd.append(escCmd.getBitmapCmd(bitmapSetting, image));
            if (isCut) {
                escCmd.append(emptyBytes());
            }
        } catch (SdkException e) {
            e.printStackTrace();
        }
        return escCmd.getAppendCmds();
    }

    public PrinterInterface getCurPrinterInterface() {
        return curPrinterInterface;
    }

    public PosPrinter getPrinterPos() {
        return posPrinter;
    }

    public final void connectBluetooth(BluetoothEdrConfigBean configBean) {
        // Interface and printer are linked both ways before connect; success or failure arrives
        // later through printerObserverCallback, and a thrown exception is only printed.
        PrinterInterface printerInterface = new BluetoothFactory().create();
        PosPrinter printerPos = new PinPrinterFactory().create();
        printerInterface.setPrinter(printerPos);
        printerPos.setPrinterInterface(printerInterface);
        try {
            printerPos.connect(configBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void connectSerialPort(SerialPortConfigBean configBean) {
        PrinterInterface printerInterface = new SerailPortFactory().create();
        // The config object set here is what printerObserverCallback and isInConnectList read back
        // as text.
        printerInterface.setConfigObject(configBean);
        PosPrinter printerPos = new PinPrinterFactory().create();
        printerInterface.setPrinter(printerPos);
        printerPos.setPrinterInterface(printerInterface);
        try {
            printerPos.connect(configBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void connectWiFi(WiFiConfigBean configBean) {
        PrinterInterface printerInterface = new WiFiFactory().create();
        printerInterface.setConfigObject(configBean);
        PosPrinter printerPos = new PinPrinterFactory().create();
        printerInterface.setPrinter(printerPos);
        printerPos.setPrinterInterface(printerInterface);
        try {
            printerPos.connect(configBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addPosListener() {
        // Clears the shared observer registry before adding this manager.
        cleanPosListener();
        PrinterObserverManager.getInstance().add(this);
    }

    public void allCutTest(int count) {
        // Each pass sets msgTpe to 3011 and queues one full cut.
        for (int i = 0; i < count; i++) {
            setPrintInfo(3011, "1");
        }
    }


    public void cashboxTest() {
        setPrintInfo(3012, "1");
    }

    public void cleanPosListener() {
        PrinterObserverManager.getInstance().clear();
    }


    /**
     * The runtime type of the config picks the transport; connectType is set before the attempt,
     * and any other object, null included, reports status 0 without trying.
     */
    public void connectDevice(final Object obj) {
        connectExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (obj instanceof UsbConfigBean) {
                    connectType = 4;
                    connectUsbDevice((UsbConfigBean) obj);
                } else if (obj instanceof BluetoothEdrConfigBean) {
                    connectType = 1;
                    connectBluetooth((BluetoothEdrConfigBean) obj);
                } else if (obj instanceof WiFiConfigBean) {
                    connectType = 3;
                    connectWiFi((WiFiConfigBean) obj);
                } else if (obj instanceof SerialPortConfigBean) {
                    connectType = 5;
                    connectSerialPort((SerialPortConfigBean) obj);
                } else {
                    connectType = -1;
                    printerConnectCallback(0, "Connection loss");
                }
            }
        });
    }


    /**
     * Lines are concatenated with no separators, so line breaks are lost; any read failure returns
     * an empty string.
     */
    public final String readAssetFile(Context context, String fileName) {
        String mResult = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(
                    context.getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                mResult += line;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return mResult;
    }


    /**
     * state is left by disconnectDevice: 1 gives "Disconnect", 2 also empties portList, 5 gives
     * "Connection Lost", and 0 or any other value gives "Can not connect".
     */
    public final String getStatusMessage(String info) {
        if (state == 1) return str[0] + " " + info;
        else if (state == 5) return str[2] + " " + info;
        else if (state == 2) {
            portList.clear();
            return str[0] + " " + info;
        } else return str[1] + " " + info;
    }

    public void connectUsbDevice(UsbConfigBean UsbConfigBean) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        PrinterInterface printerInterface = new UsbFactory().create();
        printerInterface.setConfigObject(UsbConfigBean);
        PosPrinter printerPos = new PinPrinterFactory().create();
        printerInterface.setPrinter(printerPos);
        printerPos.setPrinterInterface(printerInterface);
        // Without USB permission this call only requests it through the bean's pendingIntent and
        // makes no connection attempt.
        if (usbManager.hasPermission(UsbConfigBean.usbDevice)) {
            try {
                printerPos.connect(UsbConfigBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else usbManager.requestPermission(UsbConfigBean.usbDevice, UsbConfigBean.pendingIntent);
    }

    /**
     * A match means the candidate's config text contains a stored config's text, so a stored
     * config whose text is a substring of the new one also counts.
     */
    public final boolean isInConnectList(PrinterInterface printerInterface) {
        boolean isIn = false;
        PrinterInterface recordInterface;
        for (int i = 0; i < portList.size(); i++) {
            recordInterface = portList.get(i);
            if (logEnabled)
                Log.i(logTag, "isInConnectList: " + printerInterface.getConfigObject().toString().contains(recordInterface.getConfigObject().toString()));
            if (printerInterface.getConfigObject().toString().contains(recordInterface.getConfigObject().toString())) {
                isIn = true;
                break;
            }
        }
        return isIn;
    }

    public final void removePrinterInterface(PrinterInterface printerInterface) {
        // The presence check is textual, while list removal matches by equals.
        if (isInConnectList(printerInterface))
            portList.remove(printerInterface);
    }

    public final void addPrinterInterface(PrinterInterface listPortParams) {
        if (!isInConnectList(listPortParams))
            portList.add(listPortParams);
    }

    /**
     * A t of 1, 0 or below disconnects only the current printer with state 1; 2 or more
     * disconnects every listed one with state 2, and the resulting callback reads state to pick
     * its message.
     */
    public void disconnectDevice(int t) {
        if (logEnabled) Log.i(logTag, "disConnect: " + t);
        if (t < 2) {
            state = 1;
            disconnectPrinter(curPrinterInterface);
        }
        if (t > 1) {
            state = 2;
            disconnectAll();
        }
    }

    public final void disconnectPrinter(PrinterInterface interface2disc) {
        if (interface2disc != null)
            interface2disc.getPrinter().disConnect();
    }

    public final void disconnectAll() {
        if (portList.size() < 1)
            return;
        if (logEnabled)
            Log.i(logTag, "disconnectPrint: " + state + ";" + posPrinter);
        // Each disconnect's result comes back through printerObserverCallback with state 0.
        for (int i = 0; i < portList.size(); i++)
            portList.get(i).getPrinter().disConnect();
    }

    public void writeAsync(byte[] msg) {
        // Resetting to 2001 means a later reply is no longer decoded as status or version.
        msgTpe = 2001;
        submitWrite(msg);
    }

    public final void writeRepeated(byte[] msg, int count) {
        for (int i = 0; i < count; i++) {
            writeAsync(msg);
        }
    }

    /**
     * Unlike writeAsync, leaves msgTpe unchanged, so a status or version request keeps its type
     * for the reply.
     */
    public final void submitWrite(final byte[] msg) {
        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                writeBytes(msg);
            }
        });
    }

    /**
     * write msg
     * The messages that can be sent here include commands (whether to support it depends on the machine) and update file data
     */
    public final void writeBytes(final byte[] msg) {
        // Drops the message silently when not connected, with no printer, or with null input.
        if (!linkState || posPrinter == null || msg == null)
            return;
        if (logEnabled)
            Log.i(logTag, "write: " + FuncUtils.ByteArrToHex(msg));
        setPrinting(true);
        if (msg.length > chunkSize) {
            writeInChunks(msg);
        } else {
            posPrinter.writeMsg(msg);
        }
        setPrinting(false);
    }

    /**
     * For 5000 bytes with chunkSize 2048: currentNum 2 and remainingNum 904; progress is reported
     * as 0 and 40 (2048*100/5000) after the two chunks, then 100 after the 904-byte tail and a 100
     * ms pause.
     */
    public final void writeInChunks(byte[] msg) {
        try {
            int total = msg.length;
            int currentNum = total / chunkSize;
            int remainingNum = total % chunkSize; // Remaining length

            for (int i = 0; i < currentNum; i++) {
                //Assign data to small data packets
                byte[] temp4EachTime = new byte[chunkSize];
                for (int j = 0; j < chunkSize; j++) {
                    temp4EachTime[j] = msg[i * chunkSize + j];
                }
                posPrinter.writeMsg(temp4EachTime);
                // Maintain printing progress uniformity
                notifyPrintProgress(chunkSize * i, total);
            }

            // When the length is an exact multiple of chunkSize, remainingNum is 0 and a
            // zero-length write follows.
            byte[] remainingArr = new byte[remainingNum];
            for (int j = 0; j < remainingNum; j++) {
                remainingArr[j] = msg[chunkSize * currentNum + j];
            }
            posPrinter.writeMsg(remainingArr);
            Thread.sleep(100);
            // Maintain printing progress uniformity
            notifyPrintProgress(total, total);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param msgType 2001:PRINT MSG
     *                2003:GET STATE
     *                2006:Get Version
     *                2007:NETWORK SETTINGS
     */
    public void getPrintInfo(int msgType) {
        // The type is stored before the write so the reply is decoded as that type; 2003 and 2006
        // queue an empty write, and any other type stays stored but is reported as unsupported.
        this.msgTpe = msgType;
        switch (msgType) {
            case 2003:
                submitWrite(emptyBytes());
                break;
            case 2006:
                submitWrite(emptyBytes());
                break;
            default:
                printerMsgCallback(msgType, "Printer not supported");
                break;
        }
    }

    public abstract void printerConnectCallback(int status, String connectSuccess);

    public abstract void printerMsgCallback(int type, String msg);

    @Override
    public void printProgressListener(int progress) {
    }

    @Override
    public void printerObserverCallback(PrinterInterface printerInterface, int state) {
        // No interface or no config: the state is passed on with "Can not connect" and nothing
        // else changes.
        if (printerInterface == null || printerInterface.getConfigObject() == null) {
            printerConnectCallback(state, str[1]);
            return;
        }
        String info = printerInterface.getConfigObject().toString();
        String msg = "";
        if (state == 1) {
            linkState = true;
            // The current interface and posPrinter are set before the subclass callback, so writes
            // issued from it can go out.
            setCurPrinterInterface(printerInterface);
            addPrinterInterface(printerInterface);
            msg = "Connected " + info;
        } else if (state == 0) {
            linkState = false;
            removePrinterInterface(printerInterface);
            setCurPrinterInterface(null);
            msg = getStatusMessage(info);
        }
        printerConnectCallback(state, msg);
    }

    /**
     * Keeps posPrinter in step with the current interface, null included.
     */
    public void setCurPrinterInterface(PrinterInterface curPrinterInterface) {
        this.curPrinterInterface = curPrinterInterface;
        if (curPrinterInterface != null)
            setRtPrinter(curPrinterInterface.getPrinter());
        else
            setRtPrinter(null);
    }

    /**
     * PrinterObserver
     *
     * @param printerInterface
     * @param data
     */
    @Override
    public void printerReadMsgCallback(PrinterInterface printerInterface, byte[] data) {
        if (logEnabled)
            Log.i(logTag, "ReadMsgCallback: " + FuncUtils.ByteArrToHex(data));
        String desStr = "";
        String srcStr = "";
        if (logEnabled)
            Log.i(logTag, "ReadMsgCallback: msgTpe=" + msgTpe);
        // Empty replies are ignored; the subclass is called only when decoding produced text.
        if (data.length < 1) return;
        switch (msgTpe) {
            case 2003:
                PrinterStatusBean printerStatusBean = PrinterStatusPareseUtils.parsePrinterStatusResult(data);
                // An unrecognised status reply yields no callback.
                if (printerStatusBean.printStatusCmd != PrintStatusCmd.cmd_UnKnow) {
                    desStr += PrinterStatusPareseUtils.getPrinterStatusInt(printerStatusBean) + ":";
                    desStr += PrinterStatusPareseUtils.getPrinterStatusStr(printerStatusBean);
                }
                break;
            case 2006:
                if (data.length > 3) {
                    srcStr = FuncUtils.getByteArr2Str(data);
                    desStr += srcStr;
                    printFireVersion = srcStr;
                }
                break;
        }
        if (!TextUtils.isEmpty(desStr))
            printerMsgCallback(msgTpe, desStr);
    }

    public interface OnUpdateListener {
        void onUpdate(int total, int progress);

        void onError();

        void onFinish();
    }

    public void BuzzerTest() {
        setPrintInfo(3001, "1");
    }

    public boolean isPrinterConncect() {
        return linkState;
    }

    /**
     * Disabling DHCP and the static address go out as one merged write; the caller's thread then
     * sleeps one second before disconnecting the current printer, and an interrupt skips the
     * disconnect.
     */
    public void setPrintIp(String ip, String mask, String gateway, int i) {
        msgTpe = 2007;
        submitWrite(FuncUtils.byteArrMerger(WiFiSettingUtil.getInstance().setDHCP(false, i),
                WiFiSettingUtil.getInstance().setStaticIP(ip, mask, gateway, i)));
        try {
            Thread.sleep(1000);
            disconnectDevice(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setPrintDHCP(boolean isDhcp, int printerLang) {
        msgTpe = 2007;
        submitWrite(WiFiSettingUtil.getInstance().setDHCP(isDhcp, printerLang));
    }

    /**
     * Sets msgTpe even for types it does not handle; for 3001, a non-numeric s throws
     * NumberFormatException from parseInt.
     */
    public void setPrintInfo(int msgType, String s) {
        this.msgTpe = msgType;
        switch (msgType) {
            case 3001:
                beep(Integer.parseInt(s));
                break;
            case 3011:
                submitWrite(new EscCmdManager().addAllCutter().build());
                break;
            case 3012:
                submitWrite(new EscCmdManager().openCashBox().build());
                break;
        }
    }

    /**
     * Only types 0, 1, 0x30 and 0x31 are handled; others return silently. Size must be 2..16 and
     * text length 4..3119, and align is clamped to 0..3, so -2 becomes 0 and 7 becomes 3.
     */
    public void setDataMatrixInfo(int align, int dataMatrixNumber, int row, int col, int printSize, String msgPrint) {
        int alignType = 0;
        if (dataMatrixNumber == 0 || dataMatrixNumber == 1 || dataMatrixNumber == 0x30 || dataMatrixNumber == 0x31) {
            boolean ver = DataMatrixUtils.ifExistD1D2(dataMatrixNumber, row, col);
            if (!ver) {
                Log.i("samplePrint", "setDataMatrixInfo: type parameter error");
                return;
            }
            if (printSize < 0x02 || printSize > 0x10) {
                Log.i("samplePrint", "setDataMatrixInfo: size parameter error");
                return;
            }
            if (msgPrint.length() < 0x04 || msgPrint.length() > 3119) {
                Log.i("samplePrint", "setDataMatrixInfo: size parameter error");
                return;
            }
            if (align < 0) alignType = 0;
            else if (align > 3) alignType = 3;
            else alignType = align;
            Cmd escCmd = new EscFactory().create();
            escCmd.append(escCmd.getHeaderCmd()); // Initialize printer
            CommonSetting commonSetting = new CommonSetting();
            commonSetting.setAlign(alignType);
            escCmd.append(escCmd.getCommonSettingCmd(commonSetting));
            byte[] setAlign = escCmd.getAppendCmds();
            // The alignment, type, size and data commands are four separate pool tasks.
            writeAsync(setAlign);
            writeAsync(DataMatrixUtils.getDataMatrixInfoCmd666(dataMatrixNumber, row, col));//print type
            writeAsync(DataMatrixUtils.getDataMatrixInfoCmd667(printSize));//print size

            writeAsync(DataMatrixUtils.getDataMatrixInfoCmd680(msgPrint));
        }
    }

    public void setOnUpdateListener(UpdateUtils.OnUpdateListener onUpdateListener) {
        this.onUpdateListener = onUpdateListener;
    }

    public UpdateUtils.OnUpdateListener getOnUpdateListener() {
        return this.onUpdateListener;
    }

    /**
     * Reports (currentLen, total); when they are equal, onFinish follows after 20 ms, and an
     * interrupt during that pause calls onError instead.
     */
    public final synchronized void notifyUpdateProgress(int currentLen, int total) {
        UpdateUtils.OnUpdateListener onUpdateListener = this.onUpdateListener;
        if (onUpdateListener == null) {
            return;
        }
        onUpdateListener.onUpdate(currentLen, total);
        if (currentLen == total) {
            try {
                Thread.sleep(20);
                this.onUpdateListener.onFinish();
            } catch (InterruptedException e) {
                e.printStackTrace();
                this.onUpdateListener.onError();
            }
        }
    }

    /**
     * @param currentLen current progress
     */
    public final synchronized void notifyPrintProgress(int currentLen, int total) {
        // Integer percentage, e.g. 2048*100/5000 gives 40; total must not be zero.
        int progress = currentLen * 100 / total;
        for (PrinterObserver observer : PrinterObserverManager.getInstance().getObservers()) {
            observer.printProgressListener(progress);
        }
    }

    /**
     * Empty byte array
     *
     * @return
     */
    public final byte[] emptyBytes() {
        return new byte[]{};
    }

    /**
     * Provide file sending method
     * Assume:
     * Assume the file size is 5263 bytes. Can be divided into:
     * 1K(1024) *5 + 143 bytes
     * In order to maintain the progress function observer mode,
     * it is necessary to record the total length and current length of the sent file;
     * Then calculate the progress;
     *
     * @param msg This file is a byte stream
     */
    public final void sendFileData(byte[] msg) {

        // Logged whether or not logEnabled is set; msgTpe is reset so replies during the transfer
        // are not decoded.
        Log.i(logTag, "sendf: " + msg.length);
        msgTpe = 2001;
        try {
            int dataLen = msg.length;
            // Frame: 0x1f, 0x75, then the data length as four big-endian bytes, then the data
            // itself.
            int totalLen = dataLen + 6;
            byte[] sendData = new byte[totalLen];
            // Add Head
            sendData[0] = 0x1f; // Protocol header
            sendData[1] = 0x75; // 'u'-> update
            sendData[2] = (byte) ((dataLen >> 24) & 0xff);
            sendData[3] = (byte) ((dataLen >> 16) & 0xff);
            sendData[4] = (byte) ((dataLen >> 8) & 0xff);
            sendData[5] = (byte) ((dataLen >> 0) & 0xff);
            for (int j = 0; j < dataLen; j++) {
                sendData[j + 6] = msg[j];
            }

            // A 5263-byte file gives totalLen 5269: five 1024-byte pieces and a 149-byte tail.
            // Progress goes 0, 1024 … 4096, then 5269, which triggers onFinish.
            int currentNum = totalLen / 1024;
            int remainingNum = totalLen % 1024; // Remaining length
            for (int i = 0; i < currentNum; i++) {
                //Assign data to small data packets
                byte[] temp4EachTime = new byte[1024];
                for (int j = 0; j < 1024; j++) {
                    temp4EachTime[j] = sendData[i * 1024 + j];
                }
                // writeBytes runs on the caller's thread here, and with the 200 ms pauses, five
                // pieces take about a second.
                writeBytes(temp4EachTime);
                notifyUpdateProgress(1024 * i, totalLen);
                //Sending too fast may result in failure
                Thread.sleep(200);
            }

            byte[] remainingArr = new byte[remainingNum];
            for (int j = 0; j < remainingNum; j++) {
                remainingArr[j] = sendData[1024 * currentNum + j];
            }
            writeBytes(remainingArr);
            notifyUpdateProgress(1024 * currentNum + remainingNum, totalLen);
        } catch (Exception e) {
            e.printStackTrace();
            if (onUpdateListener != null) {
                onUpdateListener.onError();
            }
        }
    }

    /**
     * Provide file sending method
     * msg
     */
    public void sendFileToPrinter(Context context, String filePath) {
        // The asset is read as text with line breaks removed, then re-encoded with the platform
        // default charset before framing.
        if (TextUtils.isEmpty(filePath)) return;
        try {
            Log.i(logTag, "sendFileToPrinter: " + filePath);
            String instruction = readAssetFile(context, filePath);
            if (!TextUtils.isEmpty(instruction)) {
                byte[] bytes = instruction.getBytes();
                sendFileData(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getPrintFireVersion() {
        return printFireVersion;
    }

}
