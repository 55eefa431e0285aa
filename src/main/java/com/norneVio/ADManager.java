package com.norneVio;

import android.util.Log;

/**
 * Receives the agents' statistics events. The statistics server is not part of the plug-in, so
 * each event is written to the log.
 */
public class ADManager {
    public static final String TAG = "ADManager";
    private static ADManager sInstance;

    public static ADManager getInstance() {
        if (sInstance == null) {
            sInstance = new ADManager();
        }
        return sInstance;
    }

    /**
     * @param action 0 load, 1 show, 2 click
     * @param result 1 success, 0 failure
     */
    public void onADTJ(ADParam adParam, int action, int result) {
        // The splash screens pass null when they were opened without a param.
        String position = adParam == null ? "none" : adParam.getId() + " code=" + adParam.getCode();
        Log.i(TAG, "onADTJ param=" + position + " action=" + action + " result=" + result);
    }
}
