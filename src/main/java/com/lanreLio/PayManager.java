package com.lanreLio;

import android.os.Process;
import android.util.Log;

/**
 * Holds what the pay agent registers (exit screen, second pay) and hands each finished pay to the
 * game.
 */
public class PayManager {
    private static final String TAG = "PayManager";
    private static PayManager sInstance;

    public interface PaySecondCallback {
        void onPay(PayParams params);
    }

    public interface PayResultCallback {
        void onPayFinish(PayParams params);
    }

    private Runnable mOpenExitGameCallback;
    private Runnable mOpenCMExitGameCallback;
    private int mSecondPay = 1;
    private PaySecondCallback mPaySecondCallback;
    private PayResultCallback mPayResultCallback;

    public static PayManager getInstance() {
        if (sInstance == null) {
            sInstance = new PayManager();
        }
        return sInstance;
    }

    public void setOpenExitGameCallback(Runnable callback) {
        mOpenExitGameCallback = callback;
    }

    public void setOpenCMExitGameCallback(Runnable callback) {
        mOpenCMExitGameCallback = callback;
    }

    public boolean isOpenCMExitGameCallback() {
        return mOpenCMExitGameCallback != null;
    }

    /**
     * The game's entry when the player asks to leave: the agent's exit screen, or leave at once.
     */
    public void openExitGame() {
        if (mOpenExitGameCallback != null) {
            mOpenExitGameCallback.run();
        } else {
            onConfirmExitGame();
        }
    }

    public void openCmExitGame() {
        mOpenCMExitGameCallback.run();
    }

    public void onConfirmExitGame() {
        Log.i(TAG, "exit game");
        Process.killProcess(Process.myPid());
    }

    public void setSecondPay(int times) {
        mSecondPay = times;
    }

    public void setPaySecondCallback(PaySecondCallback callback) {
        mPaySecondCallback = callback;
    }

    public void setPayResultCallback(PayResultCallback callback) {
        mPayResultCallback = callback;
    }

    /**
     * A first pay that failed is paid again when second pay allows it; any other result goes to
     * the game.
     */
    public void onPayFinish(PayParams params) {
        Log.i(TAG, "pay " + params.getPayId() + " times " + params.getPayTimes() + " result " + params.getPayResult());
        if (params.getPayResult() == 1 && params.getPayTimes() == 1 && mSecondPay >= 2 && mPaySecondCallback != null) {
            mPaySecondCallback.onPay(params);
        } else if (mPayResultCallback != null) {
            mPayResultCallback.onPayFinish(params);
        }
    }
}
