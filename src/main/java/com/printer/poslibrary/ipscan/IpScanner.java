package com.printer.poslibrary.ipscan;

import android.util.Log;

import com.printer.poslibrary.utils.FuncUtils;

import java.io.IOException;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public abstract class IpScanner extends Thread {
    public int headerLength = 10;
    public List<DeviceBean> devices = new ArrayList<>();
    public DatagramSocket socket;

    public final void parseReply(final DatagramPacket inpacket, byte[] data) {
        if (data.length >= 1000 && inpacket.getLength() > 0) {
            byte[] head = new byte[headerLength];
            System.arraycopy(data, 0, head, 0, headerLength);
            // pass if received string is "RTNETFOUND"
            if ((new String(head)).equals("RTNETFOUND")) {
                String mString = inpacket.getAddress().getHostAddress();
                if (devices.size() > 0) {
                    for (DeviceBean deviceBean : devices) {
                        if (deviceBean.getDeviceIp().equals(mString)) {
                            Log.d("IpNetPrint", "IP add before");
                            return;
                        }
                    }
                }

                DeviceBean deviceBean = new DeviceBean();
                int length = data[headerLength] & 0xFF ;
                byte[] buffer = new byte[length]; //Declare buffer
                System.arraycopy(data, headerLength + 1, buffer, 0, length);
                String model = FuncUtils.getByteArr2Str(buffer);

                deviceBean.setDeviceModel(model);//Get model

                int blockSize = 0;//BLOCK'S SIZE
                int index = headerLength ;
                blockSize = data[index + 1 + length]  &  0xFF;

                deviceBean.setDeviceIp(mString);
                deviceBean.setDevicePort(9100);
                deviceBean.setDHCPEnable(data[index + 1 + length + blockSize + 17] != 0);

                byte[] MacArray = new byte[6];
                System.arraycopy(data, index + 1 + length + blockSize + 1, MacArray, 0, MacArray.length);
                StringBuilder mMacStr = new StringBuilder("");
                for (int i = 0; i < 6; i++) {
                    mMacStr.append(String.format("%02X", MacArray[i]));
                    if (i != 5) {
                        mMacStr.append("-");
                    }
                }

                deviceBean.setMacAddress(mMacStr.toString());

                devices.add(deviceBean);
            }
        }
    }

    @Override
    public void run() {
        try {
            onSearchStart();
            socket = new DatagramSocket();
            socket.setSoTimeout(2000);
            byte[] sendData = new byte[1024];
            byte[] receData = new byte[1024];

            // the setting poslibrary.search.address points the search elsewhere than the broadcast
            InetAddress broadcastAddress = InetAddress.getByName(System.getProperty("poslibrary.search.address", "255.255.255.255"));
            DatagramPacket dsP = new DatagramPacket(sendData, sendData.length, broadcastAddress, 1460);

            for (int loop = 0; loop < 3; loop++) {
                dsP.setData("RTNETSEARCH".getBytes());
                socket.setBroadcast(true);
                socket.send(dsP);

                int remain = 200;
                DatagramPacket inpacket = new DatagramPacket(receData, receData.length);

                try {
                    while (remain-- > 0) {
                        inpacket.setData(receData);
                        socket.receive(inpacket);
                        parseReply(inpacket, receData);
                    }
                } catch (SocketTimeoutException e) {
                    // no more replies in this round
                }
                Log.i("IpNetPrint", "IpScanner finished @" + loop);
            }

            onSearchFinish(devices);
        } catch (IOException e) {
            e.printStackTrace();
            onSearchError(e.getMessage());
        } finally {
            if (socket != null) {
                socket.close();
            }
        }

    }

    public abstract void onSearchError(String message);

    public abstract void onSearchFinish(List devices);

    public abstract void onSearchStart();

    public static class DeviceBean  implements Serializable {
        public String deviceIp;
        public int devicePort;
        public String macAddress;
        public boolean dhcpEnable;
        public String deviceModel;


        @Override
        public boolean equals(Object o) {
            if (o instanceof DeviceBean){
                return deviceIp.equals(((DeviceBean) o).getDeviceIp());
            }
            return super.equals(o);
        }

        public String getDeviceIp() {
            return deviceIp;
        }

        public String getDeviceModel() {
            return deviceModel;
        }

        public int getDevicePort() {
            return devicePort;
        }

        public String getMacAddress() {
            return macAddress;
        }

        @Override
        public int hashCode() {
            return deviceIp.hashCode();
        }

        public boolean isDHCPEnable() {
            return dhcpEnable;
        }

        public void setDHCPEnable(boolean dhcpEnable) {
            this.dhcpEnable = dhcpEnable;
        }

        public void setDeviceIp(String deviceIp) {
            this.deviceIp = deviceIp;
        }

        public void setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
        }

        public void setDevicePort(int devicePort) {
            this.devicePort = devicePort;
        }

        public void setMacAddress(String macAddress) {
            this.macAddress = macAddress;
        }
    }
}
