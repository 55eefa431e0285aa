// Stand-in for the ad network SDK: native template ad whose view is a plain layout with a Close button.
package com.oppo.mobad.api.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oppo.mobad.api.MobAdManager;
import com.oppo.mobad.api.listener.INativeTempletAdListener;
import com.oppo.mobad.api.params.INativeTempletAdView;
import com.oppo.mobad.api.params.NativeAdError;
import com.oppo.mobad.api.params.NativeAdSize;

import java.util.ArrayList;
import java.util.List;

public class NativeTempletAd {
    private static final int NO_FILL_CODE = 10001;

    private final Activity activity;
    private final String posId;
    private final NativeAdSize size;
    private final INativeTempletAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<View> issuedViews = new ArrayList<View>();

    public NativeTempletAd(Activity activity, String posId, NativeAdSize size,
            INativeTempletAdListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.size = size;
        this.listener = listener;
    }

    public void loadAd() {
        final String reason = MobAdManager.getInstance().noFillReason(posId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (reason != null) {
                    listener.onAdFailed(new NativeAdError(NO_FILL_CODE, reason));
                    return;
                }
                List<INativeTempletAdView> list = new ArrayList<INativeTempletAdView>();
                list.add(new TempletView());
                listener.onAdSuccess(list);
            }
        });
    }

    public void destroyAd() {
        handler.removeCallbacksAndMessages(null);
        for (View view : issuedViews) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        }
        issuedViews.clear();
    }

    private int dpToPx(int dp) {
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

    private class TempletView implements INativeTempletAdView {
        private final LinearLayout layout;

        TempletView() {
            // This stub builds a fixed layout of text and a Close button. The SDK's template view
            // shows ad creative fetched from the ad network.
            layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setBackgroundColor(Color.WHITE);
            layout.setPadding(24, 24, 24, 24);
            int width = size != null && size.getWidthInDp() > 0
                    ? dpToPx(size.getWidthInDp()) : ViewGroup.LayoutParams.MATCH_PARENT;
            int height = size != null && size.getHeightInDp() > 0
                    ? dpToPx(size.getHeightInDp()) : ViewGroup.LayoutParams.WRAP_CONTENT;
            layout.setLayoutParams(new ViewGroup.LayoutParams(width, height));

            TextView text = new TextView(activity);
            text.setText("Template ad " + posId);
            text.setTextColor(Color.BLACK);
            text.setTextSize(18);
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, 0, 0, 24);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClick(TempletView.this);
                }
            });
            layout.addView(text);

            Button close = new Button(activity);
            close.setText("Close");
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClose(TempletView.this);
                }
            });
            layout.addView(close);

            issuedViews.add(layout);
        }

        @Override
        public View getAdView() {
            return layout;
        }

        @Override
        public void render() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRenderSuccess(TempletView.this);
                    listener.onAdShow(TempletView.this);
                }
            });
        }
    }
}
