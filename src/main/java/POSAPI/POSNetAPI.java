/*
 * Discovers network printers and sends print data and settings to them: UDP broadcasts on port
 * 3000 find printers and push address settings, and a TCP socket carries print data and replies.
 * Discovery sends one or two probes, turns each text reply into a SearchPortInfo by reading
 * "KEY:value;" fields, and merges the results by MAC address. OpenDevice must run first to set up
 * the socket, its streams and the remembered host and port. WriteBuffer reopens the connection
 * from those values when the socket is unusable, and ReadBuffer closes the socket after one read,
 * so a read is followed by a reconnect on the next write. Each configuration setter builds a
 * fixed-layout datagram that carries the target MAC and sends it without waiting for a reply.
 */
package POSAPI;

import JALDAZA.LogManager;

import android.util.Log;

import android_wifi_api.SearchPortInfo;
import android_wifi_api.SocketSDK;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * Implements the POSInterfaceAPI operations over sockets. The socket, its two streams and the
 * remembered destination are shared instance state, so OpenDevice, WriteBuffer, ReadBuffer and
 * CloseDevice all act on the same connection.
 */
public class POSNetAPI extends POSInterfaceAPI {

    /**
     * Result codes returned by open, close and the setters: 1000 for success, 1001 for a socket or
     * send failure, and 1002 for bad input such as a MAC that does not decode to six bytes.
     */
    public static final int  POS_SUCCESS 		= 1000;
    public static final int  ERR_PROCESSING		= 1001;
    public static final int  POS_FAIL	    	= 1002;
    public static final int  PRINTER_FAIL	    = 1003;
    /**
     * Size of the buffer the ReadInput thread uses for its one read.
     */
    public static final int  READBYTEMAX 		= 1024;
    /**
     * WriteBuffer splits any payload larger than this into 4096-byte writes plus a remainder.
     */
    public static final int  WRITEBYTEMAX 		= 4096;
    public static final int  WRITETIMEOUT		= 10000;
    public SocketSDK mSocketSDK;
    /**
     * Holds the last result of getConnectedToPos; it is recomputed on every call rather than read
     * on its own.
     */
    private boolean connectedToPos;
    protected Socket mSocket = null;
    /**
     * OpenDevice applies this as the read timeout, so a ReadBuffer read blocks for at most about
     * 3000 ms before it fails and returns 0.
     */
    protected int mTimeOut = 3000; // 3s
    protected OutputStream mOutputStream = null;
    protected InputStream mInputStream = null;
    /**
     * The ReadInput thread sets this to true while its read is running and back to false when the
     * read ends, whether or not the read failed.
     */
    private boolean ThreadFlg = false;
    /**
     * OpenDevice saves the host and port here so WriteBuffer can reconnect to the same printer
     * without the caller passing them again.
     */
    String dstName;
    int dstPort;
    /**
     * Tag for android.util.Log error messages; the LogManager calls pass LEVEL_DEBUG instead.
     */
    private static final String LOG_TAG                 = "SNBC_WIFI_POS_SDK_API";//log TAG
    private static final String LEVEL_DEBUG             = "D";
    private static final String LEVEL_ERROR             = "E";
    @Override
    public synchronized int NetSearchPort(SearchPortInfo rPInfo[], int nMaxCount )
    {
        // Runs both probe kinds and merges their results. Type 1 fills rPInfo directly, type 2
        // fills a scratch array, and each scratch entry whose MAC is not already in rPInfo is
        // appended until nMaxCount entries are held. rPInfo must hold at least nMaxCount
        // preallocated SearchPortInfo objects, because searchPort calls setters on its slots.
        // Example with nMaxCount 5: type 1 finds A and B, type 2 finds B and C, so C is appended
        // and 3 is returned.
        int nReturn = 0;
        int nReturnTemp = 0;
        boolean isSame = false;
        // Scratch entries are created up front because searchPort writes into existing objects
        // rather than creating new ones.
        SearchPortInfo[] sPfo = new SearchPortInfo[nMaxCount];
        for(int i=0;i<nMaxCount;i++)
        {
            sPfo[i] = new SearchPortInfo();
        }
        nReturn = searchPort(rPInfo,nMaxCount,1);
        nReturnTemp = searchPort(sPfo,nMaxCount,2);
        // If the first probe already filled every slot, the second probe's results are dropped and
        // the method returns before logging.
        if(nReturn < nMaxCount)
        {
            for(int i=0;i< nReturnTemp;i++)
            {
                for(int j=0;j<nReturn;j++)
                {
                    String mac = sPfo[i].GetMACAddress();
                    // An entry with no MAC never matches, so it is always appended.
                    isSame = mac != null && mac.equals(rPInfo[j].GetMACAddress());
                    if(isSame)
                    {
                        break;
                    }
                }
                if(!isSame)
                {
                    // The scratch object itself goes into rPInfo and replaces the caller's object
                    // in that slot.
                    rPInfo[nReturn++] = sPfo[i];
                    // Returning here skips the summary log below.
                    if(nReturn >= nMaxCount)return nReturn;
                }
            }
        }
        else
        {
            return nReturn;
        }
        LogManager.writeLog(LEVEL_DEBUG, " "+ nReturn + " printers were found");
        for(int i=0;i<nReturn;i++)
        {
            if (rPInfo[i].GetAllinfo() != null)
            {
                LogManager.writeLog(LEVEL_DEBUG, " " + (i+1) +":The printer's information is:"+rPInfo[i].GetAllinfo());
            }
        }
        return nReturn;
    }
    public synchronized int searchPort(SearchPortInfo rPInfo[], int nMaxCount, int searchtype )
    {
        int nReturn = 0;

        DatagramSocket ds = null;
        try {
            ds = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
            LogManager.writeLog(LEVEL_DEBUG, " Search printer failed.Failed to create agramSocket,nReturn=0");
            return nReturn;
        }
        String message=null;
        byte data[] = null;

        switch( searchtype )
        {
            case 1:
                message = new String("BG");
                break;
            case 2:
                message = new String("B[]G");
                break;
            default:
                return nReturn;
        }
        // getBytes uses the platform charset; both probe texts are plain ASCII, so each character
        // becomes one byte.
        data =  message.getBytes();
        InetAddress address = null;
        try {
            address = InetAddress.getByName("255.255.255.255");
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        DatagramPacket datagramPacket = new DatagramPacket(data, data.length,address,3000);
        try {
            ds.send(datagramPacket);
        } catch (IOException e1) {
            e1.printStackTrace();
            LogManager.writeLog(LEVEL_DEBUG, " Search printer failed.Failed to send data over a socket,nReturn=0");
            ds.close();
            return nReturn;
        }
        // One receive buffer is reused for every reply. Each reply becomes a String at once and
        // uses only p.getLength() bytes.
        byte[] receivedata = new byte[1024];
        DatagramPacket p = new DatagramPacket(receivedata, receivedata.length);
        try {
            // The timeout is what ends a normal search. When no reply arrives within 3000 ms,
            // receive throws SocketTimeoutException, which is an IOException, and the loop breaks
            // with the count gathered so far.
            ds.setSoTimeout(3000);
        } catch (SocketException e) {
            e.printStackTrace();
            LogManager.writeLog(LEVEL_DEBUG, " Search printer failed.Read timed out,nReturn=0");
            ds.close();
            return nReturn;
        }
        int nflag = 0;
        boolean isSame =false;
        while(true)
        {

            try {
                ds.receive(p);

            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
            // An empty datagram ends the search at once.
            if (p.getLength() == 0)
            {
                break;
            }
            String strInfo = new String(receivedata, 0, p.getLength());

            char[] strInfochar = strInfo.toCharArray();
            if (strInfo.length() >= 1)
            {
                // Slot nReturn is written before the duplicate check. A reply whose MAC repeats an
                // earlier one still overwrites the next free slot, even though that slot is not
                // counted.
                rPInfo[nReturn].SetAllinfo(strInfo);

                // Each field is applied only when its key and the ';' after it are present;
                // otherwise the slot keeps the value it already had.
                String field = getField(strInfo, "IP:");
                if (field != null) {
                    rPInfo[nReturn].SetIPAddress(field);
                }

                field = getField(strInfo, "DEVICENAME:");
                if (field != null) {
                    rPInfo[nReturn].SetPrtName(field);
                }

                field = getField(strInfo, "MAC:");
                if (field != null) {
                    rPInfo[nReturn].SetMACAddress(field);
                }

                field = getField(strInfo, "SUBNETWORK:");
                if (field != null) {
                    rPInfo[nReturn].SetSUBNETWORKAddress(field);
                }

                field = getField(strInfo, "GATEWAY:");
                if (field != null) {
                    rPInfo[nReturn].SetGATEWAYAddress(field);
                }

                field = getField(strInfo, "DNS:");
                if (field != null) {
                    rPInfo[nReturn].SetDNSAddress(field);
                }

                field = getField(strInfo, "RAWTIME:");
                if (field != null) {
                    try {
                        // RAWTIME is stored divided by 50 using integer division, so a reply value
                        // of 520 is stored as "10". A non-numeric value is logged and the field is
                        // left unchanged.
                        int ntempnum = Integer.parseInt(field.trim());
                        ntempnum = ntempnum / 50;
                        rPInfo[nReturn].SetRAWTime(String.valueOf(ntempnum));
                    } catch (NumberFormatException e) {
                        LogManager.writeLog(LEVEL_DEBUG, " Invalid RAWTIME value in printer reply");
                    }
                }

                // Reset before the scan, so when nReturn is 0 the loop does not run and the reply
                // is accepted.
                isSame =false;
                String lastMac = rPInfo[nReturn].GetMACAddress();
                for (int i = 0; i < nReturn; i++)
                {
                    isSame = lastMac != null && lastMac.equals(rPInfo[i].GetMACAddress());
                    if(isSame)break;
                }
                // A repeated MAC ends the whole search, not just this reply.
                if(isSame)break;

                nReturn++;
                // For a positive nMaxCount, this keeps writes to rPInfo below index nMaxCount.
                if (nReturn >= nMaxCount) break;
            }
            else
            {
                LogManager.writeLog(LEVEL_DEBUG, " Not search Printer devices");
                break;
            }
        }
        // Closing here covers every exit from the receive loop.
        ds.close();
        return  nReturn;
    }

    private static String getField(String info, String key) {
        int start = info.indexOf(key);
        if (start < 0) {
            return null;
        }
        int valueStart = start + key.length();
        int end = info.indexOf(';', valueStart);
        if (end < 0) {
            return null;
        }
        return info.substring(valueStart, end);
    }
    /**open printer
     * @param ip printer ip
     * @param port printer port
     * @return 1000:Successfully connected;1001:Socket failed to create or Cannot connect to server
     */
    @Override
    public int OpenDevice(String ip, int port)
    {
        // Host and port are saved before connecting, so a later WriteBuffer retries the same
        // target even if this attempt fails. Any exception, including an unknown host, returns
        // ERR_PROCESSING.
        int r = ERR_PROCESSING;
        try
        {
            dstName = ip;
            dstPort = port;
            // The Socket constructor connects at once. The timeout set next applies only to reads,
            // not to this connect.
            mSocket =  new Socket(ip,port);
            mSocket.setSoTimeout(mTimeOut);
            mOutputStream = mSocket.getOutputStream();
            mInputStream = mSocket.getInputStream();
            r = POS_SUCCESS;
            LogManager.writeLog(LEVEL_DEBUG, " The printer with ip "+ ip + " was successfully connected");
        }
        catch (Exception e)
        {
            LogManager.writeLog(LEVEL_DEBUG, " Failed to connect the printer with ip "+ ip + ".Socket failed to create");
            Log.i("Error", new String("net connect Io Error!"));
        }
        return r;
    }

    /**Disconnect the printer.
     * @return 1000:Successfully disconnected;1001:printer disconnected failed,reason:Socket.close fail
     */
    @Override
    public int CloseDevice()
    {
        // Closes the output stream, then the input stream, then the socket. If one close throws,
        // the later ones are skipped and ERR_PROCESSING is returned. The fields stay set, so other
        // code detects the closed state through isClosed rather than through null.
        int r = ERR_PROCESSING;
        try {

            if (mOutputStream != null) mOutputStream.close();
            if (mInputStream != null) mInputStream.close();
            if (mSocket != null) mSocket.close();
            r = POS_SUCCESS;

        } catch ( IOException e) {

            Log.i("Error", new String("wifi disconnect Io Error!"));
            e.printStackTrace();
        }
        return r;
    }
    /**
     * Write datas to printer
     * @param writedata data that needed to be written
     * @param index write position
     * @param iDataSize data length
     * @param timeout Overtime time,unit:Ms(not necessary)
     * @return 0:Data written failed.reasons:The connection is broken or There's no data that the printer received or out of time.<br>Other data for the printer received data
     */
    @Override
    public int WriteBuffer(byte[] writedata, int index, int iDataSize, int timeout)
    {
        // A null buffer, a size of zero or less, or a negative start returns 0 before any
        // reconnect is tried.
        if(writedata == null  || iDataSize <= 0 || index < 0)
        {
            return 0;
        }
        // When the socket is closed, shut down in either direction or never opened, the connection
        // is rebuilt from dstName and dstPort. This also covers the socket that ReadBuffer closes
        // after each read.
        if(!getConnectedToPos())
        {

            Log.e(LOG_TAG, "无法判断连接状态，重新通讯");
            CloseDevice();
            if(OpenDevice(dstName,dstPort) != POS_SUCCESS)
            {
                return 0;
            }
        }
        long lCurTime;
        long  lStartTime = System.currentTimeMillis();
        // The deadline is checked only before each full 4096-byte chunk, so payloads of 4096 bytes
        // or less, and the final remainder, are sent whatever the time. With timeout 0, any
        // elapsed millisecond stops the chunk loop.
        long  lSetTime = lStartTime + timeout;
        byte[] tempdata = new byte[iDataSize];
        Arrays.fill(tempdata, (byte)0x00);
        // A slice that runs past the end of writedata returns 0; this check runs after any
        // reconnect above.
        if(index + iDataSize > writedata.length)
            return 0;

        // The slice is copied so the chunk offsets below start at 0 whatever index is.
        System.arraycopy(writedata,index,tempdata,0,iDataSize);

        if(iDataSize > WRITEBYTEMAX)
        {
            byte[] sendData = new byte[WRITEBYTEMAX];
            Arrays.fill(sendData, (byte)0x00);
            // Example: iDataSize 10000 gives writeCount 2 and writeRest 1808, so two 4096-byte
            // writes are followed by one write of 1808 bytes.
            int writeCount = iDataSize/WRITEBYTEMAX;
            int writeRest = iDataSize%WRITEBYTEMAX;
            for(int j=0;j<writeCount;j++)
            {
                lCurTime = System.currentTimeMillis();
                if(lCurTime>lSetTime)
                {
                    // Returns the bytes already sent; for example, 8192 if the deadline passes
                    // before the third chunk.
                    return j*WRITEBYTEMAX;
                }
                System.arraycopy(tempdata,j*WRITEBYTEMAX,sendData,0,WRITEBYTEMAX);
                try
                {
                    mOutputStream.write(sendData);
                    mOutputStream.flush();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    // Any write failure returns 0, even if earlier chunks already reached the
                    // printer.
                    return 0;
                }
            }
            if(writeRest != 0)
            {
                byte[] sendDatarest = new byte[writeRest];
                for(int j=0;j<writeRest;j++)
                {
                    sendDatarest[j] = tempdata[writeCount*WRITEBYTEMAX+j];
                }
                try
                {
                    mOutputStream.write(sendDatarest);
                    mOutputStream.flush();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    return 0;
                }
            }
        }
        else
        {
            try
            {
                mOutputStream.write(tempdata);
                mOutputStream.flush();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return 0;
            }
        }
        // The full size is returned only when every write and flush succeeded.
        return iDataSize;

    }

    public boolean getConnectedToPos() {
        // All five checks are needed. isConnected stays true after a socket is closed, so isClosed
        // must also be tested, and the shutdown checks catch the half-closed state ReadBuffer
        // leaves if its close fails.
        if (mSocket != null && !mSocket.isClosed() && mSocket.isConnected() &&
                !mSocket.isInputShutdown() && !mSocket.isOutputShutdown()) {
            connectedToPos = true;
        } else {
            connectedToPos = false;
        }
        return connectedToPos;
    }
    /**Read printer data
     * @param inputData printer data cache buffer
     * @param iOffset Cache start position (not necessary)
     * @param iMaxSZ  Read the printer data length
     * @param timeout Overtime time,unit:Ms(not necessary)
     * @return The actual length of data read
     */
    @Override
    public int ReadBuffer(byte[] inputData,int iOffset, int iMaxSZ, int timeout)
    {

        // Without a successful OpenDevice there is no stream, and 0 is returned.
        if(mInputStream == null)
        {
            return 0;
        }
        int nTemp = 0;
        try {
            // A single read fills inputData from index 0 with up to inputData.length bytes. It
            // blocks until data arrives or the 3000 ms socket timeout throws, which returns 0.
            nTemp = mInputStream.read(inputData);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        // After one read, the connection is shut down and closed, so the next WriteBuffer finds it
        // unusable and reconnects. A failure here is only printed and does not change the result.
        try {
            mSocket.shutdownInput();
            mSocket.shutdownOutput();
            mSocket.close();
        }   catch (IOException e) {
            e.printStackTrace();
        }
        // End of stream (-1) is reported as 0.
        return nTemp > 0 ? nTemp : 0;
    }

    /** set printer ip
     * @param strSpecMacAddress printer mac adress (no blank spaces and no laysbs).
     * @param strIPAddress printer ip. such as "192.168.0.10"
     * @return 1000:Successfully changed 1001:IP setting failed,reason:Failed to create DatagramSocket/Failed to send DatagramSocket/Read timed out
     * <br> 1002:Input parameter error.Incorrect mac address format or wrong format ip
     */
    @Override
    public int SetIpAddress(String strSpecMacAddress, String strIPAddress)
    {
        // Spaces and colons are removed, so "00:11:22:33:44:55" becomes "001122334455", which
        // decodes to the six bytes the packet needs.
        strSpecMacAddress = strSpecMacAddress.replaceAll(" ","");
        strSpecMacAddress = strSpecMacAddress.replace(":", "");

        byte sendData[] ;
        boolean nRet = ipCheck(strIPAddress);
        sendData = hexStringToBytes(strSpecMacAddress);
        // Returns POS_FAIL before any socket is opened when ipCheck rejects the address text or
        // the MAC does not decode to exactly six bytes.
        if( false == nRet || sendData == null || sendData.length != 6)
        {
            return  POS_FAIL;
        }
        DatagramSocket ds = null;
        try {
            ds = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
            LogManager.writeLog(LEVEL_DEBUG, " Failed to change ip.Failed to create DatagramSocket");
            return ERR_PROCESSING;
        }

        // Two trailing bytes added after the address text. Under Android's default UTF-8 charset
        // they encode back to the same two bytes.
        byte  byCom[] = new byte[2];
        byCom[0] = 0x44;
        byCom[1] = 0x00;
        StringBuilder sb = new StringBuilder();
        // The six '*' characters only reserve bytes 2 to 7, which the MAC overwrites below. The
        // result is 'B', '[', six MAC bytes, ']', the seven-character command text, the address
        // text and the two trailing bytes.
        sb.append("B[");
        sb.append("******");
        sb.append("]");
        sb.append("YJKE02I");
        sb.append(strIPAddress);
        sb.append(new String(byCom));

        byte[] buf = sb.toString().getBytes();
        // This relies on the prefix being exactly "B[", so the MAC starts at offset 2.
        System.arraycopy(sendData,0,buf,2,6);
        InetAddress address = null;
        try {
            address = InetAddress.getByName("255.255.255.255");
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
            ds.close();
            return ERR_PROCESSING;
        }
        DatagramPacket dp=new DatagramPacket(buf, buf.length,address,3000);
        try {
            ds.send(dp);
        } catch (IOException e) {

            e.printStackTrace();
            ds.close();
            LogManager.writeLog(LEVEL_DEBUG, " Failed to change ip.Failed to send DatagramSocket");
            return ERR_PROCESSING;
        }
        LogManager.writeLog(LEVEL_DEBUG, " Ip has changed.The new IP is " + strIPAddress);
        ds.close();
        // Success means only that the datagram was sent. No reply is read, so a printer that
        // ignored the datagram still yields POS_SUCCESS.
        return POS_SUCCESS;
    }

    /**set printer submask
     * @param strSpecMacAddress printer mac adress (no blank spaces and no laysbs).
     * @param strSubMask printer submask.such as "255.255.255.0"
     * @return 1000:Successfully changed IP.1001:IP setting failed,reason:Failed to create DatagramSocket/Failed to send DatagramSocket/Read timed out
     * <br> 1002:Input parameter error.Incorrect mac address format or wrong format submask
     */
    @Override
    public int SetSubMask(String strSpecMacAddress, String strSubMask)
    {
        // Only spaces are removed here, unlike in SetIpAddress. A MAC written with colons keeps
        // non-hex characters, so hexStringToBytes returns null and the call returns POS_FAIL.
        strSpecMacAddress = strSpecMacAddress.replaceAll(" ","");
        byte sendData[];
        // The mask goes through the same ipCheck as an address, so its first octet must be 1 to
        // 255.
        boolean nRet = ipCheck(strSubMask);
        sendData = hexStringToBytes(strSpecMacAddress);
        if( false == nRet || sendData == null || sendData.length != 6)
        {
            return POS_FAIL;
        }
        DatagramSocket ds = null;
        try {
            ds = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
            LogManager.writeLog(LEVEL_DEBUG, " Failed to change submask.Failed to create DatagramSocket");
            return ERR_PROCESSING;
        }
        byte  byCom[] = new byte[2];
        byCom[0] = 0x44;
        byCom[1] = 0x00;
        StringBuilder sb = new StringBuilder();
        // Same packet layout as SetIpAddress; only the last letter of the seven-character command
        // text differs.
        sb.append("B[");
        sb.append("******");
        sb.append("]");
        sb.append("YJKE02S");
        sb.append(strSubMask);
        sb.append(new String(byCom));

        byte[] buf = sb.toString().getBytes();
        System.arraycopy(sendData,0,buf,2,6);
        InetAddress address = null;
        try {
            address = InetAddress.getByName("255.255.255.255");
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
            ds.close();
            return ERR_PROCESSING;
        }
        DatagramPacket dp=new DatagramPacket(buf, buf.length, address,3000);
        try {
            ds.send(dp);
        } catch (IOException e) {
            e.printStackTrace();
            ds.close();
            LogManager.writeLog(LEVEL_DEBUG, " Failed to change submask.Failed to send DatagramSocket");
            return ERR_PROCESSING;
        }
        LogManager.writeLog(LEVEL_DEBUG, " Submask has changed.The new submask is " + strSubMask);
        ds.close();
        // As with the other setters, this reports only that the send succeeded.
        return POS_SUCCESS;
    }

    /**set printer gateway
     * @param strSpecMacAddress printer mac adress (no blank spaces and no layers).
     * @param strIPAddress printer gateway.such as "192.168.0.1"
     * @return 1000:Successfully changed 1001:IP setting failed,reason:Failed to create DatagramSocket/Failed to send DatagramSocket/Read timed out
     * <br> 1002:Input parameter error.Incorrect mac address format or wrong format gateway
     */
    @Override
    public int SetGateWay(String strSpecMacAddress, String strIPAddress)
    {
        // As in SetSubMask, only spaces are removed, so the MAC must be plain hex such as
        // "001122334455".
        strSpecMacAddress = strSpecMacAddress.replaceAll(" ","");
        byte sendData[];
        boolean nRet = ipCheck(strIPAddress);
        sendData = hexStringToBytes(strSpecMacAddress);
        if( false == nRet || sendData == null || sendData.length != 6)
        {
            return POS_FAIL;
        }
        DatagramSocket ds = null;
        try {
            ds = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
            LogManager.writeLog(LEVEL_DEBUG, " Failed to change gateway.Failed to create DatagramSocket");
            return ERR_PROCESSING;
        }
        byte  byCom[] = new byte[2];
        byCom[0] = 0x44;
        byCom[1] = 0x00;
        StringBuilder sb = new StringBuilder();
        sb.append("B[");
        sb.append("******");
        sb.append("]");
        // Same layout again; the gateway text follows the command text and precedes the two
        // trailing bytes.
        sb.append("YJKE02W");
        sb.append(strIPAddress);
        sb.append(new String(byCom));

        byte[] buf = sb.toString().getBytes();
        System.arraycopy(sendData,0,buf,2,6);
        InetAddress address;
        try {
            address = InetAddress.getByName("255.255.255.255");
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
            ds.close();
            return ERR_PROCESSING;
        }
        DatagramPacket dp = new DatagramPacket(buf, buf.length,address,3000);
        try {
            ds.send(dp);
        } catch (IOException e) {
            e.printStackTrace();
            ds.close();
            LogManager.writeLog(LEVEL_DEBUG, " Failed to change gateway.Failed to send DatagramSocket");
            return ERR_PROCESSING;
        }
        LogManager.writeLog(LEVEL_DEBUG, " Gateway has changed.The new gateway is " + strIPAddress);
        ds.close();
        return POS_SUCCESS;
    }

    /**set printer dns
     * @param strSpecMacAddress printer mac adress (no blank spaces and no layers).
     * @param strIPAddress printer dns.such as "255.255.255.0"
     * @return 1000:Successfully changed 1001:IP setting failed,reason:Failed to create DatagramSocket/Failed to send DatagramSocket/Read timed out
     * <br> 1002:Input parameter error.Incorrect mac address format or wrong format dns
     */
    @Override
    public int SetDnsAddress(String strSpecMacAddress, String strIPAddress)
    {
        // Same MAC rule as SetGateWay: spaces are removed and colons are not.
        strSpecMacAddress = strSpecMacAddress.replaceAll(" ","");
        byte sendData[];
        boolean nRet = ipCheck(strIPAddress);
        sendData = hexStringToBytes(strSpecMacAddress);
        if( false == nRet || sendData == null || sendData.length != 6)
        {
            return POS_FAIL;
        }

        DatagramSocket ds = null;
        try {
            ds = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
            LogManager.writeLog(LEVEL_DEBUG, " Failed to change dns.Failed to create DatagramSocket");
            return ERR_PROCESSING;
        }

        byte  byCom[] = new byte[2];
        byCom[0] = 0x44;
        byCom[1] = 0x00;
        StringBuilder sb = new StringBuilder();
        sb.append("B[");
        sb.append("******");
        sb.append("]");
        sb.append("YJKE02N");
        sb.append(strIPAddress);
        sb.append(new String(byCom));

        byte[] buf = sb.toString().getBytes();
        System.arraycopy(sendData,0,buf,2,6);
        InetAddress address ;
        try {
            address = InetAddress.getByName("255.255.255.255");
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
            ds.close();
            return ERR_PROCESSING;
        }
        DatagramPacket dp = new DatagramPacket(buf, buf.length,address,3000);
        try {
            ds.send(dp);
        } catch (IOException e) {
            e.printStackTrace();
            ds.close();
            LogManager.writeLog(LEVEL_DEBUG, " Failed to change dns.Failed to send DatagramSocket");
            return ERR_PROCESSING;
        }
        LogManager.writeLog(LEVEL_DEBUG, " Dns has changed.The new dns is " + strIPAddress);
        ds.close();
        return POS_SUCCESS;
    }

    /**set printer RawTime
     * @param strSpecMacAddress printer mac adress (no blank spaces and no layers).
     * @param iTime printer raw time
     * @return 1000:Successfully changed 1001:IP setting failed,reason:Failed to create DatagramSocket/Failed to send DatagramSocket/Read timed out
     * <br> 1002:Input parameter error.Incorrect mac address format
     */
    @Override
    public int SetRawTime(String strSpecMacAddress, int iTime)
    {
        // Fixed 20-byte packet: a 16-byte header with the MAC, two time bytes at offsets 16 and
        // 17, and zeros left from the fill at offsets 18 and 19.
        byte[] sendData = new byte[20];
        Arrays.fill(sendData, (byte)0x00);
        strSpecMacAddress = strSpecMacAddress.replaceAll(" ","");
        byte  byFe0Temp[];

        // No value check applies here; only the MAC must decode to six bytes.
        byte temp[] = hexStringToBytes(strSpecMacAddress);
        if(temp == null || temp.length != 6)
        {
            return POS_FAIL;
        }

        DatagramSocket ds = null;
        try {
            ds = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
            LogManager.writeLog(LEVEL_DEBUG, " Failed to change Rawtime.Failed to create DatagramSocket");
            return ERR_PROCESSING;
        }
        byte  byCom[] = new byte[2];
        byCom[0] = 0x44;
        byCom[1] = 0x00;
        new String(byCom);
        StringBuilder sb = new StringBuilder();
        sb.append("B[");
        sb.append("******");
        sb.append("]");
        sb.append("YJKE02a");

        byte[] buf = sb.toString().getBytes();
        System.arraycopy(temp,0,buf,2,6);
        // "B[" plus six characters plus "]" plus seven characters is exactly 16 bytes, which is
        // why 16 bytes are copied.
        System.arraycopy(buf,0,sendData,0,16);
        // time as two little-endian bytes
        byFe0Temp = new byte[2];
        // Example: iTime 300 gives 300 % 256 = 44 and 300 / 256 = 1. Values above 65535 do not
        // fit, because the byte cast keeps only the low 8 bits of the high byte.
        byFe0Temp[0] = (byte)(iTime%256);
        byFe0Temp[1] = (byte)(iTime/256);
        System.arraycopy(byFe0Temp,0,sendData,16,2);
        InetAddress address;
        try {
            address = InetAddress.getByName("255.255.255.255");
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
            ds.close();
            return ERR_PROCESSING;
        }
        // The explicit length of 20 sends the trailing zero bytes as well.
        DatagramPacket dp = new DatagramPacket(sendData, 20, address,3000);
        try {
            ds.send(dp);
        } catch (IOException e) {
            e.printStackTrace();
            ds.close();
            LogManager.writeLog(LEVEL_DEBUG, " Failed to change rawtime.Failed to send datagramPacket");
            return ERR_PROCESSING;
        }
        LogManager.writeLog(LEVEL_DEBUG, " Rawtime has changed.The new rawtime is " + iTime);
        ds.close();
        return POS_SUCCESS;

    }

    public static boolean ipCheck(String text) {
        if (text != null && !text.isEmpty()) {
            // 定义正则表达式
            String regex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\."+
                    "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."+
                    "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."+
                    "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
            // 判断ip地址是否与正则表达式匹配
            if (text.matches(regex)) {
                // 返回判断信息
                return true;
            } else {
                // 返回判断信息
                return false;
            }
        }
        return false;
    }
    /**
     * Does one blocking read of up to READBYTEMAX bytes from the shared input stream on its own
     * thread. A caller polls isread() and then takes getlen() and gettemp().
     */
    private class ReadInput extends Thread {
        private int len ;
        private boolean isread = false;
        private byte[] temp =new byte[READBYTEMAX];

        /**
         * To rewrite the run method
         */
        @Override
        public void run() {
            super.run();
            ThreadFlg = true;
            try
            {
                // len is -1 at end of stream and also after an IOException, which includes the
                // read timeout set in OpenDevice.
                len = mInputStream.read(temp);
            }
            catch (IOException e)
            {
                len = -1;
                Log.e(LOG_TAG, "error in read method");
                e.printStackTrace();
            }
            // isread becomes true on both success and failure, so callers must check getlen() for
            // -1.
            isread = true;
            ThreadFlg = false;
        }
        //Get results
        public  boolean  isread()
        {
            return isread;
        }
        //The length of the data
        public  int   getlen(){
            return len;
        }
        //Obtain data
        public  byte[] gettemp()
        {
            // Returns the thread's own buffer, not a copy; only the first getlen() bytes come from
            // this read.
            return temp;
        }



    }

    /**
     * Two characters per byte, case-insensitive, e.g. "001122334455" gives 6 bytes. An odd
     * trailing character is ignored, and null, "" or a non-hex character gives null.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Uppercasing lets lowercase digits match the uppercase table in charToByte.
        hexString = hexString.toUpperCase();
        // Example: "0a1" has length 3, so length is 1 and only "0A" is decoded, giving 0x0A.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            int hi = charToByte(hexChars[pos]);
            int lo = charToByte(hexChars[pos + 1]);
            if (hi < 0 || lo < 0) {
                return null;
            }
            // hi fills the upper four bits; for example, "4F" gives 4 << 4 | 15 = 0x4F.
            d[i] = (byte) (hi << 4 | lo);
        }
        return d;
    }
    private static int charToByte(char c) {
        // indexOf gives 0 to 15 for a hex digit and -1 otherwise. The byte cast keeps these values
        // unchanged, and -1 is the signal hexStringToBytes checks for.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

}
