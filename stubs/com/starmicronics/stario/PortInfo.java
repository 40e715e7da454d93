package com.starmicronics.stario;

/** Stand-in for the Star printer SDK (com.starmicronics.stario), a device SDK that no registry serves: the members this project calls. This host has no Star printer attached. */
public class PortInfo {
    private final String portName;
    private final String macAddress;
    private final String modelName;

    public PortInfo(String portName, String macAddress, String modelName) {
        this.portName = portName;
        this.macAddress = macAddress;
        this.modelName = modelName;
    }

    public String getPortName() {
        return portName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getModelName() {
        return modelName;
    }
}
