package com.google.extra.platform;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

/**
 * Platform values that go with each pay: the project id and the IMSI.
 */
public class Utils {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * The app's project id, its manifest meta-data "prjid"; empty when it has none.
     */
    public static String get_prjid() {
        try {
            ApplicationInfo info = sContext.getPackageManager()
                    .getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object prjid = metaData == null ? null : metaData.get("prjid");
            return prjid == null ? "" : String.valueOf(prjid);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The SIM's IMSI, or an empty string when it can't be read.
     */
    public static String get_imsi() {
        if (sContext.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }
}
