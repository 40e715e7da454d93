/*
 * Converts a recipe record between a string-keyed map and this mutable data class.
 * getObjectFromDictonary copies map values onto the current instance and turns each ingredient
 * entry into a CBRecipeIngredient, while getHashMapFromObject builds a new map from whichever
 * CBRecipe it is given. The map keys match the property names in both directions, and ingredients
 * are nested as a list of maps.
 */
package com.torsabex.quanticpos.model.cbmodels

import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects

data class CBRecipe(
    var commChannel: String? = null,
    var createdBy: String? = null,
    var dateCreated: Double? = null,
    var dateModified: Double? = null,
    var description: String? = null,
    var docType: String? = null,
    var ingredientList: ArrayList<CBRecipeIngredient>? = null,
    var ingTotalCost: Double? = null,
    var laborCost: Double? = null,
    var locationID: String? = null,
    var modifiedBy: String? = null,
    var name: String? = null,
    var pourCost: Double? = null,
    var profitAmount: Double? = null,
    var profitType: String? = null,
    var recipeCost: Double? = null,
    var recipeFor: String? = null,
    var recipeID: String? = null,
    var status: Int? = null
) {

    // Fills this instance from the given map and returns it
    fun getObjectFromDictonary(dict: Map<String, Any>): CBRecipe {
        // commChannel and docType never come from the map: commChannel takes the current
        // MPLocationManager value and docType the recipe doc-type constant, replacing whatever the
        // instance held before.
        commChannel = MPLocationManager.commChannel
        docType = CBModelObjects.CB_DocType_Recipe

        (dict["createdBy"] as? String)?.let { _createdby ->
            createdBy = _createdby
        }

        // Numeric fields are always assigned, so a missing key sets them to null. String fields
        // differ: they keep their earlier value when the key is missing or the value is not a
        // String.
        dateCreated = dict["dateCreated"]?.fromAnyToDouble()

        (dict["description"] as? String)?.let { _description ->
            description = _description
        }
        (dict["ingredientList"] as? ArrayList<*>)?.let { _ingredientList ->
            ingredientList = ArrayList()
            // Each element must be a map; every one becomes a fresh CBRecipeIngredient in list
            // order, and a present but empty list leaves an empty, non-null ingredientList.
            for (ing in _ingredientList) {
                @Suppress("UNCHECKED_CAST")
                val _ing = ing as Map<String, Any>
                ingredientList?.add(CBRecipeIngredient().getObjectFromDictonary(_ing))
            }
        }
        ingTotalCost = dict["ingTotalCost"]?.fromAnyToDouble()
        laborCost = dict["laborCost"]?.fromAnyToDouble()
        (dict["locationID"] as? String)?.let { _locationID ->
            locationID = _locationID
        }
        (dict["modifiedBy"] as? String)?.let { _modifiedby ->
            modifiedBy = _modifiedby
        }
        dateModified = dict["dateModified"]?.fromAnyToDouble()

        (dict["name"] as? String)?.let { _name ->
            name = _name
        }
        pourCost = dict["pourCost"]?.fromAnyToDouble()
        profitAmount = dict["profitAmount"]?.fromAnyToDouble()
        (dict["profitType"] as? String)?.let { _profitType ->
            profitType = _profitType
        }

        recipeCost = dict["recipeCost"]?.fromAnyToDouble()
        (dict["recipeFor"] as? String)?.let { _recipeFor ->
            recipeFor = _recipeFor
        }
        (dict["recipeID"] as? String)?.let { _recipeID ->
            recipeID = _recipeID
        }
        // status follows the same rule as the Double fields but goes through fromAnyToInt.
        status = dict["status"]?.fromAnyToInt()
        return this
    }

    /**
     * Reads only from the model argument, not from this instance. Every key is written even when
     * its value is null, so the result always has the same key set.
     */
    fun getHashMapFromObject(model: CBRecipe): HashMap<String, Any?> {
        val dict = HashMap<String, Any?>()
        dict["commChannel"] = model.commChannel
        dict["docType"] = model.docType
        dict["createdBy"] = model.createdBy
        dict["dateCreated"] = model.dateCreated
        dict["dateModified"] = model.dateModified
        dict["description"] = model.description
        dict["ingTotalCost"] = model.ingTotalCost
        dict["laborCost"] = model.laborCost


        dict["locationID"] = model.locationID
        dict["modifiedBy"] = model.modifiedBy
        dict["pourCost"] = model.pourCost
        dict["profitAmount"] = model.profitAmount
        dict["profitType"] = model.profitType
        dict["recipeCost"] = model.recipeCost
        dict["recipeFor"] = model.recipeFor
        dict["recipeID"] = model.recipeID

        dict["status"] = model.status
        dict["name"] = model.name

        // A null list is stored as an explicit null entry instead of being left out, so the
        // ingredientList key is still present.
        if (model.ingredientList != null) {
            val dictList = ArrayList<Any?>()
            // Ingredients are turned into maps in list order, so the serialized list keeps the
            // same order as the model's list.
            model.ingredientList!!.forEach { ingredient ->
                dictList.add(CBRecipeIngredient().getHashMapFromObject(ingredient))
            }
            dict["ingredientList"] = dictList
        } else {
            dict["ingredientList"] = null
        }

        return dict
    }

}
