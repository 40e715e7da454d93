/*
 * Pairs an id with a traceNum; both are public ints that start at 0 and also have plain getters
 * and setters.
 */
package com.bellera.app.top.business.models;

public class TrancNum {
    public int id;
    public int traceNum;
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
    public int getTraceNum() {
        return traceNum;
    }

    public void setTraceNum(int traceNum) {
        this.traceNum = traceNum;
    }


}
