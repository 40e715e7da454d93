package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.helpers.MPUtility
import java.util.HashMap

/**
 * Holds no state. Each call parses the template again and wraps the result in a new map, so
 * changes a caller makes to one result never reach a later call.
 */
class MPAMPAgentHelper {

    // Builds a canned approved response for testing; the total is the given amount in cents.
    fun getTestResponse(amount: Double): HashMap<String, Any> {
        // Only response_totalamt_key depends on the argument. Every other field is fixed,
        // including response_baseamt_key "1089" and the "USD $ 10.89" line inside the receipt. So
        // the total matches them only when amount is 10.89. Code that reads the total must not
        // assume it equals the base amount.
        val responseString =
            """
            {
               "response_emv_auth_amt_key":"000000000001",
               "response_query_response":"",
               "response_emv_iac_default_key":"0000000000",
               "response_header5_key":"",
               "response_emv_cvm_key":"1F0202",
               "response_emv_tac_online_key":"C400000000",
               "response_merch_add2_key":"CA",
               "response_emv_capk_index_key":"",
               "response_resultcode_key":"0000",
               "response_demo_mode_key":"N",
               "response_amt_due_key":"",
               "response_cvm_key":"SIGN",
               "response_aid_key":"A000000025010402",
               "response_iad_key":"06020103A02000",
               "response_emv_hosttimestamp_key":"",
               "response_emv_settledate_key":"",
               "response_jsonrcpt_key":"{\n\t\"layout\":\t{\n\t\t\"format\":\t\"condensed\",\n\t\t\"fontmaxchars\":\t[{\n\t\t\t\t\"regular\":\t34\n\t\t\t}, {\n\t\t\t\t\"emphasis\":\t24\n\t\t\t}, {\n\t\t\t\t\"detail\":\t42\n\t\t\t}]\n\t},\n\t\"lines\":\t[{\n\t\t\t\"1\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"c\",\n\t\t\t\t\t\"txt\":\t\"                                  \"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"2\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"c\",\n\t\t\t\t\t\"txt\":\t\"                                  \"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"3\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"c\",\n\t\t\t\t\t\"size\":\t\"emphasis\",\n\t\t\t\t\t\"font\":\t\"bold\",\n\t\t\t\t\t\"txt\":\t\"Completion\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"4\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"c\",\n\t\t\t\t\t\"txt\":\t\"                                  \"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"5\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"l\",\n\t\t\t\t\t\"size\":\t\"default\",\n\t\t\t\t\t\"font\":\t\"regular\",\n\t\t\t\t\t\"txt\":\t\"Credit Card\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"6\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"r\",\n\t\t\t\t\t\"size\":\t\"default\",\n\t\t\t\t\t\"font\":\t\"regular\",\n\t\t\t\t\t\"txt\":\t\"AMEX\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"7\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"size\":\t\"default\",\n\t\t\t\t\t\"font\":\t\"regular\",\n\t\t\t\t\t\"txt1\":\t\"American Express\",\n\t\t\t\t\t\"txt2\":\t\"***********1006\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"8\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"txt1\":\t\"Entry Mode:\",\n\t\t\t\t\t\"txt2\":\t\"Contactless\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"9\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"txt1\":\t\"Entry Legend:\",\n\t\t\t\t\t\"txt2\":\t\"Chip Read\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"10\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"c\",\n\t\t\t\t\t\"txt\":\t\"                                  \"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"11\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"txt1\":\t\"Invoice #:\",\n\t\t\t\t\t\"txt2\":\t\"000082\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"12\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"txt1\":\t\"Store #:\",\n\t\t\t\t\t\"txt2\":\t\"5999\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"13\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"txt1\":\t\"Trace #:\",\n\t\t\t\t\t\"txt2\":\t\"000095\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"14\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"txt1\":\t\"Batch #:\",\n\t\t\t\t\t\"txt2\":\t\"007\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"15\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"c\",\n\t\t\t\t\t\"txt\":\t\"                                  \"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"16\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"size\":\t\"emphasis\",\n\t\t\t\t\t\"font\":\t\"bold\",\n\t\t\t\t\t\"txt1\":\t\"Amount\",\n\t\t\t\t\t\"txt2\":\t\"USD $ 10.89\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"17\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"size\":\t\"default\",\n\t\t\t\t\t\"font\":\t\"bold\",\n\t\t\t\t\t\"txt1\":\t\"Tip:\",\n\t\t\t\t\t\"txt2\":\t\"__________\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"18\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"size\":\t\"default\",\n\t\t\t\t\t\"font\":\t\"bold\",\n\t\t\t\t\t\"txt1\":\t\"Total:\",\n\t\t\t\t\t\"txt2\":\t\"__________\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"19\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"c\",\n\t\t\t\t\t\"size\":\t\"emphasis\",\n\t\t\t\t\t\"font\":\t\"bold\",\n\t\t\t\t\t\"txt\":\t\"APPROVED\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"20\":\t[{\n\t\t\t\t\t\"type\":\t\"nextline\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"21\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"txt1\":\t\"Response:\",\n\t\t\t\t\t\"txt2\":\t\"APPROVAL AXS249\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"22\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"txt1\":\t\"Response Code:\",\n\t\t\t\t\t\"txt2\":\t\"00\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"23\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"txt1\":\t\"Auth Code:\",\n\t\t\t\t\t\"txt2\":\t\"AXS249\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"24\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"txt1\":\t\"CVM:\",\n\t\t\t\t\t\"txt2\":\t\"SIGN\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"25\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"txt1\":\t\"Transaction Ref (RRN):\",\n\t\t\t\t\t\"txt2\":\t\"217510501031\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"26\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"txt1\":\t\"Transaction ID:\",\n\t\t\t\t\t\"txt2\":\t\"000000321000250\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"27\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"c\",\n\t\t\t\t\t\"txt\":\t\"                                  \"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"28\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"l\",\n\t\t\t\t\t\"size\":\t\"default\",\n\t\t\t\t\t\"font\":\t\"regular\",\n\t\t\t\t\t\"txt\":\t\"EMV Details\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"29\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"size\":\t\"default\",\n\t\t\t\t\t\"font\":\t\"regular\",\n\t\t\t\t\t\"txt1\":\t\"AID\",\n\t\t\t\t\t\"txt2\":\t\"A000000025010402\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"30\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"size\":\t\"default\",\n\t\t\t\t\t\"font\":\t\"regular\",\n\t\t\t\t\t\"txt1\":\t\"TVR\",\n\t\t\t\t\t\"txt2\":\t\"8000008000\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"31\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"size\":\t\"default\",\n\t\t\t\t\t\"font\":\t\"regular\",\n\t\t\t\t\t\"txt1\":\t\"IAD\",\n\t\t\t\t\t\"txt2\":\t\"06020103A02000\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"32\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"size\":\t\"default\",\n\t\t\t\t\t\"font\":\t\"regular\",\n\t\t\t\t\t\"txt1\":\t\"TSI\",\n\t\t\t\t\t\"txt2\":\t\"6800\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"33\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"size\":\t\"default\",\n\t\t\t\t\t\"font\":\t\"regular\",\n\t\t\t\t\t\"txt1\":\t\"ARC\",\n\t\t\t\t\t\"txt2\":\t\"00\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"34\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"lr\",\n\t\t\t\t\t\"size\":\t\"default\",\n\t\t\t\t\t\"font\":\t\"regular\",\n\t\t\t\t\t\"txt1\":\t\"AC\",\n\t\t\t\t\t\"txt2\":\t\"ABD9B42AF73D9AF0\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"35\":\t[{\n\t\t\t\t\t\"type\":\t\"nextline\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"36\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"c\",\n\t\t\t\t\t\"txt\":\t\"                                  \"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"37\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"c\",\n\t\t\t\t\t\"txt\":\t\"                                  \"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"38\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"c\",\n\t\t\t\t\t\"font\":\t\"bold\",\n\t\t\t\t\t\"txt\":\t\"No Signature Required\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"39\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"c\",\n\t\t\t\t\t\"txt\":\t\"                                  \"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"40\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"c\",\n\t\t\t\t\t\"txt\":\t\"                                  \"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"41\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"c\",\n\t\t\t\t\t\"txt\":\t\"                                  \"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"42\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"c\",\n\t\t\t\t\t\"font\":\t\"regular\",\n\t\t\t\t\t\"txt\":\t\"MERCHANT COPY\"\n\t\t\t\t}]\n\t\t}, {\n\t\t\t\"43\":\t[{\n\t\t\t\t\t\"type\":\t\"line\",\n\t\t\t\t\t\"align\":\t\"c\",\n\t\t\t\t\t\"txt\":\t\"                                  \"\n\t\t\t\t}]\n\t\t}]\n}",
               "response_expirydate_key":"1224",
               "response_noncashfee_key":"",
               "response_emv_usage_ctrl_key":"3D00",
               "response_header2_key":"",
               "response_reversal_amt_key":"",
               "response_trace_key":"000095",
               "response_currency_code_name_key":"",
               "response_emv_tvr_key":"8000008000",
               "response_footer2_key":"",
               "response_batch_key":"7",
               "response_authcode_key":"AXS249",
               "response_discount_amt_key":"",
               "response_tsi_key":"6800",
               "response_card_holder_name_key":"UAT USA/Test Card 12      ",
               "response_track2_key":"374245*****1006\u003d****702**************",
               "response_tvr_key":"8000008000",
               "response_tablenum_key":"",
               "response_mid_key":"887000002726",
               "response_lane_id":"",
               "response_cashbkamt_key":"",
               "response_clerkid_key":"",
               "response_storenum_key":"5999",
               "response_currency_exponent_key":"2",
               "response_tipamt_key":"",
               "response_hosttimestamp_key":"",
               "response_merch_name_key":"SAMPLE MERCHANT",
               "response_gatewaytransid":"",
               "response_time_key":"062808",
               "response_approved_amt_key":"",
               "response_surchargeamt_key":"",
               "response_invoicenum_key":"000082",
               "response_currency_key":"${'$'}",
               "response_emv_unpred_num_key":"7D5D3312",
               "response_header6_key":"",
               "response_transname_key":"COMPLETION",
               "response_header4_key":"",
               "response_header1_key":"",
               "response_baseamt_key":"1089",
               "response_localdate_key":"062422",
               "response_transid_key":"000000321000250",
               "response_cardlabel_key":"CREDIT",
               "response_emv_iac_denial_key":"B078DC9800",
               "response_totalamt_key":"${Math.round(amount * 100).toInt()}",
               "response_emv_panseqnum_key":"00",
               "response_footer5_key":"",
               "response_pan_key":"374245*****1006",
               "response_issuername":"AMEX",
               "response_emv_app_transdata":"0093",
               "response_transref_key":"217510501031",
               "response_footer1_key":"",
               "response_emv_iad_key":"06020103A02000",
               "response_emv_transdate_key":"220624",
               "response_ebt_voucher_serial":"",
               "response_text_plain_key":"",
               "response_emv_termcode_key":"0840",
               "response_emv_atc_key":"0093",
               "response_emv_applabel_key":"AMERICAN EXPRESS",
               "response_merch_add1_key":"SAMPLE CITY",
               "response_emv_iac_online_key":"B050DC9800",
               "response_emv_networkid_key":"",
               "response_emv_tac_default_key":"DC50840000",
               "response_app_version_key":"AMP POS v02.02.039s_TYSta02.01.001",
               "response_emv_ac_key":"ABD9B42AF73D9AF0",
               "response_user_defined_echo_data":"95F21597-9688-41FC-B2D3-D623BE9E05F8",
               "response_cust_serv_phone_key":"NONE",
               "response_sequencenum_key":"0095",
               "response_tagvalue_key":"",
               "response_entrymode_key":"Contactless",
               "response_clerkname_key":"",
               "response_text_key":"APPROVAL AXS249",
               "response_header3_key":"",
               "response_ebt_voucher_code":"",
               "response_emv_cid_key":"80",
               "response_bypassed_surchargeamt_key":"",
               "response_footer4_key":"",
               "response_code_key":"00",
               "response_footer3_key":"",
               "response_token_data":"",
               "response_localtime_key":"032730",
               "response_emv_transtype_key":"00",
               "response_cashbackfee_key":"",
               "response_food_stamp_id":"",
               "response_emv_aip_key":"1C80",
               "response_emv_app_pan_key":"374245*****1006",
               "response_emv_oth_amt_key":"000000000000",
               "response_arc_key":"00",
               "response_emv_currencycode_key":"0840",
               "response_emv_tac_denial_key":"0000000000",
               "response_xmldata_key":"",
               "response_entry_legend":"Chip Read",
               "response_bankresponsecode":"",
               "response_tid_key":"71134104",
               "response_footer6_key":"",
               "response_date_key":"062422"
            }
            """.trimIndent()
        // The template's line breaks and indentation are layout only. trimIndent drops the blank
        // first and last lines and the common indent. replace then joins the result into one line
        // before parsing. The "\n" here is a real newline, because this is an ordinary string. It
        // does not touch the escaped \n pairs inside the receipt value, which must survive to be
        // decoded as JSON. The HashMap constructor copies the parsed entries, so the declared
        // HashMap<String, Any> return type holds whatever map type the parser yields.
        return HashMap(MPUtility.getStringToHashMap(responseString.replace("\n", "")))
    }
}
