package com.fenterio.commerce;

public enum ECLCardEntryType { //GEN
    EMV_CONTACT, EMV_PROXIMITY, MANUALLY_ENTERED, MOBILE, MSD_PROXIMITY, SWIPE, TOKEN, UNKNOWN, UNSET;
}
