package com.bellera.app.top.uilayer.spin;

import android.app.Activity;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class LocalSpinConnector {
    static boolean connectionAccepted = false;
    static boolean pinpadServerStarted = false;
    static Socket socket;
public static boolean isProcessStarted =false;

    private void sendSocketResp(Activity context, String respData) throws IOException  {
        try {
            if (socket != null && socket.isConnected()) {
                OutputStream out = socket.getOutputStream();
                Utils.logPrint('I',"spin proxy server write respData "+out);
                if (BaseActivity.getPinPadMode()) {
                    out.write(("#Resp" + respData).getBytes());
                    return;
                }
                // Drop the XML declaration (38 characters) before sending
                if(respData.contains("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")){
                    respData=respData.substring(respData.indexOf("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")+38);

                }
                Utils.logPrint('I',"responseText:removed header::" + respData);
                Utils.logPrint('I',"spin proxy server write socket Data "+socket);
                Utils.logPrint('I',"spin proxy server Socket getReceiveBufferSize : "+socket.getReceiveBufferSize());
                byte[] responseBytes =(respData + TERMINAL_END_STRING).getBytes();
                Utils.logPrint('I',"spin proxy server write respData "+out.toString());
                Utils.logPrint('I',"spin proxy write responseBytes length : "+responseBytes.length);

                out.write(responseBytes);
                isProcessStarted =false;

            } else {
                Utils.logPrint('I',"spin send response socket not connected ");
                if(context==null)
                {
                    try {
                        context = (Activity) BaseActivity.getmContext().get();


                    } catch (Exception e) {
                        Utils.logPrint('E',"exception response" + e.getLocalizedMessage());
                    }
                }

                if (!BaseActivity.getPinPadMode()) {
                    CommonAppPreference commonAppPreference = new CommonAppPreference(context);
                    if (Utils.checkStringValue(commonAppPreference.getString("SPIN_PROXY_URL", ""))
                            && Utils.checkStringValue(commonAppPreference.getString("SPIN_PROXY_PORT", ""))) {
                        socket = new Socket(
                                commonAppPreference.getString("SPIN_PROXY_URL", ""),
                                Integer.parseInt(commonAppPreference.getString("SPIN_PROXY_PORT", "")));
                    } else {

                        socket = new Socket("proxy.test.example", 48777);

                    }
                    if (socket != null && socket.isConnected())
                        sendSocketResp(context, respData);


                } else {
                    Utils.logPrint('E',"send response failed not spin mode");
                    if (socket != null) {
                        socket.close();
                    }
                    connectionAccepted = false;
                    pinpadServerStarted = false;
                    isProcessStarted = false;
                }
            }


        } catch (Exception e) {

            if(context==null)
            {
                try {
                    context = (Activity) BaseActivity.getmContext().get();
                } catch (Exception e1) {
                    Utils.logPrint('E',"exception response" + e1.getLocalizedMessage());
                }
            }
            Utils.logPrint('I',"response exception" + e.getLocalizedMessage() + "----" + BaseActivity.getPinPadMode());
            Utils.logPrint('E',Utils.stackTraceToString(e));

            if (!BaseActivity.getPinPadMode()) {

                CommonAppPreference commonAppPreference = new CommonAppPreference(context);
                if (Utils.checkStringValue(commonAppPreference.getString("SPIN_PROXY_URL", ""))
                        && Utils.checkStringValue(commonAppPreference.getString("SPIN_PROXY_PORT", ""))) {
                    socket = new Socket(
                            commonAppPreference.getString("SPIN_PROXY_URL", ""),
                            Integer.parseInt(commonAppPreference.getString("SPIN_PROXY_PORT", "")));
                } else {

                    socket = new Socket("proxy.test.example", 48777);

                }
                if (socket != null && socket.isConnected())
                    sendSocketResp(context, respData);


            }
            else {
                if (socket != null) {
                    socket.close();
                }
                connectionAccepted = false;
                pinpadServerStarted = false;

            }
        } finally {

            isProcessStarted =false;
            Utils.logPrint('E',"isProcessStarted-" + isProcessStarted);
            if (BaseActivity.getPinPadMode()) {
                if (socket != null) {
                    socket.close();
                    connectionAccepted = false;
                } else {
                    connectionAccepted = false;
                }
            }

        }


    }

    static String TERMINAL_END_STRING="\u0004";
    private static void sendInterimSocketResp(String respData) throws IOException {
        try {
            OutputStream out = socket.getOutputStream();
            if (BaseActivity.getPinPadMode()) {
                out.write(("#Resp" + respData).getBytes());
            } else {
                Utils.logPrint('I',"responseText:::" + respData);
                out.write((respData + TERMINAL_END_STRING).getBytes());
            }
        } catch (Exception e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }
    }
}
