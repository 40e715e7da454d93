package com.bellera.app.top.uilayer.spin;

import android.app.Activity;
import android.os.AsyncTask;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.utility.Utils;
import com.sun.net.httpserver.HttpExchange;
import javax.xml.parsers.ParserConfigurationException;
import org.json.JSONException;
import org.json.JSONObject;

// This file shows one part of the LocalSpinConnector class. This part sends responses, approval
// replies, error, not-found, command and interim messages to the spin client, on background
// threads, depending on the spin type and request method. It uses these members declared in
// other parts of the class:
//   private void processResponse(Activity activity, HttpExchange httpExchangeRes) throws ParserConfigurationException, JSONException
//   private String processResponseExtn(Activity activity, HttpExchange httpExchangeRes) throws ParserConfigurationException, JSONException
//   private void processApprovalResponse(Activity activity, HttpExchange httpExchangeRes) throws ParserConfigurationException, JSONException
//   private void processInterimResponse(HttpExchange httpExchangeRes, String command, Activity activity) throws JSONException
//   private void processErrorResponse(Activity activity, HttpExchange httpExchangeRes, String displayErrorMsg, String respErrorMsg) throws ParserConfigurationException, JSONException
//   private void processNotFoundResp(Activity activity, HttpExchange httpExchange)
//   private void processCommandResponse(Activity mActivity, HttpExchange httpExchangeRes, String command) throws ParserConfigurationException, JSONException
public class LocalSpinConnector {
    /**
     * Gates sendErrorResponse and sendNotFoundResp; while false, neither sends anything.
     */
    static public boolean isProcessStarted = false;
    /**
     * Null means there is nothing to send, and the response and approval methods then do nothing.
     */
    static public JSONObject spinBuffer;

    /**
     * Shared by every instance and read only when a background task runs, not when it is queued,
     * so a task answers whichever exchange is stored at that moment.
     */
    static HttpExchange httpExchangeRes;
    /**
     * Starts empty so the switch statements below never see null, since a switch on a null String
     * throws NullPointerException. Under spin type "1", only "GET" leads to a reply.
     */
    static String reqMethod="";
    String StrValue = "this sample";

    public void sendResponse(final Activity activity)
    {
        Utils.logPrint('I',"sendResponse inside");
        if (spinBuffer!=null) {
            Utils.logPrint('I',"sendResponse spinBuffer avail");
            if(Utils.checkStringValue(BaseActivity.getSpinType()))
            {
                Utils.logPrint('I',"sendResponse spintype avail"+BaseActivity.getSpinType());
                // AsyncTask.execute queues on the shared serial executor, so replies sent this way
                // run one at a time in call order. Replies started with new Thread do not join
                // that queue and may run before or after them.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Spin type is read again here and may differ from the value checked
                        // before queuing. Type "1" answers the stored exchange, and only for GET.
                        // Any other type replies with a null exchange.
                        if(BaseActivity.getSpinType().equalsIgnoreCase("1")){
                            switch (reqMethod){
                                case "GET":
                                    try{
                                        // Checked again because the buffer can be cleared between
                                        // queuing and running. A null buffer at run time sends
                                        // nothing.
                                        if(spinBuffer!=null){
                                            processResponse(activity,httpExchangeRes);
                                        }
                                    }catch (ParserConfigurationException | org.json.JSONException e){
                                        Utils.logPrint('E',Utils.stackTraceToString(e));
                                    }break;
                            }
                        } else {
                            try{
                                if(spinBuffer!=null){
                                    Utils.logPrint('I',"sendResponse spinBuffer avail");
                                    processResponse(activity, null);
                                }
                            }catch (ParserConfigurationException | org.json.JSONException e){
                                Utils.logPrint('E',Utils.stackTraceToString(e));
                            }
                        }
                    }
                });
            }
        }
    }
    /**
     * Returns at once, before the queued task runs, so the result never reflects whether
     * processResponseExtn succeeded, and that method's returned String is discarded. With a buffer
     * and a spin type the result is "Inside Spin Response Send Response spin"; otherwise it is
     * "Inside Spin Response".
     */
    public String sendResponseExtn(final Activity activity)
    {
        // StrValue is an instance field, so concurrent calls on one instance overwrite each
        // other's text.
        StrValue ="Inside Spin Response";
        Utils.logPrint('I',"StrValue"+StrValue);

        Utils.logPrint('I',"Spin Sending the Response"+StrValue);
        if (spinBuffer!=null) {
            Utils.logPrint('I',"SendResponse spinBuffer avail"+StrValue);
            if(Utils.checkStringValue(BaseActivity.getSpinType()))
            {
                Utils.logPrint('I',"SendResponse Spintype Avail"+BaseActivity.getSpinType());
                StrValue+=" Send Response spin";
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        if(BaseActivity.getSpinType().equalsIgnoreCase("1"))
                        {
                            switch (reqMethod) {
                                case "GET":
                                    try {
                                        if(spinBuffer!=null){
                                            processResponseExtn(activity,httpExchangeRes);
                                        }
                                    } catch (ParserConfigurationException | JSONException e){
                                        Utils.logPrint('E',Utils.stackTraceToString(e));
                                    }break;
                            }
                        } else {
                            try{
                                if(spinBuffer!=null){
                                    Utils.logPrint('I',"sendResponse spinBuffer avail");
                                    processResponseExtn(activity, null);
                                }
                            }catch (ParserConfigurationException | org.json.JSONException e){
                                Utils.logPrint('E',Utils.stackTraceToString(e));
                            }                        }
                    }
                });
            }
        }
        return  StrValue.toString();
    }

    /**
     * Same dispatch as sendResponse, but on its own thread, so it is not ordered against replies
     * queued through AsyncTask.
     */
    public void sendApprovalResp(final Activity activity)
    {

        if (spinBuffer!=null) {
            if(Utils.checkStringValue(BaseActivity.getSpinType())) {
                new Thread(new Runnable() {
                    public void run() {
                        if(BaseActivity.getSpinType().equalsIgnoreCase("1")){
                            switch (reqMethod){
                                case "GET":
                                    try{
                                        if(spinBuffer!=null){
                                            processApprovalResponse(activity,httpExchangeRes);
                                        }
                                    }catch (ParserConfigurationException | org.json.JSONException e){
                                        Utils.logPrint('E',Utils.stackTraceToString(e));
                                    }break;
                            }
                        }else {
                            try{
                                if(spinBuffer!=null){
                                    processApprovalResponse(activity, null);
                                }
                            }catch (ParserConfigurationException | org.json.JSONException e){
                                Utils.logPrint('E',Utils.stackTraceToString(e));
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Sends only after isProcessStarted is set, and does not check spinBuffer. Unlike the response
     * methods, only types "1" and "2" reply; any other type sends nothing.
     */
    public void sendErrorResponse(final Activity activity, final String displayErrorMsg, final String respErrorMsg) {
        if(Utils.checkStringValue(BaseActivity.getSpinType())) {
            if(isProcessStarted) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        if(BaseActivity.getSpinType().equalsIgnoreCase("1")){
                            switch (reqMethod){
                                case "GET":
                                    try{
                                        processErrorResponse(activity, httpExchangeRes, displayErrorMsg, respErrorMsg);
                                    }catch (ParserConfigurationException | org.json.JSONException e){
                                        Utils.logPrint('E',Utils.stackTraceToString(e));
                                    }break;
                            }
                        }else if(BaseActivity.getSpinType().equalsIgnoreCase("2")){
                            try {
                                processErrorResponse(activity, null, displayErrorMsg, respErrorMsg);
                            } catch (ParserConfigurationException | org.json.JSONException e) {
                                Utils.logPrint('E', Utils.stackTraceToString(e));
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Same gating as sendErrorResponse. Catches any Exception because processNotFoundResp declares
     * no checked ones.
     */
    public void sendNotFoundResp(final Activity activity) {
        if(Utils.checkStringValue(BaseActivity.getSpinType())){
            if(isProcessStarted) {
                new Thread(new Runnable() {
                    public void run() {
                        if(BaseActivity.getSpinType().equalsIgnoreCase("1")){
                            switch (reqMethod){
                                case "GET":
                                    try {
                                        processNotFoundResp(activity, httpExchangeRes);
                                    } catch (Exception e) {
                                        Utils.logPrint('E', Utils.stackTraceToString(e));
                                    }
                                    break;
                            }
                        }else if(BaseActivity.getSpinType().equalsIgnoreCase("2")){
                            try {
                                processNotFoundResp(activity, null);
                            } catch (Exception e){
                                Utils.logPrint('E',Utils.stackTraceToString(e));
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Not gated on isProcessStarted or spinBuffer. Any non-empty spin type starts a thread, but
     * only "1" (with GET) and "2" reply.
     */
    public void sendCommandResponse(final Activity activity, final String command) {
        if(Utils.checkStringValue(BaseActivity.getSpinType())){
            new Thread(new Runnable() {
                public void run() {
                    if(BaseActivity.getSpinType().equalsIgnoreCase("1")){
                        switch (reqMethod){
                            case "GET":
                                try {
                                    processCommandResponse(activity,httpExchangeRes,command);
                                }catch (ParserConfigurationException | org.json.JSONException e){
                                    Utils.logPrint('E',Utils.stackTraceToString(e));
                                }
                                break;
                        }
                    }else if(BaseActivity.getSpinType().equalsIgnoreCase("2")){
                        try {
                            processCommandResponse(activity,null,command);
                        }catch (ParserConfigurationException | org.json.JSONException e){
                            Utils.logPrint('E',Utils.stackTraceToString(e));
                        }
                    }
                }
            }).start();
        }
    }

    public void sendInterimResponse(final Activity activity, final String command){

        // A null spin type is logged here. Other values that checkStringValue rejects send nothing
        // and log nothing.
        if(BaseActivity.getSpinType()!=null)
        {
            if(Utils.checkStringValue(BaseActivity.getSpinType())){
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        Utils.logPrint('I', "AsyncTask in intermediate response:::");
                        // The outer catch, including Error, keeps any failure inside the task from
                        // escaping the pooled thread. It also catches the NullPointerException a
                        // null reqMethod would raise in the switch.
                        try{
                            if(BaseActivity.getSpinType().equalsIgnoreCase("1")) {
                                switch (reqMethod){
                                    case "GET":
                                        try {
                                            processInterimResponse(httpExchangeRes,command,activity);
                                        }catch (JSONException e){
                                            Utils.logPrint('E',Utils.stackTraceToString(e));
                                        }catch (Exception e){
                                            Utils.logPrint('E',Utils.stackTraceToString(e));
                                        }catch (Error e){
                                            Utils.logPrint('E',Utils.stackTraceToString(e));
                                        }
                                        break;
                                }
                            } else if(BaseActivity.getSpinType().equalsIgnoreCase("2")) {
                                try {
                                    Utils.logPrint('I',"processInterimResponse----");
                                processInterimResponse(null,command,activity);
                                    Utils.logPrint('I',"processInterimResponse----end");
                                }catch (JSONException e){
                                    Utils.logPrint('E',Utils.stackTraceToString(e));
                                }catch (Exception e){
                                    // Under type "2", exceptions and errors are logged at info
                                    // level with only the message, not the stack trace.
                                    Utils.logPrint('I',"Exception processInterimResponse"+e.getLocalizedMessage());
                                }catch (Error e){
                                    Utils.logPrint('I',"processInterimResponse"+e.getLocalizedMessage());
                                }
                            }
                        }catch (Exception e){
                            Utils.logPrint('E',Utils.stackTraceToString(e));
                        }   catch (Error e){
                            Utils.logPrint('E',Utils.stackTraceToString(e));
                        }
                    }
                });
            }
        }else{
            Utils.logPrint('I',"spin type null");
        }
    }

}
