// Stand-in for the ad network SDK: reward video ad played as a timed full-screen dialog.
package com.oppo.mobad.api.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oppo.mobad.api.MobAdManager;
import com.oppo.mobad.api.listener.IRewardVideoAdListener;

public class RewardVideoAd {
    /** How long the stand-in "video" plays before it completes and rewards. */
    public static final long PLAY_MILLIS = 3000;

    private final Context context;
    private final String posId;
    private final IRewardVideoAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded = false;

    public RewardVideoAd(Context context, String posId, IRewardVideoAdListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd() {
        final String reason = MobAdManager.getInstance().noFillReason(posId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (reason != null) {
                    loaded = false;
                    listener.onAdFailed(reason);
                } else {
                    loaded = true;
                    listener.onAdSuccess();
                }
            }
        });
    }

    public void showAd() {
        if (!loaded) {
            postPlayError("reward video ad " + posId + " is not loaded");
            return;
        }
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            postPlayError("reward video ad " + posId + " needs a running Activity to show");
            return;
        }
        loaded = false;

        final Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        // Closing is only possible with the Close button, so every close reaches onVideoPlayClose.
        dialog.setCancelable(false);
        final long startMillis = SystemClock.uptimeMillis();
        final Runnable complete = new Runnable() {
            @Override
            public void run() {
                listener.onVideoPlayComplete();
                listener.onReward();
            }
        };

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(32, 32, 32, 32);

        TextView text = new TextView(context);
        text.setText("Reward video ad " + posId);
        text.setTextColor(Color.BLACK);
        text.setTextSize(20);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, 0, 0, 24);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick(position(startMillis));
            }
        });
        layout.addView(text);

        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(complete);
                dialog.dismiss();
                listener.onVideoPlayClose(position(startMillis));
            }
        });
        layout.addView(close);

        dialog.setContentView(layout);
        dialog.show();
        listener.onVideoPlayStart();
        // A fixed PLAY_MILLIS timer takes the place of playback in this stub. The SDK plays an
        // actual video ad, and completion follows the end of that video.
        handler.postDelayed(complete, PLAY_MILLIS);
    }

    private static long position(long startMillis) {
        return Math.min(SystemClock.uptimeMillis() - startMillis, PLAY_MILLIS);
    }

    private void postPlayError(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoPlayError(msg);
            }
        });
    }
}
