package com.torsabex.quanticpos.dialogs.loyaltyitem

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper5
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper9
import com.torsabex.quanticpos.helpers.MPOrderHelper2
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addBgStateColor
import com.torsabex.quanticpos.helpers.addRippleEffect
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPCustomerManager
import com.torsabex.quanticpos.managers.MPItemManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.MPValidateInventoryObject
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.utils.MPTheme

/**
 * This card lists loyalty items the customer can redeem with points. isCDS switches to larger
 * sizes, semi-bold fonts and the CDS highlight colour.
 */
class MPPOSRedeemItemLevelView(private val ctx: Context, private val isCDS: Boolean = false, private val callback: (isSuccess: Boolean) -> Unit) : CardView(ctx) {
   private val lblEligibleTitle = AppCompatTextView(ctx)
   private val lblPoints = AppCompatTextView(ctx)
   private val ivPoints = AppCompatTextView(ctx)
   private val btnContinue = AppCompatTextView(ctx)
   private var rvList = RecyclerView(ctx)
   private val contentViewMain = MPBaseView(ctx)
   private val aryItems = mutableListOf<MPPOSRedeemItemViewCellDM>()
   private val vwTopSeperator = MPBaseView(ctx)
   private val btnDoNotRedeem = AppCompatTextView(ctx)
   private val lblCustomerName = AppCompatTextView(ctx)


   init {
      designViews()
   }

   private fun designViews() {

      // adding main layer inside card
      contentViewMain.setBackgroundColor(MPTheme.colorLightBG)

      // Adding CustomerName
      lblCustomerName.text = ""
      lblCustomerName.setTextColor(MPTheme.darkColor)
      lblCustomerName.typeface = if(isCDS) MPTheme.semiBoldFont else MPTheme.mediumFont
      lblCustomerName.setCustomTextSize(if(isCDS) R.dimen._13ssp else R.dimen._9ssp)
      contentViewMain.addView(lblCustomerName)

      //Add label for Title
      lblEligibleTitle.text = "Eligible Rewards"
      lblEligibleTitle.setTextColor(MPTheme.darkColor)
      lblEligibleTitle.typeface = if(isCDS) MPTheme.semiBoldFont else MPTheme.mediumFont
      lblEligibleTitle.setCustomTextSize(if(isCDS) R.dimen._10ssp else R.dimen._7ssp)
      contentViewMain.addView(lblEligibleTitle)

      // adding label for rewards icon
      ivPoints.text = localizedString(R.string.icon_rewards)
      ivPoints.setTextColor(MPTheme.darkColor)
      ivPoints.typeface = MPTheme.fontIcon
      ivPoints.setCustomTextSize(if(isCDS) R.dimen._14ssp else R.dimen._10ssp)
      contentViewMain.addView(ivPoints)

      // adding label for points
      lblPoints.text = localizedString(R.string.points)
      lblPoints.setTextColor(MPTheme.darkColor)
      lblPoints.typeface = if(isCDS) MPTheme.semiBoldFont else MPTheme.mediumFont
      lblPoints.setCustomTextSize(if(isCDS) R.dimen._14ssp else R.dimen._10ssp)
      contentViewMain.addView(lblPoints)

      // setup list view of cell during processing...
      contentViewMain.addView(rvList)

      // Add Contine Button
      btnContinue.setTextColor(MPTheme.whiteColor)
      btnContinue.typeface = if(isCDS) MPTheme.semiBoldFont else MPTheme.mediumFont
      btnContinue.isSelected = false
      btnContinue.text = localizedString(R.string.redeem)
      btnContinue.setCustomTextSize(if(isCDS) R.dimen._10ssp else R.dimen._8ssp)
      btnContinue.gravity = Gravity.CENTER
      btnContinue.setPadding(0, MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding())
      btnContinue.setClickWithDebounce {
         clickToContinueShopping()
      }
      btnContinue.addBgStateColor(if(isCDS) MPTheme.cDSHighlightColor else MPTheme.primaryColor, MPTheme.colorGray2, customSizeDimens(R.dimen._2sdp))
      contentViewMain.addView(btnContinue)


      vwTopSeperator.setBackgroundColor(MPTheme.borderGrayColor)
      contentViewMain.addView(vwTopSeperator)

      // adding do not redeem option...
      btnDoNotRedeem.text = "Don't Redeem"
      btnDoNotRedeem.setTextColor(MPTheme.darkGrayColor)
      btnDoNotRedeem.setCustomTextSize(if(isCDS) R.dimen._10ssp else R.dimen._8ssp)
      btnDoNotRedeem.typeface = if(isCDS) MPTheme.semiBoldFont else MPTheme.mediumFont
      btnDoNotRedeem.gravity = Gravity.CENTER
      btnDoNotRedeem.setPadding(0, MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding())
      btnDoNotRedeem.setClickWithDebounce {
         clickToNotRedeem()
      }
      contentViewMain.addView(btnDoNotRedeem)



      this.addView(contentViewMain)
      this.setCardBackgroundColor(MPTheme.colorLightBG)
      radius = MPUtility.dialogCornerRadius
   }

   /**
    * The caller must assign layoutParams with pixel width and height before this runs, because
    * every frame below is derived from them.
    */
   fun setLayoutParams() {
      val parentWidth = layoutParams.width
      val parentHeight = layoutParams.height

      // setup layout for main content view
      contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0, 0, parentWidth, parentHeight)

      // label for customer name
      lblCustomerName.measure(0, 0)
      // measure(0, 0) sizes the label to its current text, so the text must be set before this
      // runs. setDatForScreen sets it first.
      lblCustomerName.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultInternalSmallPadding(),lblCustomerName.measuredWidth,lblCustomerName.measuredHeight)

      // Points available frame
      lblPoints.measure(0, 0)
      var xPos = parentWidth - lblPoints.measuredWidth - MPUtility.kDefaultMediumPadding()
      lblPoints.layoutParams = MPUtility.getConstraintLayoutParam(xPos, MPUtility.kDefaultExtraSmallMediumPadding(), lblPoints.measuredWidth, lblPoints.measuredHeight)

      // setup frame for points ivPoints
      ivPoints.measure(0, 0)
      // The icon sits to the left of the right-aligned points label and is centred vertically on
      // it.
      xPos -= ivPoints.measuredWidth + MPUtility.kDefaultExtraSmallMediumPadding()
      ivPoints.layoutParams = MPUtility.getConstraintLayoutParam(xPos, MPUtility.centerOriginByViewV(lblPoints, ivPoints), ivPoints.measuredWidth, ivPoints.measuredHeight)

      var yPos = lblPoints.measuredHeight + MPUtility.kDefaultMediumPadding()
      // setup frame of top separator
      vwTopSeperator.layoutParams = MPUtility.getConstraintLayoutParam(0, yPos, parentWidth, MPUtility.kDefaultBorderWidth())

      yPos = yPos + MPUtility.kDefaultBorderWidth() + MPUtility.kDefaultExtraSmallPadding()
      // setup frame for help text
      lblEligibleTitle.measure(0, 0)
      lblEligibleTitle.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(), yPos, lblEligibleTitle.measuredWidth, lblEligibleTitle.measuredHeight)

      // setup frame of recycler view
      yPos = yPos + lblEligibleTitle.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding()

      // setup frame of do not redeem button...
      val btnWidth = parentWidth - (MPUtility.kDefaultMediumPadding() * 4)
      btnDoNotRedeem.measure(0, 0)
      // Don't Redeem is pinned to the bottom edge. Both buttons are centred with two medium
      // paddings of inset on each side.
      btnDoNotRedeem.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(parentWidth, btnWidth), parentHeight - btnDoNotRedeem.measuredHeight, btnWidth, btnDoNotRedeem.measuredHeight)

      // setup frame of apply button
      btnContinue.measure(0, 0)
      // This is the top of the Continue button, which sits a small padding above Don't Redeem. For
      // example, with height 600, both buttons 40 and padding 8, it is 512. The list fills the
      // space from below the title to just above this.
      var yPosOfRecycler = parentHeight - btnDoNotRedeem.measuredHeight - btnContinue.measuredHeight - MPUtility.kDefaultExtraSmallPadding()
      btnContinue.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(parentWidth, btnWidth), parentHeight - btnDoNotRedeem.measuredHeight - btnContinue.measuredHeight - MPUtility.kDefaultExtraSmallPadding(), btnWidth, btnContinue.measuredHeight)

      // setup frame for recycler view
      rvList.layoutParams = MPUtility.getConstraintLayoutParam(
         MPUtility.kDefaultMediumPadding(),
         yPos,
         parentWidth - (MPUtility.kDefaultMediumPadding() * 2),
         yPosOfRecycler - yPos - MPUtility.kDefaultExtraSmallMediumPadding()
      )


      // setup recycler view
      setupRecyclerView()
   }

   /**
    * This rebuilds the list from scratch and then lays the view out again, so the layoutParams
    * precondition of setLayoutParams applies here too.
    */
   fun setDatForScreen() {
      aryItems.clear()

      // setup customer available points, less the rewards already added to the cart
      var mPoints = MPCustomerManager.getAmountMadeForCustomer().first
      var usedAmountDuringCart = 0.0
      if (MPAddOrderManager.currentCheck?.cartList != null && MPAddOrderManager.currentCheck?.cartList?.isNotEmpty() == true) {
         for (cartProduct in MPAddOrderManager.currentCheck?.cartList!!) {
            // each reward item discount on the product counts its redeem points
            val discountList = cartProduct.discountList
            if (discountList != null) {
               for (discount in discountList) {
                  // Only discounts with applyType "rewardItem" count. Each one adds the item's
                  // redeemPoints times the cart quantity, so a product with two such discounts is
                  // counted twice. A null quantity counts as 0.
                  if (discount.applyType == "rewardItem" && cartProduct.itemID.isNotEmpty()) {
                     val itmDoc = CouchbaseDBHelper9.getDocumentByMetaID(CBModelObjects.CB_DocType_Item + ":" + cartProduct.itemID)
                     if (itmDoc != null) {
                        val points = itmDoc["redeemPoints"].fromAnyToDouble()
                        if (points != null) {
                           usedAmountDuringCart += (points * (cartProduct.quantity ?: 0.0))
                        }
                     }
                  }
               }
            }
         }
      }
      // This can go below zero. The label clamps it to 0, but every cell keeps the raw value as
      // availablePoints, so with a negative balance no item can be selected.
      mPoints -= usedAmountDuringCart

      // This requires currentOrder to be set and throws otherwise. The customer name label stays
      // empty when no ID is found.
      val customerID = MPAddOrderManager.getCustomerIDFromOrderCheck(MPAddOrderManager.currentOrder!!, MPAddOrderManager.currentCheckID ?: "").third as String?
      if (customerID != null) {
         lblCustomerName.text = localizedString(R.string.hello) + ", " + customerID
      }

      // Items are listed only for the "tiered" redemption type. For any other type the list stays
      // empty.
      if (MPCustomerManager.mRewardProgram?.redemptionType == "tiered") {
         val itmDiscounts = CouchbaseDBHelper9.getLoyaltyBasedItems(MPLocationManager.locationID)

         // sort items by name
         if (itmDiscounts.isNotEmpty() && itmDiscounts.size > 1) itmDiscounts.sortBy { it.name }
         for (itm in itmDiscounts) {
            val objItem = MPPOSRedeemItemViewCellDM()
            objItem.itemName = itm.name.formatName()
            objItem.itemID = itm.itemID
            objItem.itemImageURl = itm.image
            objItem.pointsNeeded = itm.redeemPoints ?: 0.0
            objItem.bgColor = itm.bgColor
            objItem.fontColor = itm.fontColor
            // Every cell gets the same balance. onItemSelect subtracts the other selections from
            // it.
            objItem.availablePoints = mPoints
            objItem.isCDS = isCDS
            aryItems.add(objItem)
         }
      }

      MPCustomerManager.getAmountMadeFromPoints(MPCustomerManager.mRewardProgram, usedAmountDuringCart)
      // Negative balances show as 0, and toInt drops fractions, so 12.7 shows as 12.
      val pointRemaining = if (mPoints >= 0) mPoints else 0.0
      lblPoints.text = "${pointRemaining.toInt()} ${localizedString(R.string.points)}"

      // setup frame for layout
      setLayoutParams()
   }

   /**
    * Adds the item to the cart as a redeemed reward
    */
   private fun applyDiscountForItem(itmDocument: CBItem) {
      val objItemModel = MPAddItemModel()
      objItemModel.currentItem = itmDocument
      // These extra fields mark the cart line as a redeemed reward and carry its point cost.
      objItemModel.extraFields = hashMapOf<String, Any>("isForRedeemItem" to true, "redeemPoints" to (itmDocument.redeemPoints ?: 0.0))

      MPItemManager.clearTopQty()
      MPItemManager.createModelToAddItemInToCart(objItemModel)
   }

   /**
    * Closes without redeeming...
    */
   private fun clickToNotRedeem() {
      callback(false)
   }

   private fun clickToContinueShopping() {
      val arySelected = aryItems.filter { it.isSelected }
      // With nothing selected, the click does nothing and the callback is not invoked.
      if (arySelected.isNotEmpty()) {
         // read document...
         for (itm in arySelected) {
            var objItem: CBItem? = null
            if (itm.itemID.isNotEmpty()) {
               // A cell with an empty itemID, or one whose item is not found, is skipped without a
               // message.
               objItem = CouchbaseDBHelper5.getItem(arrayListOf(itm.itemID))?.firstOrNull()
            }
            if (objItem != null) {
               // check if can add this product inside cart or not...
               if (objItem.trackInventory == 1) {
                  val objInModel = MPValidateInventoryObject()
                  objInModel.item = objItem
                  objInModel.addQuantity = 1.0
                  val obj = MPOrderHelper2.validateInventoryWhileAddingItemIntoCart(objInModel)
                  if (obj.isSuccess == 1) {
                     // Add Product inside cart
                     applyDiscountForItem(objItem)
                  } else {
                     // show message
                     QMessage.showToast(obj.restMessage)
                  }
               } else {
                  if (objItem.enableItemCount == 1 && (objItem.itemCount ?: 0.0) < 1.0) {
                     // Items not available
                     QMessage.showToast(itm.itemName + " is not available.")
                  } else {
                     applyDiscountForItem(objItem)
                  }
               }


            }
         }
         // callback once the selected records are processed
         callback(true)
      }
   }

   private fun refreshBtnState() {
      // The selected state switches the button between the colours given to addBgStateColor.
      btnContinue.isSelected = aryItems.any { it.isSelected }
   }

   private fun setupRecyclerView() {
      // The adapter is created only once. Later layouts just refresh the bound data.
      if (rvList.adapter == null) {
         rvList.setClipToPadding(false)
         rvList.setPadding(0, 0, 0, MPUtility.kDefaultInternalSmallPadding())
         rvList.clipToPadding = false
         rvList.layoutManager = LinearLayoutManager(ctx)
         rvList.adapter = MPPOSRedeemItemAdapterAdapter()
      } else {
         (rvList.adapter as? MPPOSRedeemItemAdapterAdapter)?.notifyDataSetChanged()
      }
   }

   inner class MPPOSRedeemItemAdapterAdapter : RecyclerView.Adapter<MPPOSRedeemItemAdapterAdapter.MyViewHolder>() {
      inner class MyViewHolder(private val viewGrp: MPPOSRedeemItemView) : RecyclerView.ViewHolder(viewGrp) {
         /** Item view  */
         var mainView: MPPOSRedeemItemView = viewGrp

         init {
            // adding touch event to main view...
            viewGrp.addRippleEffect(if(isCDS) MPTheme.cDSHighlightColor else MPTheme.primaryColor, MPTheme.whiteColor)
            mainView.setClickWithDebounce {
               // This is negative while the holder is not bound to a position, so the click is
               // ignored then.
               val adapterPosition = bindingAdapterPosition
               if (adapterPosition >= 0) {
                  val itm = aryItems[adapterPosition]
                  // toggle selection of the item
                  onItemSelect(itm)
               }
            }
         }

         /**
          * Set item at index path of recycler view
          *
          * @param itemImage Item at index path
          */
         fun setDataForView(itemImage: MPPOSRedeemItemViewCellDM) {
            mainView.setDataForCell(itemImage)
         }

         /**
          * Set FRAME at index path of recycler view
          */
         fun setFrameOfView() {
            mainView.setLayoutParams()
         }
      }

      /**
       * Returns the total number of items in the data set.
       *
       * @return The total number of items in this adapter.
       */
      override fun getItemCount(): Int {
         return aryItems.size
      }

      /**
       * Called when RecyclerView needs a new ViewHolder of the given type to
       * represent an item.
       *
       * @param parent   The ViewGroup into which the new View will be added after
       * it is bound to an adapter position.
       * @param viewType The view type of the new View.
       * @return A new ViewHolder that holds a View of the given view type.
       */
      override fun onCreateViewHolder(
         parent: ViewGroup, viewType: Int
      ): MyViewHolder {
         val viewGroup = MPPOSRedeemItemView(parent.context)

         // setup frame for layout
         viewGroup.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultExtraSmallPadding(), 0, parent.width - (MPUtility.kDefaultExtraSmallPadding() * 2), viewGroup.getRequiredHeight())
         // The bottom gap between cells applies only if the params are FrameLayout.LayoutParams.
         val lPram = viewGroup.layoutParams as? FrameLayout.LayoutParams
         lPram?.bottomMargin = MPUtility.kDefaultExtraSmallPadding()

         return MyViewHolder(viewGroup)
      }

      /**
       * Called by RecyclerView to display the data at the specified
       * position. This method should update the contents of the Recycler.View to
       * reflect the item at the given position.
       *
       *
       * Note that unlike android.widget.ListView, RecyclerView will not call
       * this method again if the position of the item changes in the data set
       * unless the item itself is invalidated or the new position cannot be
       * determined. For this reason, you should only use the position
       * parameter while acquiring the related data item inside this method and
       * should not keep a copy of it. If you need the position of an item later
       * on (e.g. in a click listener), use Recycler.ViewHolder.getAdapterPosition
       * which will have the updated adapter position.
       *
       * Override onBindViewHolder(Recycler.ViewHolder, int, List) instead
       * if Adapter can handle efficient partial bind.
       *
       * @param holder   The ViewHolder which should be updated to represent the
       * contents of the item at the given position in the
       * data set.
       * @param position The position of the item within the adapter's data set.
       */
      override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
         val obj = aryItems[position]
         holder.setDataForView(obj)
         holder.setFrameOfView()
      }
   }

   private fun onItemSelect(itm: MPPOSRedeemItemViewCellDM) {

      // The points check runs only when selecting. Deselecting is always allowed.
      if (!itm.isSelected) {
         // check if points needed if above and equals
         val arySelected = aryItems.filter { it.isSelected }
         var mPoints = 0.0
         for (obj in arySelected) {
            mPoints += obj.pointsNeeded
         }

         // Selecting is allowed only if the points left after the current selection cover this
         // item. For example, 300 available with 100 and 150 already selected leaves 50, so an
         // 80-point item is refused.
         if ((itm.availablePoints - mPoints) < itm.pointsNeeded) {
            // show message that
            QMessage.showToast("Not enough points to redeem")
            return
         }
      }

      val index = aryItems.indexOfFirst { it.itemID == itm.itemID }

      if (index >= 0) {
         val obj = aryItems[index]
         // The new state is the inverse of whether any cell with this itemID is selected. The
         // lookup at index uses the first match, so with duplicate IDs only the first cell
         // changes.
         obj.isSelected = !(aryItems.any { it.itemID == itm.itemID && it.isSelected })
         (rvList.adapter as? MPPOSRedeemItemAdapterAdapter)?.notifyItemChanged(index)
         refreshBtnState()
      }
   }
}
