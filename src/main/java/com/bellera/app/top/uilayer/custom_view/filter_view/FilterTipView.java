/*
 * Offers three mutually exclusive filter choices (untipped, tipped and non-cash), each a card
 * holding a radio button. Card clicks and radio-button changes both lead into selectUnTipLayout,
 * selectTipLayout or selectNonCashLayout. Each of these first checks its own button and relies on
 * that button's change listener to re-enter the same method; on that second pass it unchecks the
 * other two and tells the TipSelectionListener. Each change listener also paints its card with the
 * overlay colour when checked and white when not, so card colour follows check state after every
 * change.
 */
package com.bellera.app.top.uilayer.custom_view.filter_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;

import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.interfaces.TipSelectionListener;

public class FilterTipView extends FrameLayout {

    private AppCompatRadioButton unTipCheckBox, tippedCheckBox,nonCashCheckBox;
    private CardView unTipCard, tippedCard,nonCashCard;
    private TipSelectionListener tipSelectionListener = null;

    public FilterTipView(Context context) {
        super(context);
        init();
    }

    public FilterTipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FilterTipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setTipSelectionListener(TipSelectionListener tipSelectionListener) {
        this.tipSelectionListener = tipSelectionListener;
    }

    private void init() {
        inflate(getContext(), R.layout.view_filter_tip, this);
        initViews();
    }

    private void initViews() {
        unTipCard = findViewById(R.id.vft_unTipCard);
        tippedCard = findViewById(R.id.vft_tippedCard);
        nonCashCard = findViewById(R.id.vft_nonCashCard);

        unTipCheckBox = findViewById(R.id.vft_unTipRadioButton);
        tippedCheckBox = findViewById(R.id.vft_tippedRadioButton);
        nonCashCheckBox = findViewById(R.id.vft_nonCashRadioButton);

        unTipCard.setOnClickListener(v -> {
            selectUnTipLayout();
        });

        tippedCard.setOnClickListener(v -> {
            selectTipLayout();
        });

        nonCashCard.setOnClickListener(v -> {
            selectNonCashLayout();
        });

        // Only a change to checked drives selection. Unchecking, whether because another option
        // was picked or from setUnTipCheckBox(false), just repaints the card white and notifies no
        // listener.
        unTipCheckBox.setOnCheckedChangeListener((cButton, isChecked) -> {
            if(isChecked){
                selectUnTipLayout();
            }
            unTipCard.setCardBackgroundColor(getResources().getColor(isChecked ? R.color.primary_overlay : R.color.white));
        });

        tippedCheckBox.setOnCheckedChangeListener((cButton, isChecked) -> {
            if(isChecked){
                selectTipLayout();
            }
            tippedCard.setCardBackgroundColor(getResources().getColor(isChecked ? R.color.primary_overlay : R.color.white));
        });

        nonCashCheckBox.setOnCheckedChangeListener((cButton, isChecked) -> {
            if(isChecked){
                selectNonCashLayout();
            }
            nonCashCard.setCardBackgroundColor(getResources().getColor(isChecked ? R.color.primary_overlay : R.color.white));
        });
    }

    /**
     * true goes through the change listener, so it selects this option exclusively and notifies
     * the listener; false only clears it. Passing the current state changes nothing, because
     * setChecked raises no change event then.
     */
    public void setUnTipCheckBox(boolean chk){
        if(unTipCheckBox!=null){
            unTipCheckBox.setChecked(chk);
        }
    }

    public void setTippedCheckBox(boolean chk){
        if(tippedCheckBox != null){
            tippedCheckBox.setChecked(chk);
        }
    }

    public void setNonCashCheckBox(boolean chk){
        if(nonCashCheckBox != null){
            nonCashCheckBox.setChecked(chk);
        }
    }

    /**
     * Two-pass selection. Example: the untipped card is tapped while unchecked. Pass one checks
     * the button and returns. The change listener calls back in, and pass two finds it checked,
     * unchecks tipped and non-cash (their listeners repaint them white) and reports
     * onTipLayoutSelected(true) once. Tapping it again while checked skips pass one and reports
     * again.
     */
    private void selectUnTipLayout(){
        if(!unTipCheckBox.isChecked()){
            unTipCheckBox.setChecked(true);
            return;
        }
        unTipCheckBox.setChecked(true);
        tippedCheckBox.setChecked(false);
        nonCashCheckBox.setChecked(false);
        if(tipSelectionListener!=null) {
            tipSelectionListener.onTipLayoutSelected(true);
        }
    }

    /**
     * Sends the same onTipLayoutSelected(true) as the untipped option. A listener that needs to
     * know which was chosen can call isTippedSelected or isUnTippedSelected, which are already
     * updated when it is called.
     */
    private void selectTipLayout(){
        if(!tippedCheckBox.isChecked()){
            tippedCheckBox.setChecked(true);
            return;
        }
        tippedCheckBox.setChecked(true);
        unTipCheckBox.setChecked(false);
        nonCashCheckBox.setChecked(false);
        if(tipSelectionListener!=null) {
            tipSelectionListener.onTipLayoutSelected(true);
        }
    }

    /**
     * Reports through onNonCashSelected(true) instead of onTipLayoutSelected.
     */
    private void selectNonCashLayout(){
        if(!nonCashCheckBox.isChecked()){
            nonCashCheckBox.setChecked(true);
            return;
        }
        nonCashCheckBox.setChecked(true);
        tippedCheckBox.setChecked(false);
        unTipCheckBox.setChecked(false);
        if(tipSelectionListener!=null) {
            tipSelectionListener.onNonCashSelected(true);
        }
    }


    public boolean isUnTippedSelected(){
        return unTipCheckBox.isChecked();
    }

    public boolean isTippedSelected(){
        return tippedCheckBox.isChecked();
    }

    public boolean isNonCashSelected(){
        return nonCashCheckBox.isChecked();
    }

    /**
     * Shows or hides the tipped and untipped cards together and leaves the non-cash card as it is.
     * GONE also removes them from the layout.
     */
    public void visibleTipLayouts(boolean isVisible){
        if(tippedCard !=null){
            tippedCard.setVisibility(isVisible ? VISIBLE : GONE);
        }

        if(unTipCard!=null){
            unTipCard.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }

    /**
     * Only ever shows the non-cash card; nothing in this class hides it again.
     */
    public void visibleNonCashTxnCard(){
        if(nonCashCard!=null){
            nonCashCard.setVisibility(VISIBLE);
        }
    }
}
