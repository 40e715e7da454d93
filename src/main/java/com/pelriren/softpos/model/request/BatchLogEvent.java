/*
 * Groups a list of log items of any type under a job name and an instance name. The constructor
 * sets the two names, and the items are attached afterwards.
 */
package com.pelriren.softpos.model.request;

import java.io.Serializable;
import java.util.List;

public class BatchLogEvent<T> implements Serializable {

    private String job;
    private String instance;
    private List<T> items;

    /**
     * Items stays null until setItems is called.
     */
    public BatchLogEvent(String job, String instance) {
        this.job = job;
        this.instance = instance;
    }
    public void setInstance(String instance) {
        this.instance = instance;
    }



    /**
     * The caller's list is stored by reference, so later changes to it show here.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }



    public void setJob(String job) {
        this.job = job;
    }
}
