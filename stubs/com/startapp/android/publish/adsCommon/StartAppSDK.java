package com.startapp.android.publish.adsCommon;

import android.content.Context;

/**
 * Stand-in for the StartApp SDK's entry point: there is no ad network to set up here.
 */
public class StartAppSDK {
    public static void init(Context context, String app_id, boolean return_ads_enabled) {
    }
}
