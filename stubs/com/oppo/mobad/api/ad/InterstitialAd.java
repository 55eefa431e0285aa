// Stand-in for the ad network SDK: interstitial ad shown as a plain dialog over the activity.
package com.oppo.mobad.api.ad;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oppo.mobad.api.MobAdManager;
import com.oppo.mobad.api.listener.IInterstitialAdListener;

public class InterstitialAd {
    private final Activity activity;
    private final String posId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IInterstitialAdListener listener;
    private boolean loaded = false;

    public InterstitialAd(Activity activity, String posId) {
        this.activity = activity;
        this.posId = posId;
    }

    public void setAdListener(IInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final String reason = MobAdManager.getInstance().noFillReason(posId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (reason != null) {
                    loaded = false;
                    if (listener != null) {
                        listener.onAdFailed(reason);
                    }
                } else {
                    loaded = true;
                    if (listener != null) {
                        listener.onAdReady();
                    }
                }
            }
        });
    }

    public void showAd() {
        if (!loaded) {
            postFailure("interstitial ad " + posId + " is not loaded");
            return;
        }
        if (activity.isFinishing()) {
            postFailure("interstitial ad " + posId + " cannot show: the activity is finishing");
            return;
        }
        loaded = false;

        // This stub shows a plain dialog with fixed text and a Close button. The SDK instead shows
        // ad creative fetched from the ad network.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Closing is only possible with the Close button, so every close reaches onAdClose.
        dialog.setCancelable(false);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(32, 32, 32, 32);

        TextView text = new TextView(activity);
        text.setText("Interstitial ad " + posId);
        text.setTextColor(Color.BLACK);
        text.setTextSize(18);
        text.setPadding(0, 0, 0, 24);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick();
                }
            }
        });
        layout.addView(text);

        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onAdClose();
                }
            }
        });
        layout.addView(close);

        dialog.setContentView(layout);
        dialog.show();
        if (listener != null) {
            listener.onAdShow();
        }
    }

    private void postFailure(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailed(msg);
                }
            }
        });
    }
}
