// Stand-in for the ad network SDK: splash ad that covers the activity for a few seconds.
package com.oppo.mobad.api.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oppo.mobad.api.MobAdManager;
import com.oppo.mobad.api.listener.ISplashAdListener;
import com.oppo.mobad.api.params.SplashAdParams;

public class SplashAd {
    /** How long the splash stays before onAdDismissed. */
    public static final long SHOW_MILLIS = 3000;

    private final Activity activity;
    private final String posId;
    private final ISplashAdListener listener;
    private final SplashAdParams params;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SplashAd(Activity activity, String posId, ISplashAdListener listener, SplashAdParams params) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
        this.params = params;
        final String reason = MobAdManager.getInstance().noFillReason(posId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (reason != null) {
                    SplashAd.this.listener.onAdFailed(reason);
                } else {
                    show();
                }
            }
        });
    }

    private void show() {
        // This stub shows only plain text built from posId and params. The SDK's splash shows an
        // ad image fetched from the ad network.
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(text("Splash ad " + posId, 22));
        layout.addView(text(params != null && params.getTitle() != null ? params.getTitle() : "", 18));
        layout.addView(text(params != null && params.getDesc() != null ? params.getDesc() : "", 14));
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick();
            }
        });
        activity.addContentView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdShow();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onAdDismissed();
            }
        }, SHOW_MILLIS);
    }

    private TextView text(String value, int sizeSp) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextColor(Color.BLACK);
        view.setTextSize(sizeSp);
        view.setGravity(Gravity.CENTER);
        view.setPadding(16, 8, 16, 8);
        return view;
    }

    public void destroyAd() {
        handler.removeCallbacksAndMessages(null);
    }
}
