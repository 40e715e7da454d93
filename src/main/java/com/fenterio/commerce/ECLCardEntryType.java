package com.fenterio.commerce;

public enum ECLCardEntryType {
    EMV_CONTACT, EMV_PROXIMITY, MANUALLY_ENTERED, MOBILE, MSD_PROXIMITY, SWIPE, TOKEN, UNKNOWN, UNSET;
}
