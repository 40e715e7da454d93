package com.zebra.barcode.sdk.sms.entities;

import java.util.ArrayList;

/**
 * A configuration file's header: the models it fits, the attributes stored one at a time
 * (comma-separated numbers) and how many attributes go in one store command.
 */
public class SCNCNFGMetaData {
    private final ArrayList<ScannerConfigModel> models = new ArrayList<>();
    private String rsmAttrExcList = "";
    private String rsmAttrBatchSize = "1";

    public ArrayList<ScannerConfigModel> getModels() { return models; }

    public String getRsmAttrExcList() { return rsmAttrExcList; }

    public void setRsmAttrExcList(String rsmAttrExcList) { this.rsmAttrExcList = rsmAttrExcList; }

    public String getRsmAttrBatchSize() { return rsmAttrBatchSize; }

    public void setRsmAttrBatchSize(String rsmAttrBatchSize) { this.rsmAttrBatchSize = rsmAttrBatchSize; }
}
