/*
 * Reads gift-host settings out of an Integration record and returns each one only when gift
 * hosting is switched on and the value passes a length cap. Each host getter calls isGiftIsEnabled
 * first and otherwise returns an empty string. Most of them log an error-level line when a value
 * is missing, too long, or gifting is off. A lazily created shared instance serves the instance
 * getters. The static getGifttInfoFromDB loads the Integration record in the background and hands
 * it to a GiftListener.
 */
package com.bellera.app.top.uilayer.gift;

import android.app.Activity;

import com.bellera.app.top.business.models.Integration;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

public class GiftParamManager {


    private static DAO dao;
    private static GiftParamManager giftParamManager;
    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static GiftParamManager getInstance() {
        if (giftParamManager == null) {
            giftParamManager = new GiftParamManager();
        }
        return giftParamManager;
    }

    /**
     * True only for a non-null record whose GIFT_HOST equals "1" ignoring case. A null record, a
     * null flag or any other text such as "0" gives false.
     */
    public boolean isGiftIsEnabled(Integration integData) {
        if (integData==null){
            return false;
        }else if (integData.getGIFT_HOST()!=null){
            if (integData.getGIFT_HOST().equalsIgnoreCase("1")) {
                return true;
            } else {
                return false;
            }
        }else {
            return false;
        }
    }

    /**
     * Returns GIFT_HOST_TYP as stored, with no null or length check, when gifting is enabled;
     * otherwise returns an empty string.
     */
    public String getGiftType(Integration integData) {
        String giftType = "";
        if (isGiftIsEnabled(integData)!=false) {
            giftType = integData.getGIFT_HOST_TYP();
            return giftType;
        } else {
            return giftType;
        }
    }


    /**
     * Runs dao.getIntegData in BackgroundDBTask's doInBackground and passes the untyped result to
     * callBack from onPostExecute. It uses the dao argument, not the static field.
     */
    public static void getGifttInfoFromDB(Activity activity, DAO dao, final GiftListener callBack) {
        new BackgroundDBTask(activity) {
            @Override
            public Object doInBackground() {
                return dao.getIntegData();
            }

            @Override
            public void onPostExecute(Object object) {
                callBack.getData(object);
            }
        }.execute();
    }


    /**
     * Unlike the other host getters, the host id has no length cap: any non-null value is returned
     * while gifting is enabled.
     */
    public String getHostId(Integration integData) {
        String hostId = "";
        if (isGiftIsEnabled(integData)) {
            if (integData.getGIFT_HOST_ID()!=null) {
                hostId = integData.getGIFT_HOST_ID();
                return hostId;
            } else {
                return "";
            }
        } else {
            return hostId;
        }
    }


    /**
     * Accepts a terminal id of at most 16 characters. A 17-character value, a null value or
     * disabled gifting all return an empty string.
     */
    public String getHostTid(Integration integData) {
        String hostTID = "";
        if (isGiftIsEnabled(integData)) {
            if (integData.getGIFT_HOST_TID()!=null) {
                if (integData.getGIFT_HOST_TID().length()<=16) {
                    hostTID = integData.getGIFT_HOST_TID();
                    return hostTID;
                } else {
                    Utils.logPrint('E',"gift check-tid-");
                    return "";
                }
            } else
            {
                Utils.logPrint('E',"gift check-tid-");
                return "";
            }
        } else {
            Utils.logPrint('E',"gift check-tid-1-");
            return hostTID;
        }
    }

    /**
     * Follows the same pattern with a 36-character cap on the client key; a longer or null key
     * gives an empty string.
     */
    public String getHostClientKey(Integration integData) {
        String hostClientKey = "";
        if (isGiftIsEnabled(integData)) {
            if (integData.getGIFT_HOST_CLIENT_KEY()!=null) {
                if (integData.getGIFT_HOST_CLIENT_KEY().length()<=36) {
                    hostClientKey = integData.getGIFT_HOST_CLIENT_KEY();
                    return hostClientKey;
                } else {
                    Utils.logPrint('E',"gift check-tid-");
                    return "";
                }
            } else
            {
                Utils.logPrint('E',"gift check-tid-");
                return "";
            }
        } else {
            Utils.logPrint('E',"gift check-tid-1-");
            return hostClientKey;
        }
    }

    /**
     * Caps GIFT_HOST_MID at 16 characters; anything longer, or null, returns an empty string.
     */
    public String getHostMid(Integration integData) {
        String hostMid = "";
        if (isGiftIsEnabled(integData)) {
            if (integData.getGIFT_HOST_MID()!=null) {
                if (integData.getGIFT_HOST_MID().length()<=16) {
                    hostMid = integData.getGIFT_HOST_MID();
                    return hostMid;
                } else {
                    Utils.logPrint('E',"gift check-mid-");
                    return "";
                }
            } else
            {
                Utils.logPrint('E',"gift check-mid-");
                return "";
            }
        } else {
            Utils.logPrint('E',"gift check-mid-1-");
            return hostMid;
        }
    }


    /**
     * Caps GIFT_HOST_UN at 15 characters. A 15-character name is returned as is, while a
     * 16-character one becomes an empty string.
     */
    public String getHostUserName(Integration integData) {
        String hostUN = "";
        if (isGiftIsEnabled(integData)) {
            if (integData.getGIFT_HOST_UN()!=null){
                if (integData.getGIFT_HOST_UN().length()<=15) {
                    hostUN = integData.getGIFT_HOST_UN();
                    return hostUN;
                }else {
                    Utils.logPrint('E',"gift check-user-");
                    return "";
                }
            }else {
                Utils.logPrint('E',"gift check-user-");
                return "";
            }

        } else {
            Utils.logPrint('E',"gift check-user-1-");
            return hostUN;
        }
    }

    /**
     * Applies the same 15-character cap to GIFT_HOST_PW and returns an empty string when it is
     * longer, null, or gifting is off.
     */
    public String getHostPwd(Integration integData) {
        String hostPw = "";
        if (isGiftIsEnabled(integData)) {
            if (integData.getGIFT_HOST_PW()!=null){
                if (integData.getGIFT_HOST_PW().length()<=15){
                    hostPw = integData.getGIFT_HOST_PW();
                    return hostPw;
                }else {
                    Utils.logPrint('E',"gift check-HostPwd-");
                    return "";
                }
            }else {
                Utils.logPrint('E',"gift check-HostPwd-");
                return "";
            }
        } else {
            Utils.logPrint('E',"gift check-HostPwd-1-");
            return hostPw;
        }
    }

    /**
     * Caps GIFT_HOST_LC at 6 characters, the tightest limit here; a longer or null value returns
     * an empty string.
     */
    public String getHostLocation(Integration integData) {
        String hostLC = "";
        if (isGiftIsEnabled(integData)) {
            if (integData.getGIFT_HOST_LC()!=null){
                    if (integData.getGIFT_HOST_LC().length()<=6) {
                        hostLC = integData.getGIFT_HOST_LC();
                    return hostLC;
                } else {
                    Utils.logPrint('E',"gift check-Location-");
                    return "";
                }
            }else {
                Utils.logPrint('E',"gift check-Location-");
                return "";
            }

        } else {
            Utils.logPrint('E',"gift check-Location-1-");
            return hostLC;
        }
    }


    /**
     * Callback for receiving a loaded Integration record.
     */
    public interface GiftCallBack{
        public void onDataReceive(Integration integData);
    }

}
