/*
 * Response that holds EMV public keys in the order they were added, plus the key date string.
 */
package com.fenterio.commerce;

import java.util.ArrayList;
import java.util.List;

class EmvKeyUpdateResponse extends TransactionResponse {

  /**
   * Public and mutable; getPublicKeys returns this same list.
   */
  public List<ECLPublicKeyData> publicKeys = new ArrayList<>();

  public String ssl_emv_key_date;

  public EmvKeyUpdateResponse() {
  }

  public List<ECLPublicKeyData> getPublicKeys() {
    return this.publicKeys;
  }

  public String getKeyDate() {
    return this.ssl_emv_key_date;
  }

  public void setKeyDate(String keyDate) {
    this.ssl_emv_key_date = keyDate;
  }

  public void addPublicKey(ECLPublicKeyData publicKey) {
    this.publicKeys.add(publicKey);
  }

}
