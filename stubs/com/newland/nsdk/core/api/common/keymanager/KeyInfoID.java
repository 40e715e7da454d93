// Stand-in for the Newland terminal SDK (a device SDK, not rebuilt): called members only.
package com.newland.nsdk.core.api.common.keymanager;

public enum KeyInfoID { KSN, KCV }
