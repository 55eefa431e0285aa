/*
 * Connects an ad SDK to the BaseADAgent interface for splash ads and native template
 * interstitials. init asks for missing runtime permissions and reports itself finished at once.
 * loadAdSource must run before any ad is created, because it initialises the SDK helper with the
 * app id. An interstitial takes two steps: loadIntersitial builds a centred 320x210 dp container
 * once and marks the param loaded, and openIntersitial then creates a NativeTempletAd whose
 * listener fills that container, reports stats and updates showingTempletAdParam. Splash loading
 * succeeds at once, and openSplash passes the param to OppoSplashActivity.
 */
package com.norneVio.ADAgents;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.BaseADAgent;
import com.norneVio.OPPONativeAD.OppoUtils;
import com.oppo.mobad.api.MobAdManager;
import com.oppo.mobad.api.ad.NativeTempletAd;
import com.oppo.mobad.api.listener.INativeTempletAdListener;
import com.oppo.mobad.api.params.INativeTempletAdView;
import com.oppo.mobad.api.params.NativeAdError;
import com.oppo.mobad.api.params.NativeAdSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OPPONativeMAgent extends BaseADAgent {

    /**
     * Empty until loadAdSource copies the source's app id into it.
     */
    String mAppid = "";
    public static final String AGENTNAME = "OPPONativeM";
    public static final String TAG = "OPPONativeMAgent";
    /**
     * Created lazily by the first loadIntersitial and reused after that. The open callbacks and
     * closeIntersitial use it without a null check, so loadIntersitial must run before any open or
     * close.
     */
    private FrameLayout mTempletAdContainer = null;
    // 按广告id关联的模板广告参数
    private HashMap<Integer, ADParam> mTempletAdParamMap = new HashMap<>();
    // 按广告id关联的模板广告
    private HashMap<Integer, NativeTempletAd> mTempletAdMap = new HashMap<>();
    /**
     * Identifies the runtime permission request made by checkAndRequestPermissions.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 100;
    /**
     * Collects the permissions that checkAndRequestPermissions finds not yet granted, and is then
     * turned into the request array.
     */
    private List<String> mNeedRequestPMSList = new ArrayList<>();
    //模板插屏广告
    NativeTempletAd templetAd;
    //标志广告正在展示
    private boolean isAdShowing = false;
    private boolean isFirstLoad = true;
    @Override
    public boolean init(Activity activity) {
        // The permission request is asynchronous, so init returns true and reports finished
        // without waiting for the user's answer.
        super.init(activity);
        checkAndRequestPermissions();

        onInitFinish();
        return true;
    }

    @Override
    public String getAgentName() {
        return AGENTNAME;
    }

    @Override
    public void loadAdSource(ADSourceParam param) {
        // The id is taken from the source param and handed to the SDK helper together with the
        // current activity.
        mAppid = param.getAppId();
        OppoUtils.getInstance().init(mAppid, mActivity);
    }

    @Override
    public void loadSplash(ADParam newParam) {
        //Oppo的闪屏广告需要单独的界面
        //直接设置为加载成功，在openSplash时单独做处理
        newParam.setStatusLoadSuccess();
    }

    @Override
    public void openSplash(ADParam param) {
        //跳转到单独的闪屏广告界面
        Intent mainIntent = new Intent(mActivity, OppoSplashActivity.class);
        // OppoSplashActivity reads "code" as the splash id and "adparam" as a serializable
        // ADParam. No "appid" extra is put here, so the activity does not run its own SDK init and
        // depends on loadAdSource having done it.
        mainIntent.putExtra("code", param.getCode());
        mainIntent.putExtra("adparam", param);
        mActivity.startActivity(mainIntent);
    }

    /**
     * Android 6及以上请求SDK所需的尚未授予的权限。
     */
    private void checkAndRequestPermissions() {
        // Below API 23 permissions are granted at install time, so nothing is checked or
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // READ_PHONE_STATE
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                mNeedRequestPMSList.add(Manifest.permission.READ_PHONE_STATE);
            }
            // WRITE_EXTERNAL_STORAGE
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                mNeedRequestPMSList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // WRITE_CALENDAR
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_CALENDAR)
                    != PackageManager.PERMISSION_GRANTED) {
                mNeedRequestPMSList.add(Manifest.permission.WRITE_CALENDAR);
            }
            // ACCESS_FINE_LOCATION
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                mNeedRequestPMSList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            // SYSTEM_ALERT_WINDOW
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.SYSTEM_ALERT_WINDOW)
                    != PackageManager.PERMISSION_GRANTED) {
                mNeedRequestPMSList.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
            }
            // Like the checks above, GET_TASKS is added to the list only when it is not yet
            // granted.
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.GET_TASKS)
                    != PackageManager.PERMISSION_GRANTED) {
                mNeedRequestPMSList.add(Manifest.permission.GET_TASKS);
            }

            // When every permission is already granted, no request dialog is started.
            if (mNeedRequestPMSList.size() > 0) {
                // Uses a pre-sized array so toArray fills it in place.
                String[] permissions = new String[mNeedRequestPMSList.size()];
                mNeedRequestPMSList.toArray(permissions);
                ActivityCompat.requestPermissions(mActivity, permissions, REQUEST_PERMISSIONS_CODE);
            }
        }
    }

    @Override
    public void loadBanner(ADParam param) {


    }

    @Override
    public void openBanner(ADParam adParam) {
    }

    @Override
    public void closeBanner(ADParam adParam) {
        // Unused

    }

    @Override
    public void loadIntersitial(ADParam newParam) {

        Log.i(TAG, "loadIntersitial");
        // 添加全屏的模板广告的容器
        if (mTempletAdContainer == null) {
            // A full-screen RelativeLayout is added over the activity's existing content by
            // addContentView, so the ad container floats above the game's views.
            RelativeLayout background = new RelativeLayout(mActivity);
            RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            // 容器大小为320dp x 210dp，居中显示
            mTempletAdContainer = new FrameLayout(mActivity);

            // dpToPx turns the size into pixels; for example, a density of 3.0 gives 960x630 px.
            // This matches the 320x210 dp NativeAdSize requested in openIntersitial.
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                    dpToPx(320.0F), dpToPx(210.0F));
            contentParams.addRule(RelativeLayout.CENTER_VERTICAL);
            contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            background.addView(mTempletAdContainer, contentParams);

            mActivity.addContentView(background, backgroundParams);
        }

        // Loading fetches nothing, so the param is marked successful at once. The real fetch
        // happens in openIntersitial, where a failure reaches onAdFailed.
        newParam.setStatusLoadSuccess();
        // 放入容器，并且以广告id为key，以参数为value
        mTempletAdParamMap.put(newParam.getId(), newParam);
    }

    @Override
    public void openIntersitial(final ADParam adParam) {
        Log.i(TAG, "openIntersitial");
        // Keeps one template ad at a time: the ads held from an earlier open are destroyed and the
        // container is emptied before the new ad is requested.
        if (showingTempletAdParam != null) {
            //关闭模板插屏广告
            closeIntersitial(showingTempletAdParam);
        }

        // 设置广告大小,自己根据容器来设定广告位大小
        NativeAdSize size = new NativeAdSize.Builder()
                .setWidthInDp(320)
                .setHeightInDp(210)
                .build();

        // 创建广告位
        templetAd = new NativeTempletAd(mActivity, adParam.getCode(), size, new INativeTempletAdListener() {

            @Override
            public void onAdSuccess(List<INativeTempletAdView> list) {
                Log.i(TAG, "NativeTempletAd  onAdSuccess");
                // Reports stats with (0, 1) on success; onAdFailed uses (0, 0).
                ADManager.getInstance().onADTJ(adParam, 0, 1);
                // Stores the ad under the param's id so that closeIntersitial can destroy it.
                mTempletAdMap.put(adParam.getId(), templetAd);
                // Set before the empty-list check, so even an empty result counts as the showing
                // param for the next open or close.
                showingTempletAdParam = adParam;
                // With no views returned, the method stops before setStatusLoadSuccess and before
                // resetGameFocus.
                if (list == null || list.size() == 0) {
                    return;
                }

                // Makes sure the container is visible before the ad view is added.
                if (mTempletAdContainer.getVisibility() != View.VISIBLE) {
                    mTempletAdContainer.setVisibility(View.VISIBLE);
                }
                // Removes any leftover views, so only the first template view of this result is
                // shown.
                if (mTempletAdContainer.getChildCount() > 0) {
                    mTempletAdContainer.removeAllViews();
                }
                // 模板广告，取列表中的第一个
                INativeTempletAdView templetAdView = list.get(0);
                // 获取展示模板广告view
                View adView = templetAdView.getAdView();
                //如果有adView, 则加入容器并渲染
                if (adView != null) {
                    Log.i(TAG, "NativeTempletAd  onAdSuccess:null != adView");
                    // mTempletAdContainer是广告容器
                    mTempletAdContainer.addView(adView);
                    // 渲染广告
                    templetAdView.render();
                } else {
                    Log.i(TAG, "NativeTempletAd  onAdSuccess: null == adView");
                }

                // Marks the param loaded only after a view list arrived, even if its first entry
                // had no view.
                adParam.setStatusLoadSuccess();
                resetGameFocus();

            }

            @Override
            public void onAdFailed(NativeAdError nativeAdError) {
                Log.i(TAG, "NativeTempletAd onAdFailed : " +nativeAdError.toString());
                // Reports stats with (0, 0) and marks the load failed. Nothing is put in
                // mTempletAdMap, and showingTempletAdParam is left as it was.
                ADManager.getInstance().onADTJ(adParam, 0, 0);
                // 加载模板广告失败回调
                adParam.setStatusLoadFail();
                resetGameFocus();
            }

            @Override
            public void onRenderSuccess(INativeTempletAdView iNativeTempletAdView) {
                // 渲染成功, 广告sdk负责渲染
                Log.i(TAG, "NativeTempletAd onRenderSuccess");

            }

            @Override
            public void onRenderFailed(NativeAdError nativeAdError, INativeTempletAdView iNativeTempletAdView) {
                // 渲染失败
                Log.i(TAG, "NativeTempletAd onRenderFailed : " +nativeAdError);
            }

            @Override
            public void onAdClick(INativeTempletAdView nativeTempletAdView) {
                Log.i(TAG, "NativeTempletAd onAdClick");
                // Click stats use (2, 1) and are reported before the param's own click handler
                // runs.
                ADManager.getInstance().onADTJ(adParam, 2, 1);
                adParam.onClicked();
            }

            @Override
            public void onAdShow(INativeTempletAdView nativeTempletAdView) {
                Log.i(TAG, "NativeTempletAd onAdShow");
                // Show stats use (1, 1). The param is then marked opened and set again as the
                // showing one, in case the show arrives after another success callback.
                ADManager.getInstance().onADTJ(adParam, 1, 1);
                adParam.openSuccess();
                resetGameFocus();
                showingTempletAdParam = adParam;
            }

            @Override
            public void onAdClose(INativeTempletAdView nativeTempletAdView) {
                Log.i(TAG, "NativeTempletAd onAdClose");
                adParam.setStatusClosed();
                // 销毁广告
                if (showingTempletAdParam != null) {
                    // This may be a different param than adParam if another open has replaced
                    // showingTempletAdParam since.
                    closeIntersitial(showingTempletAdParam);
                }
            }
        });

        // 加载模板广告
        templetAd.loadAd();
    }

    // 指向显示模板插屏的param
    private ADParam showingTempletAdParam;
    @Override
    public void closeIntersitial(ADParam adParam) {
        // Every held template ad is destroyed, not only the one for adParam. The passed adParam is
        // marked closed once per non-null ad. showingTempletAdParam is not cleared, so the next open
        // calls this again. With the map already empty, that only clears the container.
        if (mTempletAdMap.size() > 0) {
            for (Map.Entry<Integer, NativeTempletAd> entry : mTempletAdMap.entrySet()) {
                NativeTempletAd nativeTempletAd = entry.getValue();
                if (nativeTempletAd != null) {
                    nativeTempletAd.destroyAd();
                    adParam.setStatusClosed();
                }
            }
        }
        // The map is cleared after the loop instead of removing entries inside it, because
        // removing during the entrySet iteration would throw ConcurrentModificationException.
        mTempletAdMap.clear();
        mTempletAdContainer.removeAllViews();
    }



    @Override
    public void loadVideo(ADParam newParam) {


    }

    @Override
    public void openVideo(ADParam adParam) {

    }

    @Override
    public void closeVideo(ADParam adParam) {
        // Unused
    }


    @Override
    public void loadOfferWall(ADParam newParam) {
    }

    @Override
    public void openOfferWall(ADParam adParam) {


    }

    @Override
    public void onDestroy(Activity activity) {
        // Releases the SDK through its manager before the base class tears down.
        MobAdManager.getInstance().exit(activity);
        super.onDestroy(activity);
    }

    /**
     * Rounds dp times the system density; for example, 320 dp at density 2.75 gives 880 px. It
     * uses the system resources, not the activity's.
     */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
    /**
     * Adds 0.5 and then truncates, which rounds half up for positive values; for example, 14 sp at
     * scaledDensity 2.0 gives (int) 28.5 = 28.
     */
    public static int sp2px(float spValue) {
        final float fontScale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Reads the pixel height of the default display into fresh DisplayMetrics; getScreenWidth does
     * the same for the width.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm  = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm  = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }
}
