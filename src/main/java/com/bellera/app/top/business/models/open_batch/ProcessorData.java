/*
 * Holds six processor identifiers for a profile as strings: agent, chain, store, terminal number,
 * terminal id and Mid. All of them are null until set.
 */
package com.bellera.app.top.business.models.open_batch;

import java.io.Serializable;

public class ProcessorData implements Serializable {
     /**
      * The field names start with capitals, so each setter assigns without this; the lowercase
      * parameter never shadows the field.
      */
     String Agent, Chain , Store , TermNo , TermId, Mid;


    public ProcessorData() {
    }

    public String getMid() {
        return Mid;
    }

    public void setMid(String mid) {
        Mid = mid;
    }

    public String getAgent() {
        return Agent;
    }

    public void setAgent(String agent) {
        Agent = agent;
    }

    public String getChain() {
        return Chain;
    }

    public void setChain(String chain) {
        Chain = chain;
    }

    public String getStore() {
        return Store;
    }

    public void setStore(String store) {
        Store = store;
    }

    public String getTermNo() {
        return TermNo;
    }

    public void setTermNo(String termNo) {
        TermNo = termNo;
    }

    public String getTermId() {
        return TermId;
    }

    public void setTermId(String termId) {
        TermId = termId;
    }
}
