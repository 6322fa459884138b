// Stand-in for the StartApp ad SDK (an ad service, not rebuilt here): it only logs each call.
package com.startapp.android.publish.adsCommon;

import android.util.Log;

public class AutoInterstitialPreferences {

    public AutoInterstitialPreferences setSecondsBetweenAds(int seconds) {
        Log.i("StartApp", "AutoInterstitialPreferences.setSecondsBetweenAds(" + seconds + ")");
        return this;
    }
}
