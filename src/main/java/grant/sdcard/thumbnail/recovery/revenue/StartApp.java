/*
 * Implements the AdHandler contract for the StartApp ad SDK by placing a banner in the given
 * layout and preloading an interstitial. setRevenue() must be called before initialize(), because
 * createBannerAd() reads the banner flag from the Revenue instance. initialize() returns this in
 * every case, even when it skips SDK setup because AdMobInAppBillingActivity.showAd() is false.
 * Every lifecycle callback is empty except onShowInterstitial(), which shows the preloaded
 * interstitial.
 */
package grant.sdcard.thumbnail.recovery.revenue;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartApp implements Revenue.AdHandler {
    Activity context = null;
    LinearLayout adLayout = null;
    Revenue revenue = null;
    private StartAppAd interstitialAd = null;

    public StartApp(Activity context, LinearLayout ad_layout) {
        this.context = context;
        this.adLayout = ad_layout;
    }

    public Revenue.AdHandler initialize() {
        //If user does not want to display ads, don't initialize StartApp SDK
        if(!AdMobInAppBillingActivity.showAd(context)) {
            return this;
        }

        StartAppSDK.init(context, "YOUR_STARTAPP_APP_ID", false);

        createBannerAd();
        createInterstitialAds();
        return this;
    }

    public void setRevenue(Revenue revenue) {
        this.revenue = revenue;
    }

    /**
     * Returns early when banners are switched off or when either billing activity's showAd() is
     * false; a banner is built only when both report true.
     */
    public void createBannerAd() {
        if(!revenue.getShowBannerAds()) {
            return;
        }

        boolean admob = AdMobInAppBillingActivity.showAd(context);
        boolean amazon = AmazonInAppBillingActivity.showAd(context);

        if(!admob || !amazon)
            return;

        Banner bannerAd = new Banner(context, new BannerListener() {
            @Override
            public void onReceiveAd(View view) {
                Log.d("StartApp", "banner - onReceiveAd");
            }

            @Override
            public void onFailedToReceiveAd(View view) {
                Log.d("StartApp", "banner - onFailedToReceiveAd");
            }

            @Override
            public void onClick(View view) {
                Log.d("StartApp", "banner - onClick");
            }
        });
        // Removing the existing children leaves the banner as the layout's only view.
        adLayout.removeAllViews();
        adLayout.addView(bannerAd);
        bannerAd.loadAd();
    }

    /**
     * Uses the same both-must-be-true guard as the banner; the ad is loaded now and kept in
     * interstitialAd for displayInterstitial().
     */
    public void createInterstitialAds() {
        boolean admob = AdMobInAppBillingActivity.showAd(context);
        boolean amazon = AmazonInAppBillingActivity.showAd(context);

        if(!admob || !amazon)
            return;

        interstitialAd = new StartAppAd(context);
        interstitialAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                Log.d("StartApp", "interstitial - onReceiveAd");
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                Log.d("StartApp", "interstitial - onFailedToReceiveAd");
            }
        });
    }

    /**
     * Repeats the guard, so interstitialAd has been created by the time showAd() runs, as long as
     * both showAd() results are unchanged since initialize().
     */
    public void displayInterstitial() {
        boolean admob = AdMobInAppBillingActivity.showAd(context);
        boolean amazon = AmazonInAppBillingActivity.showAd(context);

        if(!admob || !amazon)
            return;

        interstitialAd.showAd();
    }

    /**
     * The empty callbacks below mean Revenue's forwarded lifecycle calls have no effect for this
     * provider.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onShowInterstitial() {
        displayInterstitial();
    }
}
