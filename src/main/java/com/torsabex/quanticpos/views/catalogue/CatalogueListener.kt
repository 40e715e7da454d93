/*
 * Defines one callback contract that the catalogue, cart, modifier, breadcrumb, inventory and
 * payment screens use to report user actions to whichever object implements it. Every method has
 * an empty default body, so an implementer overrides only the events it cares about, and calls to
 * any other method do nothing and raise no error. The interface holds no state and sets no order
 * in which its methods must be called.
 */
package com.torsabex.quanticpos.views.catalogue

import android.view.View

import com.torsabex.quanticpos.dialogs.modifier.breadcrumb.MPSmallModBreadCrum
import com.torsabex.quanticpos.dialogs.modifier.breadcrumb.MPSmallModBreadCrumItemView
import com.torsabex.quanticpos.dialogs.modifier.prepost.MPPrePostModItemView
import com.torsabex.quanticpos.dialogs.modifier.prepost.MPSmallModifierPrePostView
import com.torsabex.quanticpos.dialogs.productdetail.MPFullProductDetailDialogView
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.MPItemBreadCrumDM
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.model.cbmodels.CBPrePostMod
import com.torsabex.quanticpos.model.datamodels.CBCartTableCellCourseDM
import com.torsabex.quanticpos.model.datamodels.CBCartTableCellItemDM
import com.torsabex.quanticpos.model.datamodels.MPCoursePositionDM
import com.torsabex.quanticpos.model.datamodels.MPItemDM
import com.torsabex.quanticpos.model.datamodels.MPModifierCollectionCellDM
import com.torsabex.quanticpos.model.datamodels.MPModifierGroupDM
import com.torsabex.quanticpos.model.datamodels.MPNegativeInventoryViewDM
import com.torsabex.quanticpos.model.datamodels.MPOpenItemDM
import com.torsabex.quanticpos.model.datamodels.MPPayOptionDM
import com.torsabex.quanticpos.model.datamodels.MPSmallModBreadCrumDM
import com.torsabex.quanticpos.views.catalogue.modifier.MPSmallModGroupItemView

/**
 * Because every member has a default body, adding a method here does not break existing
 * implementers. Removing or renaming a method, though, breaks every class that overrides it.
 */
interface CatalogueListener {
    fun onItemSelect(item: MPItemDM) {}
    /**
     * The item may be null, so any override must handle a call that carries no category.
     */
    fun onCategorySelect(item: MPItemDM?) {}
    /**
     * The search text and offset pass through unchecked. Any limits on them are up to the
     * implementer.
     */
    fun onRefreshItems(searchTxt: String, offset: Int) {}
    fun onRefreshCartItems() {}
    fun onItemUpdated(refreshRequired: Boolean, itemID: String) {}
    fun onCourseFireClicked(courseID: String) {}
    fun onCoursePrintClicked(courseID: String) {}
    /**
     * The cell arguments of this method and the next three are nullable, unlike
     * onCartItemCheckedChanged. Overrides must handle null there.
     */
    fun onCourseSelect(item: CBCartTableCellCourseDM?) {}
    fun onPositionSelect(item: CBCartTableCellItemDM?) {}
    fun onCartItemEdit(item: CBCartTableCellItemDM?) {}
    fun onCartItemCheckedChanged(item: CBCartTableCellItemDM) {}
    fun onDeleteCartItem(item: CBCartTableCellItemDM?) {}
    fun onAddCustomerOnOrder(customer: CBCustomer?) {}
    fun onUpdateCart() {}
    /**
     * The course and the position are nullable independently, so either one may arrive without the
     * other.
     */
    fun onCoursePositionSelect(course: MPCoursePositionDM?, position: MPCoursePositionDM?) {}
    fun onCancelCourse() {}
    fun onOtherPaymentClicked(item: MPPayOptionDM) {}
    fun onStartTransaction(payType: MPOrderPayType, checkForManual: Boolean) {}
    fun onCloseDialog() {}
    fun onAddNoteCartItem(item: CBCartTableCellItemDM?) {}
    fun onEditClicked(isEditModeEnabled: Boolean) {}
    fun clickDelegateCartHeaderGuestCount() {}
    fun clickDelegateCartHeaderDeliveryDate() { }
    /**
     * The service area ID may be null, and any override must accept that.
     */
    fun clickDelegateToStartTabFromCartHeader( servicAreaID: String?) {}
    fun itemFadedCompleted(cartID: String) {}
    fun clickDelegateToDoubleTapCell(item: CBCartTableCellItemDM) {}
    fun onAddItem() {}
    fun onAddItemMoreOptions() {}
    fun onAddItemMoreOptionsSave() {}
    fun onAddItemSave() {}
    fun onCloseModifierView() {}
    fun onBackClicked() {}
    fun clickDelegateToModifierGroup(vw: MPSmallModGroupItemView, item: MPModifierGroupDM) { }
    fun onItemLongPressed(item: MPItemDM, anchorView: View) {}
    /**
     * The add click always supplies a modifier, but the remove click below may pass null. The two
     * overrides need different null handling.
     */
    fun clickDelegateToSmallModifierPrePostAddClick(header: MPSmallModifierPrePostView, item: CBPrePostMod) { }
    fun clickDelegateToSmallModifierPrePostRemoveClick(header: MPSmallModifierPrePostView, item: CBPrePostMod?) { }
    fun clickDelegateToSmallModBreadCrumHome(header: MPSmallModBreadCrum) { }
    fun clickDelegateToRefreshHeight(header: MPSmallModifierPrePostView) { }
    fun clickDelegateItemModBreadCrumHome(header: MPItemBreadCrum) { }
    /**
     * The jump variant accepts a null breadcrumb entry, while the category variant requires one.
     * The small-modifier pair further down follows the same split.
     */
    fun clickDelegateToItemBreadCrumJump(header: MPItemBreadCrum, item: MPItemBreadCrumDM?) { }
    fun clickDelegateToItemBreadCrumCategory(header: MPItemBreadCrum, item: MPItemBreadCrumDM) { }
    fun clickDelegateToSmallModBreadCrumJump(header: MPSmallModBreadCrum, item: MPSmallModBreadCrumDM?) { }
    fun clickDelegateToSmallModBreadCrumCategory(header: MPSmallModBreadCrum, item: MPSmallModBreadCrumDM) { }
    fun clickDelegateToSmallModGroupItem(item: MPModifierGroupDM) { }
    /**
     * Of these add-item callbacks, only clickDelegateToAddItemTemporary takes a nullable model.
     */
    fun clickDelegateToAddTempItems(addItem: MPAddItemModel) { }
    fun clickDelegateToAddItemTemporary(addItem: MPAddItemModel?) {}
    fun clickDelegateToSmallModifierDone(addItem: MPAddItemModel) { }
    fun clickDelegateBreadCrumItem(headerItem: MPBreadCrumItemView, item: MPItemBreadCrumDM) { }
    fun clickDelegateSmallModBreadCrumItem(headerItem: MPSmallModBreadCrumItemView, item: MPSmallModBreadCrumDM) { }
    fun clickDelegateSmallPrePostItem(headerItem: MPPrePostModItemView, item: CBPrePostMod) { }
    fun onEditDeliveryTakeoutClicked() { }
    fun delegateToServerNameChangeClick() { }
    /**
     * These take no arguments, so the implementer must track which item or quantity is affected.
     */
    fun onAddQuantity() {}
    fun onRemoveQuantity() {}
    fun onTrackInventoryValueChanged(isEnabled: Boolean) {}
    fun onEnableCountValueChanged(isEnabled: Boolean) {}
    fun onMarkItemOutOfStock(itemID: String) {}
    fun onUpdateStockQty() {}
    fun onAddStockQty() {}
    fun onShowEditPriceDialog() {}
    fun onSetItemCount(itemID: String) {}
    /**
     * The selected position is a plain Int with no range check here.
     */
    fun onModifierCategorySelect(mod: MPModifierGroupDM, selectedPosition: Int) {} //Get modifier of selected category
    fun onModifierSelect(mod: MPModifierCollectionCellDM) {}  //on modifier click
    /**
     * Specifications is a type nested inside the product detail dialog view. The item may be null,
     * so an override may receive specifications with no item.
     */
    fun onSpecificationUpdate(
        item: CBItem?,
        specifications: MPFullProductDetailDialogView.Specifications
    ) {}
    fun onOrderNoteClicked() {}
    fun onEnableDisableOnline(itemID: String) {}
    fun onPrintLabel(itemID: String) {}
    /**
     * A single Boolean chooses the direction here: true means add and false means remove. Quantity
     * changes elsewhere use the separate onAddQuantity and onRemoveQuantity methods instead.
     */
    fun plusMinusQtyModifier(isAdd: Boolean, modDM: MPModifierCollectionCellDM) {}
    fun onSplitCheckPopup() {}
    fun onInsufficientQty(newObj: MPNegativeInventoryViewDM) {}
    fun onShowPrinterList() {}
    fun onOpenItemUpdate(newObj: MPOpenItemDM) {}
    /**
     * No argument is passed, so the implementer must know from its own state which item's serial
     * number to show.
     */
    fun showSerialNumber() {}
}
