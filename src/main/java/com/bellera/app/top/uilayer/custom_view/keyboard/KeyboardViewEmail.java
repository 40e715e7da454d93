/*
 * Provides an on-screen keyboard with a digit row and QWERTY letters that turns key taps into
 * KeyBoardListenerEmail callbacks. Tapping a key tagged "letter_button" sends its current label as
 * typed text. OK and backspace send done and delete, and a long press on backspace sends
 * clear-all. isUpperCase and isSpecialCharacter hold the view state: the case key rewrites the 26
 * letter labels in place, and the symbol key swaps them between the symbols and letters string
 * arrays while showing or hiding the hyphen and underscore keys. The digit and plus keys stay
 * outside that relabel list, so neither mode changes them.
 */
package com.bellera.app.top.uilayer.custom_view.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.bellera.app.top.R;
import com.bellera.app.top.utility.Utils;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Locale;

public class KeyboardViewEmail extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Optional. Every callback site checks it for null, so taps before it is set only change
     * labels.
     */
    private KeyBoardListenerEmail keyBoardListener;
    /**
     * Kept to resolve the theme's primary color for the rate key in symbols mode.
     */
    private final Context MyContext;

    /**
     * Holds the 26 relabelable letter keys in row order: q to p at indexes 0–9, a to l at 10–18, z
     * to m at 19–25. Index i takes entry i of symbols_array or letters_array, so both arrays need
     * at least 26 entries in that order. Digit keys are not included.
     */
    private final ArrayList<TextView> textViewArrayList = new ArrayList<>();
    /**
     * Starts true, so the first tap on the case key flips it to false and lowercases every letter
     * label.
     */
    private boolean isUpperCase = true;
    /**
     * True while the letter keys show symbols. The case key is hidden then, so changeCase cannot
     * run in that mode.
     */
    private boolean isSpecialCharacter = false;

    public KeyboardViewEmail(@NonNull @NotNull Context context) {
        super(context);
        MyContext = context;
        init();
    }

    public KeyboardViewEmail(@NonNull @NotNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
        super(context, attrs);
        MyContext = context;
        init();
    }

    public KeyboardViewEmail(@NonNull @NotNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        MyContext = context;
        init();
    }

    /**
     * Accepts null. Callbacks are skipped while no listener is set.
     */
    public void setKeyBoardListener(KeyBoardListenerEmail listener) {
        keyBoardListener = listener;
    }


    /**
     * Inflates the layout into this view before initViews looks up keys in it. Every constructor
     * calls this, so the keys exist once the view is built.
     */
    private void init() {
        inflate(getContext(), R.layout.custom_keyboard_email, this);
        initViews();
    }

    /**
     * Wires every key to this view's click handler, fills textViewArrayList and starts in letters
     * mode. Only backspace also gets a long-click handler.
     */
    private void initViews() {
        // The digit keys receive clicks but are never added to textViewArrayList, so case and
        // symbol modes leave their labels alone. They type only if the layout tags them
        // letter_button.
        $(R.id.t9_key_0).setOnClickListener(this);
        $(R.id.t9_key_1).setOnClickListener(this);
        $(R.id.t9_key_2).setOnClickListener(this);
        $(R.id.t9_key_3).setOnClickListener(this);
        $(R.id.t9_key_4).setOnClickListener(this);
        $(R.id.t9_key_5).setOnClickListener(this);
        $(R.id.t9_key_6).setOnClickListener(this);
        $(R.id.t9_key_7).setOnClickListener(this);
        $(R.id.t9_key_8).setOnClickListener(this);
        $(R.id.t9_key_9).setOnClickListener(this);

        $(R.id.t9_key_q).setOnClickListener(this);
        $(R.id.t9_key_w).setOnClickListener(this);
        $(R.id.t9_key_e).setOnClickListener(this);
        $(R.id.t9_key_r).setOnClickListener(this);
        $(R.id.t9_key_t).setOnClickListener(this);
        $(R.id.t9_key_y).setOnClickListener(this);
        $(R.id.t9_key_u).setOnClickListener(this);
        $(R.id.t9_key_i).setOnClickListener(this);
        $(R.id.t9_key_o).setOnClickListener(this);
        $(R.id.t9_key_p).setOnClickListener(this);

        $(R.id.t9_key_a).setOnClickListener(this);
        $(R.id.t9_key_s).setOnClickListener(this);
        $(R.id.t9_key_d).setOnClickListener(this);
        $(R.id.t9_key_f).setOnClickListener(this);
        $(R.id.t9_key_g).setOnClickListener(this);
        $(R.id.t9_key_h).setOnClickListener(this);
        $(R.id.t9_key_j).setOnClickListener(this);
        $(R.id.t9_key_k).setOnClickListener(this);
        $(R.id.t9_key_l).setOnClickListener(this);

        $(R.id.t9_key_z).setOnClickListener(this);
        $(R.id.t9_key_x).setOnClickListener(this);
        $(R.id.t9_key_c).setOnClickListener(this);
        $(R.id.t9_key_v).setOnClickListener(this);
        $(R.id.t9_key_b).setOnClickListener(this);
        $(R.id.t9_key_n).setOnClickListener(this);
        $(R.id.t9_key_m).setOnClickListener(this);

        // Rate, space, hyphen, plus and underscore type only when tagged letter_button. Otherwise
        // none of onClick's id branches matches them and the tap does nothing. The plus key is
        // never hidden by either mode.
        $(R.id.t9_key_rate).setOnClickListener(this);
        $(R.id.t9_key_backspace).setOnClickListener(this);
        $(R.id.t9_key_backspace).setOnLongClickListener(this);
        $(R.id.t9_key_ok).setOnClickListener(this);
        $(R.id.t9_key_all_symbol).setOnClickListener(this);
        $(R.id.t9_key_small_characters).setOnClickListener(this);
        $(R.id.t9_key_all_space).setOnClickListener(this);
        $(R.id.t9_key_hyphen).setOnClickListener(this);
        $(R.id.t9_key_plus).setOnClickListener(this);
        $(R.id.t9_key_under_score).setOnClickListener(this);

        // The order of insertion here sets each key's index in the label arrays. Reordering or
        // adding keys shifts which entry lands on which key.
        textViewArrayList.add((TextView) $(R.id.t9_key_q));
        textViewArrayList.add((TextView) $(R.id.t9_key_w));
        textViewArrayList.add((TextView) $(R.id.t9_key_e));
        textViewArrayList.add((TextView) $(R.id.t9_key_r));
        textViewArrayList.add((TextView) $(R.id.t9_key_t));
        textViewArrayList.add((TextView) $(R.id.t9_key_y));
        textViewArrayList.add((TextView) $(R.id.t9_key_u));
        textViewArrayList.add((TextView) $(R.id.t9_key_i));
        textViewArrayList.add((TextView) $(R.id.t9_key_o));
        textViewArrayList.add((TextView) $(R.id.t9_key_p));

        textViewArrayList.add((TextView) $(R.id.t9_key_a));
        textViewArrayList.add((TextView) $(R.id.t9_key_s));
        textViewArrayList.add((TextView) $(R.id.t9_key_d));
        textViewArrayList.add((TextView) $(R.id.t9_key_f));
        textViewArrayList.add((TextView) $(R.id.t9_key_g));
        textViewArrayList.add((TextView) $(R.id.t9_key_h));
        textViewArrayList.add((TextView) $(R.id.t9_key_j));
        textViewArrayList.add((TextView) $(R.id.t9_key_k));
        textViewArrayList.add((TextView) $(R.id.t9_key_l));

        textViewArrayList.add((TextView) $(R.id.t9_key_z));
        textViewArrayList.add((TextView) $(R.id.t9_key_x));
        textViewArrayList.add((TextView) $(R.id.t9_key_c));
        textViewArrayList.add((TextView) $(R.id.t9_key_v));
        textViewArrayList.add((TextView) $(R.id.t9_key_b));
        textViewArrayList.add((TextView) $(R.id.t9_key_n));
        textViewArrayList.add((TextView) $(R.id.t9_key_m));

        // Starts in letters mode: hyphen, underscore and their companion views stay hidden until
        // setSpecialCharacters shows them.
        AppCompatButton hyphen = (AppCompatButton) findViewById(R.id.t9_key_hyphen);
        AppCompatButton underScore = (AppCompatButton) findViewById(R.id.t9_key_under_score);

        View viewHyphen = findViewById(R.id.viewHyphen);
        View viewUnderScore = findViewById(R.id.viewUnderScore);

        hyphen.setVisibility(GONE);
        underScore.setVisibility(GONE);
        viewHyphen.setVisibility(GONE);
        viewUnderScore.setVisibility(GONE);

    }


    /**
     * Routes a tap by tag first, then by id. The symbol and case keys are excluded from the text
     * path even if tagged, so they always reach their mode branches. An untagged key matching none
     * of the ids is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() != null && "letter_button".equals(v.getTag()) && v.getId() != R.id.t9_key_all_symbol && v.getId() != R.id.t9_key_small_characters) {
            // set normal letter
            if (keyBoardListener != null) {
                // Sends the label as shown, so one key can type a letter, its other case or a
                // symbol, depending on the current mode.
                keyBoardListener.onTyping(((TextView) v).getText().toString());
            }
        } else {
            if (v.getId() == R.id.t9_key_ok) {
                // set Done
                if (keyBoardListener != null) {
                    keyBoardListener.onDone();
                }
            } else if (v.getId() == R.id.t9_key_backspace) {
                // Set delete
                if (keyBoardListener != null) {
                    keyBoardListener.onDeleteText();
                }
            } else if (v.getId() == R.id.t9_key_small_characters) {
                changeCase();
            } else if (v.getId() == R.id.t9_key_all_symbol) {
                // Forced to true because leaving symbols mode reloads letters_array and labels the
                // case key all_small_abc, which is the label changeCase uses in its uppercase
                // branch. This keeps the next case tap lowercasing.
                isUpperCase = true;
                setSpecialCharacters();

            }
        }
    }

    /**
     * Only backspace has this listener. Returning false leaves the long press unhandled, so
     * Android still delivers the click on release, and onDeleteText runs after onClearAll.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.t9_key_backspace) {
            if (keyBoardListener != null) {
                keyBoardListener.onClearAll();
            }
        }
        return false;
    }

    /**
     * Flips isSpecialCharacter and redraws for the new mode. Example: from letters, a tap relabels
     * the 26 letter keys from symbols_array (q takes entry 0, z takes entry 19), hides the case
     * key, shows hyphen and underscore, tints the rate key with the theme primary and labels the
     * symbol key all_abc. The next tap restores letters_array, black rate text and the case key
     * labelled all_small_abc. An array shorter than 26 entries makes the loop throw
     * ArrayIndexOutOfBoundsException.
     */
    private void setSpecialCharacters() {
        isSpecialCharacter ^= true;

        TextView symbols = (TextView) findViewById(R.id.t9_key_all_symbol);
        TextView special = (TextView) findViewById(R.id.t9_key_rate);
        TextView change_case = (TextView) findViewById(R.id.t9_key_small_characters);
        AppCompatButton hyphen = (AppCompatButton) findViewById(R.id.t9_key_hyphen);
        AppCompatButton underScore = (AppCompatButton) findViewById(R.id.t9_key_under_score);

        View viewHyphen = findViewById(R.id.viewHyphen);
        View viewUnderScore = findViewById(R.id.viewUnderScore);

        if (isSpecialCharacter) {

            symbols.setText(getResources().getString(R.string.all_abc));
            change_case.setVisibility(View.GONE);

            hyphen.setVisibility(View.VISIBLE);
            underScore.setVisibility(View.VISIBLE);
            viewHyphen.setVisibility(View.VISIBLE);
            viewUnderScore.setVisibility(View.VISIBLE);

            special.setTextColor(Utils.getColorCodeFromAttr(MyContext, com.google.android.material.R.attr.colorPrimary));

            String[] newListSymbols = getResources().getStringArray(R.array.symbols_array);
            for (int i = 0; i < textViewArrayList.size(); i++) {
                textViewArrayList.get(i).setText(newListSymbols[i]);
            }
        } else {

            symbols.setText(getResources().getString(R.string.all_symbol));
            change_case.setVisibility(View.VISIBLE);

            hyphen.setVisibility(View.GONE);
            underScore.setVisibility(View.GONE);
            viewHyphen.setVisibility(View.GONE);
            viewUnderScore.setVisibility(View.GONE);

            change_case.setText(getResources().getString(R.string.all_small_abc));
            special.setTextColor(getResources().getColor(R.color.black));

            // Set Letters
            String[] oldListLetters = getResources().getStringArray(R.array.letters_array);
            for (int i = 0; i < textViewArrayList.size(); i++) {
                textViewArrayList.get(i).setText(oldListLetters[i]);
            }

        }
    }

    /**
     * Converts the current labels in place using the root locale, so the letters keep the same
     * characters whatever the device locale.
     */
    private void changeCase() {
        // Rewrites whatever the labels show now. It is only reachable in letters mode, because the
        // case key is hidden while symbols are shown.
        isUpperCase ^= true;
        // The case key's label tracks isUpperCase: all_small_abc when true and all_abc when false.
        // setSpecialCharacters uses the same pairing when it returns to letters.
        TextView textView = (TextView) findViewById(R.id.t9_key_small_characters);
        if (isUpperCase) {
            textView.setText(getResources().getString(R.string.all_small_abc));
            for (TextView item : textViewArrayList
            ) {
                item.setText(item.getText().toString().toUpperCase(Locale.ROOT));
            }
        } else {
            textView.setText(getResources().getString(R.string.all_abc));

            for (TextView item : textViewArrayList) {
                item.setText(item.getText().toString().toLowerCase(Locale.ROOT));
            }
        }

    }


    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        return (T) super.findViewById(id);
    }
}
