package com.jalvonor.valorsdk.Vo

import java.io.Serializable

class RKIKeyinfoVo: Serializable {
    /*
     * @param keyGroupName : This group defines the key list to load in device
     * @param isKeyDelete : To delete loaded keys from Device
     * @param keyList : contain the list of keys
     * @param processorIndex : Index of processorList
     * */
    var keyGroupName: String? = ""
    /**
     * An Int flag rather than a Boolean; it defaults to 0, and processorIndex to the first entry.
     */
    var isKeyDelete = 0
    var keyList: Map<String, String> = HashMap()
    var processorIndex = 0
}
