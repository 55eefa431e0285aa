// Stand-in for the ad network SDK: callbacks of the interstitial ad.
package com.oppo.mobad.api.listener;

public interface IInterstitialAdListener {
    void onAdClick();

    void onAdClose();

    void onAdReady();

    void onAdFailed(String msg);

    void onAdShow();
}
