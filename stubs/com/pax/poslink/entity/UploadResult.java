package com.pax.poslink.entity;

/** Stand-in for the PAX POSLink SDK's log-upload result (no registry serves the SDK). */
public class UploadResult {
    public String sn;
}
