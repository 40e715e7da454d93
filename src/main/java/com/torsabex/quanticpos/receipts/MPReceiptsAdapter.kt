/*
 * Shows a list of receipt rows in a RecyclerView, building each row in code from five text
 * columns, a separator, a suggested-tip view and an optional image. onCreateViewHolder makes a
 * base view fixed to receiptWidth and attaches all child views once. onBindViewHolder then calls
 * setDataForView, which sets text, sizes, visibility and padding, and after it setFrameOfView,
 * which reads those visibilities and measured sizes to place each child with constraint layout
 * params. isOnScreen switches between receipt font sizing with no side padding and on-screen
 * sizing with padding on both sides. The row list is held by reference and refilled in place by
 * updateList.
 */
package com.torsabex.quanticpos.receipts

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPBaseFrameLayoutView
import com.torsabex.quanticpos.helpers.createDashStroke
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.setCustomTextSizeForReceipt
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.model.datamodels.MPReceiptDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.helpers.MPUtility
import kotlin.math.roundToInt

/**
 * receiptWidth is the width every column fraction and offset is computed from; isReceiptImage only
 * decides, in init, whether the configured font height may raise the text size multiplier.
 */
class MPReceiptsAdapter(
    private val arrList: ArrayList<MPReceiptDM>,
    private val receiptWidth: Int,
    private val isOnScreen: Boolean = false,
    private val scaleViews: Boolean = true,
    isReceiptImage: Boolean = true
) :
    RecyclerView.Adapter<MPReceiptsAdapter.MyViewHolder>() {
    /**
     * Read once when the adapter is constructed, with 1 as the default, so a later configuration
     * change does not affect an existing adapter.
     */
    private val receiptFontSize: Int =
        MPConfigurationManager.getConfigurationIntValueForKey("receiptFontHeight", 1)
    /**
     * Multiplier passed to every setCustomTextSizeForReceipt call. It stays 1 unless
     * isReceiptImage is true and the configured value is exactly 2 or 3; any other value, such as
     * 0 or 4, keeps 1.
     */
    private var additionTextSize = 1f

    init {
        if (isReceiptImage) {
            if (receiptFontSize != 1) {
                if (receiptFontSize == 2) {
                    additionTextSize = 2f
                } else if (receiptFontSize == 3) {
                    additionTextSize = 3f
                }
            }
        }
    }

    /**
     * Empties and refills the same list object given to the constructor, then rebinds every row
     * through notifyDataSetChanged.
     */
    public fun updateList(list: ArrayList<MPReceiptDM>) {
        arrList.clear()
        arrList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Holds one row. The child views are created in init but are only attached when addAllSubView
     * runs, which onCreateViewHolder does once per holder.
     */
    inner class MyViewHolder constructor(val viewGrp: MPBaseView) :
        RecyclerView.ViewHolder(viewGrp) {

        var mainView: MPBaseView

        private lateinit var tvCenter: AppCompatTextView
        private lateinit var tvRight: AppCompatTextView
        private lateinit var tvExtRight: AppCompatTextView
        private lateinit var tvExtRight2: AppCompatTextView
        private lateinit var tvLeft: AppCompatTextView
        private lateinit var ivSignImage: AppCompatImageView
        private lateinit var viewSeparator: MPBaseFrameLayoutView
        private lateinit var suggestedView: MPSuggestedTipView


        /**
         * Recomputed on each read as half the receipt width, rounded: a width of 385 gives 192.5,
         * which rounds to 193.
         */
        private val signImageWidth: Int
            get() = (receiptWidth * 0.5).roundToInt()

        init {
            mainView = viewGrp
            initializeAllViews(viewGrp.context)

        }

        /**
         * Sets initial sizes, gravity and colour. Sizes are set again on every bind, and
         * tvCenter's gravity is chosen per item, so these values matter most for a row that has
         * not been bound yet.
         */
        private fun initializeAllViews(ctx: Context) {

            tvLeft = AppCompatTextView(ctx)
            tvExtRight = AppCompatTextView(ctx)
            tvExtRight2 = AppCompatTextView(ctx)
            if (!isOnScreen) {
                setCustomTextSizeForReceipt(
                    tvLeft,
                    MPUtility.receiptFontSmall,
                    additionTextSize
                )
            } else {
                tvLeft.setCustomTextSize(
                    R.dimen._7ssp
                )
            }
            tvLeft.gravity = Gravity.START
            tvLeft.setTextColor(MPTheme.darkColor)

            tvExtRight.gravity = Gravity.END
            tvExtRight.setTextColor(MPTheme.darkColor)

            tvExtRight2.gravity = Gravity.END
            tvExtRight2.setTextColor(MPTheme.darkColor)

            tvRight = AppCompatTextView(ctx)


            if (!isOnScreen) {
                setCustomTextSizeForReceipt(
                    tvRight,
                    MPUtility.receiptFontSmall,
                    additionTextSize
                )
                setCustomTextSizeForReceipt(
                    tvExtRight,
                    MPUtility.receiptFontSmall,
                    additionTextSize
                )
                setCustomTextSizeForReceipt(
                    tvExtRight2,
                    MPUtility.receiptFontSmall,
                    additionTextSize
                )
            } else {
                tvRight.setCustomTextSize(
                    R.dimen._7ssp
                )
                tvExtRight.setCustomTextSize(
                    R.dimen._7ssp
                )
                tvExtRight2.setCustomTextSize(
                    R.dimen._7ssp
                )
            }

            tvRight.gravity = Gravity.END
            tvRight.setTextColor(MPTheme.darkColor)

            tvCenter = AppCompatTextView(ctx)
            if (!isOnScreen) {
                setCustomTextSizeForReceipt(
                    tvCenter,
                    MPUtility.receiptFontSmall,
                    additionTextSize
                )
            } else {
                tvCenter.setCustomTextSize(
                    R.dimen._7ssp
                )
            }
            tvCenter.setTextColor(MPTheme.darkColor)

            viewSeparator = MPBaseFrameLayoutView(ctx)

            suggestedView = MPSuggestedTipView(ctx)
            ivSignImage = AppCompatImageView(ctx)


        }

        /**
         * The order of addView calls fixes the drawing order, so later views draw over earlier
         * ones where their frames overlap. Adding a view that already has a parent throws on
         * Android, so this must run only once per holder.
         */
        fun addAllSubView() {
            mainView.addView(tvLeft)
            mainView.addView(tvCenter)
            mainView.addView(tvRight)
            mainView.addView(tvExtRight)
            mainView.addView(tvExtRight2)
            mainView.addView(viewSeparator)
            mainView.addView(suggestedView)
            mainView.addView(ivSignImage)
        }

        /**
         * Holders are recycled, so a column without its own size goes back to the default here;
         * otherwise it would keep the size set for the last item it showed.
         */
        private fun resetTextSize(tv: AppCompatTextView) {
            if (!isOnScreen) {
                setCustomTextSizeForReceipt(tv, MPUtility.receiptFontSmall, additionTextSize)
            } else {
                tv.setCustomTextSize(R.dimen._7ssp)
            }
        }

        /**
         * A custom size above 0 overrides the default for that column; 0 or a negative value
         * restores the default. The rest splits into a normal row and a suggested-tip row.
         */
        fun setDataForView(item: MPReceiptDM) {
            if (item.centerCustomSize > 0) {
                setCustomTextSizeForReceipt(tvCenter, item.centerCustomSize, additionTextSize)
            } else {
                resetTextSize(tvCenter)
            }
            if (item.leftCustomSize > 0) {
                setCustomTextSizeForReceipt(tvLeft, item.leftCustomSize, additionTextSize)
            } else {
                resetTextSize(tvLeft)
            }
            if (item.rightCustomSize > 0) {
                setCustomTextSizeForReceipt(tvRight, item.rightCustomSize, additionTextSize)
            } else {
                resetTextSize(tvRight)
            }
            if (item.extRightCustomSize > 0) {
                setCustomTextSizeForReceipt(
                    tvExtRight, item.extRightCustomSize,
                    additionTextSize
                )
            } else {
                resetTextSize(tvExtRight)
            }
            if (item.extRight2CustomSize > 0) {
                setCustomTextSizeForReceipt(
                    tvExtRight2, item.extRight2CustomSize,
                    additionTextSize
                )
            } else {
                resetTextSize(tvExtRight2)
            }
            // A null or empty tip list means a normal text row; any tips turn the whole row into
            // the suggested-tip view.
            val arrTips = item.arrTips
            if (arrTips.isNullOrEmpty()) {
                hide(suggestedView)
                // Only a width fraction of exactly 1f centres the text; 0.5, for example,
                // right-aligns it. A non-null centerTxtGravity replaces either choice.
                tvCenter.gravity = if (item.centerTextWidthPer == 1f) {
                    Gravity.CENTER
                } else {
                    Gravity.END
                }
                if (item.centerTxtGravity != null) {
                    tvCenter.gravity = item.centerTxtGravity ?: Gravity.CENTER
                } else {
                    tvCenter.gravity = tvCenter.gravity
                }
                tvRight.gravity = Gravity.END
                // Each column is shown only when its text is non-empty, and setFrameOfView places
                // only visible columns. leftPreFix is added only in front of a non-empty leftText.
                if (item.leftText.isNotEmpty()) {
                    tvLeft.text = item.leftPreFix + item.leftText
                    tvLeft.typeface = if (item.leftBold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                    show(tvLeft)
                } else {
                    hide(tvLeft)
                }
                if (item.rightText.isNotEmpty()) {
                    tvRight.text = item.rightText
                    tvRight.typeface = if (item.rightBold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                    show(tvRight)
                } else {
                    hide(tvRight)
                }
                if (item.centerText.isNotEmpty()) {
                    tvCenter.text = item.centerText
                    tvCenter.typeface =
                        if (item.centerBold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                    show(tvCenter)
                } else {
                    hide(tvCenter)
                }
                if (item.extRightText.isNotEmpty()) {
                    tvExtRight.text = item.extRightText
                    tvExtRight.typeface =
                        if (item.extRightBold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                    show(tvExtRight)
                } else {
                    hide(tvExtRight)
                }
                if (item.extRight2Text.isNotEmpty()) {
                    tvExtRight2.text = item.extRight2Text
                    tvExtRight2.typeface =
                        if (item.extRight2Bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                    show(tvExtRight2)
                } else {
                    hide(tvExtRight2)
                }


                // addSpace wins over both separator flags, so a spacer row never draws a stroke.
                // showSeparatorLine is passed on to createDashStroke to choose the stroke style.
                // In receipt mode only vertical padding is set, half the small padding on each
                // side, using integer division, so 9 gives 4; on screen the full padding goes on
                // all four sides.
                if (!item.addSpace && (item.showSeparatorDotted || item.showSeparatorLine)) {
                    createDashStroke(viewSeparator, item.showSeparatorLine)
                    show(viewSeparator)
                    if (!isOnScreen) {
                        mainView.setPadding(
                            0,
                            MPUtility.kDefaultInternalSmallPadding().div(2),
                            0,
                            MPUtility.kDefaultInternalSmallPadding().div(2)
                        )
                    } else {
                        mainView.setPadding(
                            MPUtility.kDefaultInternalSmallPadding(),
                            MPUtility.kDefaultInternalSmallPadding(),
                            MPUtility.kDefaultInternalSmallPadding(),
                            MPUtility.kDefaultInternalSmallPadding()
                        )
                    }
                } else if (item.addSpace) {
                    // INVISIBLE rather than hidden keeps the visibility away from GONE, so
                    // setFrameOfView lays out spacer rows through its separator branch and still
                    // reserves the separator's height.
                    viewSeparator.visibility = View.INVISIBLE
                    if (!isOnScreen) {
                        mainView.setPadding(
                            MPUtility.kDefaultInternalSmallPadding(),
                            MPUtility.kDefaultInternalSmallPadding().div(2),
                            0,
                            MPUtility.kDefaultInternalSmallPadding().div(2)
                        )
                    } else {
                        mainView.setPadding(
                            MPUtility.kDefaultInternalSmallPadding(),
                            MPUtility.kDefaultInternalSmallPadding().div(2),
                            MPUtility.kDefaultInternalSmallPadding(),
                            MPUtility.kDefaultInternalSmallPadding().div(2)
                        )
                    }
                } else {
                    // With no separator or space the row has no vertical padding; on screen only
                    // the side padding remains, which finalWidth in setFrameOfView subtracts.
                    if (!isOnScreen) {
                        mainView.setPadding(0, 0, 0, 0)
                    } else {
                        mainView.setPadding(
                            MPUtility.kDefaultInternalSmallPadding(),
                            0,
                            MPUtility.kDefaultInternalSmallPadding(),
                            0
                        )
                    }
                    hide(viewSeparator)
                }

                if (!isOnScreen && scaleViews) {
                }
            } else {
                // A tip row shows nothing but the suggested-tip view; the separator and all text
                // columns are hidden.
                hide(viewSeparator)
                hide(tvLeft)
                hide(tvCenter)
                hide(tvRight)
                hide(tvExtRight)
                hide(tvExtRight2)
                suggestedView.setSuggestedTips(arrTips)
                show(suggestedView)
            }
            // The image bytes are decoded on every bind. BitmapFactory returns null for bytes it
            // cannot decode, and in that case the image stays hidden, the same as when there are
            // no bytes.
            val image = item.image
            if (image != null) {
                val bitmap =
                    BitmapFactory.decodeByteArray(image, 0, image.size)
                if (bitmap != null) {
                    ivSignImage.setImageBitmap(bitmap)
                    show(ivSignImage)
                } else {
                    hide(ivSignImage)
                }
            } else {
                hide(ivSignImage)
            }
        }

        /**
         * Must run after setDataForView, because each branch depends on the visibilities set
         * there. finalWidth matches the padding: full width in receipt mode, and on screen the
         * width less the side padding, so 400 with a padding of 8 gives 384.
         */
        fun setFrameOfView(item: MPReceiptDM) {
            val finalWidth =
                if (!isOnScreen) {
                    receiptWidth
                } else {
                    receiptWidth - MPUtility.kDefaultInternalSmallPadding() * 2
                }
            var y = 0
            var x = 0
            var h = 0
            var w = 0
            val arrTips = item.arrTips
            // The tip view spans the full width, one small padding down from the top. measure(0,
            // 0) is an unspecified measure spec, letting the view report its natural size before
            // setFrameOfActivityView lays out its contents.
            if (!arrTips.isNullOrEmpty()) {
                suggestedView.layoutParams =
                    MPUtility.getConstraintLayoutParam(
                        x,
                        MPUtility.kDefaultInternalSmallPadding(),
                        finalWidth
                    )
                suggestedView.measure(0, 0)
                suggestedView.setFrameOfActivityView()
            } else {
                // A GONE separator marks a normal text row; a drawn separator or an INVISIBLE
                // spacer takes the else branch below.
                viewSeparator.measure(0, 0)
                if (viewSeparator.visibility == View.GONE) {
                    if (tvLeft.visibility == View.VISIBLE) {
                        // Columns are laid out left to right: each width is a fraction of
                        // finalWidth and x moves on by that width. With finalWidth 384 and
                        // leftTextWidthPer 0.5, w is 192 and the next column starts at x 192.
                        w = (finalWidth * item.leftTextWidthPer).roundToInt()
                        tvLeft.measure(0, 0)
                        tvLeft.layoutParams = MPUtility.getConstraintLayoutParam(x, y, w)
                        // Measuring again, with AT_MOST the column width, makes measuredHeight
                        // reflect text wrapped to the column; the image below uses that height.
                        tvLeft.measure(
                            View.MeasureSpec.makeMeasureSpec(
                                w,
                                View.MeasureSpec.AT_MOST
                            ), View.MeasureSpec.makeMeasureSpec(
                                h,
                                View.MeasureSpec.UNSPECIFIED
                            )
                        )
                        x += w
                        // The image is centred horizontally, one small padding below the left
                        // text, with a height of half its width: a width of 193 gives 96.
                        if (ivSignImage.visibility == View.VISIBLE) {
                            val verticalPadding = MPUtility.kDefaultInternalSmallPadding()
                            h = signImageWidth / 2
                            ivSignImage.layoutParams =
                                MPUtility.getConstraintLayoutParam(
                                    MPUtility.centerOrigin(finalWidth, signImageWidth),
                                    y + tvLeft.measuredHeight + MPUtility.kDefaultInternalSmallPadding(),
                                    signImageWidth,
                                    h
                                )
                            customSizeDimens(R.dimen._1sdp)
                        }
                    } else {
                        // Without a left column the image starts one small padding below the top
                        // of the row.
                        if (ivSignImage.visibility == View.VISIBLE) {
                            val verticalPadding = MPUtility.kDefaultInternalSmallPadding()
                            h = signImageWidth / 2
                            ivSignImage.layoutParams =
                                MPUtility.getConstraintLayoutParam(
                                    MPUtility.centerOrigin(finalWidth, signImageWidth),
                                    y + MPUtility.kDefaultInternalSmallPadding(),
                                    signImageWidth,
                                    h
                                )
                            customSizeDimens(R.dimen._1sdp)
                        }
                    }
                    // When the centre column is visible, the image is measured again and moved to
                    // the top, replacing the position set above.
                    if (tvCenter.visibility == View.VISIBLE) {
                        // The sign image, when shown, sits above the centre text
                        var centerY = y
                        if (ivSignImage.visibility == View.VISIBLE) {
                            ivSignImage.measure(0, 0)
                            // The image height is capped at 70: a measured height of 120 becomes
                            // 70, while 50 stays 50. centerY then moves down by that height.
                            h = if (ivSignImage.measuredHeight > 70) {
                                70
                            } else ivSignImage.measuredHeight
                            ivSignImage.layoutParams =
                                MPUtility.getConstraintLayoutParam(
                                    MPUtility.centerOrigin(finalWidth, signImageWidth),
                                    y,
                                    signImageWidth,
                                    h
                                )
                            centerY += h
                        }
                        w = (finalWidth * item.centerTextWidthPer).roundToInt()
                        tvCenter.measure(
                            0,
                            0
                        )
                        tvCenter.layoutParams = MPUtility.getConstraintLayoutParam(x, centerY, w)
                        x += w
                    }
                    // Keeps the right column's width for tvExtRight; it stays 0 when tvRight is
                    // hidden.
                    var rightWidth = 0
                    if (tvRight.visibility == View.VISIBLE) {
                        w = (finalWidth * item.rightTextWidthPer).roundToInt()
                        rightWidth = w
                        tvRight.measure(0, 0)
                        tvRight.layoutParams =
                            MPUtility.getConstraintLayoutParam(x, y, w)
                        x += w
                    }
                    // The frame width is tvExtRight's own width only when extRight2Text is
                    // non-empty; otherwise it takes rightWidth, while x still moves on by its own
                    // w. With finalWidth 384, right fraction 0.2 and extRight fraction 0.3, the
                    // frame is 77 wide, not 115.
                    if (tvExtRight.visibility == View.VISIBLE) {
                        w = (finalWidth * item.extRightTextWidthPer).roundToInt()
                        tvExtRight.measure(0, 0)
                        tvExtRight.layoutParams =
                            MPUtility.getConstraintLayoutParam(x, y, if (item.extRight2Text.isNotEmpty()) w else rightWidth)
                        x += w
                    }
                    // The last column, so x is not moved on.
                    if (tvExtRight2.visibility == View.VISIBLE) {
                        w = (finalWidth * item.extRight2TextWidthPer).roundToInt()
                        tvExtRight2.measure(0, 0)
                        tvExtRight2.layoutParams =
                            MPUtility.getConstraintLayoutParam(x, y, w)
                    }
                } else {
                    // An optional left label sits at the left padding at the top, and the
                    // separator goes below it, or below the image when one is shown.
                    // separatorEndPadding stays 0 when there is no label.
                    var separatorEndPadding = 0
                    if (tvLeft.visibility == View.VISIBLE) {
                        tvLeft.measure(0, 0)
                        if (ivSignImage.visibility == View.VISIBLE) {
                            val verticalPadding = 0
                            h = (signImageWidth / 2)
                            ivSignImage.layoutParams =
                                MPUtility.getConstraintLayoutParam(
                                    MPUtility.centerOrigin(finalWidth, signImageWidth),
                                    y + verticalPadding,
                                    signImageWidth,
                                    h
                                )
                            y += verticalPadding + h
                        } else {
                            y += tvLeft.measuredHeight
                        }

                        tvLeft.layoutParams = MPUtility.getConstraintLayoutParam(
                            MPUtility.kDefaultInternalSmallPadding(),
                            0,
                            tvLeft.measuredWidth
                        )
                        x =
                            tvLeft.measuredWidth + MPUtility.kDefaultInternalSmallPadding()
                        separatorEndPadding = MPUtility.kDefaultInternalMediumPadding()
                    }
                    // x is above 0 only when the label was placed. The separator then takes half
                    // the width and ends one medium padding from the right edge: finalWidth 384
                    // with a medium padding of 16 gives w 192 and x 176. Without a label the
                    // separator starts at 0 and spans the full width.
                    if (x > 0) {
                        w = (finalWidth * 0.5).toInt()
                        x = finalWidth - MPUtility.kDefaultInternalMediumPadding() - w
                    } else {
                        w = finalWidth - x - separatorEndPadding
                    }

                    // The separator's height comes from receiptSeparatorHeight rather than from
                    // its measured size.
                    viewSeparator.layoutParams =
                        MPUtility.getConstraintLayoutParam(x, y, w, MPUtility.receiptSeparatorHeight)
                }
            }
        }


    }

    /**
     * viewType is not used, so every row shares one holder layout whose width is fixed to
     * receiptWidth.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val context = parent.context

        val view = MPBaseView(context)
        view.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, receiptWidth)
        val viewHolder = MyViewHolder(view)
        viewHolder.addAllSubView()

        return viewHolder
    }

    /**
     * setDataForView must come first, because setFrameOfView reads the visibilities and text it
     * sets.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.setDataForView(arrList[position])
        holder.setFrameOfView(arrList[position])


    }

    override fun getItemCount(): Int {
        return arrList.size

    }
}
