/*
 * Saves picture thumbnails as JPEG files in the public Pictures directory and reports device
 * memory state. saveBitmaps() starts a SaveBitmaps AsyncTask. Its onPreExecute shows a spinner
 * with a Cancel button on the UI thread, doInBackground writes each thumbnail to a timestamped
 * file, and onPostExecute dismisses the spinner and shows a single-file dialog, a directory
 * message or a failure message. The image_saved and file_name fields carry the results from the
 * background thread to onPostExecute.
 */
package grant.sdcard.thumbnail.recovery.utility;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import grant.sdcard.thumbnail.recovery.R;
import grant.sdcard.thumbnail.recovery.model.Picture;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class FileUtility {
    /**
     * This is method that saves bitmaps
     * @param context
     * @param pictures
     * @param show_save_prompt
     */
    public static void saveBitmaps(Context context, ArrayList<Picture> pictures, boolean show_save_prompt) {
        // Returns at once; saving and every dialog happen asynchronously, so callers must not
        // assume the files exist when this returns.
        new SaveBitmaps(context, pictures, show_save_prompt).execute();
    }

    /**
     * A missing file is ignored and any exception is printed rather than thrown, so callers get no
     * failure signal.
     */
    public static void deleteCacheFile(String path) {
        try {
            if(new File(path).exists())
                new File(path).delete();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * availMem is in bytes; dividing by 1048576 gives whole mebibytes with truncation, e.g.
     * 1,572,864 bytes becomes 1.
     */
    public static long getFreeMermory(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return mi.availMem / 1048576L;
    }

    /**
     * Returns the system's low-memory flag from the same MemoryInfo query.
     */
    public static boolean hasLowMermory(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return mi.lowMemory;
    }

    public static class SaveBitmaps extends AsyncTask<String, Integer, String> {
        Context context = null;
        ArrayList<Picture> pictures = null;
        ProgressDialog progressDialog;
        /**
         * Resolved once per task; the directory is created on demand inside doInBackground.
         */
        File save_file_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String file_name = "";

        boolean image_saved = false;
        boolean cancel_operation = false;
        boolean show_save_prompt = true;

        public SaveBitmaps(Context context, ArrayList<Picture> pictures, boolean show_save_prompt) {
            this.context = context;
            this.pictures = pictures;
            this.show_save_prompt = show_save_prompt;
        }

        @Override
        protected void onPreExecute() {
            progressDialog= new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.prompt_saving_images));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The spinner can't be dismissed with Back, so the Cancel button is the only way to
            // stop it before the task finishes.
            progressDialog.setCancelable(false);

            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            cancel_operation = true;
                            // cancel(true) makes isCancelled() true so the loop stops, and
                            // AsyncTask then skips onPostExecute, which is why the dialog has to
                            // be dismissed here.
                            cancel(true);
                        }
                    }
            );

            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Walks from last to first, so file_name ends as index 0's name. onPostExecute shows
            // that name when there is one picture. Cancel stops before the next picture.
            boolean save_failed = false;
            for(int ii = pictures.size() - 1; ii >= 0 && !isCancelled(); ii--) {
                Bitmap bitmap = pictures.get(ii).THUMBNAIL;

                try {
                    if(!save_file_path.exists()) {
                        save_file_path.mkdirs();
                    }

                    // The index suffix keeps names distinct when several pictures are written
                    // within the same second, e.g. index 2 yields <timestamp>_2.jpg.
                    file_name = getTimeStamp() + "_" + ii + ".jpg";
                    File file  = new File(save_file_path, file_name);
                    file.createNewFile();

                    FileOutputStream ostream = new FileOutputStream(file);

                    // Quality 100 is the highest JPEG setting; a false return marks the run as
                    // failed, but the loop goes on with the remaining pictures.
                    if(!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream)) save_failed = true;

                    ostream.close();
                }
                catch (Exception ex) {
                    // An exception on one picture also marks failure without stopping the loop.
                    ex.printStackTrace();
                    save_failed = true;
                }
            }

            // Set once the loop finishes, and only if every picture was saved.
            image_saved = !save_failed;
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if(progressDialog != null) {
                progressDialog.dismiss();
            }

            // With an empty list the loop never runs, so image_saved is true and file_name stays
            // empty, and the single-file dialog then shows only the directory path followed by a
            // slash.
            if(image_saved) {
                // When show_save_prompt is false a successful save shows nothing, while a failure
                // is reported either way.
                if(show_save_prompt) {
                    if(pictures.size() <= 1) {
                        viewFile(context, save_file_path + "/" + file_name);
                    }
                    else {
                        DialogUtility.showDialog(context, context.getString(R.string.prompt_images_saved) + "\n\n" + save_file_path.getAbsolutePath());
                    }
                }
            }
            else {
                DialogUtility.showDialog(context, context.getString(R.string.fail_prompt));
            }
        }

        /**
         * The pattern gives an unpadded month, a two-digit day and a four-digit year, then a
         * 12-hour time and the AM/PM marker, with triple underscores between groups; formatting
         * uses the default locale.
         */
        public static String getTimeStamp() {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("M-dd-yyyy___hh-mm-ss___a");

            return sdf.format(cal.getTime());
        }

        /**
         * Non-cancelable dialog whose negative button opens the file through
         * MenuOptionsUtility.viewFile and whose positive button only closes it.
         */
        public static void viewFile(final Context context, final String file_path) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setMessage(context.getText(R.string.prompt_image_saved) + "\n\n" + file_path)
                    .setNegativeButton(context.getString(R.string.view_file), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            MenuOptionsUtility.viewFile(context, file_path);
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(context.getString(R.string.okay), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            dialog.show();
        }
    }
}
