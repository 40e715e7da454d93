package com.starmicronics.stario;

/** Stand-in for com.starmicronics.stario.PortInfo (device SDK that no registry serves): the members this project calls. */
public class PortInfo {
    private Object macAddress;
    public Object getMacAddress() { return macAddress; } //GEN??
    private Object modelName;
    public Object getModelName() { return modelName; } //GEN??
    private String portName;
    public String getPortName() { return portName; }
}
