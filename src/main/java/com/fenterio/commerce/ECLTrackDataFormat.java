package com.fenterio.commerce;

public enum ECLTrackDataFormat {
    INGENICO_RBA_TRACK_GENERIC, UNSPECIFIED, ROAM_EMV, ROAM_MSD, ROAM_MSD_CONTACTLESS;

}
