/*
 * Shows the order screen's product catalogue as a paged grid. Around it sit optional panels
 * (quantity bar, guest position panel, category column, course panel and breadcrumb), and a
 * modifier window takes the grid's place while an item is being configured. Pages of 50 items come
 * from MPItemManager: each loader installs a result handler in MPItemManager.itemCallback and then
 * calls getAllItems. The handler updates itemList, currentOffset, allItemsLoaded and isLoading,
 * which the grid's scroll listener reads before asking for the next page. Tapping an item runs
 * lock, order, stock and privilege checks before the CBItem reaches
 * MPItemManager.startClickOfItemToAddItem. Children are placed by explicit frames in
 * setFrameOfActivityView, which is re-run after breadcrumb, modifier and position changes.
 */
package com.torsabex.quanticpos.views.catalogue.items

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper5
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper9
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.helpers.textChangesFlow
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPCacheManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPDocLockManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPItemManager
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.managers.MPSSOManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.MPItemBreadCrumDM
import com.torsabex.quanticpos.model.cbmodels.CBInventory
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.model.cbmodels.CBStock
import com.torsabex.quanticpos.model.datamodels.MPItemDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.catalogue.CatalogueListener
import com.torsabex.quanticpos.views.catalogue.MPItemBreadCrum
import com.torsabex.quanticpos.views.catalogue.MPPositionView
import com.torsabex.quanticpos.views.catalogue.MPQtyView
import com.torsabex.quanticpos.views.catalogue.category.MPCategoryView
import com.torsabex.quanticpos.views.catalogue.course.MPProductListCourseView
import com.torsabex.quanticpos.views.catalogue.modifier.MPSmallModifierListView
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import java.util.ConcurrentModificationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Passes itself as the listener to the category, quantity, breadcrumb, modifier and course views
 * it creates, so their events come back through the override methods below.
 */
class MPCatalogueView(
    private val ctx: Context,
    val listeners: CatalogueListener
) : MPBaseView(ctx), CatalogueListener, MPProductListCourseView.MPProductListCourseViewDelegate {
    private lateinit var rvItems: RecyclerView
    /**
     * Created once in setupRecyclerView; it reads itemList and dictInventory of this view
     * directly, so every change to itemList must be followed by a matching notify call on it.
     */
    var adapter: MPCatalogAdapter? = null
    val itemList = ArrayList<MPItemDM>()
    /**
     * Set when a page handler receives fewer than 50 rows; while true the scroll listener stops
     * requesting further pages until a reload clears it.
     */
    private var allItemsLoaded = false
    /**
     * Category whose items are currently loaded; null is passed to getAllItems as is. Also used as
     * the target category for quick-added items.
     */
    private var categoryItem: MPItemDM? = null
    private var currentObject: MPAddItemModel? = null
    /**
     * Count of rows fetched so far for the current category and search, used as the offset of the
     * next page; each reload sets it back to zero before requesting.
     */
    private var currentOffset = 0
    private val categoryView = MPCategoryView(ctx, this)
    private val qtyView = MPQtyView(ctx, this)
    private var currentSearchText = ""
    /**
     * True only inside resetSearchBar, so a text emission arriving while the search box is being
     * cleared does not start a search.
     */
    private var disableSearch = false
    /**
     * A cancelled scope cannot launch again, so initSearching builds a new one each time after
     * resetSearchBar or detach has cancelled this one.
     */
    private var disposeScope = CoroutineScope(Dispatchers.Main + Job())
    private var getItemsJob: Job? = null
    /**
     * Set by a tap or long press on an item; the next focus on the search box consumes it and
     * resets the catalogue.
     */
    private var isItemSelected = false
    /**
     * True from a page request until its handler runs; the scroll listener will not ask for
     * another page while it is set.
     */
    private var isLoading = false
    private var showLoader = true

    /**
     * Inventory records for the loaded items keyed by inventoryID; stays null until the first
     * fetch with case breaking enabled, and the adapter passes null for items it lacks.
     */
    private var dictInventory: HashMap<String, CBInventory>? = null

    /**
     * Read once at construction; the category column is shown when the config value is 0, which is
     * also the default.
     */
    val showCategoryView = (MPConfigurationManager.getConfigurationIntValueForKey("hideCategoryListFromCenter", 0) == 0)
    private val showQuantityBar = MPCommonFunctions.showQuantityBar == 1
    private val showPositionProductScreen = MPConfigurationManager.getConfigurationIntValueForKey("enablePositionOnProductScreen", 0) == 1

    private var positionPanel : MPPositionView? = null

    /**
     * Replaced in setupRecyclerView by 3 or 4, or by a non-zero configured count;
     * onCreateViewHolder divides the grid width by it.
     */
    private var productColumnCount = 3

    private var modfifierView: MPSmallModifierListView? = null
    /**
     * Views taken off screen when the modifier window opens; loadLastView re-adds the last entry
     * when the window closes.
     */
    private val vwStackArray = arrayListOf<View>()

    private var vwBreadcrum: MPItemBreadCrum? = null
    /**
     * Top-level category that breadcrumb home returns to when the category column is shown;
     * category selections and taps on items flagged isSuperCat set it.
     */
    private var superCategory: MPItemDM? = null
    private var vwCourses:MPProductListCourseView? = null

    /**
     * Single-thread dispatcher on a named thread; onDestroyView closes it.
     */
    private val threadCatalogRefreshPool = Executors.newSingleThreadExecutor {
        Thread(it, "my-catalog-update-background-thread")
    }.asCoroutineDispatcher()

    init {
        initializeAllView()
    }

    override fun clickDelegateToItemBreadCrumJump(
        header: MPItemBreadCrum,
        item: MPItemBreadCrumDM?
    ) {
        // A null crumb hands a null category to the reload; the layout is re-run afterwards so the
        // grid follows the breadcrumb's current size.
        onRefreshItemsForCategoryID(item?.item)
        setFrameOfActivityView()
    }

    override fun clickDelegateToItemBreadCrumCategory(
        header: MPItemBreadCrum,
        item: MPItemBreadCrumDM
    ) {
        onRefreshItemsForCategoryID(item.item)
        setFrameOfActivityView()
    }

    /**
     * Drops the breadcrumb from the hierarchy and clears its crumbs. With the category column the
     * super category still selected there is reloaded; without it superCategory is cleared and a
     * null category is loaded.
     */
    override fun clickDelegateItemModBreadCrumHome(header: MPItemBreadCrum) {
        removeView(vwBreadcrum)
        vwBreadcrum?.hide()
        vwBreadcrum?.removeAllItems()

        if (showCategoryView) {
            onRefreshItemsForCategoryID(superCategory)
        } else {
            superCategory = null
            onRefreshItemsForCategoryID(null)
        }
        setFrameOfActivityView()
    }

    override fun clickDelegateToCourseView(vw: MPProductListCourseView, courseID: String) {

    }

    /**
     * Children are added grid first, then category column and quantity bar; panels added later
     * (breadcrumb, courses, modifier) are drawn above them. Frames are assigned later by
     * setFrameOfActivityView.
     */
    private fun initializeAllView() {
        rvItems = RecyclerView(ctx)
        addView(rvItems)
        if (showCategoryView) {
            addView(categoryView)
        }
        if (showQuantityBar) {
            addView(qtyView)
        }
        showPositionPannel()

        designActivityView()
        setBackgroundColor(MPTheme.offWhiteColor2)
    }


    private fun designActivityView() {

        if(shouldShowCoursePannel()){
            showHideCourseSelectionWindow()
        }

        fetchInventoryOfVisibleItems()
    }


    /**
     * Stacks full-width bars from the top, then a left category column, then course panel and
     * breadcrumb to its right, and gives the grid what remains. Example with 1000x800: quantity
     * bar and position panel each 56 high, so y reaches 112; category column at x 0, y 112, 263
     * wide, 688 high; course panel and breadcrumb start at x 263 and are 737 wide; the grid sits
     * below them. The modifier window spans the full 1000 width from y 112 plus the course panel
     * height.
     */
    fun setFrameOfActivityView() {
        val totalWid = layoutParams.width
        val totalHei = layoutParams.height
        var lastButtonyAxis = 0
        var lastButtonxAxis = 0
        // Height of the panels placed above the modifier view
        var topPanelsHeight = 0

        //Qty View
        if (showQuantityBar) {
            val qtyWid = totalWid
            // Seven percent of the height, e.g. 800 * 0.07 = 56; the position panel below uses the
            // same share.
            val qtyHei = (totalHei * 0.07).toInt()

            qtyView.layoutParams = MPUtility.getConstraintLayoutParam(
                lastButtonxAxis, lastButtonyAxis, qtyWid, qtyHei
            )
            qtyView.setFrameOfActivityView()

            lastButtonyAxis += qtyHei
            topPanelsHeight += qtyHei
        }

        if (showPositionProductScreen) {
            if (positionPanel != null && positionPanel?.visibility == VISIBLE) {
                val topWid = totalWid
                val topHei = (totalHei * 0.07).toInt()

                positionPanel?.layoutParams = MPUtility.getConstraintLayoutParam(
                    lastButtonxAxis, lastButtonyAxis, topWid, topHei
                )
                positionPanel?.setFrameOfActivityView()

                lastButtonyAxis += topHei
                topPanelsHeight += topHei
            }
        }

        //Catetgory View
        if (showCategoryView && categoryView.visibility == VISIBLE) {
            // Width is the total divided by 3.8, e.g. 1000 / 3.8 truncated to 263; the column runs
            // from the current y to the bottom.
            val category_wid = (totalWid / 3.8).toInt()

            categoryView.layoutParams = MPUtility.getConstraintLayoutParam(
                lastButtonxAxis, lastButtonyAxis, category_wid, totalHei - lastButtonyAxis
            )
            categoryView.setFrameOfActivityView()

            lastButtonxAxis += category_wid
        }
        // Read even when the course panel is hidden because the modifier branch below adds it to
        // topPanelsHeight.
        val coursePannelHeight = vwCourses?.getRequiredHeight()?:0

        //Course Panel
        if(vwCourses != null && vwCourses?.visibility == VISIBLE){
            vwCourses?.layoutParams = MPUtility.getConstraintLayoutParam(
                lastButtonxAxis, lastButtonyAxis, totalWid-lastButtonxAxis, coursePannelHeight
            )
            vwCourses?.setFrameOfActivityView()
            lastButtonyAxis += coursePannelHeight
        }

        //breadcrum View
        if (vwBreadcrum != null && vwBreadcrum?.visibility == VISIBLE) {
            val heightOfBreadcrum = vwBreadcrum?.getRequiredHeight() ?: 0

            vwBreadcrum?.layoutParams = MPUtility.getConstraintLayoutParam(
                lastButtonxAxis, lastButtonyAxis, totalWid - lastButtonxAxis, heightOfBreadcrum
            )
            vwBreadcrum?.setFrameOfActivityView()

            lastButtonyAxis += heightOfBreadcrum
        }

        //item rv
        rvItems.layoutParams = MPUtility.getConstraintLayoutParam(
            lastButtonxAxis, lastButtonyAxis, totalWid - lastButtonxAxis, totalHei - lastButtonyAxis
        )

        //Modifier View
        if (modfifierView != null && modfifierView?.visibility == VISIBLE) {
            // The modifier window sits below the quantity, position and course panels but ignores
            // the breadcrumb and the category column, covering both.
            if(vwCourses != null && vwCourses?.visibility == VISIBLE){
                topPanelsHeight += coursePannelHeight
            }
            modfifierView?.layoutParams = MPUtility.getConstraintLayoutParam(
                0, topPanelsHeight, totalWid, totalHei - topPanelsHeight
            )
            modfifierView?.setFrameOfActivityView()
        }

        // Does work only on the first call, while adapter is still null; later calls return at
        // once.
        setupRecyclerView()
    }

    /**
     * Replaces the grid contents with a list supplied by the caller and resets paging, so
     * scrolling then continues from offset 0 with the current category and search text.
     */
    fun updateList(newList: ArrayList<MPItemDM>) {
        allItemsLoaded = false
        currentOffset = 0
        isLoading = true
        setItems(newList)
        isLoading = false
        fetchInventoryOfVisibleItems()
    }

    /**
     * Appends a trailing entry of type 2 to the caller's own list while
     * MPCacheManager.editOrderScreen is set, so the passed list is changed too.
     */
    private fun setItems(newItems: ArrayList<MPItemDM>) {
        if (MPCacheManager.editOrderScreen){
            val dm = MPItemDM()
            dm.type = 2
            newItems.add(dm)
        }
        val oldSize = itemList.size
        itemList.clear()
        // Removal is notified before the insert so the adapter never sees a size that disagrees
        // with itemList.
        adapter?.notifyItemRangeRemoved(0, oldSize)
        itemList.addAll(newItems)
        adapter?.notifyItemRangeInserted(0, itemList.size)
    }

    private fun addItems(newItems: ArrayList<MPItemDM>) {
        // Any type 2 entry is removed before the new page is appended and re-added after it,
        // keeping it at the end of the list.
        if (itemList.any { it.type == 2 }){
            val index = itemList.indexOfFirst { it.type == 2 }
            itemList.removeAll { it.type == 2 }
            adapter?.notifyItemRemoved(index)
            adapter?.notifyItemRangeChanged(index, itemList.size)
        }
        if (MPCacheManager.editOrderScreen){
            val dm = MPItemDM()
            dm.type = 2
            newItems.add(dm)
        }
        val startPos = itemList.size
        itemList.addAll(newItems)
        adapter?.notifyItemRangeInserted(startPos, newItems.size)
    }

    /**
     * Configures the grid once: padding on top and right, focus blocked for cells, no item
     * animations, column count and a paging scroll listener.
     */
    fun setupRecyclerView() {
        if (adapter == null) {
            rvItems.setPadding(
                0,
                MPUtility.kDefaultExtraSmallMediumPadding(),
                MPUtility.kDefaultExtraSmallMediumPadding(),
                0
            )
            rvItems.clipToPadding = false

            // Blocks cells from taking focus, so the cells do not hold focus while the search box
            // is in use.
            rvItems.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS

            productColumnCount = if (showCategoryView) {
                3
            } else {
                4
            }

            // A non-zero productListColumnCount overrides the 3 or 4 chosen above.
            productColumnCount =
                if (MPCommonFunctions.productListColumnCount != 0) MPCommonFunctions.productListColumnCount else productColumnCount

            rvItems.layoutManager = GridLayoutManager(ctx, productColumnCount)
            rvItems.itemAnimator = null

            adapter = MPCatalogAdapter(WeakReference(this))
            rvItems.adapter = adapter

            // Calculate when to check for start loading more
            val totalVisibleBeforeLoadMore = productColumnCount * productColumnCount * 2 / 2

            // Scroll listener to handle lazy load data
            rvItems.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Pages on downward scrolls only. The threshold equals columns squared: 3 columns
                // gives 9, so with 50 rows loaded the next page is requested once position 41 is
                // visible, unless a request is in flight or the last page was short.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (dy > 0) {
                        val manager = recyclerView.layoutManager as GridLayoutManager
                        val totalItems = manager.itemCount
                        val lastVisiblePos = manager.findLastVisibleItemPosition()

                        if (!isLoading && !allItemsLoaded && lastVisiblePos >= totalItems - totalVisibleBeforeLoadMore) {
                            showLogs("MPCATALOGUEVIEW", "loading more items: $allItemsLoaded")
                            loadMoreItems()
                        }
                    }
                }
            })
        }
    }



    /**
     * Shows the position panel only when the config flag is on and the initiated order has more
     * than one guest in a dining service area; an existing panel is kept as is.
     */
    fun showPositionPannel(){
        if(showPositionProductScreen) {
            // The elvis binds before the comparison, so an order without a guest count counts as 0
            // guests.
            if (MPAddOrderManager.getAnyInitiatedOrder()?.guest ?: 0 > 1 && MPAddOrderManager.getAnyInitiatedOrder()?.serviceAreaType == MPServiceAreaType.DINING.rawValue) {
                if(positionPanel == null){
                    positionPanel = MPPositionView(ctx)
                    positionPanel?.show()
                    addView(positionPanel)
                }
                return
            }
        }
        // Every other case removes the panel and drops the reference, so the layout skips it.
        removeView(positionPanel)
        positionPanel?.hide()
        positionPanel = null
    }

    fun refreshPositionPannel(){
        positionPanel?.resetPositions()
        setFrameOfActivityView()
    }

    /**
     * Loads the first page for the given search text within categoryItem. Afterwards a non-empty
     * search clears the category selection and an empty one selects the first category if it is
     * valid.
     */
    override fun onRefreshItems(searchTxt: String, offset: Int) {
        showLogs("MPCATALOGUEVIEW", "called here")
        currentSearchText = searchTxt
        isLoading = true
        allItemsLoaded = false
        currentOffset = offset
        // MPItemManager.itemCallback is one slot shared by every loader here; the handler is
        // replaced before each request so the reply is applied by the handler of the latest
        // request.
        MPItemManager.itemCallback = null
        MPItemManager.itemCallback = { pair ->
            setItems(pair.first)
            isLoading = false
            currentOffset += pair.second
            allItemsLoaded = pair.second < 50
            fetchInventoryOfVisibleItems()
            if (searchTxt.isNotEmpty()) {
                unSelectCategory()
            } else {
                selectFirstCategoryIfValid()
            }
        }
        MPItemManager.getAllItems(categoryItem, searchTxt, currentOffset, 50, showCategoryView)
    }

    /**
     * Syncs the grid with the cart without refetching: each loaded entry whose itemID matches a
     * cart item is replaced by the cart's item and redrawn, then the trailing type 2 entry is
     * added or removed to match editOrderScreen.
     */
    fun refreshFromCart() {
        // Runs on the main thread, so refreshes run one at a time alongside grid reads.
        // getItemsJob only tracks the latest launch. Adapter notices are posted on Main.
        getItemsJob = CoroutineScope(Dispatchers.Main).launch {
            val itemsInCart = MPItemManager.allCartItemDMS
            if (itemsInCart.isNotEmpty()) {
                val indexes = arrayListOf<Int>()
                itemsInCart.forEach { cartItemDm ->
                    val index = itemList.indexOfFirst {
                        it.itemID == cartItemDm.itemID
                    }
                    // A cart item that is not in the loaded page gives index -1 and is skipped.
                    if (index < itemList.size && index != -1) {
                        itemList[index] = cartItemDm
                        indexes.add(index)
                    }
                }
                withContext(Dispatchers.Main) {
                    indexes.forEach { adapter?.notifyItemChanged(it) }
                }
                // Adds the type 2 entry at the end when in edit-order mode and it is missing;
                // otherwise removes any present and redraws the whole grid.
                if (MPCacheManager.editOrderScreen){
                    if (!itemList.any { it.type == 2 }){
                        val dm = MPItemDM()
                        dm.type = 2
                        itemList.add(itemList.size, dm)
                        withContext(Dispatchers.Main) {
                            adapter?.notifyItemInserted(itemList.size - 1)
                        }
                    }
                } else {
                    if (itemList.any { it.type == 2 }){
                        itemList.removeAll { it.type == 2 }
                        withContext(Dispatchers.Main) {
                            adapter?.notifyDataSetChanged()
                        }
                    }
                }
                fetchInventoryOfVisibleItems()
            } else {
                // Empty cart: only the type 2 entry is adjusted; when it was already correct the
                // whole grid is redrawn instead.
                if (MPCacheManager.editOrderScreen){
                    if (!itemList.any { it.type == 2 }){
                        val dm = MPItemDM()
                        dm.type = 2
                        itemList.add(itemList.size, dm)
                        withContext(Dispatchers.Main) {
                            adapter?.notifyItemInserted(itemList.size - 1)
                        }
                        return@launch
                    }
                } else {
                    if (itemList.any { it.type == 2 }){
                        itemList.removeAll { it.type == 2 }
                        withContext(Dispatchers.Main) {
                            adapter?.notifyDataSetChanged()
                        }
                        return@launch
                    }
                }
                withContext(Dispatchers.Main) {
                    adapter?.notifyDataSetChanged()
                }
            }
        }
    }


    /**
     * Requests the next page from currentOffset with the same category and search text. Only the
     * last 50 rows of the reply are appended. Example: offset 50 and a reply of 20 rows gives
     * offset 70 and ends paging.
     */
    private fun loadMoreItems() {
        isLoading = true
        MPItemManager.itemCallback = null
        MPItemManager.itemCallback = { pair ->
            val lastItems = pair.first.takeLast(50)
            isLoading = false
            allItemsLoaded = pair.second < 50
            currentOffset += pair.second
            addItems(ArrayList(lastItems))
            fetchInventoryOfVisibleItems()
        }
        MPItemManager.getAllItems(categoryItem, currentSearchText, currentOffset, 50, showCategoryView)
    }

    fun unSelectCategory() {
        if (categoryView.visibility == VISIBLE) {
            categoryView.unSelectCategory()
        }
    }

    /**
     * Passes the current category's ID, or an empty string when none is loaded.
     */
    private fun selectFirstCategoryIfValid() {
        if (categoryView.visibility == VISIBLE) {
            categoryView.selectFirstCategoryIfValid(categoryItem?.itemID ?: "")
        }
    }

    fun refreshCurrentList() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * With the category column, reselecting the super category while a sub-category is loaded
     * reloads that sub-category and keeps the breadcrumb. Without the column, a null selection
     * while a category is loaded reloads that category. Any other selection clears the breadcrumb
     * and loads the chosen category as the new super category.
     */
    override fun onCategorySelect(item: MPItemDM?) {
        if (showCategoryView && superCategory != null && superCategory?.itemID == item?.itemID && categoryItem != null && categoryItem?.itemID != item?.itemID) {
            superCategory = item
            onRefreshItemsForCategoryID(categoryItem)
        } else if (!showCategoryView && item == null && categoryItem != null) {
            onRefreshItemsForCategoryID(categoryItem)
        } else {
            removeView(vwBreadcrum)
            vwBreadcrum?.hide()
            vwBreadcrum?.removeAllItems()
            superCategory = item
            onRefreshItemsForCategoryID(item)
        }
        setFrameOfActivityView()
    }

    /**
     * Loads the first page of a category with the search cleared; a short first page (below 50
     * rows) marks the list as complete.
     */
    private fun onRefreshItemsForCategoryID(catItem: MPItemDM?) {
        categoryItem = catItem
        allItemsLoaded = false
        isLoading = true
        currentOffset = 0
        // Clears the search box and restarts its listeners, so the category load is not
        // overwritten by a pending search.
        resetSearchBar()
        MPItemManager.itemCallback = null
        MPItemManager.itemCallback = { pair ->
            showLoader = false
            currentOffset += pair.second
            setItems(pair.first)
            allItemsLoaded = pair.second < 50
            isLoading = false
            fetchInventoryOfVisibleItems()
        }
        MPItemManager.getAllItems(catItem, "", currentOffset, 50, showCategoryView)
    }

    /**
     * Runs checks in a fixed order, each stopping with a toast: temporary order lock, paid order,
     * add-allowed check, missing item, item marked 86, category (drilled into instead of added),
     * deposit order, house account order, open-item rule, then zero stock. Items passing all
     * checks go to validateAddItemCart.
     */
    override fun onItemSelect(item: MPItemDM) {
        MPDocLockManager.isTemporaryOrderLockOpen(
            MPAddOrderManager.getCurrentOrder()?.orderID ?: "", "splitclick"
        ) { isNotLocked, userNameLocked ->

            if (isNotLocked == false) return@isTemporaryOrderLockOpen

            // Set before any check, so superCategory changes even when the tap is later refused.
            if (item.isSuperCat == true) {
                superCategory = item
            }

            // Set before the paid check, so the next search focus still resets the catalogue after
            // a refused tap.
            isItemSelected = true
            if (MPAddOrderManager.isOrderPaid()) {
                QMessage.showToast(localizedString(R.string.closed_order_cannot_be_modified))
                return@isTemporaryOrderLockOpen
            }

            if (!MPAddOrderManager.canAddItemInCheck()) {
                QMessage.showToast(localizedString(R.string.items_can_not_be_added_now))
                return@isTemporaryOrderLockOpen
            }

            MPPrinterManager.setSendKitchenInProcess(false)

            // Fetches the stored item by ID; the tile's MPItemDM is used for nothing else past
            // this point except drilling into a sub-category.
            var itemModel = CouchbaseDBHelper5.getItem(arrayListOf(item.itemID))?.firstOrNull()

            if (itemModel == null) {
                QMessage.showToast(localizedString(R.string.item_does_not_exist))
                return@isTemporaryOrderLockOpen
            }

            if (itemModel.markItem86 == 1) {
                QMessage.showToast(localizedString(R.string.this_item_is_out_of_stock))
                return@isTemporaryOrderLockOpen
            }

            // Comes after the paid and add-allowed checks, so sub-categories cannot be opened on a
            // paid order.
            if (itemModel.isCategory == 1) {
                onSubCategoryClicked(item)
                return@isTemporaryOrderLockOpen
            }

            //Customer Deposit Condition
            if (MPCommonFunctions.isCustomerDepostEnabled == 1 && MPAddOrderManager.isOrderHavingDepositItem(MPAddOrderManager.getCurrentOrder())) {
                QMessage.showToast(localizedString(R.string.items_cannot))
                return@isTemporaryOrderLockOpen
            }

            //Customer House Account
            if (MPCommonFunctions.enableCustomerHouseAccount == 1 && MPAddOrderManager.isOrderHavingHouseAccountItem(
                    MPAddOrderManager.getCurrentOrder(), MPAddOrderManager.getCurrentCheckID() ?: ""
                )
            ) {
                QMessage.showToast(localizedString(R.string.items_cannot_be_added_in_house_account_order))
                return@isTemporaryOrderLockOpen
            }

            // Open items skip the stock check; with disableAddingOpenItem set to 1 they need a
            // manager PIN first.
            if (itemModel.isOpenItem == 1) {
                val stopAddingOpenItem = MPCommonFunctions.disableAddingOpenItem
                if (stopAddingOpenItem == 1) {
                    performManagerPinScenarioForAddingOpenItem(itemModel)
                } else {
                    validateAddItemCart(itemModel, null)
                }
                return@isTemporaryOrderLockOpen
            }

            //NOTE: Inventory Management Condition

            if (itemModel.trackInventory == 1 && isNilOrZero(itemModel.enableNegativeQty)) {

                // Only the first stock entry is read; with no entries qty is 0.0, so such an item
                // is refused when disableItemOnZeroStock is 1. Example: qtyInHand 0.0 or -2.0 is
                // refused, 0.5 passes.
                val inventoryDM: CBStock? = itemModel.stockList.firstOrNull()

                val qty = inventoryDM?.qtyInHand ?: 0.0

                if (qty <= 0 && MPCommonFunctions.disableItemOnZeroStock == 1) {
                    //Inventory is Zero Disable it From UI and Stop execution.
                    QMessage.showToast(localizedString(R.string.this_item_is_out_of_stock))
                    return@isTemporaryOrderLockOpen
                }
            }

            validateAddItemCart(itemModel, null)
        }

    }

    /**
     * An item with an addCartPrivilege is added directly when the employee's value for that key is
     * 0; any other value asks for a manager PIN first. Items without a privilege are added
     * directly.
     */
    internal fun validateAddItemCart(item: CBItem, searchedUPC: String? = null) {

        if (!item.addCartPrivilege.isNullOrEmpty()) {
            if (MPEmployeeManager.getIntValueForKey(item.addCartPrivilege!!) == 0) {
                MPItemManager.startClickOfItemToAddItem(this, item, "", null)
            } else {
                performManagerPinScenarioForAddingItem(item, item.addCartPrivilege!!)
            }
            return
        }
        MPItemManager.startClickOfItemToAddItem(this, item, "", null)
    }

    /**
     * After confirmation the PIN pad checks privName; on success the item is added without
     * repeating the privilege test.
     */
    private fun performManagerPinScenarioForAddingItem(itm: CBItem, privName: String) {
        MPDialogManager.showSmallConfirmationDialog(
            localizedString(R.string.manager_pin),
            localizedString(R.string.ok),
            localizedString(R.string.you_are_not_authorized_to_add_item),
            localizedString(R.string.open_item),
            object : CommonListeners {
                override fun onPositive() {
                    MPDialogManager.showManagerPinPadDialog(
                        privName,
                        0,
                        object : ManagerPinListener {
                            override fun onManagerPinSuccess() {
                                MPItemManager.startClickOfItemToAddItem(this@MPCatalogueView, itm, "", null)
                            }
                        }
                    )
                }
            })
    }

    /**
     * On PIN success the item goes back through validateAddItemCart, so an addCartPrivilege on the
     * open item is still checked.
     */
    private fun performManagerPinScenarioForAddingOpenItem(itm: CBItem) {
        MPDialogManager.showSmallConfirmationDialog(
            localizedString(R.string.manager_pin),
            localizedString(R.string.ok),
            localizedString(R.string.you_are_not_authorized_to_add_open_item),
            localizedString(R.string.open_item),
            object : CommonListeners {
                override fun onPositive() {
                    MPDialogManager.showManagerPinPadDialog(
                        "disableAddingOpenItemInCart",
                        0,
                        object : ManagerPinListener {
                            override fun onManagerPinSuccess() {
                                validateAddItemCart(itm, null)
                            }
                        }
                    )
                }
            })
    }

    /**
     * Creates the breadcrumb on first use, appends a crumb for the tapped sub-category and loads
     * its items from offset zero.
     */
    private fun onSubCategoryClicked(item: MPItemDM) {
        if (vwBreadcrum == null) {
            vwBreadcrum = MPItemBreadCrum(ctx, this)
            vwBreadcrum?.hide()
            vwBreadcrum?.removeAllItems()
        }
        // Visibility is used to tell whether the breadcrumb is currently attached, since every
        // path that removes it also hides it.
        if (vwBreadcrum?.visibility != VISIBLE) {
            addView(vwBreadcrum)
        }
        vwBreadcrum?.show()
        vwBreadcrum?.addNewModCategory(formatName(item.itemName), item.itemID, item)
        onRefreshItemsForCategoryID(item)

        setFrameOfActivityView()
    }

    /**
     * Shows the breadcrumb with its home button without adding a crumb or reloading items.
     */
    fun showBreadCrum() {
        if (vwBreadcrum == null) {
            vwBreadcrum = MPItemBreadCrum(ctx, this)
            vwBreadcrum?.hide()
            vwBreadcrum?.removeAllItems()
        }
        if (vwBreadcrum?.visibility != VISIBLE) {
            addView(vwBreadcrum)
        }
        vwBreadcrum?.showHomeButton = true
        vwBreadcrum?.show()

        setFrameOfActivityView()
    }

    /**
     * Category tiles ignore long presses; other items open the full detail dialog with a
     * vibration.
     */
    override fun onItemLongPressed(item: MPItemDM, anchorView: View) {
        if (item.isCategory == 1) return

        isItemSelected = true
        MPDialogManager.showProductFullDetailDialog(item.itemID, ctx, this@MPCatalogueView)
        MPUtility.vibrate()
    }

    /**
     * Refetches one item and replaces its grid entry in place; items that are not loaded or cannot
     * be fetched are ignored.
     */
    override fun onItemUpdated(refreshRequired: Boolean, itemID: String) {
        if (refreshRequired) {
            val itm = MPItemManager.getSingleItemDM(itemID).first ?: return
            val index = itemList.indexOfFirst {
                it.itemID == itm.itemID
            }
            if (index != -1 && index < itemList.size) {
                if (itm.inventoryID!=null){
                    // Also refreshes that item's inventory record in dictInventory; nothing is
                    // stored while the map is still null.
                    CouchbaseDBHelper9.getDocumentByMetaID(CBModelObjects.CB_DocType_Inventory + ":" + itm.inventoryID)?.let {
                        CBInventory().getObjectFromDictonary(it)
                    }?.let {
                        dictInventory?.put(itm.inventoryID ?: "", it)
                    }
                }


                itemList[index] = itm
                adapter?.notifyItemChanged(index)
            }
        }
    }

    /**
     * Replaces the grid with the modifier window for model. An open window is closed first, the
     * category column is hidden and the grid is pushed onto vwStackArray. The window reports back
     * through a wrapper listener that closes it and forwards to listener.
     */
    fun showModifierWindow(model: MPAddItemModel, listener: CatalogueListener) {
        if (modfifierView?.visibility == VISIBLE) {
            onCloseModifierView()
        }
        currentObject = model

        if (showCategoryView && categoryView.visibility == VISIBLE) {
            removeView(categoryView)
            categoryView.hide()
        }

        // The grid is pushed only while visible, so a second call does not stack it twice.
        if (rvItems.visibility == VISIBLE) {
            vwStackArray.add(rvItems)
            removeView(rvItems)
        }

        if (modfifierView == null) {
            modfifierView = MPSmallModifierListView(ctx, this)
        }

        modfifierView?.setListener(object : CatalogueListener {
            override fun onCloseModifierView() {
                this@MPCatalogueView.onCloseModifierView()
            }

            override fun clickDelegateToAddItemTemporary(addItem: MPAddItemModel?) {
                listener.clickDelegateToAddItemTemporary(addItem)
            }

            override fun clickDelegateToSmallModifierDone(addItem: MPAddItemModel) {
                // The course picked in the course panel overrides the item's course, but only when
                // the course name resolves and the model has a cart item.
                getSelectedCourseID()?.let {
                    val courseName = MPCommonFunctions.getCourseNameFromCourseID(it)

                    if (courseName != null) {
                        addItem.cartItem?.let { cartItm ->
                            addItem.courseID = it
                            addItem.courseName = courseName

                            cartItm.courseID = it
                            cartItm.courseName = courseName
                        }
                    }
                }

                this@MPCatalogueView.onCloseModifierView()
                listener.clickDelegateToSmallModifierDone(addItem)
            }
        })

        if (vwCourses != null) {
            val courseId = model.cartItem?.courseID
            if(!courseId.isNullOrEmpty()){
                vwCourses?.markCourseSelected(courseId)
            }
        }

        addView(modfifierView)
        modfifierView?.show()
        setFrameOfActivityView()

        // The cart item's course is marked again after layout and the model is then handed to the
        // window.
        currentObject?.let {
            if (vwCourses != null) {
                val courseId = it.cartItem?.courseID
                if(!courseId.isNullOrEmpty()){
                    vwCourses?.markCourseSelected(courseId)
                }
            }
            modfifierView?.setAddItemObject(it)
        }
    }

    /**
     * True only when courses are enabled for the product screen, a service area is in use that is
     * dining or has courses enabled, and the location has a course list.
     */
    private fun shouldShowCoursePannel(): Boolean{
        if(MPCommonFunctions.enableCourseOnProductScreen == 1){
            MPServiceAreaManager.currentUsedServiceArea?.let {
                if(
                    (it.serviceAreaType == MPServiceAreaType.DINING.rawValue || it.enableCourse == 1)
                    && MPAddOrderManager.getLocationCoursedList() != null
                ){
                    return true
                }
            }
        }
        return false
    }

    private fun isCoursePanelVisible(): Boolean{
        if(vwCourses != null && vwCourses?.visibility == VISIBLE){
            return true
        }
        return false
    }

    /**
     * Adds and fills the course panel when it should show and is not yet visible; otherwise
     * removes it when it should not show, leaving a visible panel untouched.
     */
    fun showHideCourseSelectionWindow(){

        if(shouldShowCoursePannel()){
            if(!isCoursePanelVisible()){

                if(vwCourses == null){
                    vwCourses = MPProductListCourseView(ctx,this)
                }

                vwCourses?.createDataForCourses()

                addView(vwCourses)
                vwCourses?.show()
            }
        }else{
            removeCoursePositionView()
        }
    }

    /**
     * Returns null instead of an empty string when no course is selected or there is no course
     * panel.
     */
    fun getSelectedCourseID():String?{
        return if (!vwCourses?.selectedCourseID.isNullOrEmpty()) {
            vwCourses?.selectedCourseID
        } else {
            null
        }
    }


    /**
     * Does nothing unless the modifier window is showing; it is then discarded, so the next
     * showModifierWindow creates a new one.
     */
    override fun onCloseModifierView() {
        if (modfifierView != null && modfifierView?.visibility == VISIBLE) {
            removeView(modfifierView)
            modfifierView?.hide()
            modfifierView = null
            loadLastView()
            setFrameOfActivityView()
        }
    }

    /**
     * Expects vwStackArray to hold at least one view, which showModifierWindow pushes. When the
     * grid comes back the category column returns too, and the grid is re-synced with the cart if
     * items are loaded, otherwise reloaded.
     */
    private fun loadLastView() {
        val vwLast = vwStackArray[vwStackArray.lastIndex]
        addView(vwLast)
        if (vwLast is RecyclerView) {
            if (showCategoryView) {
                addView(categoryView)
                categoryView.show()
            }
            if (itemList.isNotEmpty()) {
                refreshFromCart()
            } else {
                onRefreshItems("", 0)
            }
        }
        vwLast.show()
    }

    /**
     * Updates the course panel, then re-syncs loaded items with the cart; with nothing loaded it
     * reloads either the category column or, without one, a null category.
     */
    fun refreshCategory() {
        showHideCourseSelectionWindow()
        if (showCategoryView) {
            if (itemList.isNotEmpty()) {
                refreshFromCart()
            } else {
                categoryView.onRefreshItems("", 0)
            }
        } else {
            if (itemList.isNotEmpty()) {
                refreshFromCart()
            } else {
                onCategorySelect(null)
            }
        }
        setFrameOfActivityView()
    }

    /**
     * Wires the order screen's search box, if the context is an MPOrderScreen, to the catalogue.
     * Text is collected in the new disposeScope, so cancelling that scope stops searching.
     */
    private fun initSearching() {
        disposeScope = CoroutineScope(Dispatchers.Main + Job())
        val viewRef = WeakReference(this)
        val activity = ctx as? MPOrderScreen
        // Focus after an item tap clears the search, closes the modifier window and reloads the
        // unfiltered list; focus at other times does nothing.
        activity?.searchTxt?.onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                if (isItemSelected) {
                    isItemSelected = false
                    resetSearchBar()
                    resetCatalogView()
                    onRefreshItems("", 0)
                }
            }
        }

        // The collector holds this view weakly, so it drops the emission once the view is gone.
        activity?.searchTxt?.textChangesFlow()
            ?.debounce(400) // Delay before emitting to avoid rapid input
            ?.onEach {
                if (!disableSearch) {
                    viewRef.get()?.resetCatalogView()
                    viewRef.get()?.onRefreshItems(it, 0)
                }
            }
            ?.launchIn(disposeScope)
    }

    /**
     * Order matters: searching is disabled and the old collector cancelled before the text is
     * cleared, so the cleared text does not reach it; collection restarts afterwards.
     */
    private fun resetSearchBar() {
        disableSearch = true
        disposeScope.cancel()
        (ctx as? MPOrderScreen)?.searchTxt?.setText("")
        showLogs("initSearching", "settext")
        currentSearchText = ""
        initSearching()
        disableSearch = false
    }

    /**
     * Drops any temporary cart items and refreshes the cart before closing the modifier window.
     */
    fun resetCatalogView() {
        if (MPCacheManager.dictTempCartItem.isNullOrEmpty().not()) {
            MPCacheManager.dictTempCartItem = null
            MPAddOrderManager.refreshCartUI()
        }
        onCloseModifierView()
    }

    /**
     * Passes two lock checks first: an explicit false from the temporary lock check stops, and
     * anything but true from the order lock check stops. In a child location items may only be
     * added to a selected category with childOnly 1.
     */
    override fun onAddItem() {
        MPDocLockManager.isTemporaryOrderLockOpen(
            MPAddOrderManager.getCurrentOrder()?.orderID ?: "", "splitclick"
        ) { isOrderUnderLock, _ ->

            if (isOrderUnderLock == false) return@isTemporaryOrderLockOpen

            MPDocLockManager.isOrderLockOpen(
                MPAddOrderManager.getCurrentOrder()?.orderID ?: ""
            ) { isLockOpen, _ ->

                if (isLockOpen != true) return@isOrderLockOpen

                if (MPSSOManager.isChildLocation()) {

                    val isOpenForParentLoc = if (categoryView.getSelectedCategory() != null && categoryView.getSelectedCategory()?.childOnly == 1) {
                        true
                    } else {
                        false
                    }

                    if (isOpenForParentLoc) {
                        if (MPItemManager.getHaveAddItemAccess()) {
                            showAddQuickItemPopup()
                        } else {
                            performManagerPinScenarioForQuickAdddItem()
                        }
                    } else {
                        QMessage.showErrorMessagePrompt(localizedString(R.string.item_cannot_be_added_to_category_pushed_master_location))
                    }
                } else {
                    if (MPItemManager.getHaveAddItemAccess()) {
                        showAddQuickItemPopup()
                    } else {
                        performManagerPinScenarioForQuickAdddItem()
                    }
                }
            }
        }
    }

    /**
     * The PIN pad checks addItemAccess; on success the quick-add popup opens.
     */
    private fun performManagerPinScenarioForQuickAdddItem() {
        MPDialogManager.showSmallConfirmationDialog(
            localizedString(R.string.manager_pin),
            localizedString(R.string.no),
            localizedString(R.string.you_are_not_not_authorized_to_add_new_item),
            localizedString(R.string.add_item),
            object : CommonListeners {
                override fun onPositive() {
                    MPDialogManager.showManagerPinPadDialog(
                        "addItemAccess",
                        1,
                        object : ManagerPinListener {
                            override fun onManagerPinSuccess() {
                                showAddQuickItemPopup()
                            }
                        }
                    )
                }
            })
    }

    /**
     * The new item goes to the loaded category, or to the super category when none is loaded;
     * after adding, the list reloads from offset zero with no search.
     */
    fun showAddQuickItemPopup() {
        MPItemManager.showAddItemPopup(
            "",
            categoryItem?.itemID ?: superCategory?.itemID
        ) { onRefreshItems("", 0) }
    }

    /**
     * Search wiring is rebuilt on each attach because detach cancels its scope.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        initSearching()
    }

    fun clearTopQty() {
        if (showQuantityBar) {
            qtyView.clearQty()
        }
    }

    /**
     * Stops pending work and clears the shared item callback so a late reply cannot reach a
     * detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelCatalogThread()
        disposeScope.cancel()
        MPItemManager.cancelAllItems()
        MPItemManager.itemCallback = null
    }

    fun removeCoursePositionView(){
        removeView(vwCourses)
        vwCourses?.hide()
        vwCourses = null
    }

    /**
     * Rebuilds dictInventory for every loaded entry, not just the ones on screen, and only when
     * enableCaseBreaking is 1; the map is cleared first either way. Entries without an inventoryID
     * are sent as empty strings.
     */
    private fun fetchInventoryOfVisibleItems(){

        dictInventory?.clear()
        if(MPConfigurationManager.getConfigurationIntValueForKey("enableCaseBreaking", 0) == 1){
            try {
                val inventoryIDArray = itemList.map {
                    it.inventoryID ?: ""
                }
                if(inventoryIDArray.isNotEmpty()){
                    val inventories = CouchbaseDBHelper9.getInventoryByInventoryIDArray(ArrayList(inventoryIDArray))
                    if (dictInventory == null) {
                        dictInventory = hashMapOf()
                    }
                    inventories.forEach {
                        dictInventory!![it.inventoryID?:""] = it
                    }
                }
            }catch (e: ConcurrentModificationException){
                // A concurrent change to itemList during the mapping restarts the whole fetch.
                fetchInventoryOfVisibleItems()
            }
        }
    }

    fun getCurrentSelectedQuantity() = qtyView.getCurrentSelectedQuantity()

    fun getSelectedPosition() = positionPanel?.getSelectedPosition()

    fun getModifierWindow() = modfifierView

    /**
     * Cancels the latest refreshFromCart launch, if any.
     */
    private fun cancelCatalogThread(){
        try {
            getItemsJob?.cancel()
            getItemsJob = null
        }catch (e: CancellationException){

        }
    }

    // Releases the child views, listeners and the catalog refresh thread
    fun onDestroyView() {
        cancelCatalogThread()
        disposeScope.cancel()
        MPItemManager.cancelAllItems()
        MPItemManager.itemCallback = null
        // Clear recycler view adapter and listeners
        rvItems.adapter = null
        rvItems.clearOnScrollListeners()
        vwBreadcrum?.removeAllItems()
        removeView(vwBreadcrum)
        vwBreadcrum = null
        removeView(modfifierView)
        modfifierView = null
        removeView(vwCourses)
        vwCourses = null
        removeView(positionPanel)
        positionPanel = null
        // Clearing vwStackArray means loadLastView has nothing to restore until showModifierWindow
        // runs again.
        vwStackArray.clear()
        dictInventory?.clear()
        dictInventory = null
        currentObject = null
        categoryItem = null
        superCategory = null

        // Closing shuts down the refresh thread; refreshFromCart runs on the main thread.
        threadCatalogRefreshPool.close()
    }

    /**
     * Grid adapter over itemList of the outer view; each cell gets the weakly held listener rather
     * than a strong reference to this view.
     */
    inner class MPCatalogAdapter(private val listener: WeakReference<CatalogueListener>) :
        RecyclerView.Adapter<MPCatalogAdapter.MyViewHolder>() {
        inner class MyViewHolder(
             private val mainView: MPCatalogGridItemView
        ) :
            RecyclerView.ViewHolder(mainView) {
            fun setDataForView(item: MPItemDM, inventObjct: CBInventory?) = mainView.setDataForView(item,inventObjct)

            fun setFrameOfView(item: MPItemDM) = mainView.setFrameOfActivityView(item)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val vw = MPCatalogGridItemView(parent.context, listener)
            // Cell width comes from the parent's width and the column count, and height from that
            // width; cells are inset by the small padding on the left and bottom.
            val width = vw.getRequiredWidth(parent.width, productColumnCount)
            vw.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultExtraSmallMediumPadding(),
                0,
                width,
                vw.getRequiredHeight(width)
            )
            (vw.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin =
                MPUtility.kDefaultExtraSmallMediumPadding()
            return MyViewHolder(vw)
        }

        /**
         * Looks up the item's inventory record, null when the item has no inventoryID or the map
         * lacks it, then fills and lays out the cell.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            try {
                val inventObjct = if (itemList[position].inventoryID.isNullOrEmpty()){
                    null
                } else{
                    dictInventory?.get(itemList[position].inventoryID ?: "")
                }
                holder.setDataForView(itemList[position],inventObjct)
                holder.setFrameOfView(itemList[position])

            }catch (e: ConcurrentModificationException){

            }
        }

        override fun getItemCount(): Int = itemList.size
    }
}
