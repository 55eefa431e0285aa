// Stand-in for the ad network SDK: one native ad's content, as handed to INativeAdListener.
package com.oppo.mobad.api.params;

import android.view.View;

import java.util.List;

public interface INativeAdData {
    boolean isAdValid();

    List<INativeAdFile> getIconFiles();

    List<INativeAdFile> getImgFiles();

    String getTitle();

    String getDesc();

    void onAdShow(View view);

    void onAdClick(View view);
}
