package com.norneVio;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad network's agent. The game creates it, calls init with its activity and loadAdSource with
 * the source's settings, then loads and opens ads with one ADParam per position.
 */
public abstract class BaseADAgent {
    private static final String TAG = "BaseADAgent";
    protected Activity mActivity;
    private boolean mInited = false;

    public boolean init(Activity activity) {
        mActivity = activity;
        return true;
    }

    public void onInitFinish() {
        mInited = true;
        Log.i(TAG, getAgentName() + " init finished");
    }

    public boolean isInited() {
        return mInited;
    }

    /**
     * Hands input focus back to the game's own view, the first child of the activity's content.
     */
    public void resetGameFocus() {
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        View gameView = content == null ? null : content.getChildAt(0);
        if (gameView != null) {
            gameView.requestFocus();
        }
    }

    public void onDestroy(Activity activity) {
        mActivity = null;
    }

    public abstract String getAgentName();

    public abstract void loadAdSource(ADSourceParam adSource);

    public abstract void loadSplash(ADParam adParam);

    public abstract void openSplash(ADParam adParam);

    public abstract void loadIntersitial(ADParam adParam);

    public abstract void openIntersitial(ADParam adParam);

    public abstract void closeIntersitial(ADParam adParam);

    public abstract void loadBanner(ADParam adParam);

    public abstract void openBanner(ADParam adParam);

    public abstract void closeBanner(ADParam adParam);

    public abstract void loadVideo(ADParam adParam);

    public abstract void openVideo(ADParam adParam);

    public abstract void closeVideo(ADParam adParam);

    public abstract void loadOfferWall(ADParam adParam);

    public abstract void openOfferWall(ADParam adParam);
}
