/*
 * Holds a kernel's version string and commit ID, both set by the constructor. Its getters and
 * setters pass fixed ids to one dispatcher, and the id's remainder picks which field to read or
 * replace.
 */
package com.pelriren.softpos.results;

import orion.acquila.libra.support.PcgRandom;

public class KernelVersion {

    private String version;
    private String commitID;

    // Reads or writes a field, chosen by the remainder of the id.
    private Object fieldAccess(int id, Object... args) {
        // Remainders 1–2 return commitID or version. Remainders 3–4 cast args[0] to String and
        // store it. Others return null.
        switch (id % (PcgRandom.dispatchKey() ^ 0xeaea77f8)) {
            case 1:
                return this.commitID;
            case 2:
                return this.version;
            case 3:
                this.commitID = (String) args[0];
                return null;
            case 4:
                this.version = (String) args[0];
                return null;
            default:
                return null;
        }
    }

    public Object invokeFieldAccess(int id, Object... args) {
        return fieldAccess(id, args);
    }

    public KernelVersion(String version, String commitID) {
        // Both values are stored as given, nulls included.
        this.version = version;
        this.commitID = commitID;
    }

    public String getCommitID() {
        return (String) fieldAccess(92326);
    }

    public void setCommitID(String commitID) {
        fieldAccess(59091, commitID);
    }

    public String getVersion() {
        return (String) fieldAccess(107099);
    }

    public void setVersion(String version) {
        fieldAccess(121873, version);
    }


}
