// Stand-in for the ad network SDK: banner ad whose view is a plain TextView filled on load.
package com.oppo.mobad.api.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.oppo.mobad.api.MobAdManager;
import com.oppo.mobad.api.listener.IBannerAdListener;

public class BannerAd {
    private final String posId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView adView;
    private IBannerAdListener listener;

    public BannerAd(Activity activity, String posId) {
        this.posId = posId;
        this.adView = new TextView(activity);
        adView.setGravity(Gravity.CENTER);
        adView.setPadding(24, 16, 24, 16);
    }

    public void setAdListener(IBannerAdListener listener) {
        this.listener = listener;
    }

    public View getAdView() {
        return adView;
    }

    public void loadAd() {
        final String reason = MobAdManager.getInstance().noFillReason(posId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (reason != null) {
                    if (listener != null) {
                        listener.onAdFailed(reason);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onAdReady();
                }
                adView.setText("Banner ad " + posId);
                adView.setTextColor(Color.BLACK);
                adView.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAdClick();
                        }
                    }
                });
                if (listener != null) {
                    listener.onAdShow();
                }
            }
        });
    }

    public void destroyAd() {
        handler.removeCallbacksAndMessages(null);
        adView.setText("");
        adView.setBackgroundColor(Color.TRANSPARENT);
        adView.setOnClickListener(null);
        adView.setClickable(false);
    }
}
