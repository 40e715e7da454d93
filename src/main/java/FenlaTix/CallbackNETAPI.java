/*
 * Bridges a native caller's command callback, passed through JNA, to two TCP connections to one
 * host. OpenTest maps command ids 0–4 to open, send, read, set timeouts and close, each returning
 * 0 on success or -1 on failure. connect opens the primary socket on the given port and a second
 * one on port 4000. read and write pick the port-4000 streams when the channel is 4 and the
 * primary streams otherwise. The socket and stream fields are shared state set by connect, so
 * sending, reading, setting timeouts and closing all need a successful open first.
 */
package FenlaTix;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;

public class CallbackNETAPI implements NETInterface {

    public Socket mSocket = null;
    public Socket mSocket4000 = null;
    protected OutputStream mOutputStream = null;
    protected InputStream mInputStream = null;
    protected InputStream mInputStream4000 = null;
    protected OutputStream mOutputStream4000 = null;
    /**
     * mTimeRead is applied as the socket read timeout in connect and also sets the deadline of the
     * retry loop in read.
     */
    protected int mTimeRead = 5000;
    protected int mTimeWrite = 3000;
    /**
     * Chunk size for write's split path; for example, 10000 bytes go out as two 4096-byte chunks
     * and a 1808-byte remainder.
     */
    public static final int WRITEBYTEMAX = 4096;

    @Override
    public int OpenTest(int iCmdId, Pointer pDataBuf, int data_len, Pointer pWriteData, int iWriteLen, int iWTimeout, int iRTimeout, IntByReference pReLen, int iReserved) {
        switch(iCmdId){
            case 0:
                return openPrinter(pDataBuf, data_len);

            case 1:
                return sendPortData(iReserved,pWriteData,iWriteLen,pReLen);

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
     * The host is read as a NUL-terminated string at offset 0 of native memory. Any IOException
     * from connect, including a failure of the port-4000 connection, yields -1.
     */
    public int openPrinter(Pointer strAddr, int port){
        try{
            String ip = strAddr.getString(0);
            connect(ip,port);
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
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
     * Exactly fPrnLen bytes are copied out of native memory. The written count is reported as
     * fPrnLen on success and 0 on failure.
     */
    public int sendPortData(int channel,Pointer fPtPrnbuf,int fPrnLen,IntByReference fPtWrited){
        try {
            write(channel,fPtPrnbuf.getByteArray(0, fPrnLen));
        } catch (IOException ex) {
            ex.printStackTrace();
            fPtWrited.setValue(0);
            return -1;
        }
        fPtWrited.setValue(fPrnLen);
        return 0;
    }
     /**
      * The native buffer must hold fPrnLen bytes, but only the bytes actually received are copied
      * into it. Receiving nothing reports a length of 0 and returns -1. On an exception the
      * reported length is left unchanged.
      */
     public int readPortData(int channel, Pointer fPtPrnbuf, int fPrnLen, IntByReference fPtReted){
        byte []data = new byte[fPrnLen];
        Arrays.fill(data, (byte)0x00);
        int buflen = 0;
        try {
            buflen = read(channel,data);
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
    
    
    public int setPortTimeout(int write_timeout,int read_timeout)
    {
        mTimeWrite = write_timeout;
        mTimeRead =read_timeout;
        try {
            // Only the primary socket gets the new timeout; the port-4000 socket keeps the value
            // set at connect. The new mTimeRead still bounds read's loop for both channels.
            mSocket.setSoTimeout(read_timeout);
        } catch (SocketException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }
    /**
    * 初始化网络连接
    * @throws IOException
    */
    public void connect(String ip, int port) throws IOException
    {
        try
        {
            // Earlier sockets are closed first so that reconnecting replaces them. Both
            // connections must succeed, or whatever was opened is closed and a bare IOException is
            // thrown.
            closeQuietly(mSocket);
            closeQuietly(mSocket4000);
            mSocket = null;
            mSocket4000 = null;
            mSocket = new Socket(ip, port);
            mSocket.setSoTimeout(mTimeRead);
            mOutputStream = mSocket.getOutputStream();
            mInputStream = mSocket.getInputStream();
            // The second connection always targets port 4000 on the same host, whatever port was
            // requested.
            mSocket4000 = new Socket(ip, 4000);
            mInputStream4000 = mSocket4000.getInputStream();
            mOutputStream4000 = mSocket4000.getOutputStream();
            mSocket4000.setSoTimeout(mTimeRead);
        }
        catch (Exception e)
        {
            closeQuietly(mSocket);
            closeQuietly(mSocket4000);
            throw new IOException();
        }
    }

    /**
     * Null-tolerant, and it logs close errors instead of throwing. This lets connect's failure
     * path go on to close the second socket.
     */
    private static void closeQuietly(Socket s) {
        if (s == null) return;
        try {
            s.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Emits two lowercase hex digits per byte for the first len bytes; for example, {0x0A, 0xFF}
     * becomes "0aff". A null or empty array returns null, and len must not exceed src.length.
     */
    public static String bytesToHexString(byte[] src, int len)
    {
        StringBuilder stringBuilder = new StringBuilder("");
        if ((src == null) || (src.length <= 0))
        {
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

    /**
     * 读数据，在超时前读到数据就返回读到的字节数
     * @throws IOException
     */
    public int read(int io_mode, byte[] data) throws IOException
    {
        if (data == null) {
            return 0;
        }

        // Each call performs one stream read of at most 2048 bytes. If more bytes arrive than data
        // can hold, they are dropped and 0 is returned. For example, 300 bytes received into a
        // 100-byte array returns 0.
        byte[] buf = new byte[2048];
        int mlen =data.length;
        // 防止接收缓冲超过设置缓存
        try {
            int reclen = 0;
            long startTime = System.currentTimeMillis();
            long endtime = startTime + mTimeRead;
            // The loop repeats while a read returns no bytes, until mTimeRead milliseconds have
            // passed. A blocking read that hits the socket timeout throws instead.
            while(startTime < endtime){
                if(io_mode == 4){
                    reclen = mInputStream4000.read(buf);
                }else {
                    reclen = mInputStream.read(buf);
                }
                if(reclen > 0){
                    break;
                }
                startTime = System.currentTimeMillis();
            }
            if(reclen <= mlen){
                System.arraycopy(buf, 0, data, 0, reclen);
                return reclen;
            }else {
                return 0;
            }
        } catch (SocketTimeoutException se) {
            // Timeouts stay distinguishable from other I/O errors, but neither rethrown exception
            // carries the original message or cause.
            throw new SocketTimeoutException();
        } catch (Exception e1) {
            throw new IOException();
        }
    }

    /**
     * 写数据，若数据大于4K，分片写数据
     * @throws IOException
     */
    public void write(int channel,byte[] data) throws IOException {
        // Null data is ignored without error.
        if (data == null) return;
        try{
            int msgLen = data.length;
            byte[] writeData = new byte[msgLen];
            Arrays.fill(writeData, (byte)0x00);
            System.arraycopy(data, 0, writeData, 0, data.length);
            // Only channel-4 payloads of up to 4096 bytes go out in a single write. Every other
            // case takes the chunked path below.
            if(msgLen <= WRITEBYTEMAX && channel == 4){
                if(channel==4){
                    mOutputStream4000.write(writeData);
                    mOutputStream4000.flush();
                }
                else{
                    mOutputStream.write(writeData);
                    mOutputStream.flush();
                }

            }else {
                OutputStream out = channel == 4 ? mOutputStream4000 : mOutputStream;
                byte[] sendData = new byte[WRITEBYTEMAX];
                Arrays.fill(sendData, (byte)0x00);
                // m counts the full chunks and n the remainder; for 10000 bytes, m=2 and n=1808.
                // Each chunk is flushed right after it is written.
                int m = msgLen / WRITEBYTEMAX;
                int n = msgLen % WRITEBYTEMAX;
                for (int t=0; t< m; t++) {
                    int dwto = t * WRITEBYTEMAX;
                    System.arraycopy(writeData, 0 + dwto, sendData, 0, WRITEBYTEMAX);
                    out.write(sendData);
                    out.flush();
                }
                if (n != 0) {
                    // The remainder gets an exactly sized array, so no padding from sendData is
                    // sent.
                    byte[] sendData1 = new byte[n];
                    for (int t=0; t<n; t++) {
                        sendData1[t] = writeData[m * WRITEBYTEMAX + t];
                    }
                    out.write(sendData1);
                    out.flush();
                }
            }
        }catch(SocketTimeoutException e){
            throw new SocketTimeoutException();
        } catch (Exception e) {
            throw new IOException();
        }
    }

    /**
    * 断开网络连接
    * @throws IOException
    */
    public void disconnect() throws IOException {
        // The primary resources are closed before the port-4000 ones. The first failure, including
        // a null field when never connected, skips the rest and surfaces as IOException, which
        // closePort turns into -1.
        try{
            mOutputStream.close();
            mInputStream.close();
            mSocket.close();
            mOutputStream4000.close();
            mInputStream4000.close();
            mSocket4000.close();
        }catch(Exception e){
            throw new IOException();
        }
    }
}
