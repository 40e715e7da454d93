// Stand-in for the Newland terminal SDK (a device SDK, not rebuilt): called members only.
package com.newland.nsdk.core.api.internal.emvl2.type;

/** The CA public key the kernel hands with an offline PIN request. */
public class publickey {
}
