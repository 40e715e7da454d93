/*
 * Names the tag ids, written as upper-case hex strings, that the terminal uses for non-EMV data
 * such as encrypted track data, CVM flags and authorization response fields. A static block
 * indexes every constant by its tagId when the class loads. getTagById upper-cases the input
 * before the lookup. The isKnownTag and isKnownTagId helpers build on that lookup by testing
 * whether the result is anything other than UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoNonEmvTag {

    /**
     * UNKNOWN is also in the map under "-1", so getTagById("-1") returns UNKNOWN and
     * isKnownTagId("-1") is false.
     */
    UNKNOWN(                                        "-1"),

    ENCRYPTED_PAN(                                  "FF1D"),
    ENCRYPTED_TRACK_1_DATA(                         "FF1E"),
    ENCRYPTED_TRACK_2_DATA(                         "FF1F"),
    ENCRYPTED_ETB(                                  "FF20"),
    ENCRYPTED_TRACK_3_DATA(                         "FF21"),
    ACCOUNT_TYPE_INTERAC(                           "1000"),
    PIN_ENTRY_REQUIRED_FLAG(                        "1001"),
    SIGNATURE_REQUIRED_FLAG(                        "1002"),
    CONFIRMATION_RESPONSE_CODE(                     "1003"),
    ECR_RESPONSE_AVAILABLE(                         "1004"),
    TRANSACTION_TYPE_NON_EMV(                       "1005"),
    AUTHORIZATION_REQUEST_MAC_VALUE(                "1006"),
    AUTHORIZATION_RESPONSE_MAC_VALUE(               "1007"),
    AUTHORIZATION_RESPONSE_TERMINAL_SERIAL_NUMBER(  "1008"),
    AUTHORIZATION_RESPONSE_BASE24_RESPONSE_CODE(    "1009"),
    AUTHORIZATION_RESPONSE_APPROVAL_CODE(           "100A"),
    AUTHORIZATION_RESPONSE_RETRIEVAL_REFERENCE_NUMBER( "100B"),
    AUTHORIZATION_RESPONSE_MAC_SESSION_KEY(         "100C"),
    AUTHORIZATION_RESPONSE_PIN_SESSION_KEY(         "100D"),
    USER_LANGUAGE(                                  "100E"),
    PIN_ENTRY_SUCCESS_FLAG(                         "100F"),
    ERROR_RESPONSE_CODE(                            "1010"),
    AUTHORIZATION_SPECIAL_CASE(                     "1011"),
    TRANSACTION_CONTACTLESS_OUTCOME(                "1012"),
    TRANSACTION_CONTACTLESS_PROFILE_UTILIZED(       "1013"),
    CARD_PAYMENT_TYPE(                              "1014"),
    SUNCOR(        "1015"),
    US_COMMON_DEBIT_RELATION_FLAG(        "1016"),
    FALLBACK_MSR_TRACK_1(        "1017"),
    FALLBACK_MSR_TRACK_2(        "1018"),
    FALLBACK_MSR_TRACK_3(        "1019"),
    FALLBACK_MSR_STATUS(        "101A"),
    CONTACTLESS_ONLINE_PIN_CVM_FLAG(        "101B"),
    CONTACTLESS_NOCVM_FLAG(        "101C"),
    CONTACTLESS_MOBILE_CVM_FLAG(        "101D"),
    CONTACTLESS_MOBILE_CVM_RESULT(        "101E"),
    MOBILE_COUPON_DATA(        "1020"),
    CARD_PAYMENT_TYPE2( "9000"),
    CARD_ENTRY_MODE( "9001"),

    ;

    /**
     * Every key is upper case, which is why upper-casing the input in getTagById is enough for a
     * case-insensitive match.
     */
    private static final Map<String, IngenicoNonEmvTag> tagsById= new HashMap<>();
    static
    {
        for (final IngenicoNonEmvTag item : EnumSet.allOf(IngenicoNonEmvTag.class))
        {
            tagsById.put(item.tagId, item);
        }
    }

    /**
     * Package-private and not final; the map is keyed once at class load, so a later change to
     * this field is not reflected in lookups.
     */
    String tagId;

    IngenicoNonEmvTag( String tagId )
    {
        this.tagId = tagId;
    }

    /**
     * Null returns UNKNOWN instead of throwing; for example "ff1d" becomes "FF1D" and resolves to
     * ENCRYPTED_PAN.
     */
    public static IngenicoNonEmvTag getTagById( String id )
    {
        // Tag ids are matched case-insensitively against the upper-case keys
        if ( id != null  && tagsById.containsKey(id.toUpperCase()) )
        {
            return tagsById.get(id.toUpperCase());
        }
        return UNKNOWN;
    }

    public boolean isKnownTag() { return isKnownTag(this); }

    /**
     * Round-trips the tag through its own id, so the result is false only for UNKNOWN; a null tag
     * throws NullPointerException on getTagId.
     */
    public static boolean isKnownTag( IngenicoNonEmvTag tag )
    {
        return getTagById( tag.getTagId() ) != UNKNOWN;
    }

    /**
     * Accepts any letter case, and null gives false through getTagById's null check.
     */
    public static boolean isKnownTagId( String tagId )
    {
        return getTagById( tagId ) != IngenicoNonEmvTag.UNKNOWN;
    }

    public String getTagId() {
        return tagId;
    }
}
