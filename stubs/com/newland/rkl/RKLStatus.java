// Stand-in for the Newland terminal SDK (a device SDK, not rebuilt): called members only.
package com.newland.rkl;

public enum RKLStatus { STARTED, CONNECTING, LOADING, ENDED }
