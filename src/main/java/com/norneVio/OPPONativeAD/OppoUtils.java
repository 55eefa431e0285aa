package com.norneVio.OPPONativeAD;

import android.content.Context;

import com.oppo.mobad.api.InitParams;
import com.oppo.mobad.api.MobAdManager;

public class OppoUtils {

    private static OppoUtils oppoUtils;
    private static boolean needsInit = true;

    public static OppoUtils getInstance(){
        if(oppoUtils == null){
            oppoUtils = new OppoUtils();
        }
        return oppoUtils;
    }


    /**
     * 初始化
     */
    public void init(String appID, Context context) {
        InitParams initParams = new InitParams.Builder().build();
        // needsInit is static, so the SDK is initialised once per process. Later calls and their appID
        // are ignored.
        if (needsInit){
            MobAdManager.getInstance().init(context, appID, initParams);
            needsInit = false;
        }

    }
}
