// Stand-in for the StartApp ad SDK (an ad service, not rebuilt here): it only logs each call.
package com.startapp.android.publish.ads.splash;

import android.util.Log;

public class SplashConfig {

    public enum Theme { SKY }

    public SplashConfig setTheme(Theme theme) {
        Log.i("StartApp", "SplashConfig.setTheme(" + theme + ")");
        return this;
    }
}
