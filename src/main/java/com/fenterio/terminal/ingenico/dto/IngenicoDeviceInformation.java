/*
 * Mutable record of what an Ingenico terminal reports about itself: version strings, hardware and
 * manufacture details, battery state and usage counters, each filled in one by one through its
 * setter. Every string starts as null and signatureCaptureSupported starts as false until set.
 * Besides storage, it answers three questions from the stored values. isV4Device and isUppDevice
 * classify the model, and the static isSameDevice decides whether two records describe the same
 * terminal by comparing model, name and serial number.
 */
package com.fenterio.terminal.ingenico.dto;

public class IngenicoDeviceInformation {
	/**
	 * Null means the value was never set, so any reader of these fields must allow for it.
	 */
	private String rbaSdkVersion = null;
	/**
	 * deviceModel drives isV4Device and isUppDevice and is one of the three fields compared by
	 * isSameDevice.
	 */
	private String deviceModel = null;
	private String deviceName = null;
	private String serialNumber = null;
	/**
	 * Read by isV4Device to decide whether an isc250 counts as V4.
	 */
	private String hardwareConfigReference = null;
	private String osVersion = null;
	private String appVersion = null;
	private String securityLibVersion = null;
	private String securityModuleVersion = null;
	private String tdaVersion = null;
	private String eftlVersion = null;
	private String eftpVersion = null;
	private String pciVersion = null;
	private String digitizerVersion = null;
	private String ramSize = null;
	/**
	 * Sizes are kept as the text given, with no parsing or unit handling here.
	 */
	private String flashSize = null;
	private String manufactureDate = null;
	private String manufactureId = null;
	private String manufactureSerialNumber = null;
	private String cpemType = null;
	private String penStatus = null;
	private String paymentAppName = null;
	private String paymentAppVersion = null;
	private String fenterioConfigVersion = null;
	private String fenterioConfigBranding = null;
	/**
	 * The only non-string field; false until a setter says otherwise.
	 */
	private boolean signatureCaptureSupported = false;
	private String batteryChargingState = null;
	private String batteryLevel = null;

	/**
	 * Usage counters are kept as the strings received and not parsed to numbers, so no range or
	 * overflow checks happen here.
	 */
	private String countMsrSwipes = null;
	private String countBadTrack1Reads = null;
	private String countBadTrack2Reads = null;
	private String countBadTrack3Reads = null;
	private String countSignatures = null;
	private String countReboots = null;

	public IngenicoDeviceInformation() {
	}

	public String getRbaSdkVersion() {
		return rbaSdkVersion;
	}

	/**
	 * Each setter stores the value as given, with no trimming or case change, so case-insensitive
	 * handling happens only in the methods at the end.
	 */
	public void setRbaSdkVersion( final String rbaSdkVersion ) {
		this.rbaSdkVersion = rbaSdkVersion;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel( final String deviceModel ) {
		this.deviceModel = deviceModel;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName( final String deviceName ) {
		this.deviceName = deviceName;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber( final String serialNumber ) {
		this.serialNumber = serialNumber;
	}

	public String getHardwareConfigReference() {
		return hardwareConfigReference;
	}

	public void setHardwareConfigReference( final String hardwareConfigReference ) {
		this.hardwareConfigReference = hardwareConfigReference;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion( final String osVersion ) {
		this.osVersion = osVersion;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion( final String appVersion ) {
		this.appVersion = appVersion;
	}

	public String getSecurityLibVersion() {
		return securityLibVersion;
	}

	public void setSecurityLibVersion( final String securityLibVersion ) {
		this.securityLibVersion = securityLibVersion;
	}

	public String getSecurityModuleVersion() {
		return securityModuleVersion;
	}

	public void setSecurityModuleVersion( final String securityModuleVersion ) {
		this.securityModuleVersion = securityModuleVersion;
	}

	public String getTdaVersion() {
		return tdaVersion;
	}

	public void setTdaVersion( final String tdaVersion ) {
		this.tdaVersion = tdaVersion;
	}

	public String getEftlVersion() {
		return eftlVersion;
	}

	public void setEftlVersion( final String eftlVersion ) {
		this.eftlVersion = eftlVersion;
	}

	public String getEftpVersion() {
		return eftpVersion;
	}

	public void setEftpVersion( final String eftpVersion ) {
		this.eftpVersion = eftpVersion;
	}

	public String getPciVersion() {
		return pciVersion;
	}

	public void setPciVersion( final String pciVersion ) {
		this.pciVersion = pciVersion;
	}

	public String getDigitizerVersion() {
		return digitizerVersion;
	}

	public void setDigitizerVersion( final String digitizerVersion ) {
		this.digitizerVersion = digitizerVersion;
	}

	public String getRamSize() {
		return ramSize;
	}

	public void setRamSize( final String ramSize ) {
		this.ramSize = ramSize;
	}

	public String getFlashSize() {
		return flashSize;
	}

	public void setFlashSize( final String flashSize ) {
		this.flashSize = flashSize;
	}

	public String getManufactureDate() {
		return manufactureDate;
	}

	public void setManufactureDate( final String manufactureDate ) {
		this.manufactureDate = manufactureDate;
	}

	public String getManufactureId() {
		return manufactureId;
	}

	public void setManufactureId( final String manufactureId ) {
		this.manufactureId = manufactureId;
	}

	public String getManufactureSerialNumber() {
		return manufactureSerialNumber;
	}

	public void setManufactureSerialNumber( final String manufactureSerialNumber ) {
		this.manufactureSerialNumber = manufactureSerialNumber;
	}

	public String getCpemType() {
		return cpemType;
	}

	public void setCpemType( final String cpemType ) {
		this.cpemType = cpemType;
	}

	public String getPenStatus() {
		return penStatus;
	}

	public void setPenStatus( final String penStatus ) {
		this.penStatus = penStatus;
	}

	public String getPaymentAppName() {
		return paymentAppName;
	}

	public void setPaymentAppName( final String paymentAppName ) {
		this.paymentAppName = paymentAppName;
	}

	public String getPaymentAppVersion() {
		return paymentAppVersion;
	}

	public void setPaymentAppVersion( final String paymentAppVersion ) {
		this.paymentAppVersion = paymentAppVersion;
	}

	public String getFenterioConfigVersion() {
		return fenterioConfigVersion;
	}

	public void setFenterioConfigVersion( final String fenterioConfigVersion ) {
		this.fenterioConfigVersion = fenterioConfigVersion;
	}

	public String getFenterioConfigBranding() {
		return fenterioConfigBranding;
	}

	public void setFenterioConfigBranding( final String fenterioConfigBranding ) {
		this.fenterioConfigBranding = fenterioConfigBranding;
	}

	public String getCountMsrSwipes() {
		return countMsrSwipes;
	}

	public void setCountMsrSwipes( final String countMsrSwipes ) {
		this.countMsrSwipes = countMsrSwipes;
	}

	public String getCountBadTrack1Reads() {
		return countBadTrack1Reads;
	}

	public void setCountBadTrack1Reads( final String countBadTrack1Reads ) {
		this.countBadTrack1Reads = countBadTrack1Reads;
	}

	public String getCountBadTrack2Reads() {
		return countBadTrack2Reads;
	}

	public void setCountBadTrack2Reads( final String countBadTrack2Reads ) {
		this.countBadTrack2Reads = countBadTrack2Reads;
	}

	public String getCountBadTrack3Reads() {
		return countBadTrack3Reads;
	}

	public void setCountBadTrack3Reads( final String countBadTrack3Reads ) {
		this.countBadTrack3Reads = countBadTrack3Reads;
	}

	public String getCountSignatures() {
		return countSignatures;
	}

	public void setCountSignatures( final String countSignatures ) {
		this.countSignatures = countSignatures;
	}

	public String getCountReboots() {
		return countReboots;
	}

	public void setCountReboots( final String countReboots ) {
		this.countReboots = countReboots;
	}

	public boolean isSignatureCaptureSupported() {
		return signatureCaptureSupported;
	}

	public void setSignatureCaptureSupported( final boolean signatureCaptureSupported ) {
		this.signatureCaptureSupported = signatureCaptureSupported;
	}

	public String getBatteryChargingState() {
		return batteryChargingState;
	}

	public void setBatteryChargingState( final String batteryChargingState ) {
		this.batteryChargingState = batteryChargingState;
	}

	public String getBatteryLevel() {
		return batteryLevel;
	}

	/**
	 * Battery state and level are also plain strings, so any numeric meaning is left to the
	 * reader.
	 */
	public void setBatteryLevel( final String batteryLevel ) {
		this.batteryLevel = batteryLevel;
	}

	/**
	 * Returns true for models ipp320v4 and lk2500 matched whole and ignoring case, for any model
	 * containing ismp4 in any case, and for isc250 only with a matching hardware reference. A null
	 * model, or any other model, gives false. For example, "IPP320V4" is true but "ipp320" is
	 * false, since the first two tests need the whole string to match.
	 */
	public boolean isV4Device() {

		boolean isV4Device = false;

		if ( deviceModel != null ) {

			// compareToIgnoreCase returning 0 is a whole-string, case-insensitive match.
			if ( deviceModel.compareToIgnoreCase( "ipp320v4" ) == 0 ) {
				isV4Device = true;
			} else if ( deviceModel.compareToIgnoreCase( "lk2500" ) == 0 ) {
				isV4Device = true;
			} else if ( deviceModel.toLowerCase().contains( "ismp4" ) ) {
				isV4Device = true;
			} else if ( deviceModel.compareToIgnoreCase( "isc250" ) == 0 ) {
				// An isc250 counts as V4 only when its hardware config reference starts with 31T.
				if ( hardwareConfigReference != null && hardwareConfigReference.toLowerCase().startsWith( "31t" ) ) {
					isV4Device = true;
				}
			}
		}

		return isV4Device;
	}

	/**
	 * Only lk2500, ignoring case, counts as a UPP device, so that model is both a V4 and a UPP
	 * device; a null model gives false.
	 */
	public boolean isUppDevice() {

		boolean isUppDevice = false;

		if ( deviceModel != null ) {

			if ( deviceModel.compareToIgnoreCase( "lk2500" ) == 0 ) {
				isUppDevice = true;
			}
		}

		return isUppDevice;
	}

	/**
	 * Two nulls count as the same device, and a null against a record does not. For two records,
	 * model, name and serial number are checked in that order, and each passes if both values are
	 * null or they are equal ignoring case. The first mismatch clears doContentCheck and skips the
	 * later checks. Example: models "IPP320" and "ipp320", both names null and serials "A1" and
	 * "a1" give true, while a null serial against "A1" gives false. No other field is compared.
	 */
	public static boolean isSameDevice( final IngenicoDeviceInformation lhs, final IngenicoDeviceInformation rhs ) {
		boolean isSameDevice = false;

		if ( lhs == null && rhs == null ) {
			// both null, they are the same -> true
			isSameDevice = true;
		} else if ( lhs != null && rhs != null ) {
			// both are not null, we need to compare the content
			boolean doContentCheck = true;

			// Device model, device name and serial number must all match, ignoring case.
			final String lhsDeviceModel = lhs.getDeviceModel();
			final String rhsDeviceModel = rhs.getDeviceModel();

			// The first two branches catch exactly one side being null. So compareToIgnoreCase is
			// reached only with both values non-null, which keeps a null from being passed to it.
			if ( lhsDeviceModel == null && rhsDeviceModel != null ) {
				doContentCheck = false;
			} else if ( lhsDeviceModel != null && rhsDeviceModel == null ) {
				doContentCheck = false;
			} else if ( lhsDeviceModel != null && lhsDeviceModel.compareToIgnoreCase( rhsDeviceModel ) != 0 ) {
				doContentCheck = false;
			}

			// Runs only if the model check passed, so a mismatch at any step stops the remaining
			// comparisons.
			if ( doContentCheck ) {
				final String lhsDeviceName = lhs.getDeviceName();
				final String rhsDeviceName = rhs.getDeviceName();

				if ( lhsDeviceName == null && rhsDeviceName != null ) {
					doContentCheck = false;
				} else if ( lhsDeviceName != null && rhsDeviceName == null ) {
					doContentCheck = false;
				} else if ( lhsDeviceName != null && lhsDeviceName.compareToIgnoreCase( rhsDeviceName ) != 0 ) {
					doContentCheck = false;
				}
			}

			if ( doContentCheck ) {
				final String lhsSerialNumber = lhs.getSerialNumber();
				final String rhsSerialNumber = rhs.getSerialNumber();

				if ( lhsSerialNumber == null && rhsSerialNumber != null ) {
					doContentCheck = false;
				} else if ( lhsSerialNumber != null && rhsSerialNumber == null ) {
					doContentCheck = false;
				} else if ( lhsSerialNumber != null && lhsSerialNumber.compareToIgnoreCase( rhsSerialNumber ) != 0 ) {
					doContentCheck = false;
				}
			}

			// Reaching here with the flag still set means all three fields matched.
			if ( doContentCheck ) {
				isSameDevice = true;
			}
		}

		return isSameDevice;
	}
}
