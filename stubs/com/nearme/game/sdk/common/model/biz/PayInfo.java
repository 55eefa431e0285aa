// Stand-in for the game-center SDK: one pay order.
package com.nearme.game.sdk.common.model.biz;

public class PayInfo {
    private final String mOrder;
    private final String mAttach;
    private final int mAmount;
    private String mProductName;
    private String mProductDesc;
    private boolean mShowCpSmsChannel;
    private String mCallbackUrl;

    public PayInfo(String order, String attach, int amount) {
        mOrder = order;
        mAttach = attach;
        mAmount = amount;
    }

    public void setProductName(String productName) {
        mProductName = productName;
    }

    public void setProductDesc(String productDesc) {
        mProductDesc = productDesc;
    }

    public void setShowCpSmsChannel(boolean show) {
        mShowCpSmsChannel = show;
    }

    // Kept only: the stand-in never calls it.
    public void setCallbackUrl(String callbackUrl) {
        mCallbackUrl = callbackUrl;
    }

    public String getOrder() {
        return mOrder;
    }

    public int getAmount() {
        return mAmount;
    }

    public String getProductName() {
        return mProductName;
    }

    @Override
    public String toString() {
        return "PayInfo{order=" + mOrder + ", amount=" + mAmount + ", product=" + mProductName + ", attach=" + mAttach + "}";
    }
}
