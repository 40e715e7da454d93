/*
 * Serves the same five-command native callback as the TCP bridge, over a Bluetooth RFCOMM link
 * instead. connect uses the default adapter obtained in the constructor to open an insecure socket
 * to a device MAC address. write sends payloads over 1024 bytes in 1024-byte chunks, pausing 100
 * ms before each full chunk. read polls available() every 15 ms until bytes arrive or mTimeRead
 * expires. The socket and stream fields are set by connect, and every other call depends on them.
 */
package RenbeVex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

public class CallbackBluetoothAPI implements BLTInterface{
    //蓝牙通讯类API
    public static final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public  BluetoothAdapter        mAdapter            = null;
    public  BluetoothDevice         mDevice             = null;
    public  BluetoothSocket         mSocket             = null;
    public  InputStream             mInputStream        = null;
    public  OutputStream            mOutputStream       = null;
    /**
     * With no socket timeout on Bluetooth streams here, read's own polling loop is what enforces
     * mTimeRead.
     */
    protected  int                         mTimeRead           = 5000;
    protected  int                         mTimeWrite          = 3000;

    private byte[]                  mTempData           = null;
    private int                     mReadbyte           = 0;

    /**
     * For example, 2500 bytes are sent as two 1024-byte chunks, each after a 100 ms sleep, and
     * then a 452-byte remainder with no pause.
     */
    public static final int         WRITEBYTEMAX       = 1024; // 每次写蓝牙的最大字节

    public  Boolean                 mBExceptionBoolean  =   false;
    public CallbackBluetoothAPI(){
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public int OpenTest(int iCmdId, Pointer pDataBuf, Pointer pWriteData, int iWriteLen, int iWTimeout, int iRTimeout, IntByReference pReLen, int iReserved) {
        switch (iCmdId){
            case 0:
                return openPrinter(pDataBuf);

            case 1:
                return sendPortData(pWriteData,iWriteLen,pReLen);

            case 2:
                return readPortData(iReserved,pWriteData,iWriteLen,pReLen);

            case 3:
                return setPortTimeout(iWTimeout,iRTimeout);

            case 4:
                return closePort();

            default:
                return -1;
        }

    }
    /**
     * The string may have the form "name|MAC". When splitting on '|' gives exactly two parts, the
     * second is used; for example, "Printer|00:11:22:33:44:55" yields the MAC. An address that
     * fails Android's format check, which requires uppercase hex, returns -1 without connecting.
     */
    public int openPrinter(Pointer strAddr){

        String address = strAddr.getString(0);
        String []arr = address.split("\\|");
        if(arr.length==2){
            address = arr[1];
        }
        if (BluetoothAdapter.checkBluetoothAddress(address)){
            try {
                connect(address);
                return 0;
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
        }
        return -1;


    }
    public int closePort(){
        try {
            disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }
    /**
     * Unlike readPortData, a failure here returns -1 without logging and without touching the
     * written-count output.
     */
    public int sendPortData(Pointer fPtPrnbuf,int fPrnLen,IntByReference fPtWrited){
        try {
            write(fPtPrnbuf.getByteArray(0, fPrnLen));
        } catch (IOException ex) {
            return -1;
        }
        fPtWrited.setValue(fPrnLen);
        return 0;
    }

    /**
     * Follows the same contract as the TCP version: only received bytes are copied, and receiving
     * none reports 0 and returns -1.
     */
    public int readPortData(int macifaceid,Pointer fPtPrnbuf,int fPrnLen,IntByReference fPtReted){
        byte []data = new byte[fPrnLen];
        Arrays.fill(data, (byte)0x00);
        int buflen = 0;
        try {
            buflen = read(macifaceid,data);
            if(buflen > 0){
                fPtPrnbuf.write(0, data, 0, buflen);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return -1;
        }
        fPtReted.setValue(buflen);
        if(0==buflen){
            return -1;
        }
        return 0;
    }

    public int setPortTimeout(int iWTimeout,int iRTimeout){
        // Only the fields are stored and nothing is applied to the socket, so the change takes
        // effect on the next read's wait loop.
        mTimeWrite = iWTimeout;
        mTimeRead =iRTimeout;
        return 0;
    }

    /**
    * 初始化蓝牙模块
    * @throws IOException
    */
    public void connect(String address) throws IOException {

        // The adapter is switched on if it is off before the remote device is looked up.
        if (!mAdapter.isEnabled()) {
            mAdapter.enable();
        }
        mDevice = mAdapter.getRemoteDevice(address);
        mSocket = mDevice.createInsecureRfcommSocketToServiceRecord(uuid);
        mInputStream = mSocket.getInputStream();
        mOutputStream = mSocket.getOutputStream();
        // A failed connect closes the socket and rethrows the original IOException. openPrinter
        // then turns that exception into -1.
        try {
            mSocket.connect();
        } catch (IOException e) {
            mSocket.close();
            throw e;
        }
    }
    /**
    * 蓝牙写数据，若字节数大于1K，则等待100ms在写出
    * @throws IOException
    */
    public void write(byte[] data) throws IOException
    {
        if (data == null)
        {
            // Null data is an error here, whereas the TCP write ignores it.
            throw new IOException();
        }
        int msgLen = data.length;
        long startTime = System.currentTimeMillis();
        byte[] writeData = new byte[msgLen];
        Arrays.fill(writeData, (byte) 0x00);
        System.arraycopy(data, 0, writeData, 0, msgLen);
        // A payload of exactly 1024 bytes still goes out in a single write.
        if (msgLen > 1024) {
            byte[] sendData = new byte[WRITEBYTEMAX];
            Arrays.fill(sendData, (byte) 0x00);
            int m = msgLen / WRITEBYTEMAX;
            int n = msgLen % WRITEBYTEMAX;
            for (int t = 0; t < m; t++) {
                int dwto = t * WRITEBYTEMAX;
                System.arraycopy(writeData, 0 + dwto, sendData, 0, WRITEBYTEMAX);
                try {
                    // The 100 ms pause also comes before the first chunk. An interrupt during the
                    // sleep becomes an IOException.
                    Thread.sleep(100);
                    mOutputStream.write(sendData);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.i("write", new String("bluetooth write Io Error!"));
                    throw new IOException();
                } catch (InterruptedException e) {
                    throw new IOException();
                }
            }
            if( n != 0 ) {
                byte[] sendData1 = new byte[n];
                for ( int t=0; t<n; t++) {
                    // The remainder is copied into an exactly sized array so no stale bytes from
                    // sendData are sent.
                    sendData1[t] = writeData[m * WRITEBYTEMAX + t];
                }
                try {
                    mOutputStream.write(sendData1);
                } catch ( IOException e) {
                    e.printStackTrace();
                    throw new IOException();
                }
            }
        } else {
            try {
                mOutputStream.write(writeData);
            } catch (IOException e) {
                e.printStackTrace();
                throw new IOException();
            }
        }
    }
    /**
    * 断开蓝牙连接
    * @throws IOException
    */
    public void disconnect() throws IOException
    {
       // Closing stops at the first failure, including null fields when never connected, and
       // reports it as IOException.
       try {
           mOutputStream.close();
           mInputStream.close();
           mSocket.close();
       } catch(Exception e) {
           Log.i("Error", new String("bluetooth disconnect Io Error!"));
           throw new IOException();
       }
    }
    /**
     * 蓝牙读数据，不管什么数据，只要在超时前读到数据，就返回
     * 返回的是接收到的字节数
     * @throws IOException
     */
    public int read(int egh, byte[] data) throws IOException
    {
        if (data == null)
        {
            return 0;
        }
        int inputSize = 0;
        int size = mInputStream.available();
        // In mode 5, bytes already available skip the wait. Otherwise available() is polled every
        // 15 ms until bytes appear or mTimeRead elapses. An interrupt restores the thread's flag
        // and ends the wait early.
        if ((egh == 5) && (size > 0)) {
            inputSize = size;
        } else {
            inputSize = size;
            long startTime = System.currentTimeMillis();
            long curTime = startTime + mTimeRead;
            while (startTime < curTime)
            {
                inputSize = mInputStream.available();
                if (inputSize > 0)
                {
                    break;
                }
                startTime = System.currentTimeMillis();
                try
                {
                    Thread.sleep(15L);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        // When more bytes are waiting than data holds, at most data.length are read and the rest
        // stay queued for the next call. Otherwise one read may return fewer bytes than were
        // available. No bytes after the wait gives 0.
        if (inputSize > data.length)
        {
            inputSize = mInputStream.read(data, 0, data.length);
        }
        else if (inputSize > 0)
        {
            inputSize = mInputStream.read(data);
        }
        else
        {
            inputSize = 0;
        }
        return inputSize;
    }

    /**
     * Works the same as the TCP class's helper: for example, {0x0A, 0xFF} becomes "0aff", and a
     * null or empty array returns null.
     */
    public static String bytesToHexString(byte[] src, int len)
    {
        StringBuilder stringBuilder = new StringBuilder("");
        if ((src == null) || (src.length <= 0)) {
            return null;
        }
        for (int i = 0; i < len; i++)
        {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

}
