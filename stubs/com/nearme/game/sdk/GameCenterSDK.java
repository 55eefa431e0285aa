// Stand-in for the game-center SDK (billing and sign-in are not rebuilt). It has no exit screen and
// takes no money: a pay answers unpaid unless a test's own call has told it to pay.
package com.nearme.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;

public class GameCenterSDK {
    private static final String TAG = "GameCenterSDK";
    public static final int CODE_NOT_INITED = 1001;
    public static final int CODE_UNPAID = 1004;
    private static GameCenterSDK sInstance = new GameCenterSDK();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAppSecret;
    private boolean mPayForTest = false;

    public static void init(String appSecret, Context context) {
        Log.i(TAG, "init");
        sInstance.mAppSecret = appSecret;
    }

    public static GameCenterSDK getInstance() {
        return sInstance;
    }

    /**
     * For tests only: make the following pays succeed.
     */
    public void setPayForTest(boolean pay) {
        mPayForTest = pay;
    }

    /**
     * No exit screen: the player confirms at once.
     */
    public void onExit(Activity activity, final GameExitCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.exitGame();
            }
        });
    }

    public void doSinglePay(Activity activity, final PayInfo payInfo, final SinglePayCallback callback) {
        Log.i(TAG, "doSinglePay " + payInfo);
        final boolean inited = mAppSecret != null && mAppSecret.length() > 0;
        final boolean pay = mPayForTest;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!inited) {
                    callback.onFailure("GameCenterSDK.init was not called", CODE_NOT_INITED);
                } else if (pay) {
                    callback.onSuccess("paid " + payInfo.getAmount() + " for " + payInfo.getOrder());
                } else {
                    callback.onFailure("not paid: the stand-in takes no money", CODE_UNPAID);
                }
            }
        });
    }
}
