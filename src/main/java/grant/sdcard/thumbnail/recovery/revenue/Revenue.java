/*
 * Picks an ad provider at run time and forwards activity lifecycle events to it. initialize()
 * checks Google Play services: when they are available it builds an AdMob helper, otherwise an
 * Amazon helper, gives it a back-reference through setRevenue, and keeps the AdHandler it returns
 * along with the matching AdAgent. The static helpers use the same availability check to choose
 * which in-app billing activity to query or launch, so menu state, ad visibility and the
 * remove-ads screen follow one platform. The lifecycle forwarders need an AdHandler, so
 * initialize() or setAdHandler() must run before them.
 */
package grant.sdcard.thumbnail.recovery.revenue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.widget.LinearLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import grant.sdcard.thumbnail.recovery.R;

/**
 * This class will handle all revenue generation implementations such as showing ads, in app billing etc
 */

public class Revenue {
    Activity context = null;
    LinearLayout adLayout = null;
    LinearLayout adSpace = null;

    /**
     * Defaults to ADMOB until initialize() records the provider it actually chose.
     */
    AdAgent adAgent = AdAgent.ADMOB;
    /**
     * Stays null until initialize() or setAdHandler() runs; every lifecycle forwarder below
     * dereferences it, so calling one earlier throws NullPointerException.
     */
    AdHandler adHandler = null;
    AdMob adMob = null;
    Amazon amazon = null;

    /**
     * Both flags default to true; StartApp.createBannerAd() reads getShowBannerAds() to decide
     * whether to build a banner, so set these before initialize().
     */
    boolean showBannerAds = true;
    boolean initializeAdmobSDK = true;

    /**
     * Contract each provider helper fulfils, so Revenue can forward activity callbacks without
     * knowing which provider is active.
     */
    public interface AdHandler {
        public void onStart();
        public void onStop();
        public void onResume();
        public void onPause();
        public void onDestroy();
        public void onBackPressed();
        public void onShowInterstitial();
    }

    public static enum AdAgent {
        ADMOB,
        AMAZON
    }

    public Revenue(Activity context) {
        this.context = context;
    }

    /**
     * Clears the ad container up front so the chosen provider starts from an empty layout.
     */
    public Revenue(Activity context, LinearLayout ad_layout) {
        this.context = context;
        this.adLayout = ad_layout;

        if(adLayout != null) {
            adLayout.removeAllViews();
        }
    }

    public void setAdSpace(LinearLayout ad_space) {
        this.adSpace = ad_space;
    }

    public LinearLayout getAdSpace() {
        return this.adSpace;
    }

    public void showBannerAds(boolean show_banner_ads) {
        this.showBannerAds = show_banner_ads;
    }

    public boolean getShowBannerAds() {
        return this.showBannerAds;
    }

    public void initializeAdmobSDK(boolean initialize_admob_sdk) {
        this.initializeAdmobSDK = initialize_admob_sdk;
    }

    public boolean getInitializeAdmobSDK() {
        return this.initializeAdmobSDK;
    }

    /**
     * Each call builds a fresh helper and replaces the stored handler and agent, so repeated calls
     * do not reuse the earlier provider.
     */
    public void initialize() {
        if(isGooglePlayServicesAvailable(context)) {
            adMob = new AdMob(context, adLayout);
            adMob.setRevenue(this);
            adHandler = adMob.initialize();
            adAgent = AdAgent.ADMOB;
        }
        else {
            amazon = new Amazon(context, adLayout);
            amazon.setRevenue(this);
            adHandler = amazon.initialize();
            adAgent = AdAgent.AMAZON;
        }
    }

    public void setAdHandler(AdHandler ad_handler) {
        this.adHandler = ad_handler;
    }

    public AdHandler getAdHandler() {
        return adHandler;
    }

    public void setAdAgent(AdAgent ad_agent) {
        this.adAgent = ad_agent;
    }

    public AdAgent getAdAgent() {
        return adAgent;
    }


    /**
     * Hides the remove_ads item only when the current platform's billing activity reports showAd()
     * false; otherwise the item's visibility is left as it was.
     */
    public static void manageMenuList(Context context, Menu menu) {
        if(isGooglePlayServicesAvailable(context)) {
            if(!AdMobInAppBillingActivity.showAd(context))
                menu.findItem(R.id.remove_ads).setVisible(false);
        }
        else if(!AmazonInAppBillingActivity.showAd(context))
            menu.findItem(R.id.remove_ads).setVisible(false);
    }

    /**
     * Returns exactly the showAd() result of the billing activity chosen by the Play services
     * check.
     */
    public static boolean showAds(Context context) {
        if(isGooglePlayServicesAvailable(context)) {
            if(!AdMobInAppBillingActivity.showAd(context))
                return false;
        }
        else if(!AmazonInAppBillingActivity.showAd(context))
            return false;

        return true;
    }

    /**
     * Uses the stored Activity; the static overload below launches the same screen from any
     * Context.
     */
    public void removeAds() {
        if(isGooglePlayServicesAvailable(context)) {
            context.startActivity(new Intent(context, AdMobInAppBillingActivity.class));
        }
        else {
            context.startActivity(new Intent(context, AmazonInAppBillingActivity.class));
        }
    }

    public static void removeAds(Context context) {
        if(isGooglePlayServicesAvailable(context)) {
            context.startActivity(new Intent(context, AdMobInAppBillingActivity.class));
        }
        else {
            context.startActivity(new Intent(context, AmazonInAppBillingActivity.class));
        }
    }

    /**
     * Only SUCCESS counts, so any other status, such as missing or out-of-date Play services,
     * sends callers down the Amazon branch.
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * Each forwarder from here on passes the call straight to the current AdHandler.
     */
    public void onStart() {
        adHandler.onStart();
    }

    public void onResume() {
        adHandler.onResume();
    }

    public void onPause() {
        adHandler.onPause();
    }

    public void onStop() {
        adHandler.onStop();
    }

    public void onDestroy() {
        adHandler.onDestroy();
    }

    public void onBackPressed() {
        adHandler.onBackPressed();
    }

    public void onShowInterstitial() {
        adHandler.onShowInterstitial();
    }
}
