/*
 * Settings page for three choices: language, colour theme and "feel". Each is shown in its own
 * vertical list built from fixed entries, with the stored value pre-selected. Tapping a row only
 * records a pending value in a changed* field. Done compares the pending values with those read at
 * creation; it saves each one that differs and restarts the app, or closes with RESULT_FIRST_USER
 * if none differ. An idle timer from ScreenTimeOut starts in onResume and stops in onPause and
 * before applying changes. Touches, key releases and row taps restart it. When it fires, timeOut
 * closes the page.
 */
package com.bellera.app.top.uilayer.settings.lanuage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.FeelHelper;
import com.bellera.app.top.business.ThemeHelper;
import com.bellera.app.top.business.language.LocalManageUtil;
import com.bellera.app.top.business.models.FeelModel;
import com.bellera.app.top.business.models.LanguageModel;
import com.bellera.app.top.business.models.ThemeModel;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOutCallback;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.adapters.FeelListAdapter;
import com.bellera.app.top.uilayer.adapters.LanguageListAdapter;
import com.bellera.app.top.uilayer.adapters.ThemeListAdapter;
import com.bellera.app.top.uilayer.interfaces.ListItemClickListener;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LanguageActivity extends BaseActivity implements ScreenTimeOutCallback {

    private Context context;
    private RecyclerView recyclerView;
    /**
     * Filled once by populateLanguageList. Row order is the display order.
     */
    private final ArrayList<LanguageModel> languageModelArrayList = new ArrayList<>();
    private final ArrayList<ThemeModel> themeModelArrayList = new ArrayList<>();
    private final ArrayList<FeelModel> feelModelArrayList = new ArrayList<>();
    private LanguageListAdapter languageListAdapter = null;
    /**
     * default* hold the stored values read in initialization. changed* start equal to them and are
     * updated by row taps. applyChanges compares each pair ignoring case.
     */
    private String changedLanguage, defaultLanguage, defaultTheme, changedTheme, defaultFeel, changedFeel;

    private LinearLayout backLinear;
    private LinearLayout doneLinear;

    /**
     * Set to this in initialization, which runs in onCreate before the first onResume, so the
     * timer never starts with a null callback.
     */
    private ScreenTimeOutCallback screenTimeOutCallback = null;

    private RecyclerView themeRecycleView;
    private RecyclerView feelRecycleView;

    private ThemeListAdapter themeListAdapter = null;
    private FeelListAdapter feelListAdapter = null;
    /**
     * True only between onResume and onPause. timeOut reads it.
     */
    private boolean isActivtyForeGround = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        context = LanguageActivity.this;
        initialization();
        setClickEvents();
        initRecyclerView();
    }

    @Override
    protected void onResume() {
        isActivtyForeGround = true;
        startScreenTimeOutThread();
        super.onResume();
    }

    @Override
    protected void onPause() {
        isActivtyForeGround = false;
        stopScreenTimeOutThread();
        super.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stopping then starting resets the idle countdown on every touch the activity receives.
        stopScreenTimeOutThread();
        startScreenTimeOutThread();
        return super.onTouchEvent(event);
    }

    private void startScreenTimeOutThread() {

        // Start and stop both reach the timer through getInstance() on a newly created
        // ScreenTimeOut, not through a field of this activity.
        ScreenTimeOut screenTimeOut = new ScreenTimeOut();
        Utils.logPrint('D',
                "Idle_Screen_Timer startScreenTimeOutThread: " + LanguageActivity.class.getSimpleName() + " ");
        // Runs for ScreenTimeOut.SCREEN_TIME_OUT and reports to this activity's timeOut through
        // screenTimeOutCallback.
        screenTimeOut.getInstance().startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT, screenTimeOutCallback);

    }

    public void stopScreenTimeOutThread() {
        ScreenTimeOut screenTimeOut = new ScreenTimeOut();
        Utils.logPrint('D',
                "Idle_Screen_Timer stopScreenTimeOutThread: " + LanguageActivity.class.getSimpleName() + " ");
        screenTimeOut.getInstance().stopScreenTimeOutThread();
    }

    private void initialization() {
        screenTimeOutCallback = this;
        backLinear = findViewById(R.id.al_backLinear);
        doneLinear = findViewById(R.id.al_doneLinear);
        recyclerView = findViewById(R.id.al_recyclerView);
        themeRecycleView = findViewById(R.id.al_ThemerecyclerView);
        feelRecycleView = findViewById(R.id.al_feel_recycler_view);
        defaultLanguage = LocalManageUtil.getSelectLanguage(context);
        // The second arguments "Cyan" and "Bold" match the ones getThemePreference and
        // getFeelPreference pass below, so pre-selection and change detection read preferences the
        // same way.
        defaultTheme = ThemeHelper.getThemePreference(context, "Cyan");
        defaultFeel = FeelHelper.getFeelPreference(context, "Bold");
        // Making changed* equal to default* means Done with no taps takes the no-change path in
        // applyChanges.
        changedTheme = defaultTheme;
        changedLanguage = defaultLanguage;
        changedFeel = defaultFeel;
    }

    private void setClickEvents() {
        backLinear.setOnClickListener(v -> closePage(RESULT_CANCELED));
        doneLinear.setOnClickListener(v -> {
            // The timer is stopped first so it cannot close the page while changes are being
            // saved.
            stopScreenTimeOutThread();
            String device_model = getDeviceModelInfo();
            if (Utils.isWizorPOSModel(device_model)) {
                // on WizarPOS models the changes are applied on a background thread
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        applyChanges();
                    }
                });
                thread.start();
            } else {
                applyChanges();
            }
        });
    }

    /**
     * Example: defaults en/Cyan/Bold and the user taps only Spanish. The language pair differs, so
     * languageChange saves 2, theme and feel are untouched, and the app restarts. With all three
     * equal, the page just closes with RESULT_FIRST_USER and nothing is saved.
     */
    private void applyChanges() {
        if (defaultLanguage.equalsIgnoreCase(changedLanguage) &&
                defaultTheme.equalsIgnoreCase(changedTheme) && defaultFeel.equalsIgnoreCase(changedFeel)) {
            closePage(RESULT_FIRST_USER);
        } else {
            if (!defaultLanguage.equalsIgnoreCase(changedLanguage)) {
                languageChange();
            }
            if (!defaultTheme.equalsIgnoreCase(changedTheme)) {
                ThemeHelper.setThemePreference(context, changedTheme);
            }
            if (!defaultFeel.equalsIgnoreCase(changedFeel)) {
                FeelHelper.setFeelPreference(context, changedFeel);
                // Set to false whenever the chosen feel differs from the stored one, whichever
                // feel was picked.
                Constants.IS_ELEGANT = false;
            }

            // Any saved change ends in an app restart rather than closing this page with a result.
            Utils.reStartApp(context);
        }
    }

    public void languageChange() {
        // Maps a language code to the index LocalManageUtil stores: "en" saves 1 and "es" saves 2.
        // Any other code saves nothing.
        if (Utils.checkStringValue(changedLanguage)) {
            switch (changedLanguage) {
                case "en":
                    LocalManageUtil.saveSelectLanguage(context, 1);
                    break;
                case "es":
                    LocalManageUtil.saveSelectLanguage(context, 2);
                    break;
            }
        }
    }

    private void getUserSettingPreference() {
        try {
            String lang = LocalManageUtil.getSelectLanguage(context);
            // An empty or invalid stored language leaves every row unselected.
            if (Utils.checkStringValue(lang)) {
                makeSelectionTheLanguage(lang);
            }
        } catch (Exception ex) {
            Utils.logPrint('E', "language:--exp--" + ex.getMessage());
        }
    }

    private void makeSelectionTheLanguage(String language) {
        // Each row is selected exactly when its code matches ignoring case. If no code matches,
        // all rows end up unselected.
        for (int i = 0; i < languageModelArrayList.size(); i++) {
            String pos = languageModelArrayList.get(i).getLanguageCode();
            languageModelArrayList.get(i).setSelected(pos.equalsIgnoreCase(language));
        }
        // Null-guarded, but the adapter is always set by the time adaptToRecyclerView calls this.
        if (languageListAdapter != null) languageListAdapter.notifyDataSetChanged();
    }

    private void getThemePreference() {
        String theme = ThemeHelper.getThemePreference(context, "Cyan");
        if (Utils.checkStringValue(theme)) {
            makeSelectionTheme(theme);
        }
    }

    private void makeSelectionTheme(String theme) {
        // Same rule as the language list: a row is selected exactly when its theme name matches
        // ignoring case.
        for (int i = 0; i < themeModelArrayList.size(); i++) {
            String pos = themeModelArrayList.get(i).getThemeName();
            themeModelArrayList.get(i).setSelected(pos.equalsIgnoreCase(theme));
        }
        if (themeListAdapter != null) themeListAdapter.notifyDataSetChanged();
    }

    private void getFeelPreference() {
        String feel = FeelHelper.getFeelPreference(context, "Bold");
        if (Utils.checkStringValue(feel)) {
            makeSelectionFeel(feel);
        }
    }

    private void makeSelectionFeel(String feel) {
        // Same rule again, matching on feel name.
        for (int i = 0; i < feelModelArrayList.size(); i++) {
            String feelName = feelModelArrayList.get(i).getFeelName();
            feelModelArrayList.get(i).setSelected(feelName.equalsIgnoreCase(feel));
        }
        if (feelListAdapter != null) feelListAdapter.notifyDataSetChanged();
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        LinearLayoutManager themeRecycleViewLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        themeRecycleView.setLayoutManager(themeRecycleViewLayoutManager);
        LinearLayoutManager feelRecycleViewLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        feelRecycleView.setLayoutManager(feelRecycleViewLayoutManager);
        // Each populate step builds its adapter and then marks the stored selection, so the lists
        // show the current values on first draw.
        populateLanguageList();
        populateThemeList();
        populateFeelList();
    }

    private void populateLanguageList() {
        languageModelArrayList.clear();
        // The codes "en" and "es" here must match the switch cases in languageChange and in the
        // tap listener. A row with another code could be tapped but would never be saved.
        languageModelArrayList.add(new LanguageModel(R.drawable.flag_united_states_of_america,
                "United States - English", "en", false));
        languageModelArrayList.add(new LanguageModel(R.drawable.flag_spain, "Spanish",
                "es", false));

        adaptToRecyclerView();
    }

    private void populateThemeList() {
        themeModelArrayList.clear();
        // Theme names are saved exactly as written here, and makeSelectionTheme later matches
        // stored names against them.
        themeModelArrayList.add(new ThemeModel(R.color.cyan, "Cyan", false));
        themeModelArrayList.add(new ThemeModel(R.color.blue_grey_medium, "BlueGrey", false));
        adaptToThemesRecyclerView();
    }

    private void populateFeelList() {
        feelModelArrayList.clear();
        // Feel names are saved exactly as written here, and makeSelectionFeel later matches stored
        // names against them.
        feelModelArrayList.add(new FeelModel(false, "Bold", false));
        feelModelArrayList.add(new FeelModel(true, "ELEGANT", false));
        adaptToFeelRecyclerView();
    }

    private void adaptToRecyclerView() {
        // The adapter is assigned before getUserSettingPreference runs, so
        // makeSelectionTheLanguage can notify it.
        languageListAdapter = new LanguageListAdapter(context, languageModelArrayList);
        recyclerView.setAdapter(languageListAdapter);
        languageListAdapter.setListItemClickListener(new ListItemClickListener() {
            @Override
            public void onItemClicked(int position, Object object) {
                // Any row tap counts as activity and restarts the idle timer.
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                try {
                    if (object instanceof LanguageModel) {
                        // Only "en" and "es" update changedLanguage. Other codes leave the pending
                        // value unchanged.
                        String lang = (String) ((LanguageModel) object).getLanguageCode();
                        if (Utils.checkStringValue(lang)) {
                            switch (lang) {
                                case "en":
                                    changedLanguage = "en";
                                    break;
                                case "es":
                                    changedLanguage = "es";
                                    break;
                            }
                        }
                    }
                } catch (Exception ex) {
                    Utils.logPrint('E', ":--exp--" + ex.getMessage());
                }
            }
        });
        getUserSettingPreference();
    }

    private void adaptToThemesRecyclerView() {
        themeListAdapter = new ThemeListAdapter(context, themeModelArrayList);
        themeRecycleView.setAdapter(themeListAdapter);
        themeListAdapter.setListItemClickListener(new ListItemClickListener() {
            @Override
            public void onItemClicked(int position, Object object) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                try {
                    if (object instanceof ThemeModel) {
                        String theme = ((ThemeModel) object).getThemeName();
                        // Any theme name is taken as the pending value, with no check against the
                        // listed entries.
                        changedTheme = theme;
                    }
                } catch (Exception ex) {
                    Utils.logPrint('E', "ThemeName:--exp--" + ex.getMessage());
                }
            }
        });
        // Pre-selects the stored theme after the adapter exists, so the notify in
        // makeSelectionTheme reaches it.
        getThemePreference();
    }

    private void adaptToFeelRecyclerView() {
        feelListAdapter = new FeelListAdapter(context, feelModelArrayList);
        feelRecycleView.setAdapter(feelListAdapter);
        feelListAdapter.setListItemClickListener(new ListItemClickListener() {
            @Override
            public void onItemClicked(int position, Object object) {
                stopScreenTimeOutThread();
                startScreenTimeOutThread();
                try {
                    if (object instanceof FeelModel) {
                        String feel = ((FeelModel) object).getFeelName();
                        // Any feel name is taken as the pending value.
                        changedFeel = feel;
                    }
                } catch (Exception ex) {
                    Utils.logPrint('E', "FeelName:--exp--" + ex.getMessage());
                }
            }
        });
        // Pre-selects the stored feel after the adapter exists, so the notify in makeSelectionFeel
        // reaches it.
        getFeelPreference();
    }

    private void closePage(int resultCode) {
        // An empty Intent is returned, so callers only get the result code.
        Intent intent = new Intent();
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key release restarts the idle timer before the back check.
        stopScreenTimeOutThread();
        startScreenTimeOutThread();
        if (keyCode == 4) {   //KEYCODE_BACK=4
            // Back returns RESULT_FIRST_USER without saving pending choices.
            closePage(RESULT_FIRST_USER);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void timeOut() {
        try {
            WeakReference<Context> contextWeakReference = getmContext();
            // Closes if the page is in the foreground. Otherwise it closes only when the weak
            // reference from getmContext still holds a LanguageActivity and Utils reports the
            // device as asleep.
            if (isActivtyForeGround || (context != null && contextWeakReference != null && contextWeakReference.get() instanceof LanguageActivity && Utils.isSleepState(context))) {
                closePage(RESULT_FIRST_USER);
            }
        } catch (Exception e) {
            String ex = Utils.stackTraceToString(e);
            Utils.logPrint('E', ex);
        }
    }

}
