// Stand-in for the ad network SDK: callbacks of the reward video ad.
package com.oppo.mobad.api.listener;

public interface IRewardVideoAdListener {
    void onVideoPlayComplete();

    void onAdSuccess();

    void onAdFailed(String msg);

    void onAdClick(long currentPosition);

    void onVideoPlayStart();

    void onVideoPlayError(String msg);

    void onVideoPlayClose(long currentPosition);

    void onReward(Object... args);

    void onLandingPageOpen();

    void onLandingPageClose();
}
