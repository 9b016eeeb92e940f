package grant.sdcard.thumbnail.recovery.utility;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;

public class SdCardUtility {
    /**
     * The roots of the removable storage volumes: each app folder on storage other than the
     * primary one, cut back to the volume's root. Empty when there is no such volume.
     */
    public static ArrayList<String> getSdCardPaths(Context context) {
        ArrayList<String> sd_card_paths = new ArrayList<String>();
        File[] app_folders = ContextCompat.getExternalFilesDirs(context, null);
        for (int ii = 1; ii < app_folders.length; ii++) {
            if (app_folders[ii] == null) continue;
            String path = app_folders[ii].getAbsolutePath();
            int app_folder_start = path.indexOf("/Android/data/");
            sd_card_paths.add(app_folder_start > 0 ? path.substring(0, app_folder_start) : path);
        }
        return sd_card_paths;
    }
}
