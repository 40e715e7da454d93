/*
 * Shows a full-screen, non-cancelable dialog that asks the customer to present a card, or to enter
 * a PIN when pinmode is not 0. On dual-display devices it also shows a customer-facing
 * presentation and a looping instruction video. onCreateDialog runs first and loads tranMode,
 * pinMode and transaction from the arguments. onCreateView then binds the layout, chooses which
 * card icons and manual-entry buttons to show, may inflate a merchant layout, and calls
 * showPresentation. Cancel, manual-entry and timeout paths stop AppTimer and report to
 * resultListener or cardReadListener, or cancel PIN input or EMV.
 */
package com.jalvonor.valorvp500sdk

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBindings
import com.jalvonor.valorsdk.BasePresentation
import com.jalvonor.valorsdk.Constants.Trancode
import com.jalvonor.valorsdk.Constants.Tranmode
import com.jalvonor.valorsdk.Listener.OnCardReadListener
import com.jalvonor.valorsdk.Listener.OnPresentCardResult
import com.jalvonor.valorsdk.PresentCardDialog
import com.jalvonor.valorsdk.R
import com.jalvonor.valorsdk.ValorSDK
import com.jalvonor.valorsdk.Vo.TransactionInfo
import java.text.DecimalFormat
import java.util.Objects
import kotlin.math.min

class PresentCardDialogFragment : DialogFragment(), AppTimer.TimeoutListener {
   /**
    * Compared with Tranmode EBT_FOOD, EBT_CASH and GIFT_CARD; any of these hides the chip and tap
    * icons and selects the swipe-only video. It is loaded from the "tranMode" argument, which
    * defaults to 0.
    */
   var tranMode = 0
   /**
    * 0 means card presentation and any other value means the PIN prompt in showPresentation; on
    * back press, exactly 1 cancels PIN input instead of EMV.
    */
   var pinMode = 0
   /**
    * Assigned in onCreateView; onDestroyView reads it, so reading it before the view exists
    * throws.
    */
   lateinit var mFragmentPresentCardViewBinding: PresentCardViewBinding
   /**
    * Stays null unless showPresentation runs on a dual display; playVideo and onVideoPrepared
    * dereference it with !!.
    */
   var displayBinding: CustomerVideoBinding? = null
   var transaction: TransactionInfo? = null
   /**
    * When this equals readyState, onCancelClick cancels PIN input instead of dismissing;
    * showPresentation sets it to 0 on the card path.
    */
   var state = 0
   val readyState = 1

    @JvmField
    var resultListener: OnPresentCardResult? = null
    @JvmField
    var cardReadListener: OnCardReadListener? = null

   /**
    * Bound to btnYes on the second display; it stops the timer and reports manual entry but leaves
    * dismissing to the listener.
    */
   fun onManualClick(v: View?) {
      AppTimer.stop()
      if (resultListener != null) resultListener!!.onManual()
   }

   /**
    * Bound to manualEntryView on the main layout; it acts only on single-display devices and
    * dismisses before notifying.
    */
   fun onDisplayManualClick(v: View?) {
      if (!ValorSDK.IS_DUAL_DISPLAY) {
         dismiss()
         AppTimer.stop()
         if (resultListener != null) resultListener!!.onManual()
      }
   }

   fun onCancelClick(v: View?) {
      if (state == readyState) {
         try {
            // A null PinpadDialog.instance throws here and is swallowed with any other failure, so
            // cancel then has no effect.
            PinpadDialog.instance!!.pinpad?.cancelPinInput()
         } catch (ignored: Exception) {
         }
      } else {
         dismiss()
         AppTimer.stop()
         if (resultListener != null) resultListener!!.onCancel()
      }
   }

   /**
    * Timeouts are acted on only on dual displays. The failure is reported before teardown, and EMV
    * is cancelled last. If requireContext throws because the fragment is detached, the outer catch
    * skips every later step.
    */
   override fun onTimeout() {
      try {
         if (ValorSDK.IS_DUAL_DISPLAY) {
            if (cardReadListener != null) {
                cardReadListener!!.Fail("Time out")
            }
            AppTimer.stop()
            val formatter = DecimalFormat("#,##0.00")
            val context = requireContext()
            try {
               BasePresentation.removeAllPresentations(context)
            } catch (e: Exception) {
               e.printStackTrace()
            }
            dismiss()
            CardTransactionHandler().cancelEmv()
         }
      } catch (e: Exception) {
         e.printStackTrace()
      }
   }

   companion object {
      /**
       * Shared by every instance of this fragment and overwritten by each new view; onDestroyView
       * clears them only while they still hold that fragment's views.
       */
      var insetCardLayout: LinearLayout? = null
      var tapCardLayout: LinearLayout? = null
   }

   /**
    * depositCheck is true when onCreateView already inflated the merchant's custom layout. In that
    * case the display2 panel keeps its layout visibility and the text, video and button listeners
    * are skipped.
    */
   private fun showPresentation(pmode: Int, depositCheck: Boolean) {
      if (!ValorSDK.IS_DUAL_DISPLAY) {
         return
      }
      displayBinding = mFragmentPresentCardViewBinding.layoutDisplay2
      if (!depositCheck) {
         displayBinding!!.root.visibility = View.VISIBLE
      }
      displayBinding!!.btnNo.visibility = View.VISIBLE
      // Shows the manual-entry button only when isManual is 1 and the transaction code is one of
      // those listed; onCreateView uses the same rule.
      if (transaction != null && transaction!!.isManual == 1) {
         val tran = transaction!!.tranCode
         // Manual entry is offered only for these transaction types
         if (tran in listOf(
                 Trancode().SALE,
                 Trancode().RETURN,
                 Trancode().PRE_AUTH,
                 Trancode().PRE_AUTH,
                 Trancode().EBT_BALANCE,
                 Trancode().BALANCE_ENQUIRY,
                 Trancode().WITHDRAWAL,
                 Trancode().GIFT_ACTIVATION,
                 Trancode().GIFT_DEACTIVATION,
                 Trancode().GIFT_ADDVAL
             )
         ) {
            displayBinding!!.btnYes.visibility = View.VISIBLE
         }
      }

      val formatter = DecimalFormat("#,##0.00")
      val context = ValorSDK.context!!
      try {
         // Removes any earlier presentations so only the one created below is on the customer
         // display.
         BasePresentation.removeAllPresentations(context)
      } catch (e: Exception) {
         e.printStackTrace()
      }
      if (pmode == 0) {
         // EBT food, EBT cash and gift card modes pass 1 as PresentCardDialog's second argument;
         // all other modes pass 0.
         val isStartEMV = tranMode == Tranmode().EBT_FOOD || tranMode == Tranmode().EBT_CASH || tranMode == Tranmode().GIFT_CARD
         val presentation = PresentCardDialog(context, if (isStartEMV) 1 else 0, transaction!!, ValorSDK.customerFaceLay, ValorSDK.customerUIListener)
         presentation.show()
         state = 0
         // Returning here also skips the click listeners set at the end of this method.
         if (depositCheck) {
            return
         }
         displayBinding!!.tvTitle.text = "Processing"
         displayBinding!!.tvDesc.text = "Present Card On Front Display"
         displayBinding!!.btnNoTxt.text = "Cancel"
         if (tranMode == Tranmode().EBT_FOOD || tranMode == Tranmode().EBT_CASH || tranMode == Tranmode().GIFT_CARD) {
            playVideo("android.resource://${context.packageName}/${R.raw.ebt_swipe_only}")
         } else {
            playVideo("android.resource://${context.packageName}/${R.raw.chipswipetap}")
         }
         state = 0
      } else {
         // A custom pinpad layout replaces the default one and returns early, skipping the default
         // PIN texts and listeners. If inflation throws, the code falls through to the default PIN
         // prompt below.
         if (ValorSDK.pinpadLay > 0) {
            try {
               mFragmentPresentCardViewBinding.customLay.removeAllViews()
               mFragmentPresentCardViewBinding.customLay.addView(
                  LayoutInflater.from(this.context).inflate(ValorSDK.pinpadLay, null)
               )
               mFragmentPresentCardViewBinding.defaultLay.visibility = View.GONE
               mFragmentPresentCardViewBinding.customLay.visibility = View.VISIBLE
               if (ValorSDK.pinpadUIListener != null) {
                  ValorSDK.pinpadUIListener!!.onPinpadUIUpdate(mFragmentPresentCardViewBinding.rootView)
               }
               return
            } catch (e: Exception) {
               e.printStackTrace()
            }
         }

         displayBinding!!.root.visibility = View.VISIBLE
         displayBinding!!.tvTitle.text = "Processing"
         displayBinding!!.tvDesc.text = "Prompting PIN"
         displayBinding!!.btnNoTxt.text = "Cancel"
         displayBinding!!.btnYes.visibility = View.GONE
         playVideo("android.resource://" + context.packageName + "/" + R.raw.enter_pin)
      }
      // Reached only on the default paths, so btnNo cancels and btnYes starts manual entry only
      // for these.
      displayBinding!!.btnNo.setOnClickListener { v: View -> onCancelClick(v)
      }
      displayBinding!!.btnYes.setOnClickListener { v: View ->
         onManualClick(
            v
         )
      }
   }

   // Inflates the layout and binds its required child views, failing on the first missing one
   private fun bindPresentCardView(inflater: LayoutInflater, container: ViewGroup?): PresentCardViewBinding {
      val view = inflater.inflate(R.layout.fragment_present_card_view, container, false)
      // viewId always holds the ID being looked up, so the exception at the end names the first
      // required view that was not found.
      var viewId = R.id.custom_lay
      val customLay = ViewBindings.findChildViewById<LinearLayout>(view, viewId)
      if (customLay != null) {
         viewId = R.id.default_lay
         val defaultLay = ViewBindings.findChildViewById<LinearLayout>(view, viewId)
         if (defaultLay != null) {
            viewId = R.id.inset_card_lay
            val insetCardLay = ViewBindings.findChildViewById<LinearLayout>(view, viewId)
            if (insetCardLay != null) {
               viewId = R.id.layout_display_2
               val layoutDisplay = ViewBindings.findChildViewById<View>(view, viewId)
               if (layoutDisplay != null) {
                  val layoutDisplayBinding = CustomerVideoBinding.bind(layoutDisplay)
                  viewId = R.id.manual_entry
                  // manual_entry and manual_entry_dash are only checked for presence; the binding
                  // does not keep them.
                  if (ViewBindings.findChildViewById<RelativeLayout>(view, viewId) != null) {
                     viewId = R.id.manual_entry_dash
                     if (ViewBindings.findChildViewById<LinearLayout>(view, viewId) != null) {
                        viewId = R.id.manual_entry_view
                        val manualEntryView = ViewBindings.findChildViewById<CardView>(view, viewId)
                        if (manualEntryView != null) {
                           viewId = R.id.tap_card_lay
                           val tapCardLay = ViewBindings.findChildViewById<LinearLayout>(view, viewId)
                           if (tapCardLay != null) {
                              // The root must be a FrameLayout; any other root type makes this
                              // cast throw ClassCastException.
                              return PresentCardViewBinding(
                                 view as FrameLayout,
                                 customLay,
                                 defaultLay,
                                 insetCardLay,
                                 layoutDisplayBinding,
                                 manualEntryView,
                                 tapCardLay)
                           }
                        }
                     }
                  }
               }
            }
         }
      }
      throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(viewId))
   }

   @SuppressLint("WrongViewCast")
   override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?
   ): View {
      // The default back and outside-touch cancel is turned off; the Dialog subclass in
      // onCreateDialog handles back itself.
      isCancelable = false
      mFragmentPresentCardViewBinding = bindPresentCardView(inflater, container)

      // These are companion fields, so each new view overwrites them and they hold the most
      // recently created fragment's layouts until its view is destroyed.
      insetCardLayout = mFragmentPresentCardViewBinding.insetCardLay
      tapCardLayout = mFragmentPresentCardViewBinding.tapCardLay

      // Card modes limited to swipe hide the chip and tap icons with INVISIBLE, so they keep their
      // layout space.
      if (tranMode == Tranmode().EBT_FOOD || tranMode == Tranmode().EBT_CASH || tranMode == Tranmode().GIFT_CARD) {
         mFragmentPresentCardViewBinding.insetCardLay.visibility = View.INVISIBLE
         mFragmentPresentCardViewBinding.tapCardLay.visibility = View.INVISIBLE
      } else {
         mFragmentPresentCardViewBinding.insetCardLay.visibility = View.VISIBLE
         mFragmentPresentCardViewBinding.tapCardLay.visibility = View.VISIBLE
      }
      if (transaction != null && transaction!!.isManual == 1) {
         val tran = transaction!!.tranCode
         if (tran in listOf(
                 Trancode().SALE,
                 Trancode().RETURN,
                 Trancode().PRE_AUTH,
                 Trancode().PRE_AUTH,
                 Trancode().EBT_BALANCE,
                 Trancode().BALANCE_ENQUIRY,
                 Trancode().WITHDRAWAL,
                 Trancode().GIFT_ACTIVATION,
                 Trancode().GIFT_DEACTIVATION,
                 Trancode().GIFT_ADDVAL
             )
         ) {
            mFragmentPresentCardViewBinding.manualEntryView.visibility = View.VISIBLE
            if (transaction!!.cardReadTimeout > 0) {
               transaction!!.cardReadTimeout
            }
         }
      }

      // Becomes true only when the merchant layout inflates without error. It is passed as
      // depositCheck, so showPresentation does not overwrite the custom screen.
      var success = false
      if (ValorSDK.merchantFaceLay > 0) {
         try {
            mFragmentPresentCardViewBinding.customLay.addView(
               LayoutInflater.from(context).inflate(ValorSDK.merchantFaceLay, null)
            )
            mFragmentPresentCardViewBinding.defaultLay.visibility = View.GONE
            mFragmentPresentCardViewBinding.customLay.visibility = View.VISIBLE
            success = true
            if (ValorSDK.merchantUIListener != null) {
               ValorSDK.merchantUIListener!!.onUIUpdate(mFragmentPresentCardViewBinding.rootView)
            }
         } catch (e: Exception) {
            e.printStackTrace()
         }
      }

      // On a single display this returns at once, so displayBinding stays null and no video plays.
      showPresentation(pinMode, success)

      mFragmentPresentCardViewBinding.manualEntryView.setOnClickListener { v -> onDisplayManualClick(v) }
      return mFragmentPresentCardViewBinding.rootView
   }

   fun onVideoPrepared(mp: MediaPlayer) {
      // Sets the volume to full and loops the video, so the instruction repeats until the dialog
      // closes.
      mp.setVolume(1f, 1f)
      mp.isLooping = true

      // Get video width and height
      val videoWidth = mp.videoWidth
      val videoHeight = mp.videoHeight

      // Get video view dimensions
      val screenWidth = displayBinding!!.video.width
      val screenHeight = displayBinding!!.video.height

      // Calculate scaling factor to fit the video within the view without distortion
      val scaleX = screenWidth / videoWidth.toFloat()
      val scaleY = screenHeight / videoHeight.toFloat()
      // Using the smaller ratio fits the whole video inside the view. For example, a 1280x720
      // video in an 800x600 view gives scaleX 0.625 and scaleY 0.833, so the video is 800x450. If
      // the view has not been laid out yet, a width of 0 gives a scale of 0 and a 0x0 video.
      val scaleFactor = min(scaleX, scaleY)

      // Calculate new video dimensions
      val newWidth = (videoWidth * scaleFactor).toInt()
      val newHeight = (videoHeight * scaleFactor).toInt()

      // Set the new dimensions for the video
      val params = displayBinding!!.video.layoutParams
      params.width = newWidth
      params.height = newHeight
      displayBinding!!.video.layoutParams = params
   }

   /**
    * The prepared listener is set before start(), so scaling runs once the media has loaded.
    * setZOrderOnTop puts the video surface above the rest of the window.
    */
   fun playVideo(videoPath: String) {
      displayBinding!!.video.setVideoURI(Uri.parse(videoPath))
      displayBinding!!.video.setZOrderOnTop(true)
      displayBinding!!.video.setSoundEffectsEnabled(true)
      displayBinding!!.video.setOnPreparedListener { mp: MediaPlayer -> onVideoPrepared(mp) }
      displayBinding!!.video.isEnabled = false
      displayBinding!!.video.start()
   }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroyView() {
        // Identity checks keep a newer fragment's layouts in the companion fields from being
        // cleared by an older fragment's teardown.
        if (insetCardLayout === mFragmentPresentCardViewBinding.insetCardLay) insetCardLayout = null
        if (tapCardLayout === mFragmentPresentCardViewBinding.tapCardLay) tapCardLayout = null
        super.onDestroyView()
    }

    /**
     * DialogFragment calls this before onCreateView, which is why tranMode, pinMode and
     * transaction are set here and are ready when the view is built. Missing arguments throw at
     * arg!!, and a missing "Obj" leaves transaction null.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var layout = RelativeLayout(getActivity());
        layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val dialog: Dialog = object : Dialog(requireActivity()) {
            @Deprecated("Deprecated in Java")
            override fun onBackPressed() {
                // Removing the fragment with commitAllowingStateLoss avoids the
                // IllegalStateException that dismiss() could throw after the state has been saved.
                if (isAdded && !isStateSaved) dismiss() else requireActivity().supportFragmentManager.beginTransaction().remove(this@PresentCardDialogFragment).commitAllowingStateLoss()
                // Back press always aborts the pending input: PIN entry when pinMode is 1,
                // otherwise the EMV card read.
                if (pinMode == 1){
                    try {
                        PinpadDialog.instance!!.pinpad?.cancelPinInput()
                    } catch (ignored: Exception) {
                    }
                } else{
                    CardTransactionHandler().cancelEmv()
                }
            }
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        // The window is white and full screen, and clearing FLAG_NOT_FOCUSABLE lets the dialog
        // take key and touch focus.
        Objects.requireNonNull(dialog.window)!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        dialog.window!!.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        val arg = arguments
        tranMode = arg!!.getInt("tranMode", 0)
        pinMode = arg.getInt("pinmode")
        transaction = arg.getSerializable("Obj") as TransactionInfo?
        return dialog
    }
}
