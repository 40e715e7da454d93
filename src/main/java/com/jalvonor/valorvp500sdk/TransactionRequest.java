/*
 * Mutable holder of one transaction request, with the amount kept as a String and the type as an
 * int code.
 */
package com.jalvonor.valorvp500sdk;

import com.jalvonor.valorsdk.Vo.TranInputVo;

public final class TransactionRequest {
   public int tranType;
   public String invoiceNo;
   public String cardData;
   public String authCode;
   public String referenceId;
   public String amount;
   public TranInputVo inputVo;
}
