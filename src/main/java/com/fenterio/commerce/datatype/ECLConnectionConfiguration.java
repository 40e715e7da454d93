package com.fenterio.commerce.datatype;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * How card readers are reached: the connection method, the reader's network address when it is
 * reached over the network, extra connection parameters, and which device providers search.
 * One instance is shared by the library; a copy keeps the settings a search started with.
 */
public class ECLConnectionConfiguration {

    private static final ECLConnectionConfiguration instance = new ECLConnectionConfiguration();

    private ECLConnectionMethod method = ECLConnectionMethod.UNKNOWN;
    private ECLInetAddress inetAddress;
    private Map<ECLConnectionParameter, String> connectionParameters = new EnumMap<>(ECLConnectionParameter.class);
    /** Null: no restriction, every registered provider searches (the simulated one included). */
    private EnumSet<ECLDeviceProviderType> enabledProviderTypes;

    public static ECLConnectionConfiguration getInstance() {
        return instance;
    }

    public static synchronized ECLConnectionConfiguration getCopyOfTheInstance() {
        ECLConnectionConfiguration copy = new ECLConnectionConfiguration();
        copy.method = instance.method;
        copy.inetAddress = instance.inetAddress;
        copy.connectionParameters = new EnumMap<>(ECLConnectionParameter.class);
        copy.connectionParameters.putAll(instance.connectionParameters);
        copy.enabledProviderTypes = instance.enabledProviderTypes == null ? null : EnumSet.copyOf(instance.enabledProviderTypes);
        return copy;
    }

    public ECLConnectionMethod getMethod() {
        return method;
    }

    public ECLInetAddress getInetAddress() {
        return inetAddress;
    }

    public Map<ECLConnectionParameter, String> getConnectionParameters() {
        return connectionParameters;
    }

    public EnumSet<ECLDeviceProviderType> getEnabledProviderTypes() {
        return enabledProviderTypes;
    }

    /** Same method and same address, so a reader found with one still fits the other. */
    public boolean isSameConfiguration(ECLConnectionConfiguration other) {
        if (other == null || method != other.method) {
            return false;
        }
        return inetAddress == null ? other.inetAddress == null : inetAddress.equals(other.inetAddress);
    }
}
