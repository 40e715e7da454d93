package com.torsabex.quanticpos.views.catalogue.modifier

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper7
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPCacheManager
import com.torsabex.quanticpos.managers.MPItemManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.cbmodels.CBItemModAssociation
import com.torsabex.quanticpos.model.cbmodels.CBModifier
import com.torsabex.quanticpos.model.datamodels.MPModifierCollectionCellDM
import com.torsabex.quanticpos.model.datamodels.MPModifierGroupDM
import com.torsabex.quanticpos.model.datamodels.MPSelectedModifier
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

/**
 * The modifier window over the catalogue: the item's modifier groups on top, the chosen group's
 * modifiers below. A tap adds or removes a modifier (a single-select group keeps one; a group's
 * maximum is kept), the cart shows the item as it stands, and Done puts it into the cart.
 */
@SuppressLint("ViewConstructor")
class MPSmallModifierListView(private val ctx: Context, private var listener: CatalogueListener) : MPBaseView(ctx), CatalogueListener {

    private val tvTitle = MaterialTextView(ctx)
    private val btnClose = MaterialTextView(ctx)
    private val btnDone = MaterialTextView(ctx)
    private val groupView = MPSmallModGroupView(ctx, this)
    private val modifierButtons = ArrayList<Pair<MaterialTextView, MPModifierCollectionCellDM>>()

    private var model: MPAddItemModel? = null
    private var associations = ArrayList<CBItemModAssociation>()
    private var currentGroup: CBItemModAssociation? = null

    /** The chosen modifiers, per group ID in choice order. */
    private val selected = LinkedHashMap<String, ArrayList<MPSelectedModifier>>()

    init {
        addView(tvTitle)
        addView(btnClose)
        addView(btnDone)
        addView(groupView)
        setBackgroundColor(MPTheme.offWhiteColor)
        tvTitle.setCustomTextSize(R.dimen._9ssp)
        tvTitle.typeface = MPTheme.boldFont
        tvTitle.setTextColor(MPTheme.darkGrayColor)
        btnClose.text = localizedString(R.string.icon_close)
        btnClose.typeface = MPTheme.fontIcon
        btnClose.setCustomTextSize(R.dimen._12ssp)
        btnClose.setTextColor(MPTheme.darkGrayColor)
        btnClose.gravity = Gravity.CENTER
        btnDone.text = localizedString(R.string.done)
        btnDone.setCustomTextSize(R.dimen._8ssp)
        btnDone.setTextColor(MPTheme.whiteColor)
        btnDone.gravity = Gravity.CENTER
        btnDone.addBorderWithBg(MPTheme.colorGreen, MPTheme.colorGreen, cornerRadius = customSizeDimens(R.dimen._3sdp).toInt())
        // Closing drops the item that was waiting here, with its temporary cart line.
        btnClose.setClickWithDebounce {
            MPItemManager.isModifierWindowOpen = false
            MPCacheManager.setDictTempCartItem(null)
            listener.onCloseModifierView()
            MPAddOrderManager.refreshCartUI()
        }
        btnDone.setClickWithDebounce { onDone() }
    }

    fun setListener(listener: CatalogueListener) {
        this.listener = listener
    }

    /** Shows the model's item with its groups; the first group's modifiers are listed. */
    fun setAddItemObject(model: MPAddItemModel) {
        this.model = model
        selected.clear()
        model.modifierList?.forEach { selected.getOrPut(it.groupID) { ArrayList() }.add(it) }
        tvTitle.text = model.currentItem?.name ?: ""
        associations = ArrayList(CouchbaseDBHelper7.getCBItemModAssociations(model.currentItem?.itemID ?: "").sortedBy { it.groupOrder })
        groupView.setModGroupList(ArrayList(associations.map { assoc ->
            MPModifierGroupDM().also {
                it.id = assoc.modGroupID
                it.name = assoc.groupName
                it.maxQty = assoc.maxQty
                it.multiSelect = assoc.multiSelect
                it.isForce = assoc.isForced
                it.forceCount = assoc.forcedCount
                it.modList = assoc.modifierList
                it.itemModAssocID = assoc.itemModID
                it.currentItemID = assoc.itemID
            }
        }))
        associations.firstOrNull()?.let { showGroup(it) }
        setFrameOfActivityView()
    }

    override fun clickDelegateToSmallModGroupItem(item: MPModifierGroupDM) {
        associations.firstOrNull { it.modGroupID == item.id }?.let {
            showGroup(it)
            setFrameOfActivityView()
        }
    }

    private fun showGroup(group: CBItemModAssociation) {
        currentGroup = group
        modifierButtons.forEach { removeView(it.first) }
        modifierButtons.clear()
        val modifiers = CouchbaseDBHelper7.getModifierByIdList(group.modifierList ?: arrayListOf(), MPLocationManager.getLocationID()).sortedBy { it.sortingOrder }
        modifiers.forEach { mod ->
            val cell = getCellDM(mod, group)
            val button = MaterialTextView(ctx)
            button.gravity = Gravity.CENTER
            button.setCustomTextSize(R.dimen._7ssp)
            button.text = if (cell.price > 0.0) "${cell.name}\n${cell.price.getAmountWithCurrency()}" else cell.name
            button.setClickWithDebounce { onModifierSelect(cell) }
            addView(button)
            modifierButtons.add(Pair(button, cell))
        }
        refreshButtons()
    }

    private fun getCellDM(mod: CBModifier, group: CBItemModAssociation): MPModifierCollectionCellDM {
        val cell = MPModifierCollectionCellDM()
        cell.id = mod.modID
        cell.name = mod.posName.ifEmpty { mod.name }
        cell.price = mod.price ?: 0.0
        cell.groupID = group.modGroupID
        cell.groupName = group.groupName
        cell.groupSorting = group.groupOrder
        cell.receiptName = mod.receiptName
        cell.kitchenName = mod.kitchenName
        cell.sortingOrder = mod.sortingOrder
        cell.itemModAssocID = group.itemModID
        cell.isOpenMod = mod.isOpenModifier
        return cell
    }

    /**
     * Adds or removes the modifier. In a single-select group it replaces the group's choice; a
     * multi-select group takes at most its maximum.
     */
    override fun onModifierSelect(mod: MPModifierCollectionCellDM) {
        val group = currentGroup ?: return
        val chosen = selected.getOrPut(group.modGroupID) { ArrayList() }
        val existing = chosen.firstOrNull { it.modID == mod.id }
        // An open modifier asks for its price first; the price then comes back here.
        if (existing == null && mod.isOpenMod == 1 && mod.price <= 0.0) {
            showOpenModifierPricePopup(mod)
            return
        }
        if (existing != null) {
            chosen.remove(existing)
        } else {
            if (group.multiSelect != 1) chosen.clear()
            val max = (group.maxQty ?: 0.0).toInt()
            if (group.multiSelect == 1 && max > 0 && chosen.size >= max) {
                QMessage.showToast(localizedString(R.string.maximum_modifiers_selected))
                return
            }
            chosen.add(MPSelectedModifier().also {
                it.groupID = group.modGroupID
                it.groupName = group.groupName
                it.groupSorting = group.groupOrder
                it.modID = mod.id
                it.name = mod.name
                it.receiptName = mod.receiptName
                it.price = mod.price
                it.quantity = 1.0
                it.currentItemID = group.itemID
                it.itemModAssocID = group.itemModID
                it.dateAdded = MPUtility.getCurrentMilliSecond()
            })
        }
        refreshButtons()
        model?.let {
            it.modifierList = ArrayList(selected.values.flatten())
            it.isForTempAddition = true
            listener.clickDelegateToAddItemTemporary(it)
        }
    }

    /** The price of an open modifier, entered on the amount pad; the modifier is then chosen at that price. */
    fun showOpenModifierPricePopup(mod: MPModifierCollectionCellDM) {
        MPDialogManager.showAmountEnterDialog(mod.name, object : AmountListener {
            override fun onAmountEnter(amount: Double) {
                if (amount <= 0.0) return
                onModifierSelect(MPModifierCollectionCellDM().also {
                    it.id = mod.id
                    it.name = mod.name
                    it.groupID = mod.groupID
                    it.groupName = mod.groupName
                    it.groupSorting = mod.groupSorting
                    it.receiptName = mod.receiptName
                    it.itemModAssocID = mod.itemModAssocID
                    it.isOpenMod = mod.isOpenMod
                    it.price = amount
                })
            }
        }, MPAmountPadType.NUMBERDECIMAL)
    }

    private fun refreshButtons() {
        val chosen = selected[currentGroup?.modGroupID ?: ""] ?: arrayListOf()
        modifierButtons.forEach { (button, cell) ->
            val isSelected = chosen.any { it.modID == cell.id }
            button.setTextColor(if (isSelected) MPTheme.whiteColor else MPTheme.darkGrayColor)
            val bg = if (isSelected) MPTheme.getPrimaryColor() else MPTheme.whiteColor
            button.addBorderWithBg(MPTheme.borderGrayColor, bg, 1, 1, 1, 1, customSizeDimens(R.dimen._3sdp).toInt())
        }
    }

    /** A group that forces a choice must have its count before the item goes into the cart. */
    private fun onDone() {
        val item = model ?: return
        associations.firstOrNull { it.isForced == 1 && (selected[it.modGroupID]?.size ?: 0) < maxOf(it.forcedCount, 1) }?.let {
            QMessage.showToast(localizedString(R.string.please_select_required_modifiers) + ": " + it.groupName)
            showGroup(it)
            setFrameOfActivityView()
            return
        }
        item.modifierList = ArrayList(selected.values.flatten())
        item.isForTempAddition = false
        listener.clickDelegateToSmallModifierDone(item)
    }

    fun setFrameOfActivityView() {
        val params = layoutParams ?: return
        val width = params.width
        if (width <= 0) return
        val padding = MPUtility.kDefaultExtraSmallMediumPadding()
        val barHeight = customSizeDimens(R.dimen._30sdp).toInt()
        btnClose.layoutParams = MPUtility.getConstraintLayoutParam(padding, padding, barHeight, barHeight)
        val doneWidth = customSizeDimens(R.dimen._60sdp).toInt()
        btnDone.layoutParams = MPUtility.getConstraintLayoutParam(width - doneWidth - padding, padding, doneWidth, barHeight)
        tvTitle.layoutParams = MPUtility.getConstraintLayoutParam(barHeight + 2 * padding, padding, width - barHeight - doneWidth - 4 * padding, barHeight)
        var top = barHeight + 2 * padding
        groupView.layoutParams = MPUtility.getConstraintLayoutParam(0, top, width, groupView.getRequiredHeight())
        groupView.setFrameOfActivityView()
        top += groupView.getRequiredHeight() + padding
        // The modifiers fill rows of four buttons.
        val columns = 4
        val buttonWidth = (width - padding * (columns + 1)) / columns
        val buttonHeight = customSizeDimens(R.dimen._40sdp).toInt()
        modifierButtons.forEachIndexed { index, (button, _) ->
            val x = padding + (index % columns) * (buttonWidth + padding)
            val y = top + (index / columns) * (buttonHeight + padding)
            button.layoutParams = MPUtility.getConstraintLayoutParam(x, y, buttonWidth, buttonHeight)
        }
    }
}
