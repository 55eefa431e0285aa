package com.norneVio;

import android.app.Activity;
import android.util.Log;

/**
 * Takes the player on from a splash screen to the game. The splash screens are started from the
 * game's own activity, so finishing the splash enters the game.
 */
public class SplashManager {
    private static final String TAG = "SplashManager";
    private static SplashManager sInstance;

    public static SplashManager getInstance() {
        if (sInstance == null) {
            sInstance = new SplashManager();
        }
        return sInstance;
    }

    /**
     * Called more than once on some paths; only the first call finishes the splash.
     */
    public void onEnterMainActivity(Activity splash) {
        if (!splash.isFinishing()) {
            Log.i(TAG, "onEnterMainActivity from " + splash.getClass().getSimpleName());
            splash.finish();
        }
    }
}
