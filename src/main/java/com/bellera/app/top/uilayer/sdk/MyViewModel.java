/*
 * Process-wide hub that passes SDK results to whichever listener the app last registered for each
 * area: registration, transactions, batch view, tip adjust and recent transactions. getInstance
 * creates the single instance on first use and returns that same instance afterwards. Each set
 * listener method replaces the earlier listener for its area. Each result method forwards its JSON
 * to that listener, or drops it silently when none is set, so results produced before a listener
 * is registered are lost. Only setRegisterSuccess builds its own JSON; the others pass the
 * caller's object as given.
 */
package com.bellera.app.top.uilayer.sdk;

import com.bellera.app.top.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyViewModel {

    /**
     * Lazily created by getInstance and kept for the life of the process.
     */
    private static MyViewModel mInstance = null;

    private ToPService.OnRegisterListener onRegisterListener = null;
    private ToPService.OnTransactionListener onTransactionListener = null;
    private ToPService.OnBatchViewListener onBatchViewListener = null;
    private ToPService.OnTipAdjustListener onTipAdjustListener = null;
    private ToPService.OnRecentTxnListener onRecentTxnListener = null;

    public static MyViewModel getInstance() {
        if (mInstance == null) {
            mInstance = new MyViewModel();
        }

        return mInstance;
    }

    /**
     * Passing null unregisters the listener, after which registration results are dropped.
     */
    public void setRegisterListener(ToPService.OnRegisterListener onRegisterListener){
        this.onRegisterListener = onRegisterListener;
    }

    /**
     * Packs the session fields of the registration response under fixed keys, together with a
     * fixed success message. A getter that returns null leaves its key out, because JSONObject.put
     * removes the key for a null value. If a put throws JSONException, the error is logged and the
     * listener is not told.
     */
    public void setRegisterSuccess(DvPayResponse mDvPayResponse){
        try {
            JSONObject mSuccessJson = new JSONObject();
            mSuccessJson.put("message","Registration done successfully");
            mSuccessJson.put("session_key",mDvPayResponse.getSessionId());
            mSuccessJson.put("session_expire_time",mDvPayResponse.getSessionExpireTime());
            mSuccessJson.put("session_date",mDvPayResponse.getSessionDate());
            mSuccessJson.put("ecomAuthToken",mDvPayResponse.getEcomAuthToken());
            mSuccessJson.put("menu_password",mDvPayResponse.getMenuPassword());

            if (onRegisterListener != null){
                onRegisterListener.onRegisterSuccess(mSuccessJson);
            }
        }catch (JSONException e){
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    public void setRegisterError(JSONObject mFailureJson){
        if (onRegisterListener != null){
            onRegisterListener.onRegisterError(mFailureJson);
        }
    }

    /**
     * Progress text goes to the registration listener only.
     */
    public void setOnProcess(String message){
        if (onRegisterListener != null){
            onRegisterListener.onProcess(message);
        }
    }

    public void setTransactionListener(ToPService.OnTransactionListener onTransactionListener){
        this.onTransactionListener = onTransactionListener;
    }

    public void setTransactionSuccess(JSONObject mTransSuccessJson){
        if (onTransactionListener != null){
            onTransactionListener.onTransactionSuccess(mTransSuccessJson);
        }
    }

    public void setTransactionFailed(JSONObject mTransFailerJson){
        if (onTransactionListener != null){
            onTransactionListener.onTransactionError(mTransFailerJson);
        }
    }

    /**
     * A transaction that needs registration is reported through the transaction listener's
     * onRegisterNeeded, not through the register listener.
     */
    public void setRegisterNeededError(JSONObject mRegNeedjson){
        if (onTransactionListener != null){
            onTransactionListener.onRegisterNeeded(mRegNeedjson);
        }
    }

    public void setOnBatchViewListener(ToPService.OnBatchViewListener onBatchViewListener){
        this.onBatchViewListener = onBatchViewListener;
    }

    public void setOnBatchViewSuccess(JSONObject mCurrentBatchSuccessJson){
        if (onBatchViewListener != null){
            onBatchViewListener.onBatchViewSuccess(mCurrentBatchSuccessJson);
        }
    }

    public void setOnBatchViewFailed(JSONObject mCurrentBatchFailerJson){
        if (onBatchViewListener != null){
            onBatchViewListener.onBatchViewFailed(mCurrentBatchFailerJson);
        }
    }

    /**
     * The same registration-needed signal as for transactions, routed to the batch view listener.
     */
    public void setOnBatchRegisterNeedError(JSONObject mCurrentBatchNeedjson){
        if (onBatchViewListener != null){
            onBatchViewListener.onRegisterNeeded(mCurrentBatchNeedjson);
        }
    }

    public void setOnTipViewListener(ToPService.OnTipAdjustListener onTipAdjustListener){
        this.onTipAdjustListener = onTipAdjustListener;
    }

    public void setOnTipViewSuccess(JSONObject mTipViewSuccessJson){
        if (onTipAdjustListener != null){
            onTipAdjustListener.onTipViewSuccess(mTipViewSuccessJson);
        }
    }

    public void setOnTipViewFailed(JSONObject mTipViewFailerJson){
        if (onTipAdjustListener != null){
            onTipAdjustListener.onTipViewFailed(mTipViewFailerJson);
        }
    }

    /**
     * Tip adjust results use their own listener, so a tip screen receives them only after
     * setOnTipViewListener has been called.
     */
    public void setOnTipRegisterNeedError(JSONObject mTipViewNeedjson){
        if (onTipAdjustListener != null){
            onTipAdjustListener.onRegisterNeeded(mTipViewNeedjson);
        }
    }

    public void setOnRecentTxnListener(ToPService.OnRecentTxnListener onRecentTxnListener){
        this.onRecentTxnListener = onRecentTxnListener;
    }

    public void setOnRecentTxnSuccess(JSONObject mRecentTxnSuccessJson){
        if (onRecentTxnListener != null){
            onRecentTxnListener.onRecentTxnSuccess(mRecentTxnSuccessJson);
        }
    }

    public void setOnRecentTxnFailed(JSONObject mRecentTxnFailerJson){
        if (onRecentTxnListener != null){
            onRecentTxnListener.onRecentTxnFailed(mRecentTxnFailerJson);
        }
    }

    /**
     * Registration errors for recent transactions go only to the recent transaction listener.
     */
    public void setOnRecentTxnRegisterNeedError(JSONObject mRecentTxnNeedjson){
        if (onRecentTxnListener != null){
            onRecentTxnListener.onRegisterNeeded(mRecentTxnNeedjson);
        }
    }
}
