// Stand-in for the ad network SDK: callbacks of the splash ad.
package com.oppo.mobad.api.listener;

public interface ISplashAdListener {
    void onAdDismissed();

    void onAdShow();

    void onAdFailed(String msg);

    void onAdClick();
}
