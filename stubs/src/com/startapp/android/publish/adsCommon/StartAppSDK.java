// Stand-in for the StartApp ad SDK (an ad service, not rebuilt here): it only logs each call.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAds) {
        Log.i("StartApp", "StartAppSDK.init(" + appId + ", " + returnAds + ")");
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean consent) {
        Log.i("StartApp", "StartAppSDK.setUserConsent(" + consentType + ", " + timestamp + ", " + consent + ")");
    }
}
