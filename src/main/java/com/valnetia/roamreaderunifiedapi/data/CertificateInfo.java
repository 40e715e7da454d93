/*
 * Parses a semicolon-separated certificate description into three immutable fields: common name,
 * OID and date. It gives value-based equality and hashing, and a JSON text form; newInstance is
 * the only way to build one.
 */
package com.valnetia.roamreaderunifiedapi.data;

import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unused", "WeakerAccess"})
public class CertificateInfo implements Serializable {

    public static final String COMMON_NAME = "common_name";
    public static final String OID = "oid";
    public static final String DATE = "date";

    private static final String TAG = "CertificateInfo";

    // value must not be null, since the constructor calls length on it first.
    public static CertificateInfo newInstance(String value) {
        return new CertificateInfo(value);
    }

    /*
     * Pattern <common name>;<OID>;<date>
     */

    public final String commonName;
    public final String oid;
    public final String date;

    // Each field runs from just after the previous semicolon to the next one, or to the end of the
    // string. An empty field becomes null, and text after a third semicolon is ignored. For
    // "A;B;C;D" the fields are A, B and C; for ";B;" they are null, B and null.
    private CertificateInfo(String value) {
        int index;
        final int length = value.length();

        index = value.indexOf(";");
        // Without a semicolon the whole string is the common name, and both later searches start
        // past the end, so oid and date become null.
        if (index == -1) index = length;
        this.commonName = index > 0 ? value.substring(0, index) : null;

        int begin = index + 1;
        index = value.indexOf(";", begin);
        if (index == -1) index = length;
        this.oid = index > begin ? value.substring(begin, index) : null;

        begin = index + 1;
        index = value.indexOf(";", begin);
        if (index == -1) index = length;
        this.date = index > begin ? value.substring(begin, index) : null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        final CertificateInfo cmp = (CertificateInfo) obj;
        if (commonName != null ? !commonName.equals(cmp.commonName) : cmp.commonName != null)
            return false;
        if (oid != null ? !oid.equals(cmp.oid) : cmp.oid != null) return false;
        return date != null ? date.equals(cmp.date) : cmp.date == null;
    }

    @Override
    public int hashCode() {
        int result = commonName != null ? commonName.hashCode() : 0;
        result = 31 * result + (oid != null ? oid.hashCode() : 0);
        result = 31 * result + (date != null ? date.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final JSONObject json = new JSONObject();

        try {
            if (commonName != null)
                json.put(COMMON_NAME, commonName);

            if (oid != null)
                json.put(OID, oid);

            if (date != null)
                json.put(DATE, date);
        }
        catch (JSONException e) {
            LogUtils.write(TAG, e);
        }

        return json.toString();
    }
}
