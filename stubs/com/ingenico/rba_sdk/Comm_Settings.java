package com.ingenico.rba_sdk;

/** Stand-in for the Ingenico RBA SDK (com.ingenico.rba_sdk), a device SDK that no registry serves: the members this project calls. */
public class Comm_Settings {
    public int Interface_id;
    public int AutoDetect;
    public String IP_Address;
    public String Port_Num;
    public String BT_Name;
    public String Com_Port;
    public int BaudRate;
    public int DataBits;
    public int Parity;
    public int StopBits;
    public int FlowControl;
}
