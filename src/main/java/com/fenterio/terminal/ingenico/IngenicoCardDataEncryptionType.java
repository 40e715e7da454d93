/*
 * Maps the string codes "-1" and "0" through "12" to card-data encryption types. A static map
 * built at class initialization serves lookups, and any unrecognized code, null included, resolves
 * to UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoCardDataEncryptionType {
	UNKNOWN                  ("-1"),
	NONE                     ("0"),
	SYVIVIA                   ("1"),
	ONGUARD                  ("2"),
	EPS                      ("3"),
	VOLTAGE_TEP1             ("4"),
	VOLTAGE_TEP2             ("5"),
	VOLTAGE_TEP3             ("6"),
	MONETRA_CARDSHIELD       ("7"),
	MERCURY                  ("8"),
	RSA_OAEP                 ("9"),
	TRANSARMOR               ("10"),
	GENERIC_TDES_DUKPT       ("11"),
	S1                       ("12");
	
    private String code;

    IngenicoCardDataEncryptionType(String code) {
        this.code = code;
    }

    public String getId() { return code; }

    /**
     * This is filled by the static block, which runs after all enum constants exist, so
     * EnumSet.allOf sees every one. If two constants shared a code, the later one would replace
     * the earlier.
     */
    private static final Map<String, IngenicoCardDataEncryptionType> typesById = new HashMap<String, IngenicoCardDataEncryptionType>();

    static {
        for (IngenicoCardDataEncryptionType type : EnumSet.allOf(IngenicoCardDataEncryptionType.class)) {
            typesById.put(type.getId(), type);
        }
    }

    /**
     * The match is exact: "11" gives GENERIC_TDES_DUKPT, while "13", " 11" or null give UNKNOWN.
     */
    public static IngenicoCardDataEncryptionType getEncryptionTypeById(String id) {
        if (typesById.containsKey(id)) {
            return typesById.get(id);
        } else {
            return UNKNOWN;
        }
    }

}
