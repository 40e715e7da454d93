package com.fenterio.terminal.ingenico.util;

import java.util.List;

public class ConfigurationBundleManifest {
    private List<IngenicoConfigurationParameter> configurationParameters;
    public List<IngenicoConfigurationParameter> getConfigurationParameters() { return configurationParameters; } //GEN??
    private String version;
    public String getVersion() { return version; } //GEN??
    private String branding;
    public String getBranding() { return branding; } //GEN??
    private String emvKeyDate;
    public String getEmvKeyDate() { return emvKeyDate; } //GEN??
    private IngenicoSupportedLanguages supportedLanguages;
    public IngenicoSupportedLanguages getSupportedLanguages() { return supportedLanguages; } //GEN??
    private Object filesToUpdate;
    public Object getFilesToUpdate() { return filesToUpdate; } //GEN??
    private String encryptionSettingsFile;
    public String getEncryptionSettingsFile() { return encryptionSettingsFile; } //GEN??
    private String minimumAppVersion;
    public String getMinimumAppVersion() { return minimumAppVersion; } //GEN??
    private Object preFirmwareUpdateFiles;
    public Object getPreFirmwareUpdateFiles() { return preFirmwareUpdateFiles; } //GEN??
    private String baseFirmwareFile;
    public String getBaseFirmwareFile() { return baseFirmwareFile; } //GEN??
}
