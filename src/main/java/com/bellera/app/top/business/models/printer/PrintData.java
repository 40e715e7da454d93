/*
 * Gson-mapped print payload: a list of PrintBody entries under the JSON key "body".
 */
package com.bellera.app.top.business.models.printer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PrintData implements Serializable {

  /**
   * Starts empty, so JSON lacking "body" leaves an empty list rather than null.
   */
  @SerializedName("body")
  @Expose
  public List<PrintBody> body = new ArrayList<PrintBody>();

  public List<PrintBody> getBody() {
    return body;
  }

  public void setBody(List<PrintBody> body) {
    this.body = body;
  }
}
