package com.startapp.android.publish.adsCommon;

/**
 * Stand-in for the StartApp SDK's base ad type.
 */
public class Ad {
}
