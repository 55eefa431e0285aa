// Stand-in for the ad network SDK: entry point that remembers the app id and decides whether ads can fill.
package com.oppo.mobad.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class MobAdManager {
    private static final String TAG = "MobAdManager";
    private static final MobAdManager INSTANCE = new MobAdManager();

    private boolean initCalled = false;
    private boolean exitCalled = false;
    private String appId = null;

    private MobAdManager() {
    }

    public static MobAdManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String appId, InitParams initParams) {
        this.initCalled = true;
        this.exitCalled = false;
        this.appId = appId;
        Log.i(TAG, "init appId=" + appId);
    }

    public synchronized void exit(Context context) {
        Log.i(TAG, "exit appId=" + appId);
        this.exitCalled = true;
        this.appId = null;
    }

    /**
     * Returns null when an ad for posId can fill, otherwise the reason why it cannot.
     */
    public synchronized String noFillReason(String posId) {
        if (exitCalled) {
            return "MobAdManager.exit was called";
        }
        if (!initCalled) {
            return "MobAdManager.init was not called";
        }
        if (TextUtils.isEmpty(appId)) {
            return "MobAdManager.init was called with an empty app id";
        }
        if (TextUtils.isEmpty(posId)) {
            return "empty position id";
        }
        return null;
    }
}
