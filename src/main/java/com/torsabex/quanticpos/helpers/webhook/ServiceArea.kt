/*
 * Converts a service area's id and name to and from a webhook map keyed by ID and NAME. Parsing
 * updates the receiver and returns it, and keeps old values for keys that are missing or not
 * strings.
 */
package com.torsabex.quanticpos.helpers.webhook

data class ServiceArea(
    var id: String? = null,
    var name: String? = null
) {
    fun getObjectFromDictonary(dict: Map<String, Any?>): ServiceArea {

        if(dict != null) {
            dict?.let { it ->
                var obj : ServiceArea? = this
                var value = it[OrderWebhookConstants.ID] as? String?
                value?.let{
                    obj?.id = it
                }

                value = it[OrderWebhookConstants.NAME] as? String?
                value?.let{
                    obj?.name = it
                }
            }
        }
        return this
    }
    /**
     * Both keys are always written, with null when a field is unset.
     */
    fun getHashMapFromObject(model:ServiceArea): HashMap<String,Any?> {
        var dict = HashMap<String, Any?>()
        dict[OrderWebhookConstants.ID] = model.id
        dict[OrderWebhookConstants.NAME] = model.name
        return dict
    }

}
