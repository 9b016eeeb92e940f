package grant.sdcard.thumbnail.recovery.revenue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import billing.AmazonAppstoreBilling;
import grant.sdcard.thumbnail.recovery.R;
import grant.sdcard.thumbnail.recovery.utility.ImageRecoveryUtility;

/**
 * Buys ad removal from the Amazon Appstore, tells the user the outcome and closes. A purchase that went
 * through is remembered, so showAd answers false from then on.
 */
public class AmazonInAppBillingActivity extends Activity {
    private static final String ADS_REMOVED = "amazon_ads_removed";

    public static boolean showAd(Context context) {
        return ImageRecoveryUtility.getPrefrence(context, ADS_REMOVED, 0L) == 0L;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean paid = AmazonAppstoreBilling.purchase("remove_ads");
        if (paid) ImageRecoveryUtility.savePrefrence(this, ADS_REMOVED, 1L);
        Toast.makeText(this, paid ? R.string.ads_removed : R.string.ads_not_removed, Toast.LENGTH_LONG).show();
        finish();
    }
}
