/*
 * Builds ECLCardReaderAttributes from an IngenicoDeviceInformation, giving null for null input,
 * with a fixed set of entry modes, a display name built from the device name, model and
 * manufacture serial number, options based on signature support, and the remaining version and
 * counter fields copied across.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;

import java.util.EnumSet;

/**
 * Convert device information to card reader attributes.
 */

class RBADeviceInformationToCardReaderAttributes {
    public static ECLCardReaderAttributes convert(IngenicoDeviceInformation deviceInformation) {
        if (deviceInformation == null) {
            return null;
        }

        ECLCardReaderAttributes attributes = new ECLCardReaderAttributes();

        // The entry modes are the same for every device, whatever the device information reports.
        attributes.setEntryModes(EnumSet.of(
                ECLCardEntryType.SWIPE,
                ECLCardEntryType.MSD_PROXIMITY,
                ECLCardEntryType.EMV_CONTACT,
                ECLCardEntryType.EMV_PROXIMITY,
                ECLCardEntryType.MANUALLY_ENTERED,
                ECLCardEntryType.MOBILE
        ));

        attributes.setManufacturer(deviceInformation.getManufactureId());

        String model = deviceInformation.getDeviceName();
        String modelNumber = deviceInformation.getDeviceModel();
        String serialNumber = deviceInformation.getManufactureSerialNumber();

        // Device name wins over model; a non-empty serial is appended after a hyphen: name "A"
        // with serial "9" gives "A-9", an empty name with model "B" and an empty serial gives "B",
        // and if name and model are both empty the serial is used as it is, even if null or empty.
        final String name;
        if (model == null || model.isEmpty()) {
            if (modelNumber == null || modelNumber.isEmpty()) {
                name = serialNumber;
            } else {
                if (serialNumber == null || serialNumber.isEmpty()) {
                    name = modelNumber;
                } else {
                    name = modelNumber + "-" + serialNumber;
                }
            }
        } else {
            if (serialNumber == null || serialNumber.isEmpty()) {
                name = model;
            } else {
                name = model + "-" + serialNumber;
            }
        }

        attributes.setName(name);

        // The model attribute takes getDeviceModel, while the name above prefers getDeviceName.
        attributes.setModel(modelNumber);

        final EnumSet<ECLCardReaderOption> options = EnumSet.noneOf(ECLCardReaderOption.class);

        if (deviceInformation.isSignatureCaptureSupported()) {
            options.add(ECLCardReaderOption.SIGNATURE);
        }
        // Gratuity is always offered; signature is offered only when the device reports signature
        // capture support.
        options.add(ECLCardReaderOption.GRATUITY);
        attributes.setOptions(options);

        attributes.setOsVersion(deviceInformation.getOsVersion());
        attributes.setSdkVersion(deviceInformation.getRbaSdkVersion());
        // The serial number attribute comes from getSerialNumber, while the name uses
        // getManufactureSerialNumber.
        attributes.setSerialNumber(deviceInformation.getSerialNumber());
        attributes.setManufacturer(deviceInformation.getManufactureId());
        attributes.setManufactureDate(deviceInformation.getManufactureDate());
        attributes.setPaymentAppName(deviceInformation.getPaymentAppName());
        attributes.setPaymentAppVersion(deviceInformation.getPaymentAppVersion());
        attributes.setSecurityModuleVersion(deviceInformation.getSecurityModuleVersion());
        attributes.setPciVersion(deviceInformation.getPciVersion());
        attributes.setFenterioConfigVersion(deviceInformation.getFenterioConfigVersion());
        attributes.setCountMsrSwipes(deviceInformation.getCountMsrSwipes());
        attributes.setCountBadTrack1Reads(deviceInformation.getCountBadTrack1Reads());
        attributes.setCountBadTrack2Reads(deviceInformation.getCountBadTrack2Reads());
        attributes.setCountBadTrack3Reads(deviceInformation.getCountBadTrack3Reads());
        attributes.setCountSignatures(deviceInformation.getCountSignatures());

        attributes.setCountReboots(deviceInformation.getCountReboots());

        return attributes;
    }
}
