/*
 * Drives RecoverImageFullActivity under Robolectric. Each test writes fake thumbnails as JPEG
 * bytes to external storage, launches the screen, waits for its background scan and idles the main
 * looper, then checks the list, status line, dialogs and files. Scans can be held back by parking
 * a blocking task on AsyncTask's serial executor, so a test can act while a scan is still pending;
 * the latest latch is released after every test. The tests cover scanning, stopping, refresh,
 * settings filters, selection, recovery to the pictures folder, back handling and clean-up on
 * destroy.
 */
package grant.sdcard.thumbnail.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import grant.sdcard.thumbnail.recovery.utility.FileUtility;
import grant.sdcard.thumbnail.recovery.utility.ImageRecoveryUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecoverImageFullActivityTest {

    /**
     * Encodes a blank width by height bitmap as JPEG at quality 90. The cache-file tests rely on
     * these bytes being found by the start and end markers and decoding back to these dimensions.
     */
    static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Appends each part in order to a file under the external storage root, with commons-io
     * creating any parent folders. This lets images and junk be packed into one file; a second
     * call on the same path appends rather than replaces.
     */
    static File write(String path, byte[]... parts) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        for (byte[] part : parts) FileUtils.writeByteArrayToFile(file, part, true);
        return file;
    }

    /**
     * Starts at zero so releaseScans does nothing in tests that never hold a scan.
     */
    CountDownLatch held_scans = new CountDownLatch(0);

    /**
     * Holds AsyncTask's serial executor, so that a scan started from now on waits until the test ends.
     */
    void holdScans() {
        // The runnable gets its own final copy, so a later holdScans that replaces the field does
        // not change which latch this task waits on.
        final CountDownLatch held = held_scans = new CountDownLatch(1);
        // This executor runs its tasks one at a time, so anything queued on it after this task
        // waits until the latch opens.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            public void run() {
                try {
                    held.await();
                }
                catch (InterruptedException ex) {
                }
            }
        });
    }

    @After
    public void releaseScans() {
        // Opens only the latch from the latest holdScans; a test that holds twice must open the
        // earlier latch itself.
        held_scans.countDown();
    }

    /**
     * Asks the screen for a full scan of storage, as opposed to parsing the one cache file named
     * by THUMB_DATA_FILE_PATH.
     */
    static Intent fullScan() {
        return new Intent().putExtra(RecoverImageFullActivity.ACTION_IS_FULL_SCAN, true);
    }

    static RecoverImageFullActivity launch(Intent intent) throws Exception {
        // setup takes the activity through its start-up lifecycle, so scanSdCard is already set
        // when finishScan reads it.
        RecoverImageFullActivity activity = Robolectric.buildActivity(RecoverImageFullActivity.class, intent).setup().get();
        finishScan(activity);
        return activity;
    }

    static void finishScan(RecoverImageFullActivity activity) throws Exception {
        // Waits up to 10 seconds for the background work, throwing on timeout or cancellation.
        // Idling the paused main looper for 4 seconds then runs whatever the scan posted there,
        // including anything delayed by up to that long.
        activity.scanSdCard.get(10, TimeUnit.SECONDS);
        idle(Duration.ofSeconds(4));
    }

    static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    static void select(RecoverImageFullActivity activity, int menu_item_id) {
        activity.onOptionsItemSelected(new RoboMenuItem(menu_item_id));
        // 200 ms of looper time lets work posted by the menu action run, including any dialog it
        // opens.
        idle(Duration.ofMillis(200));
    }

    static String status(RecoverImageFullActivity activity) {
        // The status line is the text view with id folder.
        return ((TextView) activity.findViewById(R.id.folder)).getText().toString();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void fullScanListsThumbnailFoldersAndCacheFiles() throws Exception {
        write("DCIM/.thumbnails/a.jpg", jpeg(64, 48));
        write("DCIM/.thumbnails/b.PNG", jpeg(32, 32));
        write("DCIM/photo.jpg", jpeg(20, 20));
        // The cache file packs two JPEGs back to back, so this one file can account for two of the
        // entries.
        write("Android/.thumbdata3-1967290299", jpeg(10, 12), jpeg(14, 16));

        RecoverImageFullActivity activity = launch(fullScan());

        // With no filter set, everything found is listed and none is counted as ignored.
        assertEquals(4, activity.recoveredImageAdapter.getDataSet().size());
        assertTrue(status(activity).startsWith("Scan Complete."));
        assertTrue(status(activity).endsWith("4 thumbnails found. (0 thumbnails ignored by settings)."));
        assertEquals(View.GONE, activity.findViewById(R.id.no_media_prompt).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void emptyScanPromptsAndHasNothingToRecover() throws Exception {
        // The intent carries neither scan extra, and the test expects an empty result with the
        // no-media prompt shown.
        RecoverImageFullActivity activity = launch(new Intent().putExtra("other", 1));

        assertTrue(status(activity).endsWith("0 thumbnails found. (0 thumbnails ignored by settings)."));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_media_prompt).getVisibility());
        // With nothing listed, recovery opens a dialog instead of saving.
        select(activity, R.id.recover_image);
        assertEquals(activity.getString(R.string.no_media_recovery), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void cacheFileScanTakesEachWholeJpegBetweenJunk() throws Exception {
        // Keeps the first 200 bytes of a JPEG: it has a start marker but, as the test expects, no
        // end, so the parser skips it.
        byte[] cut_off = Arrays.copyOf(jpeg(30, 30), 200);
        // File layout: junk, a 10×12 image, a lone FF not followed by D8 FF, a 14×16 image, more
        // junk, then the cut-off image. Only the two whole images should be listed, in file order.
        File cache = write("cache/.imgcache.0", "junk".getBytes(), jpeg(10, 12), new byte[] {(byte) 0xFF, 0, 1},
                jpeg(14, 16), "more junk".getBytes(), cut_off);

        RecoverImageFullActivity activity = launch(new Intent()
                .putExtra(RecoverImageFullActivity.ACTION_IS_FULL_SCAN, false)
                .putExtra(RecoverImageFullActivity.THUMB_DATA_FILE_PATH, cache.getAbsolutePath()));

        assertEquals(2, activity.master_picture_list.size());
        // Index 1 is the 14-wide image, so the list follows the order of the file.
        assertEquals(14, activity.master_picture_list.get(1).THUMBNAIL.getWidth());
        assertEquals(cache.getAbsolutePath(), activity.master_picture_list.get(1).PATH);

        // A stop request ends the parse after the picture in hand; a missing file adds nothing.
        activity.master_picture_list.clear();
        activity.stop_recovery_process = true;
        activity.scanSdCard.parseThumbData(cache.getAbsolutePath());
        activity.scanSdCard.parseThumbData(cache.getAbsolutePath() + ".missing");
        assertEquals(1, activity.master_picture_list.size());
    }

    @Test
    public void stopEndsTheScanAndShowsWhatWasFound() throws Exception {
        write("DCIM/.thumbnails/a.jpg", jpeg(64, 48));
        // The scan queues behind the held task, so it has not run yet when stop is clicked.
        holdScans();
        RecoverImageFullActivity activity = Robolectric.buildActivity(RecoverImageFullActivity.class, fullScan()).setup().get();

        // Nothing was scanned, so the status must show zero found once stop hides the progress bar
        // and the button.
        activity.findViewById(R.id.stop).performClick();
        idle(Duration.ofMillis(100));

        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.stop).getVisibility());
        assertTrue(status(activity).startsWith("Scan Complete."));
        assertTrue(status(activity).endsWith("0 thumbnails found. (0 thumbnails ignored by settings)."));
        // A direct walk of the storage root, which holds a.jpg, must still add nothing after stop.
        activity.scanSdCard.scanSdCard(Environment.getExternalStorageDirectory());
        assertEquals(0, activity.master_picture_list.size());
    }

    @Test
    public void refreshScansAgainFromAnEmptyList() throws Exception {
        write("DCIM/.thumbnails/a.jpg", jpeg(64, 48));
        RecoverImageFullActivity activity = launch(fullScan());
        // Written after the first scan, so only a rescan can find b.jpg.
        write("DCIM/.thumbnails/b.jpg", jpeg(64, 48));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        finishScan(activity);

        assertEquals(2, activity.recoveredImageAdapter.getDataSet().size());
        assertTrue(status(activity).endsWith("2 thumbnails found. (0 thumbnails ignored by settings)."));

        // A refresh while a scan runs cancels that scan, so its end can't stop the new one.
        holdScans();
        // Kept so this first hold can be released by hand, since the @After release reaches only
        // the latest hold.
        CountDownLatch first = held_scans;
        // This refresh starts a scan that waits behind the first hold.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        AsyncTask<?, ?, ?> old_scan = activity.scanSdCard;
        // The second hold queues after old_scan, so the next scan waits behind it in turn.
        holdScans();
        // The second refresh cancels old_scan before it has run.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        // Lets old_scan's turn come. Because it is cancelled, its work never runs, and get throws
        // CancellationException rather than returning.
        first.countDown();
        try {
            old_scan.get(10, TimeUnit.SECONDS);
        }
        catch (CancellationException ex) {
        }
        idle(Duration.ofMillis(100));
        // Opens the second hold so the new scan can run.
        releaseScans();
        finishScan(activity);
        assertTrue(old_scan.isCancelled());
        assertTrue(status(activity).endsWith("2 thumbnails found. (0 thumbnails ignored by settings)."));
    }

    /**
     * Clicks one button of an AlertDialog, then idles 200 ms so the work its listener posts can
     * run.
     */
    static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        idle(Duration.ofMillis(200));
    }

    static AlertDialog openSettings(RecoverImageFullActivity activity) {
        select(activity, R.id.settings);
        // The settings dialog is taken to be the latest one shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void settingsFilterAndLayOutTheListAndShowAgain() throws Exception {
        // Worked case for a minimum size of 100, where both sides must be at least 100: 120×100
        // passes because 100 ≥ 100, and 40×40 fails. The test expects one listed and one ignored.
        write("DCIM/.thumbnails/big.jpg", jpeg(120, 100));
        write("DCIM/.thumbnails/small.jpg", jpeg(40, 40));
        RecoverImageFullActivity activity = launch(fullScan());

        AlertDialog dialog = openSettings(activity);
        ((CheckBox) dialog.findViewById(R.id.minimum_size)).setChecked(true);
        ((TextView) dialog.findViewById(R.id.minimum_size_value)).setText("100");
        ((CheckBox) dialog.findViewById(R.id.list)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.large)).setChecked(true);
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, activity.recoveredImageAdapter.getDataSet().size());
        assertTrue(status(activity).endsWith("2 thumbnails found. (1 thumbnails ignored by settings)."));
        RecyclerView.LayoutManager layout = ((RecyclerView) activity.findViewById(R.id.gv)).getLayoutManager();
        assertFalse(layout instanceof GridLayoutManager);

        // Reopening the dialog must show the saved choices, with list ticked and grid not.
        dialog = openSettings(activity);
        assertEquals("100", ((TextView) dialog.findViewById(R.id.minimum_size_value)).getText().toString());
        assertTrue(((CheckBox) dialog.findViewById(R.id.list)).isChecked());
        assertFalse(((CheckBox) dialog.findViewById(R.id.grid)).isChecked());
        assertTrue(((CheckBox) dialog.findViewById(R.id.large)).isChecked());

        // An empty field turns its filter off.
        ((CheckBox) dialog.findViewById(R.id.minimum_size)).setChecked(false);
        ((CheckBox) dialog.findViewById(R.id.grid)).setChecked(true);
        // With the size box off, both pictures return. The test expects the mps preference to read
        // -10 and the grid to have two columns.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, activity.recoveredImageAdapter.getDataSet().size());
        assertEquals(-10L, (long) ImageRecoveryUtility.getPrefrence(activity, "mps", 0L));
        layout = ((RecyclerView) activity.findViewById(R.id.gv)).getLayoutManager();
        assertEquals(2, ((GridLayoutManager) layout).getSpanCount());
    }

    @Test
    public void dateSettingIsPickedSavedAndShownAgain() throws Exception {
        write("DCIM/.thumbnails/a.jpg", jpeg(64, 48));
        RecoverImageFullActivity activity = launch(fullScan());
        // The date filter compares whole days, so a minimum of tomorrow excludes a file written
        // today, whatever the hour.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);

        AlertDialog dialog = openSettings(activity);
        ((CheckBox) dialog.findViewById(R.id.minimum_date)).setChecked(true);
        // Clicking the date field opens a picker dialog, and its select button writes the chosen
        // date back to the field.
        dialog.findViewById(R.id.minimum_date_value).performClick();
        idle(Duration.ofMillis(200));
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.select).performClick();
        idle(Duration.ofMillis(200));
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        // a.jpg was written today, a day before the minimum, so it is found but ignored, and the
        // prompt shows for the empty list.
        assertTrue(status(activity).endsWith("1 thumbnails found. (1 thumbnails ignored by settings)."));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_media_prompt).getVisibility());
        dialog = openSettings(activity);
        // The field shows the date in the same dd MMM yyyy form that getDate produces.
        assertEquals(ImageRecoveryUtility.getDate(tomorrow), ((TextView) dialog.findViewById(R.id.minimum_date_value)).getText().toString());
    }

    @Test
    public void picturesAreSelectedAllTogetherOrOneByItsTickBox() throws Exception {
        write("DCIM/.thumbnails/a.jpg", jpeg(64, 48));
        write("DCIM/.thumbnails/b.jpg", jpeg(64, 48));
        RecoverImageFullActivity activity = launch(fullScan());

        select(activity, R.id.select_all);
        // Select all and unselect all act on the filtered list that the adapter shows.
        assertEquals(2, ImageRecoveryUtility.getSelectedPictures(activity.filtered_picture_list).size());
        select(activity, R.id.unselect_all);
        assertEquals(0, ImageRecoveryUtility.getSelectedPictures(activity.filtered_picture_list).size());

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.gv);
        // The click goes through the adapter's tick-box listener, which sets only the flag of the
        // picture at position 1.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.check).performClick();
        assertEquals(Arrays.asList(activity.filtered_picture_list.get(1)), ImageRecoveryUtility.getSelectedPictures(activity.filtered_picture_list));
    }

    static Dialog waitForDialog(Dialog shown_before) throws Exception {
        // Up to 200 rounds of 50 ms, about 10 seconds. The real sleep gives other threads time,
        // and idling runs what they posted to the main looper. The latest dialog is returned even
        // when no new one appeared, so a timeout shows up in the caller's checks.
        for (int ii = 0; ii < 200 && ShadowDialog.getLatestDialog() == shown_before; ii++) {
            Thread.sleep(50);
            idle(Duration.ofMillis(50));
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void recoverSavesTheSelectedPicturesAsJpegFiles() throws Exception {
        write("DCIM/.thumbnails/a.jpg", jpeg(64, 48));
        write("DCIM/.thumbnails/b.jpg", jpeg(30, 20));
        RecoverImageFullActivity activity = launch(fullScan());
        // Recovered pictures are written to this folder.
        File pictures = new File(ImageRecoveryUtility.getPictureDirectory());

        // With nothing selected, recovery stops at a prompt.
        select(activity, R.id.recover_image);
        assertEquals(activity.getString(R.string.no_select_prompt), message(ShadowDialog.getLatestDialog()));

        activity.filtered_picture_list.get(0).SELECTED = true;
        select(activity, R.id.recover_image);
        // Waits until saving puts a new dialog in place of the latest one.
        Dialog saved = waitForDialog(ShadowDialog.getLatestDialog());
        // Takes the first listed file as the one just saved, so the folder must have held no other
        // files.
        File file = pictures.listFiles()[0];
        assertTrue(message(saved).endsWith(file.getAbsolutePath()));
        click(saved, DialogInterface.BUTTON_NEGATIVE);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals(file.getAbsolutePath(), view.getData().getPath());

        // Emptied so the next check counts only this round's files.
        FileUtils.cleanDirectory(pictures);
        select(activity, R.id.select_all);
        select(activity, R.id.recover_image);
        // With both pictures selected, two files must appear, each of which decodes as an image.
        Dialog several = waitForDialog(saved);
        assertTrue(message(several).startsWith(activity.getString(R.string.prompt_images_saved)));
        assertEquals(2, pictures.listFiles().length);
        for (File each : pictures.listFiles()) assertNotNull(BitmapFactory.decodeFile(each.getAbsolutePath()));

        // When the pictures can't be written, here to a folder that takes no files, the failure prompt shows.
        FileUtils.deleteDirectory(pictures);
        Files.createSymbolicLink(pictures.toPath(), new File("/proc").toPath());
        select(activity, R.id.recover_image);
        assertEquals(activity.getString(R.string.fail_prompt), message(waitForDialog(several)));
    }

    @Test
    public void backAsksWhileScanningThenStopsShowsTheInterstitialAndLeaves() throws Exception {
        // Keeps the scan pending, so back finds it still running and asks first.
        holdScans();
        RecoverImageFullActivity activity = Robolectric.buildActivity(RecoverImageFullActivity.class, fullScan()).setup().get();

        activity.onBackPressed();
        // Negative keeps the screen open.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // Positive must set the stop flag, show a toast reading Interstitial ad and finish the
        // screen.
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.stop_recovery_process);
        assertEquals("Interstitial ad", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // Released before the next launch, because that scan must run to the end.
        releaseScans();
        RecoverImageFullActivity done = launch(fullScan());
        Dialog before = ShadowDialog.getLatestDialog();
        // Once the scan is done, back must leave at once without opening a new dialog.
        done.onBackPressed();
        assertTrue(done.isFinishing());
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void leavingDeletesTheCacheFileEndsTheScanAndMemoryIsReported() throws Exception {
        holdScans();
        ActivityController<RecoverImageFullActivity> controller = Robolectric.buildActivity(RecoverImageFullActivity.class, fullScan()).setup();
        RecoverImageFullActivity activity = controller.get();
        // A file named after the app in the pictures folder, which destroying the screen must
        // delete.
        File cache_file = new File(ImageRecoveryUtility.getPictureDirectory() + activity.getString(R.string.app_name) + ".jpg");
        FileUtils.writeByteArrayToFile(cache_file, jpeg(8, 8));

        // Destroying the screen must delete that file and cancel the held scan.
        controller.destroy();
        assertFalse(cache_file.exists());
        assertTrue(activity.scanSdCard.isCancelled());
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, nothing may remain scheduled on the main looper, so no posted update
        // outlives the screen.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1572864000 is 1500 × 1024 × 1024, which gives the 1500 that getFreeMermory is expected
        // to report.
        memory.availMem = 1572864000L;
        memory.lowMemory = true;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(1500L, FileUtility.getFreeMermory(activity));
        assertTrue(FileUtility.hasLowMermory(activity));
    }
}
