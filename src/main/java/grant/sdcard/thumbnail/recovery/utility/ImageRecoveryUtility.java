package grant.sdcard.thumbnail.recovery.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;

import grant.sdcard.thumbnail.recovery.RecoverImageFullActivity;
import grant.sdcard.thumbnail.recovery.model.Picture;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ImageRecoveryUtility {
    private static final String DATE_FORMAT = "dd MMM yyyy";

    public static Long getPrefrence(Context context, String key, long default_value) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, default_value);
    }

    public static void savePrefrence(Context context, String key, Long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
    }

    public static ArrayList<Picture> getMinimumPictureSize(ArrayList<Picture> pictures, Long minimum_size) {
        ArrayList<Picture> filtered = new ArrayList<Picture>();
        for (Picture picture : pictures) {
            if (picture.THUMBNAIL != null && picture.THUMBNAIL.getWidth() >= minimum_size && picture.THUMBNAIL.getHeight() >= minimum_size)
                filtered.add(picture);
        }
        return filtered;
    }

    /**
     * Keeps pictures dated on or after the day of minimum_date, whatever the time of day.
     */
    public static ArrayList<Picture> getMinimumPictureDate(ArrayList<Picture> pictures, Long minimum_date) {
        ArrayList<Picture> filtered = new ArrayList<Picture>();
        long minimum_day = getDay(minimum_date);
        for (Picture picture : pictures) {
            if (getDay(picture.DATE) >= minimum_day) filtered.add(picture);
        }
        return filtered;
    }

    /**
     * Keeps pictures dated on or before the day of maximum_date, whatever the time of day.
     */
    public static ArrayList<Picture> getMaximumPictureDate(ArrayList<Picture> pictures, Long maximum_date) {
        ArrayList<Picture> filtered = new ArrayList<Picture>();
        long maximum_day = getDay(maximum_date);
        for (Picture picture : pictures) {
            if (getDay(picture.DATE) <= maximum_day) filtered.add(picture);
        }
        return filtered;
    }

    /**
     * The start of the day that time_in_millis falls on, by way of the one date format.
     */
    private static long getDay(long time_in_millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time_in_millis);
        return getCalendar(getDate(calendar)).getTimeInMillis();
    }

    public static String getDate(Calendar calendar) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(calendar.getTime());
    }

    /**
     * The start of the day that getDate wrote as date.
     */
    public static Calendar getCalendar(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date));
        }
        catch (ParseException ex) {
            ex.printStackTrace();
        }
        return calendar;
    }

    /**
     * Adds each JPEG packed in a thumbnail cache file: from an FF D8 FF start to the next FF D9
     * end. Stops when scan_sd_card says the scan was stopped. A last image with no end is skipped.
     * Each add holds the list's lock, which the main thread takes to read it.
     */
    public static void parseThumbData(RecoverImageFullActivity.ScanSdCard scan_sd_card, String thumbdata_file_path, ArrayList<Picture> pictures) {
        byte[] data;
        try {
            data = FileUtils.readFileToByteArray(new File(thumbdata_file_path));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        int start = -1;
        for (int ii = 0; ii + 1 < data.length; ii++) {
            if (start < 0) {
                if (ii + 2 < data.length && data[ii] == (byte) 0xFF && data[ii + 1] == (byte) 0xD8 && data[ii + 2] == (byte) 0xFF)
                    start = ii;
            }
            else if (data[ii] == (byte) 0xFF && data[ii + 1] == (byte) 0xD9) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, start, ii + 2 - start);
                start = -1;
                if (bitmap != null) {
                    synchronized (pictures) { pictures.add(new Picture(thumbdata_file_path, bitmap)); }
                    if (!scan_sd_card.updateThumbnailCount()) return;
                }
            }
        }
    }

    public static String getPictureDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/";
    }

    public static ArrayList<Picture> getSelectedPictures(ArrayList<Picture> pictures) {
        ArrayList<Picture> selected = new ArrayList<Picture>();
        for (Picture picture : pictures) {
            if (picture.SELECTED) selected.add(picture);
        }
        return selected;
    }

    public static void selectAllPictures(ArrayList<Picture> pictures) {
        for (Picture picture : pictures) picture.SELECTED = true;
    }

    public static void unSelectAllPictures(ArrayList<Picture> pictures) {
        for (Picture picture : pictures) picture.SELECTED = false;
    }
}
