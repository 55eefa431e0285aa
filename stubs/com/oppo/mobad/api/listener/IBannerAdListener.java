// Stand-in for the ad network SDK: callbacks of the banner ad.
package com.oppo.mobad.api.listener;

public interface IBannerAdListener {
    void onAdClick();

    void onAdClose();

    void onAdReady();

    void onAdFailed(String msg);

    void onAdShow();
}
