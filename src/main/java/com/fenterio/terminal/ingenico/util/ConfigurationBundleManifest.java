package com.fenterio.terminal.ingenico.util;

import java.util.List;

public class ConfigurationBundleManifest {
    private List<IngenicoConfigurationParameter> configurationParameters;
    public List<IngenicoConfigurationParameter> getConfigurationParameters() { return configurationParameters; }
    private String version;
    public String getVersion() { return version; }
    private String branding;
    public String getBranding() { return branding; }
    private String emvKeyDate;
    public String getEmvKeyDate() { return emvKeyDate; }
    private IngenicoSupportedLanguages supportedLanguages;
    public IngenicoSupportedLanguages getSupportedLanguages() { return supportedLanguages; }
    private java.util.List<String> filesToUpdate;
    public java.util.List<String> getFilesToUpdate() { return filesToUpdate; }
    private String encryptionSettingsFile;
    public String getEncryptionSettingsFile() { return encryptionSettingsFile; }
    private String minimumAppVersion;
    public String getMinimumAppVersion() { return minimumAppVersion; }
    private java.util.List<String> preFirmwareUpdateFiles;
    public java.util.List<String> getPreFirmwareUpdateFiles() { return preFirmwareUpdateFiles; }
    private String baseFirmwareFile;
    public String getBaseFirmwareFile() { return baseFirmwareFile; }
}
