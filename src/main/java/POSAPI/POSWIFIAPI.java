/*
 * Talks to a POS printer over WiFi: finds devices by UDP broadcast, then exchanges bytes with one
 * over a TCP socket. WIFISearchPort runs searchPort twice with two query strings, then merges the
 * replies by MAC address into the caller's list. OpenDevice stores the host and port that
 * WriteBuffer uses to reconnect whenever getConnectedToPos reports the socket unusable. ReadBuffer
 * reads once and then closes the socket, so the next write always reconnects. ReadInput reads
 * through mSocketSDK on its own thread and raises ThreadFlg while that read is in progress.
 */
package POSAPI;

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

public class POSWIFIAPI extends POSInterfaceAPI{
	private static final String LOG_TAG			= "SNBC_WIFI_POS_SDK_API"; 
	private static final String errorLevelTag	= "E";		//error的话定义就调这个
	private static final String debugLevelTag	= "D";		//仅在debug状态下打印的log用这个定义
	
	public static final int POS_SUCCESS      = 1000;
	public static final int ERR_PROCESSING   = 1001;
	public static final int POS_FAIL         = 1002;
	public static final int WRITEBYTEMAX     = 4096;
	public static final int READBYTEMAX      = 1024;
	public static final int WRITETIMEOUT     = 10000;
	public SocketSDK mSocketSDK;//设置参数
	String dstName;             //设置参数
	int dstPort;                //设置参数
	
	protected Socket       mSocket       = null;
	protected int          mTimeOut      = 3000;  //读取超时时间
	protected OutputStream mOutputStream = null;
	protected InputStream  mInputStream  = null;
	
	private boolean connectedToPos;				//连接标记 	true 已连接
	private boolean ThreadFlg             = false;
	
	/*************************
	 * WIFI下device搜索机 
	 * 连接前先调用此函数找到POS机并获得ip
	 * 
	 * infoList		：返回POS机信息列表
	 * maxcnt		：infoList的最大值
	 * 返回值  		：找到的设备数
	 *************************/
	@Override
	public synchronized int WIFISearchPort(SearchPortInfo[] infoList,int maxcnt){
		// searchPort calls SetAllinfo on entries without creating them, so infoList must also hold
		// maxcnt ready-made objects.
		SearchPortInfo[] tempinfo = new SearchPortInfo[maxcnt];
		
		for(int i = 0; i < maxcnt; i++) {
			tempinfo[i] = new SearchPortInfo();	
		}
		
		int retcnt1=searchPort(infoList,maxcnt,1);
		int retcnt2=searchPort(tempinfo,maxcnt,2);
		
		// If the first query already filled the list, the second query's replies are dropped.
		if(retcnt1>=maxcnt){
			return retcnt1;
		}else{
			for(int i=0;i<retcnt2;i++){
				boolean flg = false;
				int noMac = -1;
				// Compares by MAC against the first query's entries and notes the first entry that
				// has no MAC.
				for(int j=0;j<retcnt1;j++){
					String mac1 = infoList[j].GetMACAddress();
					if(null==mac1 && noMac < 0)
						noMac = j;
					
					if(mac1!=null && tempinfo[i].GetMACAddress() != null)
						flg = mac1.equals(tempinfo[i].GetMACAddress());
					
					if(flg){
						break;
					}
				}
				// A reply that matches no MAC takes the place of the first entry without one.
				if(!flg && noMac >= 0){
					infoList[noMac] = tempinfo[i];
					flg = true;
				}
				// A reply whose MAC is new is appended after the first query's results until
				// maxcnt is reached.
				if(!flg){
					infoList[retcnt1] = tempinfo[i];
					retcnt1++;
					if(retcnt1>=maxcnt){
						return retcnt1;
					}
				}
			}
		}
		
		return retcnt1;
	}
	
	/********************
	 * 设备ip搜索时的所使用的函数
	 * 
	 * 
	 ********************/
	public synchronized int searchPort(SearchPortInfo[] infoList,int maxcnt,int operation){
		DatagramSocket dgSocket = null;
		DatagramPacket dgPacket = null;
		String szSend          = null;
		byte[] szBufSend       = null;
		InetAddress ipAddress  = null;
		try{
			//获得udp广播服务器接口
			dgSocket=new DatagramSocket();
		}catch(SocketException e1){
			e1.printStackTrace();
			return 0;
		}
		
		//广播查询命令
		switch (operation) {
		case 1:
			szSend    ="BG";
			break;
		case 2:
			szSend    ="B[]G";
			break;
		default:
			dgSocket.close();
			return 0;
		}
		
		szBufSend = szSend.getBytes();
		try{
			ipAddress = InetAddress.getByName("255.255.255.255");
		}catch(UnknownHostException e1){
			e1.printStackTrace();
		}
		dgPacket= new DatagramPacket(szBufSend,szBufSend.length,ipAddress,3000);
		try{
			dgSocket.send(dgPacket);
		}catch(IOException e1){
			e1.printStackTrace();
			dgSocket.close();
			return 0;
		}
		
		//定义查询到的设备数
		int devnum = 0;
		int br=0;
		byte rec[] = new byte[1024];
		String str_v=null;
		//定义数据包,用于接收rec(返回的数据)
		dgPacket= new DatagramPacket(rec,1024);
		try {
			dgSocket.setSoTimeout(3000);
		} catch (SocketException e) {
			e.printStackTrace();
			dgSocket.close();
			return 0;
		}
		//接收设备返回的信息，超时或出错时结束
		while (true) {
			try {
				dgSocket.receive(dgPacket);
				br = dgPacket.getLength();
				
			} catch (IOException e) {
				e.printStackTrace();
				break;
				
			}
				if(br==0)
					break;
				str_v = new String(rec,0,br);
				
				//判断读到的字符串
				char[] buffer = str_v.toCharArray();
				if(str_v.length()<1)
					break;
				
				//设置第devnum台设备的所有属性（信息）
				infoList[devnum].SetAllinfo(str_v);
				//解析ip
				{
				int is=str_v.indexOf("IP:");
				for(int i=is;is>=0 && i<buffer.length;i++){
					if(buffer[i]==';'){
						//设置第devnum台设备的ip（信息）
						infoList[devnum].SetIPAddress(str_v.substring(is+3,i));
						break;
					}
				}
				}
				String prnName = null;
				{
				int is=str_v.indexOf("DEVICENAME:");
				for(int i=is;is>=0 && i<buffer.length;i++){
					if(buffer[i]==';'){
						//设置第devnum台设备的打印机名字（信息）
						prnName=str_v.substring(is+11,i);
						infoList[devnum].SetPrtName(prnName);
						break;
					}
				}
				}
			{
			int is=str_v.indexOf("MAC:");
			for(int i=is;is>=0 && i<buffer.length;i++){
				if(buffer[i]==';'){
					//设置第devnum台设备的MAC（信息）
					infoList[devnum].SetMACAddress(str_v.substring(is+4,i));
					break;
				}
			}
			}
			devnum++;
			boolean readflg = false;
			// The newest entry is checked against the earlier ones. A repeated MAC is taken back
			// out and also ends listening, not just skipped.
			for(int i = 0; i<devnum-1; i++){
				//两次查询到的设备重复判定
				readflg = infoList[devnum-1].GetMACAddress() != null
						&& infoList[devnum-1].GetMACAddress().equals(infoList[i].GetMACAddress());
				if(readflg)
					break;
			}
			if(readflg){
				devnum--;
				break;
			}
			if(devnum>=maxcnt)
				break;
		/* while end*/
		}
		
		dgSocket.close();
	return devnum;
	}

	@Override
	public  int OpenDevice(String dstName ,int dstPort){
		int result = POS_FAIL;
		try{
			// set parameter
			this.dstName = dstName;
			this.dstPort = dstPort;
			// Create socket.
			mSocket = new Socket(dstName,dstPort);
			mSocket.setSoTimeout(mTimeOut);
			// Create stream.
			mOutputStream = mSocket.getOutputStream();
			mInputStream = mSocket.getInputStream();
			
			result = POS_SUCCESS;
			return result;
		}catch(Exception e){	
			Log.i("Error",new String("net connect Io Error!"));
			return ERR_PROCESSING;
		}
	
	}
	
	@Override
	public  int CloseDevice(){
		int result = POS_FAIL;
		try{
			mOutputStream.close();
			mInputStream.close();
			mSocket.close();
			result = POS_SUCCESS;
			return result;
		}catch(Exception e){
			Log.i("Error",new String("wifi disconnect Io Error!"));
			e.printStackTrace();
			return ERR_PROCESSING;
		}
		
	}
	@Override
	public int WriteBuffer(byte[] data, int start, int length, int time_out){
		// Check connect to POS.
		if(data == null || length < 1 || start < 0)
			return 0;
		
		// The result of CloseDevice is ignored; it only releases whatever is left of the old
		// socket before reconnecting.
		if(getConnectedToPos() == false){
			
			CloseDevice();	//此处先断开然后再连接
			
			int result = OpenDevice(dstName, dstPort);
			if(result != POS_SUCCESS) {
				return 0;
			}
		}
		final long TimeOut = System.currentTimeMillis() + time_out;
		byte[] writeData =new byte[length];
		Arrays.fill( writeData, (byte)0 );
		// Write data to POS.
		if(start + length > data.length){
			return 0;
		}
		System.arraycopy(data, start, writeData, 0, length);
		// Large writes go out in 4096-byte chunks. For example, 10000 bytes gives two full chunks
		// and 1808 left over.
		if(length > WRITEBYTEMAX){
			int index = 0;
			byte[] temp = new byte[WRITEBYTEMAX];
			Arrays.fill( temp, (byte)0 );
			int overLength = length/WRITEBYTEMAX;
			int otherLength = length % WRITEBYTEMAX;
			for(index = 0; index < overLength; index++) {
				// The deadline is checked only before each full chunk, and the count returned is
				// the full chunks already sent; the remainder is never time-checked.
				if (System.currentTimeMillis() > TimeOut) return WRITEBYTEMAX*index;
				System.arraycopy(writeData, 0 + index*WRITEBYTEMAX, temp, 0, WRITEBYTEMAX);
				try {
					mOutputStream.write(temp);
					mOutputStream.flush();
				} catch (IOException e) {
					e.printStackTrace();
					return 0;
				}
			}
			if(otherLength != 0){
				byte[] otherBuffer = new byte[otherLength];
				for(int i = 0; i < otherLength; i++){
					otherBuffer[i] = writeData[index*WRITEBYTEMAX + i];
				}
				try {
					mOutputStream.write(otherBuffer);
					mOutputStream.flush();
				} catch (IOException e) {
					e.printStackTrace();
					return 0;
				}
			}
		}
		else{
			try {
				mOutputStream.write(writeData);
				mOutputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
				return 0;
			}
		}
		
		return length;
	}
	/**
	 * Two uppercase hex digits per byte, zero-padded, so 0x0A gives "0A". The length is clamped to
	 * the array size.
	 */
	private static String bytesToHexString(byte[] src, int lenght){
		if (src.length < lenght){
			lenght = src.length ;
		}
		StringBuffer stringBuffer = new StringBuffer(lenght);
		for (int i = 0; i < lenght; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuffer.append(0);
			}
			stringBuffer.append(hv.toUpperCase());
		}
		return stringBuffer.toString();
	}
	/**
	 * Recomputes and caches the flag on each call. It is false for a missing, closed or
	 * unconnected socket, or one with either direction shut down.
	 */
	public boolean getConnectedToPos(){
		if(mSocket == null || mSocket.isClosed() || !mSocket.isConnected()
				|| mSocket.isInputShutdown()|| mSocket.isOutputShutdown()){
			connectedToPos = false;
		}
		else{
			connectedToPos = true;
		}
		
		return connectedToPos;
	}
	@Override
	public int ReadBuffer(byte[] rdBuffer, int start, int length, int time_out){
		int readLength = 0;
		if(mInputStream == null){
			return 0;
		}
		try {
			readLength = mInputStream.read(rdBuffer);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		try {
			// Closing here means the next WriteBuffer sees getConnectedToPos as false and opens a
			// new connection.
			mSocket.shutdownInput();
			mSocket.shutdownOutput();
			mSocket.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if(readLength > 0) {
			return readLength;
		} 
		else {
			return 0;
		}
	}

	/**
	 * Reads up to READBYTEMAX bytes through mSocketSDK. isread turns true only after the read
	 * returns, so len and temp are meaningful only once isread() is true.
	 */
	private class ReadInput extends Thread{
		private  boolean isread=false;
		//用于接收IO流
		private byte[] temp=new byte[READBYTEMAX];
		private int len;
		
		@Override
		public void run(){
			super.run();
			ThreadFlg = true;
			len = mSocketSDK.read(temp);
			isread=true;
			ThreadFlg = false;
		}
		
		public boolean isread(){
			return isread;
		}
		
		public int getlen(){
			return len;
		}
		
		public byte[] gettemp(){
			return temp;
		}
	}
}
