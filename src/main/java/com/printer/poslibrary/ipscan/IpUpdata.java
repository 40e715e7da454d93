package com.printer.poslibrary.ipscan;

import android.util.Log;

import com.printer.poslibrary.utils.FuncUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Thread that sends one network configuration to a device over UDP. setData fills the MAC, IP,
 * gateway and mask fields, then starting the thread runs run. run opens a socket with a 2-second
 * timeout, has sendUpdate build the packet and broadcast it through sendPacket, then waits for a
 * single reply. The packet holds a fixed model string, six hex MAC bytes, a two-byte command, the
 * decimal IP, gateway and mask octets, the port big-endian and a trailing zero. The socket field
 * is shared by these methods and closed in run's finally block.
 */
public class IpUpdata extends Thread {
    public String[] macAddress = null;//Eg: {"00","11","22","33","44","55"}
    public String[] ipAddress = null;//Eg: {"192","168","1","126"}
    public String[] gateway = null;//Eg: {"192","168","1","1"}
    public String[] netmask = null;//Eg: {"255","255","255","0"}
    /**
     * Null until run creates it; sendPacket and receiveReply both use it.
     */
    public DatagramSocket socket;
    /**
     * Written into the packet only; sendPacket's destination port is fixed separately.
     */
    public int port;
    public String deviceName;

    /**
     * "FF" parses to 255 and casts to (byte)-1, keeping the bit pattern; non-hex text throws
     * NumberFormatException.
     */
    public final byte hexToByte(String hex) {
        return (byte) Integer.parseInt(hex, 16);
    }

    /**
     * Blocks until a datagram arrives or the 2000 ms timeout throws SocketTimeoutException, an
     * IOException handled in run. Longer replies are cut to 1024 bytes.
     */
    public final void receiveReply() throws IOException {
        byte[] receData = new byte[1024];
        DatagramPacket inpacket = new DatagramPacket(receData, receData.length);
        socket.receive(inpacket);
        Log.i("IpUpdataPrinter", "receData: " + inpacket.getLength());
    }

    /**
     * Errors are caught here, so run still goes on to wait for a reply.
     */
    public final void sendPacket(byte[] data, int length) {
        try {
            Log.i("IpUpdataPrinter", "sendData: " + FuncUtils.ByteArrToHex(data));

            // the setting poslibrary.search.address points the update elsewhere than the broadcast
            InetAddress broadcastAddress = InetAddress.getByName(System.getProperty("poslibrary.search.address", "255.255.255.255"));
            DatagramPacket dsP = new DatagramPacket(data, length, broadcastAddress, 1460);
            // Required before sending to a broadcast address.
            socket.setBroadcast(true);
            socket.send(dsP);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void sendUpdate() {
        byte[] mSendData = new byte[256];

        //Model "MP4200SAVE"
        byte[] modelArr = "MP4200SAVE".getBytes();
        System.arraycopy(modelArr, 0, mSendData, 0,  modelArr.length);
        // Starts after the 10-byte model string.
        int index = 0;
        index += modelArr.length;

        //Mac address
        mSendData[index++] = hexToByte(macAddress[0]);
        mSendData[index++] = hexToByte(macAddress[1]);
        mSendData[index++] = hexToByte(macAddress[2]);
        mSendData[index++] = hexToByte(macAddress[3]);
        mSendData[index++] = hexToByte(macAddress[4]);
        mSendData[index++] = hexToByte(macAddress[5]);

        //command
        mSendData[index++] = 0x0F;
        mSendData[index++] = 0x00;

        //ip address
        for (String mAddress : ipAddress) {
            Log.d("printer", mAddress + "");
            // "192" becomes (byte)-64, which is 0xC0 on the wire.
            mSendData[index++] = (byte) Integer.parseInt(mAddress);
        }

        //Gateway address
        for (String address : gateway) {
            mSendData[index++] = (byte) Integer.parseInt(address);
        }

        //Subnet mask address
        for (String address : netmask) {
            mSendData[index++] = (byte) Integer.parseInt(address);
        }

        // 1460 is 0x05B4, giving 0x05 then 0xB4.
        mSendData[index++] = (byte) ((port >> 8) & 0xFF);
        mSendData[index++] = (byte) (port & 0xFF);
        mSendData[index++] = 0x00;

        // With four-part addresses: 10+6+2+4+4+4+2+1 = 33 bytes sent out of the 256.
        sendPacket(mSendData, index);
    }

    @Override
    public void run() {
        try {
            Log.i("IpUpdataPrinter", "run: ");
            socket = new DatagramSocket();
            socket.setSoTimeout(2000);

            sendUpdate();
            receiveReply();

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            // Null if the DatagramSocket constructor threw.
            if (socket != null)
                socket.close();
        }
    }

    /**
     * Must be called before start(); sendUpdate reads these arrays unchecked, and a resulting
     * NullPointerException escapes run's IOException handler.
     */
    public void setData(String[] mac, String[] ip, String[] gw, String[] mask, String model) {
        macAddress = mac;
        ipAddress = ip;
        gateway = gw;
        netmask = mask;
        port = 1460;//default 1460
        deviceName = model;
    }

}
