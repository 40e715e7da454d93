package com.rt.printerlibrary.ipscan;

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

public abstract class IpNetSearch extends Thread{

    /**
     * Length of the reply header; the model length byte sits right after it at offset 10.
     */
    private int signatureLength = 10;

    private DatagramSocket socket;

    /**
     * Collects devices across all three rounds, at most one per IP, and is handed as-is to
     * onSearchFinish.
     */
    private List<DeviceBean> devices = new ArrayList<>();

    protected IpNetSearch() {
    }

    @Override
    public void run() {
        try {
            onSearchStart();
            socket = new DatagramSocket();
            // The 2000 ms timeout is what ends each receive loop once replies stop; without it
            // receive would block indefinitely.
            socket.setSoTimeout(2000);
            // setData below swaps in the message bytes and resets the packet length to theirs, so
            // only the 11 message bytes are sent, not this buffer.
            byte[] bytesSend = new byte[1024];
            byte[] bytesReceive = new byte[1024];
            InetAddress addr = InetAddress.getByName("255.255.255.255");
            int port=Integer.parseInt("1460");
            DatagramPacket sendPacket = new DatagramPacket(bytesSend, bytesSend.length, addr, port);
            DatagramPacket recvPacket;

            // Repeating the broadcast gives devices that missed one datagram another chance;
            // repeated replies are filtered by IP in handleResponse.
            for (int n = 0; n < 3; n++) {
                String msg = "RTNETSEARCH";
                sendPacket.setData(msg.getBytes());
                socket.setBroadcast(true);
                socket.send(sendPacket);
                recvPacket = new DatagramPacket(bytesReceive, bytesReceive.length);
                // At most 200 replies are read per round; a timeout leaves the loop earlier.
                int loopCount = 200;
                while (loopCount-- > 0) {
                    try {
                        // Resetting the data also restores the length to the full 1024 bytes after
                        // the previous receive shrank it; the buffer is reused, so bytes past a
                        // short reply keep stale content.
                        recvPacket.setData(bytesReceive);
                        socket.receive(recvPacket);
                        handleResponse(recvPacket, bytesReceive);
                    }catch (SocketTimeoutException e) {
                        Log.i("IpNetFuncU","SocketTimeoutException");
                        break;
                    }
                }
                Log.i("IpNetFuncU","IpScanner finished @" + n);
            }
            // Reached only when no IOException escaped; timeouts are caught inside the loop and
            // count as normal completion.
            onSearchFinish(devices);
        }catch (IOException ex) {
            ex.printStackTrace();
            onSearchError(ex.getMessage());
        }finally {
            // socket is still null if onSearchStart or the DatagramSocket constructor threw.
            if (socket!=null){
                socket.close();
            }
        }
    }

    private void handleResponse(DatagramPacket packet, byte[] bytesReceive)
    {
        // run always passes its 1024-byte buffer, so this check never rejects a reply from run.
        if (bytesReceive.length < 1000) {
            return;
        }
        byte[] receivehead;
        if (packet.getLength() > 0) {
            receivehead = new byte[signatureLength];
            System.arraycopy(bytesReceive, 0, receivehead, 0, signatureLength);
            String strReturnHead = new String(receivehead);
            if (strReturnHead.equals("RTNETFOUND")) {
                InetAddress address = packet.getAddress();
                String ipString = address.getHostAddress();

                // The first reply from an address wins; later replies from it are dropped even if
                // their content differs.
                if(devices.size()>0){
                    boolean exist = false;
                    for (DeviceBean device : devices){
                        if(device.getDeviceIp().equals(ipString)){
                            exist = true;
                            break;
                        }
                    }
                    if(exist){
                        Log.d("IpNetFuncU","IP add before");
                        return;
                    }
                }

                DeviceBean deviceBean = new DeviceBean();
                // After the header come a model length byte, the model, a name length byte and the
                // name; e.g. model length 5 puts the model at 11..15 and the name length at 16.
                int pos = signatureLength;
                // Masking with 0xFF keeps lengths 128..255 positive, giving a range of 0..255.
                int modelLength = (bytesReceive[pos++] & 0xFF);
                byte[] model = new byte[modelLength];
                System.arraycopy(bytesReceive, pos, model, 0, modelLength);
                String modelName = FuncUtils.getByteArr2Str(model);
                deviceBean.setDeviceModel(modelName);
                pos += modelLength;

                int nameLength = (bytesReceive[pos++] & 0xFF);
                Log.d("IpNetFuncU", "deviceIP   " + ipString);
                deviceBean.setDeviceIp(ipString);
                // The port is fixed at 9100, not read from the reply.
                deviceBean.setDevicePort(9100);
                // The name bytes are skipped and not stored.
                pos += nameLength;

                // the MAC address follows the name, the DHCP flag lies 16 bytes after it
                int macPos = pos;
                // This 16-byte field begins with the 6 MAC bytes copied below; the DHCP byte
                // follows it.
                pos += 16;
                byte islocalDHCP = bytesReceive[pos++];
                // Any nonzero byte counts as DHCP enabled.
                boolean isOpen = islocalDHCP != 0;
                deviceBean.setDHCPEnable(isOpen);

                byte[] mac = new byte[6];
                System.arraycopy(bytesReceive, macPos, mac, 0, 6);
                StringBuilder stringBuilder= new StringBuilder("");
                for (int i=0; i <mac.length; i++) {
                    // %02X prints a negative byte as its unsigned value, so bytes
                    // 0x00,0x1A,0xFF,... become "00-1A-FF-...".
                    stringBuilder.append(String.format("%02X", mac[i]));
                    if (i != mac.length - 1) {
                        stringBuilder.append("-");
                    }
                }
                deviceBean.setMacAddress(stringBuilder.toString());

                byte[] newVersion = new byte[2];
                System.arraycopy(bytesReceive, pos, newVersion, 0, 2);
                pos += 2;

                // Only the marker 0x00 0xAA enables the extended block; otherwise the extended
                // fields stay null.
                if (newVersion[0] == 0 && (byte) 0xAA == newVersion[1]) {
                    deviceBean.hasExtendedInfo = true;
                } else {
                    deviceBean.hasExtendedInfo = false;
                }
                if (deviceBean.hasExtendedInfo) {
                    byte[] version = new byte[2];
                    System.arraycopy(bytesReceive, pos, version, 0, 2);
                    pos += 2;

                    deviceBean.protocolVersion = FuncUtils.Byte2Hex(version[0]) + FuncUtils.Byte2Hex(version[1]);

                    byte[] lenByte = new byte[2];
                    System.arraycopy(bytesReceive, pos, lenByte, 0, 2);
                    pos += 2;

                    // Big-endian: bytes 0x01 0x2C give 300.
                    int len = ((lenByte[0] & 0xFF) << 8) | (lenByte[1] & 0xFF);

                    // The first entry starts one byte past the length field and entries are read
                    // while startPos < pos + len; e.g. pos 40, len 20 scans from 41 up to 60.
                    int startPos = pos + 1;
                    int endPos = pos + len;

                    while (startPos < endPos) {
                        // These checks make sure the 4-byte header and the value fit in the buffer
                        // before getTLV copies, so arraycopy cannot run past the end.
                        if (startPos + 4 > bytesReceive.length) {
                            break;
                        }
                        int valueLength = ((bytesReceive[startPos + 2] & 0xFF) << 8) | (bytesReceive[startPos + 3] & 0xFF);
                        if (valueLength < 0 || startPos + 4 + valueLength > bytesReceive.length) {
                            break;
                        }
                        TLVBean tlvBean = getTLV(bytesReceive, startPos);
                        // Tags 1, 2 and 3 fill firmware, serial and extra info; other tags are
                        // skipped but still advance the position.
                        if (1 == tlvBean.tag) {
                            deviceBean.firmwareVersion = tlvBean.value;
                        } else if (2 == tlvBean.tag) {
                            deviceBean.serialNumber = tlvBean.value;
                        } else if (3 == tlvBean.tag) {
                            deviceBean.extraInfo = tlvBean.value;
                        }
                        startPos = tlvBean.endOffset;
                    }
                }

                devices.add(deviceBean);
            }
        }
    }

    /**
     * Reads one entry at pos as a 2-byte tag, a 2-byte big-endian length and that many value
     * bytes, returning the offset just past it in endOffset. It does no bounds checking itself, so
     * the caller must ensure pos + 4 + length fits in src.
     */
    public TLVBean getTLV(byte[] src, int pos) {
        TLVBean tlvBean = new TLVBean();

        byte[] tagByte = new byte[2];
        System.arraycopy(src, pos, tagByte, 0, 2);
        pos += 2;
        // The tag is the sum of both bytes' byteToInt values, not a shifted 16-bit number, so
        // swapping the two bytes yields the same tag.
        tlvBean.tag = FuncUtils.byteToInt(tagByte[1]) + FuncUtils.byteToInt(tagByte[0]);

        byte[] lenByte = new byte[2];
        System.arraycopy(src, pos, lenByte, 0, 2);
        pos += 2;
        int len = ((lenByte[0] & 0xFF) << 8) | (lenByte[1] & 0xFF);
        tlvBean.length = len;

        byte[] valueBytes = new byte[len];
        System.arraycopy(src, pos, valueBytes, 0, len);
        tlvBean.value = FuncUtils.getByteArr2Str(valueBytes);
        pos += len;

        tlvBean.endOffset = pos;

        return tlvBean;
    }

    /**
     * These callbacks are invoked from run, so they execute on the search thread when it is
     * started with start().
     */
    public abstract void onSearchStart();

    /**
     * Receives the class's own devices list of DeviceBean, not a copy.
     */
    public abstract void onSearchFinish(List deviceBeans);

    public abstract void onSearchError(String msg);

    /**
     * Fields are package-private so handleResponse can set the extended ones directly; a
     * DeviceBean built from a reply without the extension marker has them null.
     */
    public static class DeviceBean implements Serializable{
        String deviceModel;

        String deviceIp;

        int devicePort;

        String macAddress;

        boolean dhcpEnable;

        boolean hasExtendedInfo;

        String protocolVersion;

        String firmwareVersion;

        String serialNumber;

        String extraInfo;

        public boolean isDHCPEnable() {
            return dhcpEnable;
        }

        public void setDHCPEnable(boolean dhcpEnable) {
            this.dhcpEnable = dhcpEnable;
        }

        public String getDeviceModel() {
            return deviceModel;
        }

        public void setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
        }

        public String getDeviceIp() {
            return deviceIp;
        }

        public void setDeviceIp(String deviceIp) {
            this.deviceIp = deviceIp;
        }

        public int getDevicePort() {
            return devicePort;
        }

        public void setDevicePort(int devicePort) {
            this.devicePort = devicePort;
        }

        public String getMacAddress() {
            return macAddress;
        }

        public void setMacAddress(String macAddress){
            this.macAddress = macAddress;
        }

        /**
         * Equality and hash use only the IP, matching the duplicate check in handleResponse; any
         * object that is not a DeviceBean compares unequal through Object.equals.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof DeviceBean) {
                return deviceIp.equals(((DeviceBean)o).getDeviceIp());
            }
            return super.equals(o);
        }

        @Override
        public int hashCode() {
            return deviceIp.hashCode();
        }
    }
}
