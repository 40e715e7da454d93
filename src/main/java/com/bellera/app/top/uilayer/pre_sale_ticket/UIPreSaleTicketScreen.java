package com.bellera.app.top.uilayer.pre_sale_ticket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;

import com.bellera.app.top.R;
import com.bellera.app.top.business.BLFrameJsonTxnPrint;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.PreSaleTicket;
import com.bellera.app.top.business.models.parameters.Receipt;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.business.models.parameters.ValueAdd;
import com.bellera.app.top.business.webservice.NetWorkConstants;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.business.webservice.RetrofitCallBack;
import com.bellera.app.top.business.workmanager.StatusCallBack;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.MyThread;
import com.bellera.app.top.device.sense_pass.QRCodeHelper;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyBoardListener;
import com.bellera.app.top.uilayer.custom_view.keyboard.KeyboardView;
import com.bellera.app.top.uilayer.custom_view.seperator_txt.SeperatorTextView;
import com.bellera.app.top.uilayer.custom_view.sheet_loader.SheetLoader;
import com.bellera.app.top.utility.AmountEntryTxtWatcher;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

public class UIPreSaleTicketScreen extends BaseActivity implements View.OnTouchListener, MyCallback {


    private AppCompatEditText preSaleAmount;
    private KeyboardView keyboardView;
    private AppCompatEditText mCurrentEditText;
    private  LinearLayoutCompat linearLayoutPhSection;
    private  LinearLayout linearLayoutButtonSection;
    private AppCompatEditText phoneNumberEdt;
    private AppCompatTextView okButton, clearButton;
    private LinearLayoutCompat backLinear;
    private LinearLayout nextLinear;
    private SeperatorTextView seperatorTextView;

    private LinearLayout  layoutBottomSheet;

    private AmountEntryTxtWatcher amountEntryTxtWatcher = null;
    private final PreSaleManager preSaleManager = new PreSaleManager();
    private DAO dao;
    private Tip tipData;
    private Receipt receipt;

    private Context context =null;
    private SheetLoader sheetLoader;
    private RelativeLayout rlTopSection;

    private DeviceDetails deviceDetails;

    private String deviceModel;
    private RelativeLayout tagParentRelative, notifyRelative;
    private AppCompatImageView tagImageView;
    private CardView tagCardView;
    private AppCompatTextView tagCloseImage;
    private LinearLayoutCompat linearLayoutTagSection;
    private LinearLayoutCompat linearLayoutTagSection1;
    private LinearLayoutCompat linearLayoutTagSection2;

    private LinearLayoutCompat linearLayoutEdtSection;
    private LinearLayoutCompat linearLayoutEdtSection1;
    private LinearLayoutCompat linearLayoutEdtSection2;

    private LinearLayoutCompat llTagNameSec;
    private LinearLayoutCompat llTagNameSec1;
    private LinearLayoutCompat llTagNameSec2;
    private AppCompatImageView imageViewExpand,
            imageViewExpand1,
            imageViewExpand2;

    private AppCompatTextView textViewTagName,
            textViewTagName1,
            textViewTagName2;

    private AppCompatEditText tagEdt, tagEdt1, tagEdt2;
    private AppCompatImageView tagClearTxt, tagClearTxt1, tagClearTxt2;

    private ValueAdd valueAdd;
    boolean isQREnabledByParam =false;
    private Animation tagLabelAnimation = null;
    private String tagLabel1, tagLabel2, tagLabel3 = null;

    private String tagValue1 = "",tagValue2 = "",tagValue3 = "";
    private AppCompatTextView tagDoneTxt;
    MyThread th;Executor ex;
    int uicount=0;
    private boolean isAPICalled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uipre_sale_ticket_screen);
        initView();
        getLocalData();
        onClickListeners();
        reStartScreenTimeOutThread();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivtyForeGround=true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivtyForeGround=false;
    }

    //Declare UI Component
    private void initView() {
        context=this;
        dao = AppDatabase.getDatabase(this).dao();
        preSaleAmount = findViewById(R.id.ma_amountEntryEdt);
        keyboardView = findViewById(R.id.vk_bottomSheetKeyBoard);
        linearLayoutPhSection =  findViewById(R.id.linearLayoutPhSection);
        linearLayoutButtonSection =  findViewById(R.id.ab_userChoiceLinear);

        phoneNumberEdt = findViewById(R.id.sr_phoneNumberEdt);
        okButton = findViewById(R.id.ab_cashPaymentButton);
        clearButton = findViewById(R.id.ab_cardPaymentButton);
        backLinear = findViewById(R.id.tl_backLinear);
        nextLinear = findViewById(R.id.pst_doneLinear);

        seperatorTextView = findViewById(R.id.psa_seperaterTextView);

        sheetLoader = findViewById(R.id.acc_sheetLoader);
        rlTopSection = findViewById(R.id.rlTopSection);

        tagParentRelative = findViewById(R.id.ma_tagParentRelative);
        tagImageView = findViewById(R.id.ma_tagImageView);
        tagCardView = findViewById(R.id.ma_tagCardView);
        tagCloseImage = findViewById(R.id.ma_tagCloseImage);
        linearLayoutTagSection = findViewById(R.id.linearLayoutTagSection);
        linearLayoutTagSection1 = findViewById(R.id.linearLayoutTagSection1);
        linearLayoutTagSection2 = findViewById(R.id.linearLayoutTagSection2);
        linearLayoutEdtSection = findViewById(R.id.linearLayoutEdtSection);
        linearLayoutEdtSection1 = findViewById(R.id.linearLayoutEdtSection1);
        linearLayoutEdtSection2 = findViewById(R.id.linearLayoutEdtSection2);
        llTagNameSec = findViewById(R.id.llTagNameSec);
        llTagNameSec1 = findViewById(R.id.llTagNameSec1);
        llTagNameSec2 = findViewById(R.id.llTagNameSec2);

        imageViewExpand = findViewById(R.id.imageViewExpand);
        imageViewExpand1 = findViewById(R.id.imageViewExpand1);
        imageViewExpand2 = findViewById(R.id.imageViewExpand2);

        textViewTagName = findViewById(R.id.textViewTagName);
        textViewTagName1 = findViewById(R.id.textViewTagName1);
        textViewTagName2 = findViewById(R.id.textViewTagName2);

        tagEdt = findViewById(R.id.ma_tagEdt);
        tagEdt1 = findViewById(R.id.ma_tagEdt1);
        tagEdt2 = findViewById(R.id.ma_tagEdt2);

        tagClearTxt = findViewById(R.id.ma_tagClearTxt);
        tagClearTxt1 = findViewById(R.id.ma_tagClearTxt1);
        tagClearTxt2 = findViewById(R.id.ma_tagClearTxt2);

        notifyRelative = findViewById(R.id.pst_notify_relative);

        tagDoneTxt = findViewById(R.id.ma_tagDoneTxt);
        keyboardView.setVisibility(View.VISIBLE);

    }

    final void reStartScreenTimeOutThread() {
        stopScreenTimeOutThread();
        th=new MyThread(this,this,uicount);

        ex= Executors. newSingleThreadExecutor();
        th.setRunning(true);
        ex.execute(th);
        Utils.logPrint('D',"Idle_Screen_Timer startScreenTimeOutThread: UIPreSaleTicketScreen ");
    }

    public void stopScreenTimeOutThread()
    {
        if(th!=null)
        {
            th.setRunning(false);
            th=null;
            Utils.logPrint('D',"Idle_Screen_Timer stopScreenTimeOutThread:UIPreSaleTicketScreen ");
        }
        if (ex instanceof ExecutorService) {
            ((ExecutorService) ex).shutdown();
        }
    }
    //Load receipt, device, tip and value-add data from the local DB
    private void getLocalData() {
        new BackgroundDBTask((Activity) context) {
            @Override
            public Object doInBackground() {
                receipt = dao.getReceipt();
                deviceDetails = dao.getDeviceDetails();
                tipData = dao.getTip();
                deviceModel = getDeviceModelInfo();
                valueAdd = dao.getValueAdd();
                return null;
            }

            @Override
            public void onPostExecute(Object object) {
                setQRData();
            }
        }.execute();
    }

    private void setTagData() {
        if (valueAdd != null) {
            String tag_TX = valueAdd.getTAG_TX();

            if (Utils.checkStringValue(tag_TX) && tag_TX.equalsIgnoreCase("1")) {
                setTagCommonData();
                if (Utils.checkStringValue(tagLabel1)) {
                        initialiseTagging(tagLabel1);
                } else {
                    linearLayoutTagSection.setVisibility(View.GONE);
                }

                if (Utils.checkStringValue(tagLabel2)) {
                    initialiseTagging1(tagLabel2);
                } else {
                    linearLayoutTagSection1.setVisibility(View.GONE);
                }
                if (Utils.checkStringValue(tagLabel3)) {
                    initialiseTagging2(tagLabel3);
                } else {
                    linearLayoutTagSection2.setVisibility(View.GONE);
                }
            } else {
                tagParentRelative.setVisibility(View.GONE);
            }
        } else {
            tagParentRelative.setVisibility(View.GONE);
        }
    }

    private void setQRData() {
        preSaleManager.isQREnabled(context, dao, result -> {
            if (result instanceof Boolean) {
                isQREnabledByParam = (boolean) result;
                if (isQREnabledByParam) {
                    linearLayoutPhSection.setVisibility(View.VISIBLE);
                    notifyRelative.setVisibility(View.VISIBLE);
                    setTagData();

                } else {
                    linearLayoutPhSection.setVisibility(View.GONE);
                    linearLayoutButtonSection.setVisibility(View.GONE);
                    notifyRelative.setVisibility(View.GONE);
                }
            } else {
                linearLayoutPhSection.setVisibility(View.GONE);
                linearLayoutButtonSection.setVisibility(View.GONE);
                notifyRelative.setVisibility(View.GONE);
            }

            phoneNumberEdt.setText("");
            setEditTextFilters(preSaleAmount,true);
            setUpEdiTextAndKeyBoard();
        });

    }

    /**
     * Show or hide the printing loader sheet
     */
    final void showPrintingLoader(final boolean isShow, int printingCode) {
        runOnUiThread(() -> {
            sheetLoader.showLoaderSheet(isShow);
            if (isShow) {
                sheetLoader.setLoaderDescription(printingCode);
                sheetLoader.setActionCallBackListener(() -> {
                    if(isQREnabledByParam){
                        insertTxn();
                        showPrintingLoader(false, 0);
                    }else {
                        showPrintingLoader(false, 0);
                        clearData();
                        closePage(0);
                    }
                });
            }
        });
    }

    private void setTagCommonData() {

        enableTagLabel();
        animateTagLabel();

        if (Utils.checkStringValue(valueAdd.getTAG_LABL())) {
            tagLabel1 = valueAdd.getTAG_LABL();
        }
        if (Utils.checkStringValue(valueAdd.getTAG_TABLE_ID())) {
            tagLabel2 = valueAdd.getTAG_TABLE_ID();
        }
        if (Utils.checkStringValue(valueAdd.getTAG_INVOICE_NO())) {
            tagLabel3 = valueAdd.getTAG_INVOICE_NO();
        }

        //Set up tag views
        tagCardView.setOnClickListener(view -> {
            //Do Nothing
        });

        tagImageView.setOnClickListener(view -> {
            enableTagEditTextLayout(true);

        });

        tagCloseImage.setOnClickListener(view -> {
            enableTagEditTextLayout(false);
            setEditTextFilters(preSaleAmount, false);
        });

        tagDoneTxt.setOnClickListener(view -> {
            tagOnDone();
        });
    }

    private void initialiseTagging(String tagLabel1) {

        textViewTagName.setText(tagLabel1);

        tagEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});

        Utils.disableKeyBoard(tagEdt);

        Animation edtAnimation = AnimationUtils.loadAnimation(context, R.anim.editext_anim);

        llTagNameSec.setOnClickListener(view -> {

            expandOrClopsViewTag();
        });

        tagEdt.setOnFocusChangeListener(
                (view, hasFocus) -> {

                    if (hasFocus) {
                        tagEdt.startAnimation(edtAnimation);
                    }
                }
        );

        tagClearTxt.setOnClickListener(view -> {

            String edtText = "";
            if (tagEdt.getText() != null) {
                edtText = tagEdt.getText().toString();
            }
            if (Utils.checkStringValue(edtText) && edtText.length() > 0) {
                clearTagEdt();
            }
        });
    }

    private void expandOrClopsViewTag() {
        setTagValues();
        if (linearLayoutEdtSection.getVisibility() == View.VISIBLE) {
            linearLayoutEdtSection.setVisibility(View.GONE);
            imageViewExpand.setImageResource(R.drawable.ic_arrow_right_24_white);
        } else {
            linearLayoutEdtSection.setVisibility(View.VISIBLE);
            imageViewExpand.setImageResource(R.drawable.ic_arrow_down_24_white);
            setTextAndFocus(tagEdt,tagValue1);
        }

        if (linearLayoutEdtSection1.getVisibility() == View.VISIBLE) {
            linearLayoutEdtSection1.setVisibility(View.GONE);
            imageViewExpand1.setImageResource(R.drawable.ic_arrow_right_24_white);
        }
        if (linearLayoutEdtSection2.getVisibility() == View.VISIBLE) {
            linearLayoutEdtSection2.setVisibility(View.GONE);
            imageViewExpand2.setImageResource(R.drawable.ic_arrow_right_24_white);
        }
    }

    private void initialiseTagging1(String tagLabel1) {

        linearLayoutTagSection1.setVisibility(View.VISIBLE);

        textViewTagName1.setText(tagLabel1);

        tagEdt1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});

        Utils.disableKeyBoard(tagEdt1);

        final Animation edtAnimation = AnimationUtils.loadAnimation(context, R.anim.editext_anim);

        llTagNameSec1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                expandOrClopsViewTag1();
            }
        });
        tagEdt1.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (hasFocus) {
                                    mCurrentEditText = tagEdt1;
                                } else if (mCurrentEditText == tagEdt1) {
                                    mCurrentEditText = null;
                                }

                                if (hasFocus) {
                                    tagEdt1.startAnimation(edtAnimation);
                                }
                            }
                        });
                    }
                }
        );

        tagClearTxt1.setOnClickListener(view -> {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    String edtText = "";
                    if (tagEdt1.getText() != null) {
                        edtText = tagEdt1.getText().toString();
                    }

                    if (Utils.checkStringValue(edtText) && edtText.length() > 0) {
                        clearTagEdt();
                    }
                }
            });
        });
    }

    private void expandOrClopsViewTag1() {

        setTagValues();
        if (linearLayoutEdtSection1.getVisibility() == View.VISIBLE) {
            linearLayoutEdtSection1.setVisibility(View.GONE);
            imageViewExpand1.setImageResource(R.drawable.ic_arrow_right_24_white);
        } else {
            imageViewExpand1.setImageResource(R.drawable.ic_arrow_down_24_white);
            linearLayoutEdtSection1.setVisibility(View.VISIBLE);
            setTextAndFocus(tagEdt1,tagValue2);
        }

        if (linearLayoutEdtSection.getVisibility() == View.VISIBLE) {
            linearLayoutEdtSection.setVisibility(View.GONE);
            imageViewExpand.setImageResource(R.drawable.ic_arrow_right_24_white);
        }
        if (linearLayoutEdtSection2.getVisibility() == View.VISIBLE) {
            linearLayoutEdtSection2.setVisibility(View.GONE);
            imageViewExpand2.setImageResource(R.drawable.ic_arrow_right_24_white);
        }
    }

    private void initialiseTagging2(String tagLabel1) {

        linearLayoutTagSection2.setVisibility(View.VISIBLE);

        textViewTagName2.setText(tagLabel1);

        tagEdt2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});

        Utils.disableKeyBoard(tagEdt2);

        Animation edtAnimation = AnimationUtils.loadAnimation(context, R.anim.editext_anim);

        llTagNameSec2.setOnClickListener(view -> {

            expandOrClopsViewTag2();

        });
        tagEdt2.setOnFocusChangeListener(
                (view, hasFocus) -> {

                    if (hasFocus) {
                        mCurrentEditText = tagEdt2;
                        tagEdt2.startAnimation(edtAnimation);
                    }
                });


        tagClearTxt2.setOnClickListener(view -> {

            String edtText = "";
            if (tagEdt2.getText() != null) {
                edtText = tagEdt2.getText().toString();
            }
            if (Utils.checkStringValue(edtText) && edtText.length() > 0) {
                clearTagEdt();
            }
        });
    }

    private void expandOrClopsViewTag2() {

        setTagValues();
        if (linearLayoutEdtSection2.getVisibility() == View.VISIBLE) {
            linearLayoutEdtSection2.setVisibility(View.GONE);
            imageViewExpand2.setImageResource(R.drawable.ic_arrow_right_24_white);
        } else {
            imageViewExpand2.setImageResource(R.drawable.ic_arrow_down_24_white);
            linearLayoutEdtSection2.setVisibility(View.VISIBLE);

           setTextAndFocus(tagEdt2,tagValue3);
        }

        if (linearLayoutEdtSection1.getVisibility() == View.VISIBLE) {
            linearLayoutEdtSection1.setVisibility(View.GONE);
            imageViewExpand1.setImageResource(R.drawable.ic_arrow_right_24_white);
        }
        if (linearLayoutEdtSection.getVisibility() == View.VISIBLE) {
            linearLayoutEdtSection.setVisibility(View.GONE);
            imageViewExpand.setImageResource(R.drawable.ic_arrow_right_24_white);
        }
    }

    private void setTextAndFocus(AppCompatEditText appCompatEditText,String txtValue){
        if(appCompatEditText !=null && txtValue !=null) {
            appCompatEditText.setText(txtValue);
            appCompatEditText.setSelection(appCompatEditText.length());
            mCurrentEditText = appCompatEditText;
            appCompatEditText.requestFocus();
        }
    }

    private void setTagValues() {
        tagValue1 = tagEdt.getText() != null ? tagEdt.getText().toString() : "";
        tagValue2 = tagEdt1.getText() != null ? tagEdt1.getText().toString() : "";
        tagValue3 = tagEdt2.getText() != null ? tagEdt2.getText().toString() : "";

        Utils.logPrint('E',"tagValue1 "+tagValue1);
        Utils.logPrint('E',"tagValue2 "+tagValue2);
        Utils.logPrint('E',"tagValue3 "+tagValue3);
    }

    private void clearTagEdt() {
        mCurrentEditText.setText("");
    }

    private void enableTagLabel() {
        if (tagImageView.getVisibility() == View.GONE) {
            tagImageView.setVisibility(View.VISIBLE);
        }
    }

    private void validateTag() {
        setTagValues();
    }

    private void tagOnDone() {
        if (linearLayoutEdtSection.getVisibility() == View.VISIBLE && Utils.checkStringValue(tagLabel2)) {
            linearLayoutEdtSection.setVisibility(View.GONE);
            imageViewExpand.setImageResource(R.drawable.ic_arrow_right_24_white);
            linearLayoutEdtSection1.setVisibility(View.VISIBLE);
            imageViewExpand1.setImageResource(R.drawable.ic_arrow_down_24_white);
            tagEdt1.requestFocus();
        } else if (linearLayoutEdtSection1.getVisibility() == View.VISIBLE && Utils.checkStringValue(tagLabel3)) {
            linearLayoutEdtSection1.setVisibility(View.GONE);
            imageViewExpand1.setImageResource(R.drawable.ic_arrow_right_24_white);
            linearLayoutEdtSection2.setVisibility(View.VISIBLE);
            imageViewExpand2.setImageResource(R.drawable.ic_arrow_down_24_white);
            tagEdt2.requestFocus();
        } else  if (linearLayoutEdtSection.getVisibility() == View.VISIBLE && Utils.checkStringValue(tagLabel3)) {
        linearLayoutEdtSection.setVisibility(View.GONE);
        imageViewExpand.setImageResource(R.drawable.ic_arrow_right_24_white);
        linearLayoutEdtSection2.setVisibility(View.VISIBLE);
        imageViewExpand2.setImageResource(R.drawable.ic_arrow_down_24_white);
        tagEdt2.requestFocus();
    }
    else {
            setEditTextFilters(preSaleAmount, false);
            validateTag();
            enableTagEditTextLayout(false);
        }
    }

    private void animateTagLabel() {

        if (tagImageView.getVisibility() == View.VISIBLE) {

            tagLabelAnimation = AnimationUtils.loadAnimation(context, R.anim.swing_up_left);
            if (tagLabelAnimation != null) {
                tagImageView.startAnimation(tagLabelAnimation);
            }
        }
    }

    private void enableTagEditTextLayout(boolean isTagCardEnable) {

        Slide slide = new Slide(Gravity.START);
        slide.setDuration(1000);
        slide.addTarget(R.id.ma_tagCardView);
        TransitionManager.beginDelayedTransition(rlTopSection, slide);

        if (isTagCardEnable) {
            tagCardView.setVisibility(View.VISIBLE);

            if (Utils.checkStringValue(tagLabel1)) {
                setEditTextFilters(tagEdt, true);
                if(linearLayoutEdtSection.getVisibility() ==View.GONE) {
                    linearLayoutEdtSection.setVisibility(View.VISIBLE);
                    imageViewExpand.setImageResource(R.drawable.ic_arrow_down_24_white);
                    if(linearLayoutEdtSection1.getVisibility() ==View.VISIBLE) {
                        linearLayoutEdtSection1.setVisibility(View.GONE);
                        imageViewExpand1.setImageResource(R.drawable.ic_arrow_right_24_white);
                    }
                    if(linearLayoutEdtSection2.getVisibility() ==View.VISIBLE) {
                        linearLayoutEdtSection2.setVisibility(View.GONE);
                        imageViewExpand2.setImageResource(R.drawable.ic_arrow_right_24_white);
                    }
                }
                else {
                    imageViewExpand.setImageResource(R.drawable.ic_arrow_right_24_white);
                }
                setTextAndFocus(tagEdt,tagValue1);

            } else if (Utils.checkStringValue(tagLabel2)) {
                setEditTextFilters(tagEdt1, true);

                if(linearLayoutEdtSection1.getVisibility() ==View.GONE) {
                    linearLayoutEdtSection1.setVisibility(View.VISIBLE);
                    imageViewExpand1.setImageResource(R.drawable.ic_arrow_down_24_white);
                    if(linearLayoutEdtSection.getVisibility() ==View.VISIBLE) {
                        linearLayoutEdtSection.setVisibility(View.GONE);
                        imageViewExpand.setImageResource(R.drawable.ic_arrow_right_24_white);
                    }
                    if(linearLayoutEdtSection2.getVisibility() ==View.VISIBLE) {
                        linearLayoutEdtSection2.setVisibility(View.GONE);
                        imageViewExpand2.setImageResource(R.drawable.ic_arrow_right_24_white);
                    }
                }
                else {
                    imageViewExpand1.setImageResource(R.drawable.ic_arrow_right_24_white);
                }
                setTextAndFocus(tagEdt1,tagValue2);

            } else if (Utils.checkStringValue(tagLabel3)) {
                setEditTextFilters(tagEdt2, true);

                if(linearLayoutEdtSection2.getVisibility() ==View.GONE) {
                    linearLayoutEdtSection2.setVisibility(View.VISIBLE);
                    imageViewExpand2.setImageResource(R.drawable.ic_arrow_down_24_white);
                    if(linearLayoutEdtSection.getVisibility() ==View.VISIBLE) {
                        linearLayoutEdtSection.setVisibility(View.GONE);
                        imageViewExpand.setImageResource(R.drawable.ic_arrow_right_24_white);
                    }
                    if(linearLayoutEdtSection1.getVisibility() ==View.VISIBLE) {
                        linearLayoutEdtSection1.setVisibility(View.GONE);
                        imageViewExpand1.setImageResource(R.drawable.ic_arrow_right_24_white);
                    }
                }
                else {
                    imageViewExpand2.setImageResource(R.drawable.ic_arrow_right_24_white);
                }
                setTextAndFocus(tagEdt2,tagValue3);
            }
        } else {
            tagCardView.setVisibility(View.GONE);
        }
    }

    private void setUpEdiTextAndKeyBoard() {
        keyboardView.setKeyBoardListener(new KeyBoardListener() {
            @Override
            public void onTyping(final String value) {
                reStartScreenTimeOutThread();
                appendValueToCurrentEditText(value);
            }

            @Override
            public void onDone() {
                onDoneClick();
            }

            @Override
            public void onDeleteText() {
                reStartScreenTimeOutThread();
                deleteValueFromCurrentEditText();
            }

            @Override
            public void onClearAll() {
                reStartScreenTimeOutThread();
                clearAllValueFromCurrentEditText();
            }
        });
    }

    private void setEditTextFilters(AppCompatEditText appCompatEditText, boolean isFromTouchListener) {
        mCurrentEditText = appCompatEditText;
        if (appCompatEditText.getId() == R.id.ma_amountEntryEdt) {
            preSaleAmount.requestFocus();
            appCompatEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
            amountEntryTxtWatcher = new AmountEntryTxtWatcher(appCompatEditText);
            appCompatEditText.addTextChangedListener(amountEntryTxtWatcher);
        } else if(appCompatEditText.getId() == R.id.sr_phoneNumberEdt) {
            phoneNumberEdt.requestFocus();
            appCompatEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }else{
            appCompatEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        }
        if (isFromTouchListener) {
            setEditTxtDefaultValue(appCompatEditText);
        }
    }

    //Reset the field to its default value
    private void setEditTxtDefaultValue(AppCompatEditText appCompatEditText) {
        if(appCompatEditText.getId() == R.id.ma_amountEntryEdt) {
            appCompatEditText.setText("0.00");
            appCompatEditText.setSelection(4);
        }else{
            appCompatEditText.setText("");
        }
        appCompatEditText.requestFocus();
    }

    private void appendValueToCurrentEditText(String value) {
        if (mCurrentEditText != null) mCurrentEditText.append(value);
    }

    //EditText removal
    private void deleteValueFromCurrentEditText() {
        Utils.deleteEditTxtValue(mCurrentEditText);
    }

    private void clearAllValueFromCurrentEditText() {
        setEditTxtDefaultValue(mCurrentEditText);
    }

    //Close current page
    final void closePage(final int transactionStatus) {
        stopScreenTimeOutThread();
        Intent in = new Intent();
        setResult(transactionStatus, in);
        finish();
    }

    private void onClickListeners() {
        preSaleAmount.setOnTouchListener(this);
        phoneNumberEdt.setOnTouchListener(this);
        backLinear.setOnClickListener(view -> closePage(0));
        nextLinear.setOnClickListener(view -> validationAndProcess());
        clearButton.setOnClickListener(view -> {
            if(isQREnabledByParam){
                phoneNumberEdt.setText("");
            }
            setEditTextFilters(preSaleAmount,true);
            reStartScreenTimeOutThread();
        });
        okButton.setOnClickListener(view -> onDoneClick());

    }

    //Done click from virtual or hard keyboard.
    private void onDoneClick() {
        if (mCurrentEditText!= null &&  (mCurrentEditText.getId() == R.id.ma_tagEdt || mCurrentEditText.getId() == R.id.ma_tagEdt1 || mCurrentEditText.getId() == R.id.ma_tagEdt2)) {
            tagOnDone();
            reStartScreenTimeOutThread();
        } else if (!Utils.isValidAmount(Objects.requireNonNull(preSaleAmount.getText()).toString())) {
            Toast.makeText(context, getResources().getString(R.string.enter_valid_amount), Toast.LENGTH_SHORT).show();
            setEditTextFilters(preSaleAmount, true);
            reStartScreenTimeOutThread();
        } else if (preSaleAmount.hasFocus() && !phoneNumberEdt.hasFocus() && isQREnabledByParam) {
            preSaleAmount.clearFocus();
            preSaleAmount.setFocusable(false);
            setEditTextFilters(phoneNumberEdt, false);
        } else {
            validationAndProcess();
        }
    }

    //Validation and QR
    private void validationAndProcess() {

        String preSale = preSaleAmount.getText().toString().trim();
        if(isQREnabledByParam){
            String phNumber  = phoneNumberEdt.getText().toString().trim();
            if (!Utils.checkStringValue(preSale)
                    || !Utils.isValidAmount(preSale)) {
                Toast.makeText(context, getResources().getString(R.string.enter_valid_amount), Toast.LENGTH_SHORT).show();
                setEditTextFilters(preSaleAmount, true);
                reStartScreenTimeOutThread();
            } else if (phNumber.length() >= 1 && phNumber.length() < 10) {
                Toast.makeText(context, getString(R.string.entervalidmobnum), Toast.LENGTH_LONG).show();
                reStartScreenTimeOutThread();
            }  else  if(!isAPICalled) {
                isAPICalled = true;
                setActualAmount(preSale);
                getAuthTokenNew(preSale,dao,phNumber);
            }
        }else {
            if (Utils.checkStringValue(preSale) && Utils.isValidAmount(preSale)) {
                setActualAmount(preSale);
                stopScreenTimeOutThread();
                printReceipt();
            } else {
                Toast.makeText(context, getResources().getString(R.string.enter_valid_amount), Toast.LENGTH_SHORT).show();
                setEditTextFilters(preSaleAmount, true);
                reStartScreenTimeOutThread();
            }
        }
    }

    /**
     * Auth Token API Call
     * */
    private void getAuthTokenNew(String preSaleAmt,DAO dao,String phNumber) {
        if(Utils.isNetWorkConnected()) {
            stopScreenTimeOutThread();
            AlertDialog pd = Utils.showLoader((Activity) context, "", getResources().getString(R.string.please_wait_msg));
            preSaleManager.getAuthToken(context, dao, new StatusCallBack() {
                @Override
                public void getStatus(Object status) {
                    if (status instanceof String) {
                        String token = (String) status;
                        if (Utils.isNetWorkConnected()) {
                            requestQRCode(token,preSaleAmt,phNumber,dao,pd);
                        } else {
                            reStartScreenTimeOutThread();
                            pd.dismiss();
                            isAPICalled = false;
                            Utils.showNetWorkNotAvailableAlert(context);
                        }
                    } else {
                        reStartScreenTimeOutThread();
                        pd.dismiss();
                        isAPICalled = false;
                        Toast.makeText(context, context.getResources().getString(R.string.could_not_init_txn), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else {
            isAPICalled = false;
            reStartScreenTimeOutThread();
            Utils.showNetWorkNotAvailableAlert(context);
        }

    }

    private void setQRCode(String qRNOProd) {
        Bitmap bitmap = QRCodeHelper
                .newInstance(context)
                .setContent(qRNOProd)
                .setErrorCorrectionLevel(ErrorCorrectionLevel.Q)
                .setMargin(2)
                .getQRCOde();
        if (bitmap != null) {
            Constants.bitmap = bitmap;
            printReceipt();
        } else {
            reStartScreenTimeOutThread();
            isAPICalled = false;
            Toast.makeText(context, context.getResources().getString(R.string.could_not_init_txn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the pre-sale QR link and prints it
     */
    private void requestQRCode(String Token,String preSaleAmt,String phNumber, DAO dao, AlertDialog pd) {
        if(Utils.isNetWorkConnected()) {
            setInvoiceNumber(Utils.get9DigitRandomNumber());
            NetworkCall networkCall = new NetworkCall();
            new NetworkCall().getPortalBaseUrl(context, dao, response -> {

                String baseUrl = (String) response;
                JSONObject preAuthRequest = getPreSaleRequest(preSaleAmt,phNumber,baseUrl);
                String payLoadReq = preAuthRequest.toString();
                Utils.logPrint('E', "URL presale:" + baseUrl + NetWorkConstants.preSalePostAPIName);
                Utils.logPrint('E', "getPreSaleRequest:" + payLoadReq);
                networkCall.getPreSaleURL(context, Token, payLoadReq, new RetrofitCallBack() {
                    @Override
                    public void onSuccess(int requestCode, Object responseBody) {
                        pd.dismiss();
                        Response<ResponseBody> response = (Response<ResponseBody>) responseBody;
                        try {
                            if (response.body() != null) {
                                JSONObject responseObject = new JSONObject(response.body().string());
                                Utils.logPrint('I', "Init txn response " + responseObject);
                                String link = responseObject.getString("information");
                                Utils.logPrint('I', "Received QR link" + link);
                                setQRCode(link);
                            } else if (response.errorBody() != null) {
                                reStartScreenTimeOutThread();
                                isAPICalled = false;
                                JSONObject errorObj = new JSONObject(response.errorBody().string());
                                String detailErrorMsg = errorObj.getJSONArray("errors").getJSONObject(0).getString("message");
                                Toast.makeText(context, detailErrorMsg, Toast.LENGTH_SHORT).show();

                            } else {
                                reStartScreenTimeOutThread();
                                isAPICalled = false;
                                Toast.makeText(context, context.getResources().getString(R.string.could_not_init_txn), Toast.LENGTH_SHORT).show();

                            }
                        } catch (Exception ex) {
                            reStartScreenTimeOutThread();
                            isAPICalled = false;
                            Toast.makeText(context, context.getResources().getString(R.string.could_not_init_txn), Toast.LENGTH_SHORT).show();
                            Utils.logPrint('E', Utils.stackTraceToString(ex));
                        }
                    }

                    @Override
                    public void onFailure(int requestCode, Object ErrorObject) {
                        reStartScreenTimeOutThread();
                        pd.dismiss();
                        isAPICalled = false;
                        String errorObject = (String) ErrorObject;
                        if (errorObject != null) {
                            try {
                                Utils.logPrint('I', "ErrorObject response " + errorObject);
                            } catch (Exception ex) {
                                Toast.makeText(context, context.getResources().getString(R.string.could_not_init_txn), Toast.LENGTH_SHORT).show();
                                Utils.logPrint('E', Utils.stackTraceToString(ex));
                            }
                        }
                        Toast.makeText(context, context.getResources().getString(R.string.could_not_init_txn), Toast.LENGTH_SHORT).show();
                    }
                });
            });
        }else {
            isAPICalled = false;
            reStartScreenTimeOutThread();
            Utils.showNetWorkNotAvailableAlert(context);
        }
    }

    /**
     * Builds the pre-sale request payload; the amount is sent in cents
     **/
    public JSONObject getPreSaleRequest(String preSaleAmt,String phNumber,String baseUrl) {
        JSONObject preAuthPayload = new JSONObject();
        JSONObject merchantAuthentication = new JSONObject();
        JSONObject transactionRequest = new JSONObject();
        JSONObject notificationOption = new JSONObject();
        JSONObject preferences = new JSONObject();
        JSONObject personalization = new JSONObject();
        double amount = Utils.getDoubleValue(preSaleAmt);
        String finalAmount = String.valueOf( Math.round((amount * 100)));
        try {
            merchantAuthentication.put("merchantId", BaseActivity.getDeviceTPNNumber());
            merchantAuthentication.put("transactionReferenceId", getInvoiceNumber());

            transactionRequest.put("transactionType", 1);
            transactionRequest.put("amount", finalAmount);
            transactionRequest.put("calculateFee", true);
            transactionRequest.put("calculateTax", true);
            transactionRequest.put("tipsInputPrompt", true);

            if(Utils.checkStringValue(tagLabel1) && Utils.checkStringValue(tagValue1)){
                JSONObject txReferenceTagSub1 = new JSONObject();
                txReferenceTagSub1.put("tagLabel", tagLabel1);
                txReferenceTagSub1.put("tagValue", tagValue1);
                transactionRequest.put("txReferenceTag1", txReferenceTagSub1);

            }
            if(Utils.checkStringValue(tagLabel2) && Utils.checkStringValue(tagValue2)){
                JSONObject txReferenceTagSub2 = new JSONObject();
                txReferenceTagSub2.put("tagLabel", tagLabel2);
                txReferenceTagSub2.put("tagValue", tagValue2);
                transactionRequest.put("txReferenceTag2", txReferenceTagSub2);

            }
            if(Utils.checkStringValue(tagLabel3) && Utils.checkStringValue(tagValue3)){
                JSONObject txReferenceTagSub3 = new JSONObject();
                txReferenceTagSub3.put("tagLabel", tagLabel3);
                txReferenceTagSub3.put("tagValue", tagValue3);
                transactionRequest.put("txReferenceTag3", txReferenceTagSub3);
            }

            notificationOption.put("notificationBySMS", true);
            notificationOption.put("mobileNumber", phNumber);
            notificationOption.put("notifyByPOST", true);
            notificationOption.put("authHeader", "api-key " + "YOUR_API_KEY");
            notificationOption.put("postAPI", baseUrl+ NetWorkConstants.preSalePostAPIName);
            notificationOption.put("notifyByRedirect", false);
            notificationOption.put("returnUrl", "");
            notificationOption.put("failureUrl", "");
            notificationOption.put("cancelUrl", "");

            preferences.put("integrationType", 4);
            preferences.put("avsVerification", "");
            preferences.put("eReceipt", true);
            preferences.put("eReceiptInputPrompt", true);
            preferences.put("customerName", "");
            preferences.put("customerEmail", "");
            preferences.put("customerMobile", "");

            personalization.put("logoUrl", "");
            personalization.put("themeColor", "");
            personalization.put("description", "");
            personalization.put("payNowButtonText", "");
            personalization.put("buttonColour", "");
            personalization.put("cancelButtonText", "");

            preAuthPayload.put("merchantAuthentication", merchantAuthentication);
            preAuthPayload.put("transactionRequest", transactionRequest);
            preAuthPayload.put("notificationOption", notificationOption);
            preAuthPayload.put("preferences", preferences);
            preAuthPayload.put("personalization", personalization);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        return preAuthPayload;
    }

    private void printReceipt() {
        try {

            setCurrentDate(Utils.getCurrentDate());
            setCurrentTime(Utils.getCurrentTime());
            setTransactionTitle("PRE-SALE");
            if (Utils.isPrinterHardwareEnabled(Utils.getModel())) {
                setPrintCopyCode('\u0002');
                setUpAndStartPrint(receipt, Utils.getModel(), tipData, true);
            }else {

                if(isQREnabledByParam){
                    insertTxn();
                }else {
                    clearData();
                    closePage(0);
                }
            }
        } catch (Exception e) {
            Utils.logPrint('I', Utils.stackTraceToString(e));
        }
    }

    //Build the pre-sale print payload and log it
    private void setUpAndStartPrint(Receipt receipt, String device_model, Tip tipData, boolean isCustomerCopy) {

        Utils.logPrint('I', "result:::"
                + BLFrameJsonTxnPrint.BLFramePreSaleJson(receipt, device_model, tipData, isQREnabledByParam));
        Utils.logPrint('I', "printFormatResult:::" + null);
        Utils.logPrint('E',"Printer---request error----");

    }

    /**
     * Inserts the pending pre-sale ticket in the local DB
     * RefCode - Invoice No
     */
    final void insertTxn() {

        PreSaleTicket preSaleTicket = new PreSaleTicket();
        double amount = Utils.getDoubleValue(getActualAmount());
        String totalAmount = String.valueOf( Math.round((amount * 100)));
        preSaleTicket.setAmount(totalAmount);
        preSaleTicket.setCreatedAt(getCurrentDate() + " " + getCurrentTime());
        preSaleTicket.setUpdatedAt(getCurrentDate() + " " + getCurrentTime());
        preSaleTicket.setResponseMessage("Pending");
        preSaleTicket.setRefCode(getInvoiceNumber());
        preSaleTicket.setTpn(getDeviceTPNNumber());
        preSaleTicket.setTagLabel1(tagLabel1);
        preSaleTicket.setTagLabel2(tagLabel2);
        preSaleTicket.setTagLabel3(tagLabel3);
        preSaleTicket.setTagValue1(tagValue1);
        preSaleTicket.setTagValue2(tagValue2);
        preSaleTicket.setTagValue3(tagValue3);
        preSaleTicket.setTxnTittle(getTransactionTitle());
        preSaleTicket.setPreSale(true);

        new BackgroundDBTask((Activity) context) {
            @Override
            public Object doInBackground() {
                dao.insertPreSaleTicket(preSaleTicket);
                return null;
            }

            @Override
            public void onPostExecute(Object object) {
                clearData();
                closePage(1);
            }
        }.execute();
    }

    //Disable all view when print trigger
    final void disableAllView() {
        clearButton.setEnabled(false);
        clearButton.setClickable(false);
        okButton.setEnabled(false);
        okButton.setClickable(false);
        preSaleAmount.setFocusable(false);
        phoneNumberEdt.setFocusable(false);
    }

    final void handleErrorCase(int printingCode) {
        showPrintingLoader(true, printingCode);

    }

    final void clearData() {
        setInvoiceNumber("");
        setCurrentDate("");
        setCurrentTime("");
        setActualAmount("");
        setTransactionTitle("");
        setSignaturePath("");
        Constants.bitmap = null;
        setEditTxtDefaultValue(preSaleAmount);
    }

    @Override
    public boolean onTouch(final View view, MotionEvent motionEvent) {
        Utils.logPrint('E', "onTouch");
        reStartScreenTimeOutThread();
        if (view.getId() == R.id.ma_amountEntryEdt) {
            setEditTextFilters(preSaleAmount, false);

        } else if (view.getId() == R.id.sr_phoneNumberEdt) {
            setEditTextFilters(phoneNumberEdt, false);

        }
        return true;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        Utils.logPrint('I', "keyCode:::PST" + keyCode);
        if (sheetLoader != null && sheetLoader.isDismissed()) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                onDoneClick();
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {

                if (tagCardView != null && tagCardView.getVisibility()  == View.VISIBLE) {
                    enableTagEditTextLayout(false);
                    setEditTextFilters(preSaleAmount, true);

                } else {
                    clearData();
                    closePage(0);
                }
            } else if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_POUND || keyCode == KeyEvent.KEYCODE_PERIOD ||
                    keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU) {
                // These keys do not reset the idle timer
            }

            else {
                reStartScreenTimeOutThread();
            }

        }
        return super.onKeyUp(keyCode, event);
    }

    private boolean isActivtyForeGround;



    @Override
    public void callBack(int str) {
        try {
            WeakReference<Context> ref=getmContext();
            // In the background the page only closes when the reference check and sleep state both pass
            if(isActivtyForeGround|| (context != null && ref != null && ref.get() instanceof UIPreSaleTicketScreen && Utils.isSleepState(context))) {
                uicount=str;
                closePage(1);
            }
        }
        catch(Exception e)
        {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }
}
