package com.valnetia.roamreaderunifiedapi.constants;

/** Stand-in for the Roam reader unified API (a device SDK that no registry serves): the members this project calls. No Roam reader is attached to this host. */
public enum Parameter {
    Command
}
