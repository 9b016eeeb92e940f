/*
 * Checks that the minimum and maximum date filters of ImageRecoveryUtility treat a given time as
 * its whole day. Pictures are backed by temporary files whose modification times sit just before,
 * at the start of, at the end of, and just after one day. The test then checks which pictures each
 * filter keeps for that day's noon.
 */
package grant.sdcard.thumbnail.recovery.utility;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import grant.sdcard.thumbnail.recovery.model.Picture;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageRecoveryUtilityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Sets the temporary file's modification time to the given date and adds a small 8 x 8
     * thumbnail.
     */
    Picture pictureDated(long date) throws Exception {
        File file = folder.newFile();
        file.setLastModified(date);
        return new Picture(file.getAbsolutePath(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void dateFiltersKeepTheWholeDayAtBothEnds() throws Exception {
        Calendar calendar = Calendar.getInstance();
        // Clears every field so the date below lands on local midnight.
        calendar.clear();
        calendar.set(2025, Calendar.MARCH, 10);
        long day = calendar.getTimeInMillis();
        Picture before = pictureDated(day - 1000L);
        Picture first = pictureDated(day);
        // 86399000 ms is 23:59:59, the day's last whole second, and 86400000 ms is the next
        // midnight.
        Picture last = pictureDated(day + 86399000L);
        Picture after = pictureDated(day + 86400000L);
        ArrayList<Picture> pictures = new ArrayList<Picture>(Arrays.asList(before, first, last, after));

        // At noon, first still passes the minimum and last still passes the maximum, so each
        // filter must widen to its day's bound.
        long noon = day + 43200000L;
        assertEquals(Arrays.asList(first, last, after), ImageRecoveryUtility.getMinimumPictureDate(pictures, noon));
        assertEquals(Arrays.asList(before, first, last), ImageRecoveryUtility.getMaximumPictureDate(pictures, noon));
    }
}
