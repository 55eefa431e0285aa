// Stand-in for the ad network SDK: native ad that hands back title, description and loopback image URLs.
package com.oppo.mobad.api.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.oppo.mobad.api.ImageServer;
import com.oppo.mobad.api.MobAdManager;
import com.oppo.mobad.api.listener.INativeAdListener;
import com.oppo.mobad.api.params.INativeAdData;
import com.oppo.mobad.api.params.INativeAdFile;
import com.oppo.mobad.api.params.NativeAdError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeAd {
    private static final String TAG = "NativeAd";
    private static final int NO_FILL_CODE = 10001;
    private static boolean iconOnly = false;

    private final String posId;
    private final INativeAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Bumped by destroyAd; data handed out before that reports isAdValid() == false.
    private int generation = 0;

    public NativeAd(Context context, String posId, INativeAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /** Test hook: when true, loaded ads come with an icon file but no image files. */
    public static void setIconOnly(boolean value) {
        iconOnly = value;
    }

    public void loadAd() {
        final String reason = MobAdManager.getInstance().noFillReason(posId);
        final boolean withImage = !iconOnly;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (reason != null) {
                    listener.onAdFailed(new NativeAdError(NO_FILL_CODE, reason));
                    return;
                }
                List<INativeAdData> list = new ArrayList<INativeAdData>();
                list.add(new Data(generation, withImage));
                listener.onAdSuccess(list);
            }
        });
    }

    public void destroyAd() {
        handler.removeCallbacksAndMessages(null);
        generation++;
    }

    private class Data implements INativeAdData {
        private final int dataGeneration;
        private final List<INativeAdFile> iconFiles;
        private final List<INativeAdFile> imgFiles;

        Data(int dataGeneration, boolean withImage) {
            this.dataGeneration = dataGeneration;
            // In this stub the icon and image URLs come from ImageServer.url. In the SDK these
            // files hold URLs of ad creative served by the ad network.
            this.iconFiles = Collections.<INativeAdFile>singletonList(new File(ImageServer.url("icon.png")));
            this.imgFiles = withImage
                    ? Collections.<INativeAdFile>singletonList(new File(ImageServer.url("img.png")))
                    : Collections.<INativeAdFile>emptyList();
        }

        @Override
        public boolean isAdValid() {
            return dataGeneration == generation;
        }

        @Override
        public List<INativeAdFile> getIconFiles() {
            return iconFiles;
        }

        @Override
        public List<INativeAdFile> getImgFiles() {
            return imgFiles;
        }

        @Override
        public String getTitle() {
            return "Ad " + posId;
        }

        @Override
        public String getDesc() {
            return "Native ad for position " + posId;
        }

        @Override
        public void onAdShow(View view) {
            Log.i(TAG, "impression for native ad " + posId);
        }

        @Override
        public void onAdClick(View view) {
            Log.i(TAG, "click on native ad " + posId);
        }

        @Override
        public String toString() {
            return "NativeAdData{posId=" + posId + "}";
        }
    }

    private static class File implements INativeAdFile {
        private final String url;

        File(String url) {
            this.url = url;
        }

        @Override
        public String getUrl() {
            return url;
        }
    }
}
