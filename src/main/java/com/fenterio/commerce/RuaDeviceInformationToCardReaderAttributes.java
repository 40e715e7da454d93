/*
 * Turns a wrapper's device-information record into the commerce layer's card-reader attributes in
 * one static convert call. Capability flags become EnumSets of entry modes and options, and the
 * other fields are copied across one by one.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.roam.dto.RuaDeviceInformation;

import java.util.EnumSet;

class RuaDeviceInformationToCardReaderAttributes {

    public static ECLCardReaderAttributes convert(RuaDeviceInformation deviceInformation) {

        // Null input gives null attributes, so callers must handle a missing result.
        if(deviceInformation == null)
            return null;

        ECLCardReaderAttributes eclCardReaderAttributes = new ECLCardReaderAttributes();
        EnumSet<ECLCardEntryType> modes = EnumSet.noneOf(ECLCardEntryType.class);

        // Each capability flag adds at most one entry mode; a reader that reports none gets an
        // empty set, not null.
        if(deviceInformation.supportsMagStripeContact())
            modes.add(ECLCardEntryType.SWIPE);
        if(deviceInformation.supportsMagStripeContactless())
            modes.add(ECLCardEntryType.MSD_PROXIMITY);
        if(deviceInformation.supportsEmvContact())
            modes.add(ECLCardEntryType.EMV_CONTACT);
        if(deviceInformation.supportsManualEntry())
            modes.add(ECLCardEntryType.MANUALLY_ENTERED);
        eclCardReaderAttributes.setEntryModes(modes);

        eclCardReaderAttributes.setManufacturer(deviceInformation.getManufactureId());

        // The display name falls back in order: device name, then model, then manufacture serial.
        // For example, an empty name and a null model yield the manufacture serial, which may
        // itself be null.
        String name = deviceInformation.getDeviceName();
        if(name == null || name.length() == 0)
        {
            name = deviceInformation.getDeviceModel();
            if(name == null || name.length() == 0)
                name = deviceInformation.getManufactureSerialNumber();
        }
        eclCardReaderAttributes.setName(name);
        eclCardReaderAttributes.setModel(deviceInformation.getDeviceModel());

        EnumSet<ECLCardReaderOption> options = EnumSet.noneOf(ECLCardReaderOption.class);
        if(deviceInformation.isSignatureCaptureSupported())
            options.add(ECLCardReaderOption.SIGNATURE);
        // Pairing capability is only ever set to true here, so the attributes' own default decides
        // the false case.
        if(deviceInformation.isCapableOfPairing())
            eclCardReaderAttributes.setCapableOfPairing(true);

        eclCardReaderAttributes.setOptions(options);
        eclCardReaderAttributes.setOsVersion(deviceInformation.getOsVersion());
        eclCardReaderAttributes.setSdkVersion(deviceInformation.getRuaSdkVersion());
        eclCardReaderAttributes.setSerialNumber(deviceInformation.getSerialNumber());
        eclCardReaderAttributes.setManufacturer(deviceInformation.getManufactureId());
        eclCardReaderAttributes.setManufactureDate(deviceInformation.getManufactureDate());
        eclCardReaderAttributes.setPaymentAppName(deviceInformation.getPaymentAppName());
        eclCardReaderAttributes.setPaymentAppVersion(deviceInformation.getPaymentAppVersion());
        eclCardReaderAttributes.setSecurityModuleVersion(deviceInformation.getSecurityModuleVersion());
        eclCardReaderAttributes.setFenterioConfigVersion(deviceInformation.getFenterioConfigVersion());
        eclCardReaderAttributes.setCountMsrSwipes(deviceInformation.getCountMsrSwipes());
        // The count of bad MSR swipe reads is stored as the count of bad track 2 reads.
        eclCardReaderAttributes.setCountBadTrack2Reads(deviceInformation.getCountBadMsrSwipeReads());

        return eclCardReaderAttributes;
    }
}
