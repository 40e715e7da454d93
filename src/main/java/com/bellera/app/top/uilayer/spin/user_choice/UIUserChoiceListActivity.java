/*
 * Shows the choices held in the shared LocalSpinConnector.spinBuffer JSON as a list and writes the
 * user's answer back into that buffer before sending it with LocalSpinConnector. onCreate builds
 * the views and starts a countdown, then setData fills the list from the buffer keys
 * userChoiceTitle and userChoiceArray. The adapter reports taps through listener, which stores the
 * current pick that validation later reads. The page closes with result code 1 in two cases: OK
 * sends a Success status, or the countdown ends and a Cancel status is sent. The timer is
 * cancelled on success so both paths do not run.
 */
package com.bellera.app.top.uilayer.spin.user_choice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class UIUserChoiceListActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private Context context;
    private Activity activity;
    private CommonAppPreference preference;
    private AppCompatTextView textViewTitle;
    private CountDownTimer timer;

    /**
     * Null until the adapter reports a pick; validation refuses to submit while this is null or
     * its selected flag is false.
     */
    private UserChoiceObject selectedChoiceObject = null;

    /**
     * Passed to the adapter; anything other than a UserChoiceObject clears the current pick.
     */
    UserChoiceListener listener = choiceObject -> {
        if (choiceObject instanceof UserChoiceObject) {
            selectedChoiceObject = (UserChoiceObject) choiceObject;
        } else {
            selectedChoiceObject = null;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uiuser_choice_list);
        initView();
        setData();
    }

    private void initView() {
        context = UIUserChoiceListActivity.this;
        activity = UIUserChoiceListActivity.this;
        preference = new CommonAppPreference(context);

        recyclerView = findViewById(R.id.recyclerView);
        View layoutToolbar = findViewById(R.id.user_choice_toolbar);
        textViewTitle = layoutToolbar.findViewById(R.id.toolBarTitle);
        AppCompatButton buttonOk = findViewById(R.id.buttonOk);

        LinearLayout backLayout = layoutToolbar.findViewById(R.id.tl_backLinear);
        LinearLayout nextLayout = layoutToolbar.findViewById(R.id.tl_nextLinear);

        // With back and next hidden, and the back key ignored below, OK and the countdown are the
        // only ways off this page.
        backLayout.setVisibility(View.GONE);
        nextLayout.setVisibility(View.GONE);

        buttonOk.setOnClickListener(v -> validation());
        // The countdown starts here, before setData, and relabels the OK button every second. When
        // it ends with network access, the buffer is marked Cancel with an empty choice and still
        // sent. Without network the shared buffer is dropped and the process flag reset instead.
        // Both branches set spinAcceptFlag and close with result 1.
        timer = alertLifeTime(buttonOk, timedOut -> {
            if (timedOut) {
                if (Utils.isNetWorkConnected()) {
                    try {
                        LocalSpinConnector.spinBuffer.put("userSelectedChoice", "");
                        LocalSpinConnector.spinBuffer.put("userSelectedChoiceStatus", "Cancel");
                        LocalSpinConnector connector = new LocalSpinConnector();
                        connector.sendResponse(activity);
                        preference.putBoolean("spinAcceptFlag", true);
                    } catch (JSONException e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                    }
                } else {
                    LocalSpinConnector.spinBuffer = null;
                    LocalSpinConnector.isProcessStarted = false;
                    preference.putBoolean("spinAcceptFlag", true);
                    Toast.makeText(context, context.getResources().getString(R.string.please_check_network_and_try_again), Toast.LENGTH_SHORT).show();
                }
                closePage(1);
            }
        });
    }

    private void setData() {
        try {

            // Any failure in this block, such as a missing key or a userChoiceArray value that is
            // not a JSON array, is logged and leaves the list without an adapter.
            if (Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString("userChoiceTitle"))) {
                textViewTitle.setText(LocalSpinConnector.spinBuffer.getString("userChoiceTitle"));
            } else {
                textViewTitle.setText("");
            }

            JSONArray choiceArray = new JSONArray(LocalSpinConnector.spinBuffer.getString("userChoiceArray"));

            ArrayList<UserChoiceObject> choiceObjectArrayList = new ArrayList<>();
            ArrayList<Integer> colorCodeList = new ArrayList<>();
            colorCodeList = getColorCode(context);
            int index = 0;
            // Colours repeat in order once the four run out: with six choices, i = 4 maps to 4 % 4
            // = 0 and i = 5 to 1; below the list size the index is i itself. Each choice starts
            // unselected.
            for (int i = 0; i < choiceArray.length(); i++) {
                if (i >= colorCodeList.size()) {
                    index = i % colorCodeList.size();
                } else {
                    index = i;
                }
                choiceObjectArrayList.add(new UserChoiceObject(choiceArray.get(i).toString(), (colorCodeList.get(index)), false));
            }

            SpinUserChoiceAdapter choiceAdapter = new SpinUserChoiceAdapter(context, choiceObjectArrayList, listener);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(choiceAdapter);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    private void validation() {
        // With no network only the toast is shown and the page stays open, so the countdown keeps
        // running and may still end in a Cancel.
        if (selectedChoiceObject != null && selectedChoiceObject.isSelected()) {
            if (Utils.isNetWorkConnected()) {
                try {
                    LocalSpinConnector.spinBuffer.put("userSelectedChoice", selectedChoiceObject.getName());
                    LocalSpinConnector.spinBuffer.put("userSelectedChoiceStatus", "Success");
                } catch (JSONException e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
                // Cancelling before sending keeps onFinish from later sending a second, Cancel
                // response.
                if (timer != null) {
                    timer.cancel();
                }
                LocalSpinConnector connector = new LocalSpinConnector();
                connector.sendResponse(activity);
                preference.putBoolean("spinAcceptFlag", true);
                closePage(1);
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.please_check_network_and_try_again), Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                // With nothing picked the buffer's title is shown again as a prompt; concatenating
                // with an empty string turns a null into text.
                Toast.makeText(context, "" + LocalSpinConnector.spinBuffer.get("userChoiceTitle"), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }
    }

    /**
     * setData hands these out by index, so the first choice gets green_dark.
     */
    private ArrayList<Integer> getColorCode(Context context) {
        ArrayList<Integer> colorList = new ArrayList<>();
        colorList.add(context.getResources().getColor(R.color.green_dark));
        colorList.add(context.getResources().getColor(R.color.blue_dark1));
        colorList.add(context.getResources().getColor(R.color.red));
        colorList.add(context.getResources().getColor(R.color.orange_dark1));
        return colorList;
    }

    /**
     * Reads the timeout from the buffer in seconds and converts it to milliseconds: "30" becomes
     * 30000. A missing, empty or non-numeric value keeps the 15000 ms default. The timer ticks
     * every second and passes true to listener when it runs out.
     */
    private CountDownTimer alertLifeTime(AppCompatButton timerTxt, CommunicationListener listener) {
        int timerInt = 15000;

        try {
            if (LocalSpinConnector.spinBuffer.has(SpinConstants.timeout) && Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString(SpinConstants.timeout))) {
                timerInt = Integer.parseInt(LocalSpinConnector.spinBuffer.getString(SpinConstants.timeout)) * 1000;
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }

        return new CountDownTimer(timerInt, 1000) {
            @Override
            public void onTick(long l) {
                if (timerTxt != null) {
                    // Remaining milliseconds become two-digit whole seconds: 9400 gives 9, padded
                    // to "09", while 12000 stays "12".
                    String second = String.valueOf(l / 1000);
                    if (second.length() == 1) {
                        second = "0" + second;
                    }
                    timerTxt.setText(getResources().getString(R.string.ok) + " (" + second + ")");
                }
            }

            @Override
            public void onFinish() {
                listener.communicationStatus(true);
            }
        }.start();
    }

    /**
     * Does nothing, so the back key neither closes the page nor reports a result.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Returns backCase as the result code with an empty Intent, then finishes; both calls pass 1.
     */
    private void closePage(int backCase) {
        Intent data = new Intent();
        setResult(backCase, data);
        finish();
    }
}
