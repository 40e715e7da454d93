/*
 * Models a modifier association tree: a parent string plus optional nested children.
 * getObjectFromDictonary rebuilds it from nested maps recursively, getHashMapFromObject writes it
 * back the same way, and equality ignores children and other fields.
 */
package com.torsabex.quanticpos.model.cbmodels

import java.util.HashMap

data class CBCartModAssociation(
        var parent: String = "",
        var child: ArrayList<CBCartModAssociation>? = null,
        var parentPrePost: String? = null,
        var extraFields: String? = null,
        var macroList: String? = null)
{
    fun getObjectFromDictonary(dict: Map<String, Any?>) : CBCartModAssociation {
        dict["parent"]?.let { if(it is String){this.parent = it} }
        dict["child"]?.let {
            if(it is ArrayList<*>){
                // Replaces any children already held; a non-list value leaves child untouched.
                this.child = ArrayList()
                for(ele in it){
                    // An element that is not a Map makes this cast throw.
                    this.child!!.add(CBCartModAssociation().getObjectFromDictonary(ele as Map<String, Any>))
                }
            }
        }
        dict["parentPrePost"]?.let { if(it is String){this.parentPrePost = it} }
        dict["extraFields"]?.let { if(it is String){this.extraFields = it} }
        dict["macroList"]?.let { if(it is String){this.macroList = it} }
        return this
    }
    fun getHashMapFromObject(model: CBCartModAssociation) : HashMap<String, Any?> {

        var hashMap = hashMapOf<String, Any?>("parent" to model.parent,
                "parentPrePost" to model.parentPrePost,
                "extraFields" to model.extraFields,
                "macroList" to model.macroList
        )

        if(model.child != null){
            var list = ArrayList<HashMap<String, Any?>>()
            for(ele in model.child!!){
                list.add(CBCartModAssociation().getHashMapFromObject(ele))
            }
            hashMap["child"] = list
        }
        else{
            // The key is always written, null when there are no children.
            hashMap["child"] = null
        }

        return hashMap
    }
    // Two associations are equal when the part of parent before the first ':' matches
    override fun equals(other: Any?): Boolean {
        return (other as? CBCartModAssociation)?.parent?.split(":")?.firstOrNull() == this.parent.split(":")?.firstOrNull()
    }
    override fun hashCode(): Int {
        // Hashes the same prefix equals compares, so "a:1" and "a:2" collide and count as one
        // element in a HashSet.
        return this.parent.split(":").firstOrNull().hashCode()
    }
}
