package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.widget.Toast;

import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

/**
 * Stand-in for the StartApp SDK's interstitial, an ad service that is not rebuilt here: loading
 * reports the ad received, and showing it puts up a plain "Interstitial ad" toast.
 */
public class StartAppAd extends Ad {
    private final Context context;

    public StartAppAd(Context context) {
        this.context = context;
    }

    public void loadAd(AdEventListener listener) {
        listener.onReceiveAd(this);
    }

    public void showAd() {
        Toast.makeText(context, "Interstitial ad", Toast.LENGTH_SHORT).show();
    }
}
