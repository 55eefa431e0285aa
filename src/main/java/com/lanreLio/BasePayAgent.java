package com.lanreLio;

import android.app.Activity;
import android.util.Log;

import com.google.extra.platform.Utils;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * A pay network's agent. The game creates it, calls init with its activity, then pay with one
 * PayParams per purchase; the result reaches the game through PayManager.
 */
public abstract class BasePayAgent {
    private static final String TAG = "BasePayAgent";
    protected FeeInfo mFeeInfo;
    private boolean mInited = false;

    /**
     * Reads the agent's fee file from the app's assets into mFeeInfo.
     */
    public boolean initFeeInfo(Activity activity) {
        Utils.init(activity);
        try (InputStream in = activity.getAssets().open(getFeeInfoFileName())) {
            mFeeInfo = FeeInfo.parse(in);
            return true;
        } catch (IOException | XmlPullParserException e) {
            Log.e(TAG, "fee file " + getFeeInfoFileName() + " unreadable: " + e);
            return false;
        }
    }

    public void onInitFinish() {
        mInited = true;
        Log.i(TAG, getClass().getSimpleName() + " init finished");
    }

    public boolean isInited() {
        return mInited;
    }

    public void onPayFinish(PayParams payParams) {
        PayManager.getInstance().onPayFinish(payParams);
    }

    public abstract boolean init(Activity activity);

    public abstract void pay(Activity activity, PayParams payParams);

    public abstract void onPause(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract String getFeeInfoFileName();

    public abstract int getPayType();

    public abstract int getPayAttribute();
}
