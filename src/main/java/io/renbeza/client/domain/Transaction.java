package io.renbeza.client.domain;

import io.renbeza.client.Entity;
import io.renbeza.client.Tier;
import io.renbeza.client.meta.dispatch.JsonValue;
import io.renbeza.client.meta.dispatch.OutputBuilder;

/**
 * A transaction as the Renbeza app reports it. Amounts are in minor units; {@link #getAmount()} is
 * the total charged, tip and surcharge included.
 */
public class Transaction implements JsonValue {

    public Entity entity = Entity.POS;
    public Tier origin = Tier.REMOTE;
    public String requestId;
    public String batchNumber;
    public BatchType batchType;
    public String auditNumber;
    public String terminalId;
    public String storeId;
    public Store store;
    public Acquirer acquirer;
    public PaymentProcessor processor;
    public String posReferenceNumber;
    public Aid aid;
    public String partialPan;
    public String par;
    public Amount amount;
    public Long surcharge;
    public Tip tip;
    public TransactionType type;
    public Cvm cvm = Cvms.NONE;
    public TransactionState state;
    public Scheme scheme;
    public LoyaltyToken loyaltyToken;
    public ReceiptToken receiptToken;
    public CardToken cardToken;
    public Boolean cardStored = false;
    public Dcc dcc;
    public Receipt receipt;
    public long date;

    public Entity getEntity() { return entity; }
    public Tier getOrigin() { return origin; }
    public String getRequestId() { return requestId; }
    public String getBatchNumber() { return batchNumber; }
    public BatchType getBatchType() { return batchType; }
    public String getAuditNumber() { return auditNumber; }
    public String getTerminalId() { return terminalId; }
    public String getStoreId() { return storeId; }
    public Store getStore() { return store; }
    public Acquirer getAcquirer() { return acquirer; }
    public PaymentProcessor getProcessor() { return processor; }
    public String getPosReferenceNumber() { return posReferenceNumber; }
    public Aid getAid() { return aid; }
    public String getPartialPan() { return partialPan; }
    public String getPar() { return par; }
    public Amount getAmount() { return amount; }
    public Long getSurcharge() { return surcharge; }
    public Tip getTip() { return tip; }
    public TransactionType getType() { return type; }
    public Cvm getCvm() { return cvm; }
    public TransactionState getState() { return state; }
    public Scheme getScheme() { return scheme; }
    public LoyaltyToken getLoyaltyToken() { return loyaltyToken; }
    public ReceiptToken getReceiptToken() { return receiptToken; }
    public CardToken getCardToken() { return cardToken; }
    public Boolean getCardStored() { return cardStored; }
    public Dcc getDcc() { return dcc; }
    public Receipt getReceipt() { return receipt; }
    public long getDate() { return date; }

    @Override
    public void writeJson(OutputBuilder<?> out) {
        out.write("entity", entity);
        out.write("origin", origin);
        out.write("requestId", requestId);
        out.write("batchNumber", batchNumber);
        out.write("batchType", batchType);
        out.write("auditNumber", auditNumber);
        out.write("terminalId", terminalId);
        out.write("storeId", storeId);
        out.write("store", store);
        out.write("acquirer", acquirer);
        out.write("processor", processor);
        out.write("posReferenceNumber", posReferenceNumber);
        out.write("aid", aid);
        out.write("partialPan", partialPan);
        out.write("par", par);
        out.write("amount", amount);
        out.write("surcharge", surcharge);
        out.write("tip", tip);
        out.write("type", type);
        out.write("cvm", cvm);
        out.write("state", state);
        out.write("scheme", scheme);
        out.write("loyaltyToken", loyaltyToken);
        out.write("receiptToken", receiptToken);
        out.write("cardToken", cardToken);
        out.write("cardStored", cardStored);
        out.write("dcc", dcc);
        out.write("receipt", receipt);
        out.write("date", date);
    }

    @Override
    public String toString() {
        return "Transaction(" + requestId + ", " + type + ", " + state + ", " + amount + ")";
    }
}
