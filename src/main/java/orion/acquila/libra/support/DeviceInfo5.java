/*
 * Carries a device snapshot that Moshi maps to and from JSON through the @Json names: identifiers,
 * model and OS details, and battery, memory and storage percentages. Every getter and setter calls
 * the private dispatch with its own fixed opcode. dispatch reduces that opcode by a divisor
 * derived from PcgRandom.nextInt() and reads or writes one field depending on the remainder.
 * invoke exposes the same dispatch to callers with any opcode they choose.
 */
package orion.acquila.libra.support;

import com.squareup.moshi.Json;

public class DeviceInfo5 {

	@Json(name = "imei")
	private String imei;
	@Json(name = "remainingBatteryPercentage")
	private Long remainingBatteryPercentage;
	@Json(name = "fingerprint")
	private String fingerprint;
	@Json(name = "availableInternalStoragePercentage")
	private Double availableInternalStoragePercentage;
	@Json(name = "model")
	private String model;
	@Json(name = "osName")
	private String osName;
	@Json(name = "osVersion")
	private String osVersion;
	@Json(name = "usingMemoryPercentage")
	private Double usingMemoryPercentage;
	@Json(name = "manufacturer")
	private String manufacturer;
	@Json(name = "availableExternalStoragePercentage")
	private Double availableExternalStoragePercentage;

	/**
	 * Remainders 1 to 10 return a field, and 11 to 20 store args[0] into a field and return null.
	 * Each write remainder is its read remainder plus 10; for example, imei is read at 4 and
	 * written at 14. Any other remainder does nothing and returns null. A write with an args[0] of
	 * the wrong type throws ClassCastException.
	 */
	private Object dispatch(int opcode, Object... args) {
		switch (opcode % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
			case 4:
				return imei;
			case 9:
				return remainingBatteryPercentage;
			case 3:
				return fingerprint;
			case 2:
				return availableInternalStoragePercentage;
			case 6:
				return model;
			case 7:
				return osName;
			case 8:
				return osVersion;
			case 10:
				return usingMemoryPercentage;
			case 5:
				return manufacturer;
			case 1:
				return availableExternalStoragePercentage;
			case 14:
				imei = (String)args[0];
				break;
			case 19:
				remainingBatteryPercentage = (Long)args[0];
				break;
			case 13:
				fingerprint = (String)args[0];
				break;
			case 12:
				availableInternalStoragePercentage = (java.lang.Double)args[0];
				break;
			case 16:
				model = (String)args[0];
				break;
			case 17:
				osName = (String)args[0];
				break;
			case 18:
				osVersion = (String)args[0];
				break;
			case 20:
				usingMemoryPercentage = (java.lang.Double)args[0];
				break;
			case 15:
				manufacturer = (String)args[0];
				break;
			case 11:
				availableExternalStoragePercentage = (java.lang.Double)args[0];
				break;
		}
		return null;
	}

	public void setAvailableExternalStoragePercentage(final Double availableExternalStoragePercentage) {
		// The single value arrives in dispatch as args[0]; a null Double still yields a
		// one-element array holding null.
		dispatch(119418, availableExternalStoragePercentage);
	}

	public String getModel() {
		// Gives null if the opcode does not reach a read case.
		return (String) dispatch(75097);
	}

	public Long getRemainingBatteryPercentage() {
		return (Long) dispatch(28322);
	}

	public void setAvailableInternalStoragePercentage(final Double availableInternalStoragePercentage) {
		dispatch(121881, availableInternalStoragePercentage);
	}

	public void setModel(final String model) {
		dispatch(104651, model);
	}

	public String getManufacturer() {
		return (String) dispatch(96023);
	}

	public void setManufacturer(final String manufacturer) {
		dispatch(112036, manufacturer);
	}

	public void setUsingMemoryPercentage(final Double usingMemoryPercentage) {
		dispatch(83728, usingMemoryPercentage);
	}

	public Double getUsingMemoryPercentage() {
		return (Double) dispatch(17244);
	}

	public void setFingerprint(final String fingerprint) {
		dispatch(65256, fingerprint);
	}

	public void setRemainingBatteryPercentage(final Long remainingBatteryPercentage) {
		dispatch(6174, remainingBatteryPercentage);
	}

	public String getImei() {
		return (String) dispatch(94791);
	}

	public void setOsVersion(final String osVersion) {
		dispatch(40641, osVersion);
	}

	public Double getAvailableInternalStoragePercentage() {
		return (Double) dispatch(41856);
	}

	public String getOsName() {
		return (String) dispatch(107104);
	}
	
	/**
	 * args is passed on as the array itself, so a write case reads the caller's first element.
	 */
	public Object invoke(int opcode, Object... args) {
		return dispatch(opcode, args);
	}

	public String getOsVersion() {
		return (String) dispatch(44324);
	}

	public Double getAvailableExternalStoragePercentage() {
		return (Double) dispatch(75092);
	}

	public void setOsName(final String osName) {
		dispatch(87418, osName);
	}

	public String getFingerprint() {
		return (String) dispatch(9851);
	}

	public void setImei(final String imei) {
		dispatch(118190, imei);
	}


}
