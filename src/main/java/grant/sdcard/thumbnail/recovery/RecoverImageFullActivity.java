/*
 * Scans storage for image thumbnails and thumbnail cache files, then shows what it finds in a
 * filterable list from which the user can recover selected pictures. onCreate starts a ScanSdCard
 * background task, either over external storage and the first SD card path or over the single
 * thumbdata file named in the intent. The task adds pictures to master_picture_list under that
 * list's lock, while the uiUpdater handler on the main thread calls updatePictureAdapter
 * repeatedly to copy the filtered subset into filtered_picture_list and redraw. The shared
 * stop_recovery_process flag ends both the recursive walk and the refresh loop. The settings
 * dialog stores filter and layout preferences that updatePictureAdapter reads on every pass.
 */
package grant.sdcard.thumbnail.recovery;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import grant.sdcard.thumbnail.recovery.adapter.RecoveredImageAdapter;
import grant.sdcard.thumbnail.recovery.model.Picture;
import grant.sdcard.thumbnail.recovery.revenue.Revenue;
import grant.sdcard.thumbnail.recovery.utility.DialogUtility;
import grant.sdcard.thumbnail.recovery.utility.FileUtility;
import grant.sdcard.thumbnail.recovery.utility.ImageRecoveryUtility;
import grant.sdcard.thumbnail.recovery.utility.SdCardUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public class RecoverImageFullActivity extends AppCompatActivity {

    /**
     * Intent extra key for a boolean; when the extra is absent the activity runs a full storage
     * scan.
     */
    public static final String ACTION_IS_FULL_SCAN = "ACTION_IS_FULL_SCAN";
    /**
     * Intent extra key for the path of one thumbdata file; it is read only when
     * ACTION_IS_FULL_SCAN is false.
     */
    public static final String THUMB_DATA_FILE_PATH = "THUMB_DATA_FILE_PATH";
    private RecyclerView gv = null;
    RecoveredImageAdapter recoveredImageAdapter = null;
    ScanSdCard scanSdCard = null;
    /**
     * Every picture the scan has found, before filtering. The scan thread adds to it while the
     * main thread reads and clears it, so the adds and clears in this class take its lock.
     */
    ArrayList<Picture> master_picture_list = new ArrayList<Picture>();
    /**
     * The filtered subset that is passed to each RecoveredImageAdapter created here. It is cleared
     * and refilled in place and never reassigned.
     */
    ArrayList<Picture> filtered_picture_list = new ArrayList<Picture>();
    /**
     * Set true by the stop button, by the end of the task and by a confirmed back press; each new
     * ScanSdCard resets it to false. While it is false the refresh loop reschedules itself, and
     * once it is true the recursive walk returns.
     */
    boolean stop_recovery_process = false;
    /**
     * Path shown in the progress text. The scan thread overwrites it with each file it visits.
     */
    String current_path = "";
    /**
     * Stays null until it is read from the intent; refresh reuses it so the same file is parsed
     * again.
     */
    String selected_thumb_data_file_path = null;
    /**
     * Settings dialog. Its listeners and its Save handler look up their views through this field.
     */
    Dialog d = null;

    /**
     * Chooses between walking directories and parsing one file; read again inside doInBackground.
     */
    boolean is_full_scan = true;

    Revenue revenue = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_image);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setSubtitle("");

        // Missing preferences default to 0, so a first run shows small pictures in a three-column
        // grid.
        long list_type=ImageRecoveryUtility.getPrefrence(RecoverImageFullActivity.this,"rrv",0L);
        long picture_size=ImageRecoveryUtility.getPrefrence(RecoverImageFullActivity.this,"rrps",0L);

        recoveredImageAdapter=new RecoveredImageAdapter(RecoverImageFullActivity.this,filtered_picture_list,picture_size);
        gv=findViewById(R.id.gv);


        //0 = grid view / small pictures
        if(list_type==0L){
            // Worked cases: rrv 0 with rrps 0 gives 3 columns, rrv 0 with rrps 1 gives 2 columns,
            // and any nonzero rrv gives a single-column list whatever the picture size.
            if(picture_size==0L){
                gv.setLayoutManager(new GridLayoutManager(RecoverImageFullActivity.this, 3));
            }else{
                gv.setLayoutManager(new GridLayoutManager(RecoverImageFullActivity.this, 2));
            }
        }else{
            gv.setLayoutManager(new LinearLayoutManager(RecoverImageFullActivity.this));
        }

        gv.setHasFixedSize(true);
        // Keeps the display on while this view is visible, so a long scan is not interrupted by
        // screen timeout.
        gv.setKeepScreenOn(true);


        // No adapter has been set yet, so there are no existing views to recycle.
        gv.swapAdapter(recoveredImageAdapter,false);




        final FloatingActionButton stop = findViewById(R.id.stop);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The button disappears for 50 ms as click feedback before the stop is applied.
                view.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                        // The flag is set before updatePictureAdapter(false) runs, so that call
                        // shows the final summary and does not reschedule the loop.
                        stop_recovery_process = true;
                        findViewById(R.id.progress).setVisibility(View.GONE);
                        findViewById(R.id.stop).setVisibility(View.GONE);
                        updatePictureAdapter(false);
                        // Cancelling also makes isCancelled() true, which the recursive walk
                        // checks before each entry.
                        if (scanSdCard != null) scanSdCard.cancel(true);
                    }
                }, 50);
            }
        });














        // getExtras() is dereferenced directly, so the starting intent must carry extras.
        is_full_scan=getIntent().getExtras().getBoolean(ACTION_IS_FULL_SCAN, true);
        if(is_full_scan){
            // The walk starts at the primary external storage root. The first removable SD card is
            // walked afterwards inside doInBackground.
            current_path=Environment.getExternalStorageDirectory().getAbsolutePath();
            scanSdCard=(ScanSdCard) new ScanSdCard(new File(current_path)).execute();
        }else{
            // In single-file mode the intent must also carry THUMB_DATA_FILE_PATH; the progress
            // text then shows that path.
            selected_thumb_data_file_path=getIntent().getExtras().getCharSequence(THUMB_DATA_FILE_PATH).toString();
            current_path=selected_thumb_data_file_path;
            scanSdCard=(ScanSdCard) new ScanSdCard(new File(selected_thumb_data_file_path)).execute();
        }




        //Revenue
        revenue = new Revenue(this, findViewById(R.id.ad_layout));
        // Ads are set up only after the scan task has been started.
        revenue.setAdSpace(findViewById(R.id.ad_space));
        revenue.initializeAdmobSDK(false);
        revenue.initialize();



    }







    /**
     * Created with no Looper argument while the activity is being constructed, so it is bound to
     * the main thread. Message 0 drives the refresh loop: each one calls updatePictureAdapter,
     * which posts the next while the scan runs.
     */
    private Handler uiUpdater=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Passing false only notifies the existing adapter; it does not rebuild the layout.
            updatePictureAdapter(false);
        }
    };
    /**
     * Rebuilds filtered_picture_list from master_picture_list by applying the saved filters in a
     * fixed order: minimum size, then minimum date, then maximum date. Each stage either filters
     * the output of the previous stage or copies it through unchanged. It runs on the main thread,
     * the only one that changes filtered_picture_list. While stop_recovery_process
     * is false it reschedules itself every 3000 ms. Once the flag is true it shows the final
     * summary and stops rescheduling.
     */
    public void updatePictureAdapter(final boolean create_new){

            // Each filter helper returns a new list that replaces one of these, so a stage that is
            // on never adds to the empty list created here.
            ArrayList<Picture> picture_list_filtered_by_size=new ArrayList<Picture>();
            ArrayList<Picture> picture_list_filtered_by_min_date=new ArrayList<Picture>();
            ArrayList<Picture> picture_list_filtered_by_max_date=new ArrayList<Picture>();

            //Filter files By minimum size
            Long min_size_prefrence = ImageRecoveryUtility.getPrefrence(RecoverImageFullActivity.this, "mps", -10L);
            // The saved value -10L means the filter is off. Any other value, 0 included, turns the
            // filter on. The scan thread adds to master_picture_list under its lock.
            synchronized (master_picture_list) {
                if (min_size_prefrence != -10L) {
                    picture_list_filtered_by_size = ImageRecoveryUtility.getMinimumPictureSize(master_picture_list, min_size_prefrence);
                } else {
                    picture_list_filtered_by_size.addAll(master_picture_list);
                }
            }

            //Filter files By minimum date
            Long min_date_prefrence = ImageRecoveryUtility.getPrefrence(RecoverImageFullActivity.this, "min_pd", -10L);
            // This stage and the next work on local lists, so they need no lock even while the
            // scan is still adding.
            if (min_date_prefrence != -10L) {
                picture_list_filtered_by_min_date = ImageRecoveryUtility.getMinimumPictureDate(picture_list_filtered_by_size, min_date_prefrence);
            } else {
                picture_list_filtered_by_min_date.addAll(picture_list_filtered_by_size);
            }

            //Filter files By maximum date
            Long max_date_prefrence = ImageRecoveryUtility.getPrefrence(RecoverImageFullActivity.this, "max_pd", -10L);
            if (max_date_prefrence != -10L) {
                picture_list_filtered_by_max_date = ImageRecoveryUtility.getMaximumPictureDate(picture_list_filtered_by_min_date, max_date_prefrence);
            } else {
                picture_list_filtered_by_max_date.addAll(picture_list_filtered_by_min_date);
            }

            // Refilled in place, not replaced, so the same list object that was handed to the
            // adapter changes.
            filtered_picture_list.clear();
            filtered_picture_list.addAll(picture_list_filtered_by_max_date);
            // Read again on each pass because Save in the settings dialog may have changed them.
            final long list_type=ImageRecoveryUtility.getPrefrence(RecoverImageFullActivity.this,"rrv",0L);
            final long picture_size=ImageRecoveryUtility.getPrefrence(RecoverImageFullActivity.this,"rrps",0L);
            // When the caller is already on the main thread, runOnUiThread runs the block at once,
            // so the redraw finishes before the reschedule below.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // True comes from Save, select all and unselect all: a new adapter and layout
                    // manager are built from the current preferences. False only notifies the
                    // existing adapter.
                    if(create_new){
                        recoveredImageAdapter=new RecoveredImageAdapter(RecoverImageFullActivity.this,filtered_picture_list,picture_size);

                        if(list_type==0L){
                            if(picture_size==0L){
                                gv.setLayoutManager(new GridLayoutManager(RecoverImageFullActivity.this, 3));
                            }else{
                                gv.setLayoutManager(new GridLayoutManager(RecoverImageFullActivity.this, 2));
                            }
                        }else{
                            gv.setLayoutManager(new LinearLayoutManager(RecoverImageFullActivity.this));
                        }

                        gv.setHasFixedSize(true);
                        gv.setAdapter(recoveredImageAdapter);

                        if(stop_recovery_process) {
                            // Worked example: 120 pictures found and 90 passing the filters gives
                            // 120 − 90 = 30, shown as "120 thumbnails found. (30 thumbnails
                            // ignored by settings)."
                            int ignore_count = master_picture_list.size() - filtered_picture_list.size();
                            String title = "<h3><b>Scan Complete.</b></h3>" + master_picture_list.size() + " thumbnails found. (" + ignore_count + " thumbnails ignored by settings).";
                            ((TextView) findViewById(R.id.folder)).setText(Html.fromHtml(title));





                            // The no-media prompt appears only when no picture passes the filters.
                            if(filtered_picture_list.size()>=1){
                                findViewById(R.id.no_media_prompt).setVisibility(View.GONE);
                            }else{
                                findViewById(R.id.no_media_prompt).setVisibility(View.VISIBLE);
                            }
                        }


                    }else{
                        recoveredImageAdapter.notifyDataSetChanged();
                    }
                }
            });

            // Timing while running: the constructor queues the first tick at 1500 ms, and each
            // tick then queues the next 3000 ms later, at 4500 ms, 7500 ms and so on.
            if(!stop_recovery_process){
                uiUpdater.sendEmptyMessageDelayed(0,3000);
            }else{
                // Once stopped, the summary is posted instead of another tick, which ends the
                // loop.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int ignore_count=master_picture_list.size()-filtered_picture_list.size();
                        String title="<h3><b>Scan Complete.</b></h3>"+master_picture_list.size()+" thumbnails found. ("+ignore_count+" thumbnails ignored by settings).";
                        ((TextView)findViewById(R.id.folder)).setText(Html.fromHtml(title));

                        if(filtered_picture_list.size()>=1){
                            findViewById(R.id.no_media_prompt).setVisibility(View.GONE);
                        }else{
                            findViewById(R.id.no_media_prompt).setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
    }

    /**
     * Runs the walk or the file parse off the main thread. The result is always null, and the work
     * is reported only through master_picture_list and the progress text.
     */
    public class ScanSdCard extends AsyncTask<String,Integer,String>{

        /**
         * The activity, kept for getContext(). The task itself is what gets handed to
         * ImageRecoveryUtility.parseThumbData.
         */
        Context context = null;
        File directory=null;
        public ScanSdCard(File directory){
            context = RecoverImageFullActivity.this;
            this.directory=directory;

            // Creating a task resets the stop flag and starts the refresh loop, so refresh can
            // reuse this path after an earlier scan has finished or been stopped. A loop still
            // pending from that scan is dropped, so only one runs.
            stop_recovery_process=false;
            uiUpdater.removeMessages(0);
            uiUpdater.sendEmptyMessageDelayed(0,1500);
        }

        @Override
        protected void onPreExecute() {
            // The list shown is only changed on the main thread.
            filtered_picture_list.clear();
        }

        @Override
        protected String doInBackground(String... params) {
            // The list is emptied before scanning, so results from an earlier run are never
            // mixed in.
            synchronized (master_picture_list) { master_picture_list.clear(); }
            // A full scan walks the primary storage first, then the first path from SdCardUtility,
            // if there is one.
            if(is_full_scan) {
                scanSdCard(directory);

                String sd_card_path = null;
                ArrayList<String> sd_card_path_list = SdCardUtility.getSdCardPaths(RecoverImageFullActivity.this);
                // Only the first SD card path is scanned; an empty list means no second walk.
                if (sd_card_path_list.size() > 0) {
                    sd_card_path = sd_card_path_list.get(0);
                }
                if (sd_card_path != null) {
                    // Switches the progress text to the SD card before its walk begins.
                    current_path = sd_card_path;
                    // If a stop came during the first walk, this walk returns at its first entry.
                    scanSdCard(new File(sd_card_path));
                }
            }


            //-------------Parse Thumbdata
            if(!is_full_scan) {
                // Here directory is the thumbdata file itself, which is parsed straight into
                // master_picture_list.
                parseThumbData(directory.getAbsolutePath());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // AsyncTask calls this on the main thread only when the task was not cancelled; a
            // cancelled task skips it.
            super.onPostExecute(s);
            findViewById(R.id.progress).setVisibility(View.GONE);
            findViewById(R.id.stop).setVisibility(View.GONE);
            // The last pending uiUpdater tick, up to 3000 ms later, then runs one more pass with
            // the full results, shows the summary and ends the loop.
            stop_recovery_process=true;
        }

        public Context getContext() {
            return context;
        }

        /**
         * Returns true while scanning should continue, that is until a stop or a cancel. The
         * progress text is only updated while nothing stopped it.
         */
        public boolean updateThumbnailCount(){
            // The TextView may be touched only on the main thread, so the text is posted there
            // from the scan thread.
            if(!stop_recovery_process){
                 runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         // Long paths are cut for display. A 60-character path shows its first 47
                         // characters plus " ...", which makes 51 characters; a path of exactly 50
                         // characters is shown whole.
                         String path_to_show=current_path.length()>50 ? current_path.substring(0,47)+" ..." : current_path;
                         String title="<h4><b>Scanning Directories ...</b></h4>"+ path_to_show+"<br/><br/>"+master_picture_list.size() + " thumbnails found.";
                         ((TextView)findViewById(R.id.folder)).setText(Html.fromHtml(title));
                     }
                 });
            }
            // Combines the stop flag with the task's own cancel state.
            return !stop_recovery_process && !isCancelled();
        }

        public void parseThumbData(String thumbdata_file_path){
            // Pictures parsed from the file go into the shared master list.
            ImageRecoveryUtility.parseThumbData(this, thumbdata_file_path, master_picture_list);
        }
        public void scanSdCard(File directory){
                // listFiles() returns null for an unreadable directory or for a path that is not a
                // directory, and then nothing is scanned.
                File[] all_files= directory.listFiles();
                if(all_files!=null) {
                    for (File file : all_files) {
                        // Checked before every entry at every depth, so a stop or cancel returns
                        // from the whole recursion within one file. After a stop the adapter is
                        // refreshed on the main thread so the partial result is shown.
                        if (isCancelled()) return;
                        if (stop_recovery_process) {
                            uiUpdater.sendEmptyMessage(0);
                            return;
                        } else {
                            if (file == null) {
                            }else if(file.isDirectory()) {
                                // Depth-first: a subdirectory is walked completely before the next
                                // entry of this directory.
                                scanSdCard(file);
                            }else{
                                String file_path=file.getAbsolutePath();
                                // Text after the last '/', for example
                                // "/storage/emulated/0/DCIM/.thumbnails/12.jpg" gives "12.jpg".
                                String file_name=file_path.substring(file_path.lastIndexOf("/")+1);
                                current_path=file_path;
                                // The ".thumbnail" test is case-sensitive and looks at the whole
                                // path, while the extension test lowercases it. So
                                // ".../DCIM/.thumbnails/a.JPG" is added, but ".../DCIM/a.jpg" is
                                // not.
                                if(file_path.contains(".thumbnail")){
                                    if (file_path.toLowerCase(Locale.getDefault()).endsWith(".jpg") ||
                                            file_path.toLowerCase(Locale.getDefault()).endsWith(".jpeg") ||
                                            file_path.toLowerCase(Locale.getDefault()).endsWith(".png")) {
                                        // BitmapFactory.decodeFile returns null when the file
                                        // cannot be decoded, and that null is stored in the
                                        // Picture as is.
                                        Bitmap bm=BitmapFactory.decodeFile(file_path);
                                        synchronized (master_picture_list) { master_picture_list.add(new Picture(file_path,bm)); }
                                        // The return value is not used here; the loop checks the
                                        // flags itself before the next entry.
                                        updateThumbnailCount();
                                        Log.d("ScanSdCard","Picture added - "+master_picture_list.size());
                                    }
                                }
                                // This test is separate from the one above and uses only the file
                                // name, so cache files in any folder are parsed.
                                if(file_name.contains(".thumbdata") || file_name.contains(".imgcache") || file_name.contains(".temp")) {
                                    // byteCountToDisplaySize rounds down to whole units, so
                                    // 2,500,000 bytes logs as "2 MB".
                                    Log.d("ScanSdCard","Thumbdata found- "+file_path+"  "+ FileUtils.byteCountToDisplaySize(file.length()));
                                    ImageRecoveryUtility.parseThumbData(this, file_path, master_picture_list);
                                }
                            }
                        }
                    }
                }
        }
    }




    /**
     * Builds the settings dialog, fills it from saved preferences and, on Save, writes the
     * preferences back and rebuilds the list.
     */
    public void showSettings(){
        LinearLayout linearLayout = new LinearLayout(this);
        View.inflate(this, R.layout.dialog_settings, linearLayout);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(linearLayout)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The values are read through d after the dismiss; that is the order the
                        // handler follows.
                        dialog.dismiss();

                        //Save settings
                        String minimum_size=((TextView)d.findViewById(R.id.minimum_size_value)).getText().toString();
                        // An empty field stores -10, which turns the filter off. Long.valueOf
                        // throws NumberFormatException for text that is not a whole number.
                        Long min_pic_size=-10L;
                        if(!minimum_size.isEmpty()) min_pic_size=Long.valueOf(minimum_size);
                        ImageRecoveryUtility.savePrefrence(RecoverImageFullActivity.this,"mps", min_pic_size);

                        String minimum_date=((TextView)d.findViewById(R.id.minimum_date_value)).getText().toString();
                        Long min_pic_date=-10L;
                        // Date text is turned into epoch milliseconds through
                        // ImageRecoveryUtility.getCalendar before it is saved.
                        if(!minimum_date.isEmpty()) min_pic_date=ImageRecoveryUtility.getCalendar(minimum_date).getTimeInMillis();
                        ImageRecoveryUtility.savePrefrence(RecoverImageFullActivity.this,"min_pd", min_pic_date);

                        String maximum_date=((TextView)d.findViewById(R.id.maximum_date_value)).getText().toString();
                        Long max_pic_date=-10L;
                        if(!maximum_date.isEmpty()) max_pic_date=ImageRecoveryUtility.getCalendar(maximum_date).getTimeInMillis();
                        ImageRecoveryUtility.savePrefrence(RecoverImageFullActivity.this,"max_pd", max_pic_date);


                        // If grid is unchecked, list is saved even when the list box is unchecked
                        // too; likewise, an unchecked small box saves large.
                        boolean is_grid_view=((CheckBox)d.findViewById(R.id.grid)).isChecked();
                        if(is_grid_view){
                            ImageRecoveryUtility.savePrefrence(RecoverImageFullActivity.this,"rrv",0L);
                        }else{
                            ImageRecoveryUtility.savePrefrence(RecoverImageFullActivity.this,"rrv",1L);
                        }

                        boolean is_small_size=((CheckBox)d.findViewById(R.id.small)).isChecked();
                        if(is_small_size){
                            ImageRecoveryUtility.savePrefrence(RecoverImageFullActivity.this,"rrps",0L);
                        }else{
                            ImageRecoveryUtility.savePrefrence(RecoverImageFullActivity.this,"rrps",1L);
                        }
                        // True, so the new layout and size preferences take effect through a new
                        // adapter and layout manager.
                        updatePictureAdapter(true);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // The AlertDialog's views can be found only after show(), so every lookup below comes
        // after it.
        d = builder.create();
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Back and outside touches do not close it; only Save or Cancel does.
        d.setCancelable(false);
        d.show();

        //Disable value fields
        d.findViewById(R.id.minimum_size_value).setEnabled(false);
        // Value fields start disabled and are enabled only by their checkbox or by a saved
        // preference below.
        d.findViewById(R.id.minimum_date_value).setEnabled(false);
        d.findViewById(R.id.maximum_date_value).setEnabled(false);


        //-----------Set default values
        ((CheckBox)d.findViewById(R.id.grid)).setChecked(true);
        ((CheckBox)d.findViewById(R.id.small)).setChecked(true);



        //---------Set Listeners

        //Date text view
        d.findViewById(R.id.minimum_date_value).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The field is hidden for 100 ms as click feedback, then the picker opens.
                view.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                        // The picker writes its chosen date straight into this field.
                        showDatePicker((TextView)d.findViewById(R.id.minimum_date_value));
                    }
                }, 100);

            }
        });

        d.findViewById(R.id.maximum_date_value).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                        showDatePicker((TextView)d.findViewById(R.id.maximum_date_value));
                    }
                }, 100);

            }
        });

        //Size check box
        ((CheckBox)d.findViewById(R.id.minimum_size)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box fills "0", so Save stores 0, which turns the filter on with a
                // minimum of 0 unless the user edits it. Unchecking empties the field, so Save
                // stores -10.
                if(isChecked){
                    d.findViewById(R.id.minimum_size_value).setEnabled(true);
                    ((TextView)d.findViewById(R.id.minimum_size_value)).setText("0");
                }else{
                    ((TextView)d.findViewById(R.id.minimum_size_value)).setText("");
                    d.findViewById(R.id.minimum_size_value).setEnabled(false);
                }
            }
        });

        //Minimum Date check boz
        ((CheckBox)d.findViewById(R.id.minimum_date)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking only enables the field and changes its hint colour; the date text comes
                // from the picker. Unchecking clears the text, so Save stores -10.
                if(isChecked){
                    d.findViewById(R.id.minimum_date_value).setEnabled(true);
                    ((TextView)d.findViewById(R.id.minimum_date_value)).setHintTextColor(Color.GREEN);
                }else{
                    d.findViewById(R.id.minimum_date_value).setEnabled(false);
                    ((TextView)d.findViewById(R.id.minimum_date_value)).setText("");
                    ((TextView)d.findViewById(R.id.minimum_date_value)).setHintTextColor(Color.GRAY);
                }
            }
        });

        //Maximum Date check box
        ((CheckBox)d.findViewById(R.id.maximum_date)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    d.findViewById(R.id.maximum_date_value).setEnabled(true);
                    ((TextView)d.findViewById(R.id.maximum_date_value)).setHintTextColor(Color.GREEN);
                }else{
                    d.findViewById(R.id.maximum_date_value).setEnabled(false);
                    ((TextView)d.findViewById(R.id.maximum_date_value)).setText("");
                    ((TextView)d.findViewById(R.id.maximum_date_value)).setHintTextColor(Color.GRAY);
                }
            }
        });



        //Grid view and List view
        ((CheckBox)d.findViewById(R.id.grid)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking one box unchecks its partner, but unchecking one does not check the
                // other, so both can end up unchecked.
                if(isChecked) ((CheckBox)d.findViewById(R.id.list)).setChecked(false);
            }
        });
        ((CheckBox)d.findViewById(R.id.list)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) ((CheckBox)d.findViewById(R.id.grid)).setChecked(false);
            }
        });

        ((CheckBox)d.findViewById(R.id.small)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) ((CheckBox)d.findViewById(R.id.large)).setChecked(false);
            }
        });
        ((CheckBox)d.findViewById(R.id.large)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) ((CheckBox)d.findViewById(R.id.small)).setChecked(false);
            }
        });






        //--------Read Prefrence
        Long min_size=ImageRecoveryUtility.getPrefrence(RecoverImageFullActivity.this,"mps",-10L);
        // setChecked(true) fires the listener above, which enables the field and writes "0"; the
        // next line then overwrites that with the saved value.
        if(min_size!=-10L){
            ((CheckBox)d.findViewById(R.id.minimum_size)).setChecked(true);
            ((TextView)d.findViewById(R.id.minimum_size_value)).setText(""+min_size);
        }

        Long min_date=ImageRecoveryUtility.getPrefrence(RecoverImageFullActivity.this,"min_pd",-10L);
        // Saved milliseconds are formatted back into text with ImageRecoveryUtility.getDate.
        if(min_date!=-10L){
            ((CheckBox)d.findViewById(R.id.minimum_date)).setChecked(true);
            d.findViewById(R.id.minimum_date_value).setEnabled(true);
            Calendar myCalendar=Calendar.getInstance();
            myCalendar.setTimeInMillis(min_date);
            ((TextView)d.findViewById(R.id.minimum_date_value)).setText(ImageRecoveryUtility.getDate(myCalendar));
        }

        Long max_date=ImageRecoveryUtility.getPrefrence(RecoverImageFullActivity.this,"max_pd",-10L);
        if(max_date!=-10L){
            ((CheckBox)d.findViewById(R.id.maximum_date)).setChecked(true);
            d.findViewById(R.id.maximum_date_value).setEnabled(true);
            Calendar myCalendar=Calendar.getInstance();
            myCalendar.setTimeInMillis(max_date);
            ((TextView)d.findViewById(R.id.maximum_date_value)).setText(ImageRecoveryUtility.getDate(myCalendar));
        }


        // Listeners are already attached, so checking list here also unchecks the default grid,
        // and checking large unchecks small.
        long list_type=ImageRecoveryUtility.getPrefrence(RecoverImageFullActivity.this,"rrv",0L);
        if(list_type==0L){
            ((CheckBox)d.findViewById(R.id.grid)).setChecked(true);
        }else{
            ((CheckBox)d.findViewById(R.id.list)).setChecked(true);
        }


        long picture_size=ImageRecoveryUtility.getPrefrence(RecoverImageFullActivity.this,"rrps",0L);
        if(picture_size==0L){
            ((CheckBox)d.findViewById(R.id.small)).setChecked(true);
        }else{
            ((CheckBox)d.findViewById(R.id.large)).setChecked(true);
        }
    }


    /**
     * Opens a date dialog whose Select button writes the chosen date into t. Back or an outside
     * touch closes it without changing t.
     */
    public void showDatePicker(final TextView t){
        // This local d shadows the field, which still refers to the settings dialog.
        final Dialog d = new Dialog(RecoverImageFullActivity.this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        d.setContentView(R.layout.dialog_date_picker);
        d.setCancelable(true);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(d.getWindow().getAttributes());
        // Widens the dialog to the screen width; the attributes are applied after show().
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        d.show();
        d.getWindow().setAttributes(layoutParams);
        final DatePicker date_picker = d.findViewById(R.id.date_picker);


        d.findViewById(R.id.select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                        d.dismiss();
                        Calendar myCalendar=Calendar.getInstance();
                        // Calendar.getInstance() starts from the current moment and set() changes
                        // only the date, so the time of day stays the current one. DatePicker
                        // months are zero-based like Calendar's, so March is 2.
                        myCalendar.set(date_picker.getYear(), date_picker.getMonth(),date_picker.getDayOfMonth());
                        t.setText(ImageRecoveryUtility.getDate(myCalendar));
                    }
                }, 100);

            }
        });
    }


    /**
     * While a scan runs, leaving needs confirmation. Once it has stopped, the activity finishes at
     * once.
     */
    private void onBackTapped() {
        if (!stop_recovery_process) {
            new AlertDialog
                    .Builder(this)
                    .setMessage(Html.fromHtml(getString(R.string.stop_prompt)))
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Makes the recursive walk return at its next entry; onDestroy then
                            // cancels the task as well.
                            stop_recovery_process = true;

                            //Show Interstitial
                            if(revenue!=null) {
                                revenue.onShowInterstitial();
                            }

                            finish();
                        }
                    })
                    .create().show();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        onBackTapped();
    }


    //Revenue stuff
    @Override
    public void onStart() {
        super.onStart();

        if(revenue!=null){
            revenue.onStart();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();

        if(revenue!=null){
            revenue.onPause();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

        if(revenue!=null){
            revenue.onResume();
        }
    }
    @Override
    public void onStop() {
        super.onStop();

        if(revenue!=null){
            revenue.onStop();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(revenue!=null){
            revenue.onDestroy();
        }

        // A scan still running and the refresh loop end with the activity.
        if (scanSdCard != null) scanSdCard.cancel(true);
        uiUpdater.removeCallbacksAndMessages(null);

        // Removes the image file in the picture directory whose name is the app name plus ".jpg".
        FileUtility.deleteCacheFile(ImageRecoveryUtility.getPictureDirectory()+getString(R.string.app_name)+".jpg");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_recover_image_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar's up arrow behaves exactly like the back button.
            onBackTapped();
            return true;
        }

        if(id == R.id.action_refresh){
            // Cancels a scan still running, clears old results and shows progress again. The new
            // ScanSdCard resets the stop flag and restarts the refresh loop itself.
            if (scanSdCard != null) scanSdCard.cancel(true);
            synchronized (master_picture_list) { master_picture_list.clear(); }
            filtered_picture_list.clear();
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
            findViewById(R.id.stop).setVisibility(View.VISIBLE);
            if(is_full_scan){
                current_path=Environment.getExternalStorageDirectory().getAbsolutePath();
                scanSdCard=(ScanSdCard) new ScanSdCard(new File(current_path)).execute();
            }else{
                if(selected_thumb_data_file_path==null){
                    selected_thumb_data_file_path=getIntent().getExtras().getCharSequence(THUMB_DATA_FILE_PATH).toString();
                }
                current_path=selected_thumb_data_file_path;
                scanSdCard=(ScanSdCard) new ScanSdCard(new File(selected_thumb_data_file_path)).execute();
            }
        }

        if(id == R.id.recover_image){
            // Only pictures the adapter is showing, after filtering, can be recovered.
            ArrayList<Picture>shown_picture_list=recoveredImageAdapter.getDataSet();
            if(shown_picture_list.size()>0){
                //Check Selected Pictures
                ArrayList<Picture>selected_pictures=ImageRecoveryUtility.getSelectedPictures(shown_picture_list);
                if(selected_pictures.size()>0) {
                    // Writes the selected pictures' bitmaps through FileUtility.saveBitmaps.
                    FileUtility.saveBitmaps(RecoverImageFullActivity.this,selected_pictures,true);
                }else{
                    DialogUtility.showDialog(RecoverImageFullActivity.this, getString(R.string.no_select_prompt));
                }
            }else{
                DialogUtility.showDialog(RecoverImageFullActivity.this, getString(R.string.no_media_recovery));
            }
            return true;
        }
        if(id == R.id.settings){
            showSettings();
            return true;
        }

        if(id == R.id.select_all){
            // Marks only the pictures that pass the filters, then rebuilds the adapter so the list
            // is redrawn.
            ImageRecoveryUtility.selectAllPictures(filtered_picture_list);
            updatePictureAdapter(true);
            return true;
        }

        if(id == R.id.unselect_all){
            ImageRecoveryUtility.unSelectAllPictures(filtered_picture_list);
            updatePictureAdapter(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
