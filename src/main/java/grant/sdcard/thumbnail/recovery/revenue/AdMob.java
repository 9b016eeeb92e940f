package grant.sdcard.thumbnail.recovery.revenue;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Ads for the Google Play path that Revenue picks: they are served by StartApp, whose
 * initialize() gives Revenue its AdHandler.
 */
public class AdMob extends StartApp {
    public AdMob(Activity context, LinearLayout ad_layout) {
        super(context, ad_layout);
    }
}
