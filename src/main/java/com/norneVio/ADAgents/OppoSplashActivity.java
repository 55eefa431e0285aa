/*
 * Shows the splash ad in its own activity, which OPPONativeMAgent.openSplash starts with the ad id
 * and ADParam as extras. When an id is present, onCreate builds a SplashAd titled with the app
 * label and described with the version name, and the activity acts as its listener; without an id
 * it enters the main activity at once. The jumpActivity flag decides how the activity leaves:
 * after a dismissal the main activity is entered once, and after a click entry waits until this
 * activity resumes.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.OPPONativeAD.OppoUtils;
import com.norneVio.SplashManager;
import com.oppo.mobad.api.ad.SplashAd;
import com.oppo.mobad.api.listener.ISplashAdListener;
import com.oppo.mobad.api.params.SplashAdParams;

public class OppoSplashActivity extends Activity implements ISplashAdListener {
    private static final String TAG = "OppoSplashActivity";

    private String splashId;

    //由于Oppo闪屏广告需要在固定的界面显示，直接在Activity中处理闪屏相关逻辑
    private String APP_TITLE = "";
    private String APP_DESC = "";

    private SplashAd mSplashAd;
    private ADParam mADParam = null;
    private boolean jumpActivity = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splashId = getIntent().getStringExtra("code");
        // The "appid" extra is optional, and SDK init runs here only when it is non-empty.
        String appid = getIntent().getStringExtra("appid");
        if (null != appid
                && appid.length() > 0){
            OppoUtils.getInstance().init(appid, this);
        }
        if(null != splashId
                && splashId.length() > 0){
            // The extra must be an ADParam written as Serializable, as openSplash does.
            mADParam = (ADParam) getIntent().getSerializableExtra("adparam");
            // Title and description come from initAppInfo, so it must run before the params are built.
            // The fetch timeout is 3000 ms.
            initAppInfo();
            SplashAdParams splashAdParams = new SplashAdParams.Builder()
                    .setFetchTimeout(3000L)
                    .setTitle(APP_TITLE)
                    .setDesc(APP_DESC).build();
            mSplashAd = new SplashAd(this, splashId, this, splashAdParams);
        }else{
            SplashManager.getInstance().onEnterMainActivity(this);
        }
    }

    private void initAppInfo(){
        Log.d(TAG,"initAppInfo");

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            // Both fields start empty, so the first call always fills them from the package's
            // label resource.
            if(TextUtils.isEmpty(APP_TITLE)){
                APP_TITLE = getResources().getString(labelRes);
            }
            if(TextUtils.isEmpty(APP_DESC)){
                // The version name serves as the splash description.
                APP_DESC = packageInfo.versionName;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // mSplashAd stays null when no splash id was passed, which is why it is checked here.
        if (mSplashAd != null) {
            mSplashAd.destroyAd();
        }
        super.onDestroy();
    }


    @Override
    public void onAdDismissed() {
        Log.d(TAG,"SplashAd:onAdDismissed");
        //退出当前闪屏广告显示的Activity
        if(!jumpActivity){
            SplashManager.getInstance().onEnterMainActivity(this);
        }
        jumpActivity = true;
    }

    @Override
    public void onAdShow() {
        Log.d(TAG,"SplashAd:onAdShow");
        //广告展示成功，记录相关指标
        if(null != mADParam){
            mADParam.openSuccess();
        }
        // Stats are sent even when mADParam is null, and show reports both (0, 1) and (1, 1).
        ADManager.getInstance().onADTJ(mADParam,0,1);
        ADManager.getInstance().onADTJ(mADParam,1,1);

    }

    @Override
    public void onAdFailed(String s) {
        Log.d(TAG,"SplashAd:onAdFailed  " + s);
        //加载失败，记录相关指标
        if(null != mADParam){
            mADParam.openFail();
        }
        ADManager.getInstance().onADTJ(mADParam,0,0);
        // On failure the main activity is entered right away, without checking jumpActivity.
        SplashManager.getInstance().onEnterMainActivity(this);
    }

    @Override
    public void onAdClick() {
        Log.d(TAG,"SplashAd:onAdClick");
        //记录点击，返回本界面时进入主界面
        if(null != mADParam){
            mADParam.onClicked();
        }
        ADManager.getInstance().onADTJ(mADParam,2,1);
        jumpActivity = true;

    }
    @Override
    protected void onResume() {
        Log.i(TAG, "onResume ");
        super.onResume();
        // After a click or a dismissal, coming back to this activity enters the main activity.
        if(jumpActivity){
            SplashManager.getInstance().onEnterMainActivity(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回键和主页键不能点击
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME))
            return true;
        // Every key except Back and Home goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
