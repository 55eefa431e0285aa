/*
 * A mutable record passed from the game to the pay agent, on to PayManager, and back to the game's
 * result callback. The game fills in id, price and agent, and the agent adds code, trade id,
 * result and reason. Pay times is the only field with a nonzero default, 1, so a fresh request
 * counts as the first try. PayManager starts a second pay only for a failed result while times is
 * still 1.
 */
package com.lanreLio;

import android.content.Context;

/**
 * One pay request and, once the agent has finished it, its result.
 */
public class PayParams {
    private Context mContext;
    private int mPayId;
    private int mPayPrice; // in the smallest money unit
    private String mPayDesc;
    private String mPayCode;
    private String mUserdata;
    /**
     * Try count; only a result with this still at 1 can be held back for a second pay.
     */
    private int mPayTimes = 1;
    private BasePayAgent mPayAgent;
    private String mTradeId;
    /**
     * Left at the default 0, which reads as paid, until the agent sets a result.
     */
    private int mPayResult;
    private String mReason;
    private String mReasonCode;

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public int getPayId() {
        return mPayId;
    }

    public void setPayId(int payId) {
        mPayId = payId;
    }

    public int getPayPrice() {
        return mPayPrice;
    }

    public void setPayPrice(int payPrice) {
        mPayPrice = payPrice;
    }

    public String getPayDesc() {
        return mPayDesc;
    }

    public void setPayDesc(String payDesc) {
        mPayDesc = payDesc;
    }

    public String getPayCode() {
        return mPayCode;
    }

    public void setPayCode(String payCode) {
        mPayCode = payCode;
    }

    public String getUserdata() {
        return mUserdata;
    }

    public void setUserdata(String userdata) {
        mUserdata = userdata;
    }

    public int getPayTimes() {
        return mPayTimes;
    }

    /**
     * The retried pay reaches the game with 2 here, as OppoAgentTest checks.
     */
    public void setPayTimes(int payTimes) {
        mPayTimes = payTimes;
    }

    public BasePayAgent getPayAgent() {
        return mPayAgent;
    }

    public void setPayAgent(BasePayAgent payAgent) {
        mPayAgent = payAgent;
    }

    public String getTradeId() {
        return mTradeId;
    }

    public void setTradeId(String tradeId) {
        mTradeId = tradeId;
    }

    /**
     * 0 paid, 1 failed, -2 agent not initialised, -3 no such fee item, -4 no pay in this region.
     */
    public int getPayResult() {
        return mPayResult;
    }

    public void setPayResult(int payResult) {
        mPayResult = payResult;
    }

    public String getReason() {
        return mReason;
    }

    public void setReason(String reason) {
        mReason = reason;
    }

    public String getReasonCode() {
        return mReasonCode;
    }

    public void setReasonCode(String reasonCode) {
        mReasonCode = reasonCode;
    }
}
