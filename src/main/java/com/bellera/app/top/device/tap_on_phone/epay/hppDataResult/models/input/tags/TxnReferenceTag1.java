/*
 * Serializable holder for one pair of strings, a label and a value; both start empty and change
 * only through the two setters.
 */
package com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input.tags;

import java.io.Serializable;

public class TxnReferenceTag1 implements Serializable {
   String tagLabel = "";

   public void setTagLabel(String tagLabel) {
      this.tagLabel = tagLabel;
   }

   public void setTagValue(String tagValue) {
      this.tagValue = tagValue;
   }

   String tagValue = "";
}
