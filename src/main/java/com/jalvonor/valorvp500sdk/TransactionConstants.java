/*
 * Caches transaction codes, payment modes and processor ids from the valorsdk constant classes in
 * static fields when the class initializes, and builds a map from display labels to transaction
 * codes. Java runs field initializers and the static block in textual order, so the Tranmode and
 * Processor fields are set before the block runs. The block then assigns the Trancode fields
 * before building the map that reads them. ConstantGetters gives instance access to a subset of
 * these values.
 */
package com.jalvonor.valorvp500sdk;

import com.jalvonor.valorsdk.Constants.Processor;
import com.jalvonor.valorsdk.Constants.Trancode;
import com.jalvonor.valorsdk.Constants.Tranmode;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class TransactionConstants {
   /**
    * Created first, before the fields it exposes are set; this works because its getters read
    * those fields when called, not at construction.
    */
   public static final ConstantGetters getters = new ConstantGetters();
   /**
    * Processor id, assigned in the static block below.
    */
   public static final int worldpay;
   public static final int fenterio;
   /**
    * The Trancode fields from here through qrPayAdvice are blank finals, each assigned once in the
    * static block.
    */
   public static final int sale;
   public static final int voidTxn;
   public static final int preAuth;
   public static final int ticket;
   public static final int returnTxn;
   public static final int ebtVoucherSale;
   public static final int ebtVoucherReturn;
   public static final int ebtBalance;
   public static final int settlement;
   public static final int reprint;
   public static final int reports;
   public static final int preSaleTicket;
   public static final int tipAdjustment;
   public static final int reversal;
   public static final int batchUpload;
   public static final int balanceEnquiry;
   public static final int fetchTxn;
   public static final int settlementAfterBatch;
   public static final int settlementBeforeBatch;
   public static final int fetchSum;
   public static final int withdrawal;
   public static final int fetchBaRpt;
   public static final int fetchDeRpt;
   public static final int giftActivation;
   public static final int giftDeactivation;
   public static final int giftAddVal;
   public static final int qrPayAdvice;
   /**
    * Maps labels to transaction codes, with several labels sharing one code; lookups are exact and
    * case-sensitive, so an unlisted label returns null.
    */
   public static final Map<String, Integer> tranTypeByName;
   /**
    * Unlike secondMode, this is not final, so other code can change it after initialization; it
    * starts at 1.
    */
   public static int defaultMode;
   public static final int secondMode;
   /**
    * Tranmode values, each read from a fresh Tranmode instance at initialization.
    */
   public static final int credit = (new Tranmode()).getCREDIT();
   public static final int debit = (new Tranmode()).getDEBIT();
   public static final int ebtFood = (new Tranmode()).getEBT_FOOD();
   public static final int ebtCash = (new Tranmode()).getEBT_CASH();
   public static final int giftCard = (new Tranmode()).getGIFT_CARD();
   public static final int cashTran = (new Tranmode()).getCASH_TRAN();
   /**
    * Not final, unlike the other processor ids here.
    */
   public static int tsysProcessor = (new Processor()).getTSYS();
   public static final int fd = (new Processor()).getFD();
   public static final int fdCn = (new Processor()).getFD_CN();
   public static final int fdBp = (new Processor()).getFD_BP();
   public static final int fdNv = (new Processor()).getFD_NV();
   public static final int epx = (new Processor()).getEPX();
   public static final int posLition = (new Processor()).getPOSLITION();

   static {
      (new Processor()).getP_PAY();
      worldpay = (new Processor()).getWORLDPAY();
      fenterio = (new Processor()).getFENTERIO();
      sale = (new Trancode()).getSALE();
      voidTxn = (new Trancode()).getVOID();
      preAuth = (new Trancode()).getPRE_AUTH();
      ticket = (new Trancode()).getTICKET();
      returnTxn = (new Trancode()).getRETURN();
      ebtVoucherSale = (new Trancode()).getEBT_VOUCHER_SALE();
      ebtVoucherReturn = (new Trancode()).getEBT_VOUCHER_RETURN();
      ebtBalance = (new Trancode()).getEBT_BALANCE();
      settlement = (new Trancode()).getSETTLEMENT();
      reprint = (new Trancode()).getREPRINT();
      reports = (new Trancode()).getREPORTS();
      preSaleTicket = (new Trancode()).getPRE_SALE_TICKET();
      tipAdjustment = (new Trancode()).getTIP_ADJUSTMENT();
      (new Trancode()).getCLEAR_REVERSAL();
      reversal = (new Trancode()).getREVERSAL_TRANSACTION();
      batchUpload = (new Trancode()).getBATCH_UPLOAD();
      balanceEnquiry = (new Trancode()).getBALANCE_ENQUIRY();
      fetchTxn = (new Trancode()).getFETCH_TXN();
      settlementAfterBatch = (new Trancode()).getSETTLEMENT_AFTER_BATCH();
      settlementBeforeBatch = (new Trancode()).getSETTLEMENT_BEFORE_BATCH();
      fetchSum = (new Trancode()).getFETCH_SUM();
      withdrawal = (new Trancode()).getWITHDRAWAL();
      fetchBaRpt = (new Trancode()).getFETCH_BA_RPT();
      fetchDeRpt = (new Trancode()).getFETCH_DE_RPT();
      giftActivation = (new Trancode()).getGIFT_ACTIVATION();
      giftDeactivation = (new Trancode()).getGIFT_DEACTIVATION();
      giftAddVal = (new Trancode()).getGIFT_ADDVAL();
      qrPayAdvice = (new Trancode()).getQR_PAY_ADVICE();
      // Must stay after every Trancode assignment it reads, since the compiler rejects reading a
      // blank final before it is assigned. "SALE", "CASH SALE" and "GIFT CARD SALE" all map to
      // sale. "BALANCE ENQUIRY" maps to ebtBalance, while "GIFT CARD BALANCE ENQUIRY" maps to
      // balanceEnquiry. mutableMapOf returns an insertion-ordered LinkedHashMap that other code
      // can still modify.
      tranTypeByName = MapsKt.mutableMapOf(TuplesKt.to("SALE", sale), TuplesKt.to("CASH SALE", sale), TuplesKt.to("GIFT CARD SALE", sale), TuplesKt.to("VOID", voidTxn), TuplesKt.to("AUTH", preAuth), TuplesKt.to("COMPLETION", ticket), TuplesKt.to("REFUND", returnTxn), TuplesKt.to("CASH REFUND", returnTxn), TuplesKt.to("EBT VOUCHER SALE", ebtVoucherSale), TuplesKt.to("EBT VOUCHER REFUND", ebtVoucherReturn), TuplesKt.to("BALANCE ENQUIRY", ebtBalance), TuplesKt.to("SETTLEMENT", settlement), TuplesKt.to("REPRINT", reprint), TuplesKt.to("PRE SALE", preSaleTicket), TuplesKt.to("TIP ADJUSTMENT", tipAdjustment), TuplesKt.to("CASH TIP ADJUSTMENT", tipAdjustment), TuplesKt.to("GIFT CARD BALANCE ENQUIRY", balanceEnquiry), TuplesKt.to("CASH WITHDRAWAL", withdrawal), TuplesKt.to("GIFT CARD ACTIVATION", giftActivation), TuplesKt.to("GIFT CARD DEACTIVATION", giftDeactivation), TuplesKt.to("GIFT CARD ADD VALUE", giftAddVal), TuplesKt.to("REVERSAL", reversal));
      defaultMode = 1;
      secondMode = 2;
   }

   /**
    * Instance accessors over the static values; each getter returns one field.
    */
   public static final class ConstantGetters {
      /**
       * Returns a Tranmode value, unlike the Trancode values that most getters below return.
       */
      public final int getCredit() {
         return TransactionConstants.credit;
      }

      public final int getFetchTxn() {
         return TransactionConstants.fetchTxn;
      }

      public final int getSale() {
         return TransactionConstants.sale;
      }

      public final int getVoid() {
         return TransactionConstants.voidTxn;
      }

      public final int getPreAuth() {
         return TransactionConstants.preAuth;
      }

      public final int getTicket() {
         return TransactionConstants.ticket;
      }

      public final int getReturn() {
         return TransactionConstants.returnTxn;
      }

      /**
       * Returns balanceEnquiry, the code for "GIFT CARD BALANCE ENQUIRY"; the plain "BALANCE
       * ENQUIRY" label maps to ebtBalance, which getEbtBalance returns.
       */
      public final int getBalanceEnquiry() {
         return TransactionConstants.balanceEnquiry;
      }

      /**
       * Returns tipAdjustment, the code both tip-adjustment labels in tranTypeByName map to, not
       * preSaleTicket.
       */
      public final int getPreSaleTicketAdjust() {
         return TransactionConstants.tipAdjustment;
      }

      public final int getSettlement() {
         return TransactionConstants.settlement;
      }


      /**
       * Returns the REVERSAL_TRANSACTION trancode, the value the "REVERSAL" label maps to.
       */
      public final int getReversal() {
         return TransactionConstants.reversal;
      }

      public final int getBatchUpload() {
         return TransactionConstants.batchUpload;
      }

      public final int getSettlementAfterBatch() {
         return TransactionConstants.settlementAfterBatch;
      }

      /**
       * cashTran, debit, ebtFood, ebtCash and giftCard are Tranmode values, not Trancode values.
       */
      public final int getCashTran() {
         return TransactionConstants.cashTran;
      }

      public final int getDebit() {
         return TransactionConstants.debit;
      }

      public final int getEbtFood() {
         return TransactionConstants.ebtFood;
      }

      public final int getEbtCash() {
         return TransactionConstants.ebtCash;
      }

      public final int getEbtVoucherSale() {
         return TransactionConstants.ebtVoucherSale;
      }

      public final int getEbtVoucherReturn() {
         return TransactionConstants.ebtVoucherReturn;
      }

      public final int getEbtBalance() {
         return TransactionConstants.ebtBalance;
      }

      public final int getFetchSum() {
         return TransactionConstants.fetchSum;
      }

      public final int getWithdrawal() {
         return TransactionConstants.withdrawal;
      }

      public final int getFetchBaRpt() {
         return TransactionConstants.fetchBaRpt;
      }

      public final int getFetchDeRpt() {
         return TransactionConstants.fetchDeRpt;
      }

      /**
       * Tranmode gift-card value, distinct from the gift activation, deactivation and add-value
       * trancodes below.
       */
      public final int getGiftCard() {
         return TransactionConstants.giftCard;
      }

      public final int getGiftActivation() {
         return TransactionConstants.giftActivation;
      }

      public final int getGiftDeactivation() {
         return TransactionConstants.giftDeactivation;
      }

      public final int getGiftAddVal() {
         return TransactionConstants.giftAddVal;
      }

      /**
       * qrPayAdvice has no label in tranTypeByName.
       */
      public final int getQrPayAdvice() {
         return TransactionConstants.qrPayAdvice;
      }
   }
}
