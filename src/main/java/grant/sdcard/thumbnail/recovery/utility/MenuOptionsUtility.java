package grant.sdcard.thumbnail.recovery.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class MenuOptionsUtility {
    /**
     * Opens the image in a viewer. A file URI is allowed, as the manifest targets SDK 22.
     */
    public static void viewFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        context.startActivity(intent);
    }
}
