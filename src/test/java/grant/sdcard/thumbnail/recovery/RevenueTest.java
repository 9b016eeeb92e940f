/*
 * Checks under Robolectric how the main screen handles ads. The banner must sit in the ad layout
 * with the Amazon handler chosen, and ad removal must go through AmazonInAppBillingActivity and be
 * honoured by showAds, the menu and a fresh screen. The paid state is set on the billing stub, and
 * unpaid resets it after each test so it does not carry into the next.
 */
package grant.sdcard.thumbnail.recovery;

import static grant.sdcard.thumbnail.recovery.RecoverImageFullActivityTest.fullScan;
import static grant.sdcard.thumbnail.recovery.RecoverImageFullActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.LinearLayout;

import billing.AmazonAppstoreBilling;
import com.startapp.android.publish.ads.banner.Banner;
import grant.sdcard.thumbnail.recovery.revenue.Amazon;
import grant.sdcard.thumbnail.recovery.revenue.AmazonInAppBillingActivity;
import grant.sdcard.thumbnail.recovery.revenue.Revenue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RevenueTest {

    @After
    public void unpaid() {
        AmazonAppstoreBilling.setPaid(false);
    }

    /**
     * Takes the activity the screen started and checks that it is the Amazon billing screen, then
     * runs it. Its onCreate buys, shows a toast and finishes, so isFinishing must hold.
     */
    static void buyThroughStartedBillingActivity(Activity activity) {
        Intent billing = shadowOf(activity).getNextStartedActivity();
        assertEquals(AmazonInAppBillingActivity.class.getName(), billing.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(AmazonInAppBillingActivity.class, billing).setup().get().isFinishing());
    }

    @Test
    public void screenPutsTheBannerInItsAdLayout() throws Exception {
        RecoverImageFullActivity activity = launch(fullScan());

        LinearLayout ad_layout = activity.findViewById(R.id.ad_layout);
        // Exactly one child, and it is the banner.
        assertEquals(1, ad_layout.getChildCount());
        assertTrue(ad_layout.getChildAt(0) instanceof Banner);
        // Robolectric has no Google Play services, so the Amazon path is taken.
        assertEquals(Revenue.AdAgent.AMAZON, activity.revenue.getAdAgent());
        assertTrue(activity.revenue.getAdHandler() instanceof Amazon);
    }

    @Test
    public void removeAdsKeepsAdsWhileUnpaidAndRemovesThemOncePaid() throws Exception {
        RecoverImageFullActivity activity = launch(fullScan());
        // A menu holding only the remove-ads item, which manageMenuList shows or hides.
        Menu menu = new RoboMenu(activity);
        menu.add(0, R.id.remove_ads, 0, "Remove ads");

        // Unpaid: the purchase fails, the billing screen saves no preference, and both the ads and
        // the menu item stay.
        activity.revenue.removeAds();
        buyThroughStartedBillingActivity(activity);
        assertEquals(activity.getString(R.string.ads_not_removed), ShadowToast.getTextOfLatestToast());
        assertTrue(Revenue.showAds(activity));
        Revenue.manageMenuList(activity, menu);
        assertTrue(menu.findItem(R.id.remove_ads).isVisible());

        AmazonAppstoreBilling.setPaid(true);
        // The static call must start the billing screen just as the instance call did. Now that
        // the stub reports paid, the billing screen saves its flag, showAds turns false and the
        // item is hidden.
        Revenue.removeAds(activity);
        buyThroughStartedBillingActivity(activity);
        assertEquals(activity.getString(R.string.ads_removed), ShadowToast.getTextOfLatestToast());
        assertFalse(Revenue.showAds(activity));
        Revenue.manageMenuList(activity, menu);
        assertFalse(menu.findItem(R.id.remove_ads).isVisible());
        // The saved purchase still holds for a freshly launched screen, which must get no banner.
        assertEquals(0, ((LinearLayout) launch(fullScan()).findViewById(R.id.ad_layout)).getChildCount());
    }
}
