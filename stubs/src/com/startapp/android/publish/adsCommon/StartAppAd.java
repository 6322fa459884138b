// Stand-in for the StartApp ad SDK (an ad service, not rebuilt here): it only logs each call
// and shows no ad.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.startapp.android.publish.ads.splash.SplashConfig;

public class StartAppAd {

    public static void disableSplash() {
        Log.i("StartApp", "StartAppAd.disableSplash()");
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
        Log.i("StartApp", "StartAppAd.showSplash(" + activity.getLocalClassName() + ", " + savedInstanceState + ")");
    }

    public static void onBackPressed(Activity activity) {
        Log.i("StartApp", "StartAppAd.onBackPressed(" + activity.getLocalClassName() + ")");
    }

    public static void disableAutoInterstitial() {
        Log.i("StartApp", "StartAppAd.disableAutoInterstitial()");
    }

    public static void setAutoInterstitialPreferences(AutoInterstitialPreferences preferences) {
        Log.i("StartApp", "StartAppAd.setAutoInterstitialPreferences()");
    }
}
