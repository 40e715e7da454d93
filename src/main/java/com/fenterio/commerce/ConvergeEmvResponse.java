package com.fenterio.commerce;

/**
 * A gateway response to an EMV (chip or contactless) request, with the ICC fields.
 */
class ConvergeEmvResponse extends TransactionResponse {
    public String ssl_debit_response_code;
    public String ssl_icc_aid;
    public String ssl_icc_app_name;
    public String ssl_icc_arpc;
    public String ssl_icc_atc;
    public String ssl_icc_cardtype;
    public String ssl_icc_csn;
    public String ssl_icc_cvmr;
    public String ssl_icc_issuerscript;
    public String ssl_icc_tsi;
    public String ssl_icc_tvr;
    public String ssl_mac_amount;
    public String ssl_mac_value;
    public String ssl_processing_code;
    public String ssl_retrieval_reference_number;
    public String ssl_sys_trace_audit_no;

}
