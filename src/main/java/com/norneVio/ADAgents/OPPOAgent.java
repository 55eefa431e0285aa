/*
 * Adapts the ad SDK's interstitial, banner and rewarded-video ads to the BaseADAgent callbacks,
 * turning SDK listener events into ADParam status changes and onADTJ reports. init asks for
 * missing runtime permissions, then loadAdSource hands the app id to OppoUtils; each ad kind then
 * follows a load-then-open order. Interstitials reuse one InterstitialAd gated by a first-load
 * flag, and banners go into a bottom-centred FrameLayout built once in loadBanner. Rewarded videos
 * keep a list of pending params that callbacks match against the static openingAdParamID set in
 * openVideo. Music volume is saved before a video plays and written back when it completes or
 * closes.
 */
package com.norneVio.ADAgents;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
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
import com.oppo.mobad.api.ad.BannerAd;
import com.oppo.mobad.api.ad.InterstitialAd;
import com.oppo.mobad.api.ad.RewardVideoAd;
import com.oppo.mobad.api.listener.IBannerAdListener;
import com.oppo.mobad.api.listener.IInterstitialAdListener;
import com.oppo.mobad.api.listener.IRewardVideoAdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OPPOAgent extends BaseADAgent {
    private static final int REQUEST_PERMISSIONS_CODE = 100;
    /**
     * App id from the ad source; it stays empty until loadAdSource runs.
     */
    String mAppid = "";
    public static final String AGENTNAME = "OPPO";
    //Banner广告容器，用来显示广告
    private FrameLayout mBannerAdContainer = null;
    //用来管理展示出来的Banner广告   <每一个BannerParam，对应一个BannerAd>
    private HashMap<Integer, ADParam> mBannerAdParamMap = new HashMap<Integer, ADParam>();

    /**
     * BannerAd objects keyed by ADParam id; openBanner adds one per call and closeBanner destroys
     * all of them and empties the map.
     */
    private HashMap<Integer, BannerAd> mBannerAdMap = new HashMap<Integer, BannerAd>();
    /**
     * 需要申请的权限列表
     */
    private List<String> mNeedRequestPMSList = new ArrayList<>();

    /**
     * True from the interstitial's onAdShow until its onAdClose; openIntersitial refuses to show
     * while it is set.
     */
    private boolean isAdShowing = false;

    public static final String TAG = "OPPOAgent";

    @Override
    public boolean init(Activity activity) {
        super.init(activity);
        checkAndRequestPermissions();
        onInitFinish();
        return true;
    }

    @Override
    public void loadAdSource(ADSourceParam adSource) {
        mAppid = adSource.getAppId();
        // Ad requests made by the load methods below assume this source has already been loaded
        // into OppoUtils with the app id.
        OppoUtils.getInstance().init(mAppid, mActivity);
    }


    //插屏广告
    private InterstitialAd showingInterstitialAd;
    /**
     * Gates loadAd in loadIntersitial so repeated load calls do not re-request while an ad is
     * already loaded; the close callback reloads on its own, so the flag stays false after the
     * first request.
     */
    private boolean isFirstLoad = true;

    @Override
    public void loadSplash(final ADParam adParam) {
        // No request happens here; the splash is only fetched once openSplash starts
        // OppoSplashActivity.
        adParam.setStatusLoadSuccess();

    }

    @Override
    public void openSplash(final ADParam adParam) {
        Intent intent = new Intent(mActivity, OppoSplashActivity.class);
        intent.putExtra("code", adParam.getCode());
        // Putting the param itself into the intent requires ADParam to be Serializable or
        // Parcelable.
        intent.putExtra("adparam", adParam);
        mActivity.startActivity(intent);
    }

    @Override
    public String getAgentName() {
        return AGENTNAME;
    }

    private void checkAndRequestPermissions() {
        // Runtime permission checks exist only from API 23; on older devices permissions are
        // granted at install time and nothing is requested.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {
                mNeedRequestPMSList.add(Manifest.permission.READ_PHONE_STATE);
            }

            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                mNeedRequestPMSList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_CALENDAR) !=
                    PackageManager.PERMISSION_GRANTED) {
                mNeedRequestPMSList.add(Manifest.permission.WRITE_CALENDAR);
            }

            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                mNeedRequestPMSList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.SYSTEM_ALERT_WINDOW) !=
                    PackageManager.PERMISSION_GRANTED) {
                mNeedRequestPMSList.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
            }

            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.GET_TASKS) !=
                    PackageManager.PERMISSION_GRANTED) {
                mNeedRequestPMSList.add(Manifest.permission.GET_TASKS);
            }

            // Only permissions found not granted were added, so when all are already granted no
            // dialog is shown.
            if (mNeedRequestPMSList.size() > 0) {
                String[] permissions = new String[mNeedRequestPMSList.size()];
                mNeedRequestPMSList.toArray(permissions);
                ActivityCompat.requestPermissions(mActivity, permissions, REQUEST_PERMISSIONS_CODE);
            }
        }
    }


    @Override
    public void loadIntersitial(final ADParam adParam) {
        String code = adParam.getCode();
        // One InterstitialAd is created on the first call and reused afterwards, so the code of
        // later params is ignored; the listener below is replaced on each call, so callbacks
        // report to the most recent adParam.
        if (showingInterstitialAd == null) {
            showingInterstitialAd = new InterstitialAd(mActivity, code);
        }
        // 设置广告监听
        showingInterstitialAd.setAdListener(new IInterstitialAdListener() {
            //广告被点击回调
            @Override
            public void onAdClick() {
                Log.i(TAG, "ON InterstitialAD Clicked");
                ADManager.getInstance().onADTJ(adParam, 2, 1);
                adParam.onClicked();
            }

            //广告关闭回调
            @Override
            public void onAdClose() {
                Log.i(TAG, "ON InterstitialAD Closed");
                // After closing, focus and the immersive navigation bar are restored, isAdShowing
                // is cleared, and the next ad is requested at once so openIntersitial has one
                // ready.
                resetGameFocus();
                hideNavigationBar();
                adParam.setStatusClosed();
                isAdShowing = false;
                showingInterstitialAd.loadAd();
            }

            //广告加载成功回调
            @Override
            public void onAdReady() {
                Log.i(TAG, "LoadInterstitialAd  onAdReady");
                ADManager.getInstance().onADTJ(adParam, 0, 1);
            }

            //广告加载失败
            @Override
            public void onAdFailed(String msg) {
                Log.i(TAG, "LoadInterstitialAd Fail:" + msg);
                adParam.setStatusLoadFail();
                // Nothing is loaded now, so the next loadIntersitial requests an ad again.
                isFirstLoad = true;
                ADManager.getInstance().onADTJ(adParam, 0, 0);
            }


            //广告展示回调
            @Override
            public void onAdShow() {
                Log.i(TAG, "ON InterstitialAD Opened");
                isAdShowing = true;
                adParam.openSuccess();
                ADManager.getInstance().onADTJ(adParam, 1, 1);
            }
        });
        // 请求OPPO广告调用加载广告方法
        if (isFirstLoad) {
            // Only the first call, or the first after a load failure, issues a request; the reused
            // ad already holds or is fetching an ad otherwise.
            showingInterstitialAd.loadAd();
            isFirstLoad = false;
        }
        // Success is reported synchronously, before onAdReady; a later onAdFailed replaces it with
        // setStatusLoadFail.
        adParam.setStatusLoadSuccess();
    }

    /**
     * Assigns the flags rather than OR-ing them, so any other systemUiVisibility bits on the
     * window are dropped; IMMERSIVE keeps the bar hidden until the user swipes.
     */
    public void hideNavigationBar() {
        //获取当前窗口属性
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        // 隐藏导航栏（沉浸模式）
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        mActivity.getWindow().setAttributes(lp);
    }

    @Override
    public void openIntersitial(ADParam adParam) {
        Log.i(TAG, "openIntersitial");
        // Shows only when an interstitial was created by loadIntersitial and none is on screen;
        // any other case reports openFail to the caller.
        if (showingInterstitialAd != null && !isAdShowing) {
            showingInterstitialAd.showAd();
        } else {
            adParam.openFail();
        }
    }

    @Override
    public void closeIntersitial(ADParam adParam) {
        // Only the param's status changes; no SDK call is made to dismiss the interstitial.
        adParam.setStatusClosed();
    }

    @Override
    public void loadOfferWall(ADParam adParam) {
    }

    @Override
    public void openOfferWall(ADParam adParam) {
    }

    @Override
    public void loadBanner(final ADParam adParam) {
        // The container is built once: a full-screen RelativeLayout added over the activity
        // content, holding a wrap-content FrameLayout pinned to the bottom centre, which every
        // later banner view goes into.
        if (mBannerAdContainer == null) {
            RelativeLayout bannerAdLayout = new RelativeLayout(mActivity);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mBannerAdContainer = new FrameLayout(mActivity);
            RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            bannerAdLayout.addView(mBannerAdContainer, bannerParams);
            mActivity.addContentView(bannerAdLayout, layoutParams);
        }
        adParam.setStatusLoadSuccess();
        // No network request is made here; the BannerAd is created and loaded in openBanner.
        mBannerAdParamMap.put(adParam.getId(), adParam);
    }

    /**
     * Set in the banner's onAdShow, so a banner that failed to load never becomes the one
     * openBanner closes first.
     */
    private ADParam showingBanner;
    @Override
    public void openBanner(final ADParam adParam) {
        if (showingBanner != null) {
            // closeBanner destroys every BannerAd in the map and empties the container, not just
            // the one for showingBanner.
            closeBanner(showingBanner);
        }
        String code = adParam.getCode();
        BannerAd bannerAd = new BannerAd(mActivity, code);
        // 设置广告监听
        bannerAd.setAdListener(new IBannerAdListener() {
            //广告被点击回调
            @Override
            public void onAdClick() {
                ADManager.getInstance().onADTJ(adParam, 2, 1);
                adParam.onClicked();
            }

            //广告关闭回调
            @Override
            public void onAdClose() {
                adParam.setStatusClosed();
            }

            //广告加载成功回调
            @Override
            public void onAdReady() {
                Log.i(TAG, "IBannerAdListener  onAdReady");
                ADManager.getInstance().onADTJ(adParam, 0, 1);
                adParam.setStatusLoadSuccess();
                resetGameFocus();
            }

            //广告加载失败
            @Override
            public void onAdFailed(String msg) {
                Log.i(TAG, "IBannerAdListener onAdFailed   eCode=" + msg);
                ADManager.getInstance().onADTJ(adParam, 0, 0);
                adParam.setStatusLoadFail();
                adParam.openFail();
                resetGameFocus();
            }

            //广告展示回调
            @Override
            public void onAdShow() {
                Log.i("IBannerAdListener" , "IBannerAdListener onAdShow" );
                ADManager.getInstance().onADTJ(adParam, 1, 1);
                adParam.openSuccess();
                resetGameFocus();
                showingBanner = adParam;
            }
        });
        // Stored before the view check so closeBanner can still destroy it even when no view was
        // returned and it was never loaded.
        mBannerAdMap.put(adParam.getId(), bannerAd);
        // 获取广告view对象
        View bannerView = bannerAd.getAdView();
        // When the SDK returns no view, nothing is added or loaded, so no listener callback fires
        // for this param.
        if (bannerView != null) {
            mBannerAdContainer.addView(bannerView);
            // 请求OPPO广告调用加载广告方法
            bannerAd.loadAd();
        }
    }

    @Override
    public void closeBanner(ADParam adParam) {
        // Example: if banners for ids 3 and 5 are both in the map, both are destroyed and the
        // passed param gets setStatusClosed twice, once per ad.
        if (mBannerAdMap.size() > 0) {
            for (Map.Entry<Integer, BannerAd> entry : mBannerAdMap.entrySet()) {
                // 取出当前这条广告
                BannerAd bannerAd = entry.getValue();
                // 关闭广告
                if (bannerAd != null) {
                    bannerAd.destroyAd();
                    adParam.setStatusClosed();
                }
            }
        }
        mBannerAdMap.clear();
        // Relies on loadBanner having built the container before any banner is closed.
        mBannerAdContainer.removeAllViews();
    }

    /**
     * Music stream volume captured in openVideo and written back on completion or close; it is 0
     * until openVideo first runs.
     */
    private int currentVol= 0;

    //广告资源
    private RewardVideoAd mRewardVideoAd;
    private IRewardVideoAdListener mIRewardVideoAdListener;
    /**
     * Static, so it is shared by every instance of this agent; each video callback matches params
     * against it by id.
     */
    private static int openingAdParamID;
    /**
     * Params waiting on a rewarded video; each loadVideo appends one, and completion, play error
     * or close removes the param whose id is openingAdParamID.
     */
    private List<ADParam> adParamList = new ArrayList<>();

    @Override
    public void loadVideo(final ADParam adParam) {
        adParamList.add(adParam);
        // Each call builds a new listener and a new RewardVideoAd that replaces mRewardVideoAd;
        // load results from any of them update every param in adParamList.
        mIRewardVideoAdListener = new IRewardVideoAdListener() {
            //激励视频广告播放完成
            @Override
            public void onVideoPlayComplete() {
                Log.e(TAG, "onVideoPlayComplete");
                // Only the param whose id matches openingAdParamID (set in openVideo) is
                // reported and removed. Removing it here means a later onVideoPlayClose finds
                // nothing, so only a video closed before completion ends in openFail.
                for (Iterator<ADParam> iterator = adParamList.iterator(); iterator.hasNext(); ) {
                    ADParam param = iterator.next();
                    if(param.getId() == openingAdParamID)
                    {
                        ADManager.getInstance().onADTJ(param, 1, 1);
                        param.openSuccess();
                        iterator.remove();
                    }
                }

                // 恢复播放前记录的音量
                AudioManager mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
                // FLAG_REMOVE_SOUND_AND_VIBRATE drops any pending sound or vibration for this
                // change; the close path passes no flags.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                Log.e(TAG, "loadVideo : onVideoPlayComplete    mAudioManager.setStreamVolume:" + currentVol);
            }

            //激励视频广告加载成功
            @Override
            public void onAdSuccess() {
                Log.e(TAG, "loadVideo : onAdSuccess");
                // Example: after loadVideo for ids 7 and 8, one onAdSuccess marks both loaded, but
                // onADTJ is reported only for the param this listener was built for.
                for (ADParam param : adParamList) {
                    param.setStatusLoadSuccess();
                }
                ADManager.getInstance().onADTJ(adParam, 0, 1);
            }

            //激励视频广告加载失败
            @Override
            public void onAdFailed(String s) {
                if (s != null) {
                    Log.e(TAG, "loadVideo : onAdFailed : " + s);
                } else {
                    Log.e(TAG, "loadVideo : onAdFailed");
                }
                for (ADParam param : adParamList) {
                    param.setStatusLoadFail();
                }
                ADManager.getInstance().onADTJ(adParam, 0, 0);
            }

            //激励视频广告播放被点击
            @Override
            public void onAdClick(long l) {
                Log.e(TAG, "loadVideo : onAdClick");

                for (ADParam param : adParamList) {
                    // The clicked param is not removed, so the later completion or close callback
                    // still finds it.
                    if(param.getId() == openingAdParamID)
                    {
                        ADManager.getInstance().onADTJ(param, 2, 1);
                        param.onClicked();
                    }
                }

            }

            @Override
            public void onVideoPlayStart() {
                Log.e(TAG, "loadVideo : onVideoPlayStart");
            }

            //激励视频广告播放出错
            @Override
            public void onVideoPlayError(String s) {
                Log.e(TAG, "onVideoPlayError ：" + s);
                // A play error fails and drops the open param; the volume is not restored on this
                // path.
                for (Iterator<ADParam> iterator = adParamList.iterator(); iterator.hasNext(); ) {
                    ADParam param = iterator.next();
                    if(param.getId() == openingAdParamID)
                    {
                        param.openFail();
                        iterator.remove();
                    }
                }

            }

            //视频关闭
            @Override
            public void onVideoPlayClose(long l) {
                Log.e(TAG, "loadVideo : onVideoPlayClose");
                for (Iterator<ADParam> iterator = adParamList.iterator(); iterator.hasNext(); ) {
                    ADParam param = iterator.next();
                    if(param.getId() == openingAdParamID)
                    {
                        param.openFail();
                        iterator.remove();
                    }
                }

                // 恢复播放前记录的音量
                AudioManager mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
                // Restores the same saved volume as onVideoPlayComplete.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, 0);

            }

            @Override
            public void onReward(Object... args) {
            }

            @Override
            public void onLandingPageOpen() {
                Log.e(TAG, "loadVideo : onLandingPageOpen");
            }

            @Override
            public void onLandingPageClose() {
                Log.e(TAG, "loadVideo : onLandingPageClose");
            }
        };

        mRewardVideoAd = new RewardVideoAd(mActivity, adParam.getCode(), mIRewardVideoAdListener);
        mRewardVideoAd.loadAd();
    }

    @Override
    public void openVideo(final ADParam adParam) {
        AudioManager mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        // The volume is captured and openingAdParamID set before showAd, so the callbacks fired
        // during playback can restore the sound and find this param.
        currentVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.e(TAG, "openVideo :     mAudioManager.getStreamVolume:" + currentVol);
        openingAdParamID = adParam.getId();

        if (mRewardVideoAd != null) {
            Log.d(TAG, "openVideo : showRewardVideoAd");
            mRewardVideoAd.showAd();
            // Cleared after showing so the same ad cannot be shown twice; another loadVideo is
            // needed before the next openVideo. In the null branch only a log is written, with no
            // openFail, and the param stays in adParamList.
            mRewardVideoAd = null;
        } else {
            Log.d(TAG, "openVideo : mttRewardVideoAd == null  请先加载广告");
        }
    }

    @Override
    public void closeVideo(ADParam adParam) {
    }
    @Override
    public void onDestroy(Activity activity) {
        // The SDK exits for this activity before the base class's own teardown runs.
        MobAdManager.getInstance().exit(activity);
        super.onDestroy(activity);
    }



    public static int dpToPx(float dp) {
        // Uses system display density; e.g. 10 dp at density 2.75 gives 27.5, which Math.round
        // turns into 28.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int sp2px( float spValue) {
        final float fontScale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the int cast rounds positive values half up; e.g. 14 sp at
        // scaledDensity 3.0 gives 42.5, cast to 42.
        return (int) (spValue * fontScale + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Reads the default display of the given context's WindowManager rather than system
        // Resources, as the two converters above use.
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }


    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Like getScreenHeight, the value follows the current orientation, so width and height
        // swap on rotation.
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

}
