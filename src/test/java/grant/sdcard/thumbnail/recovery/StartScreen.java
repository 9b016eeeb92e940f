package grant.sdcard.thumbnail.recovery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import grant.sdcard.thumbnail.recovery.model.Picture;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start under Robolectric, doing the host's part: -Dfolder=DIR copies DIR into the
 * external storage and starts a full scan; -Dthumbdata=FILE starts a scan of that one cache file.
 * It waits for the scan, prints the status and each listed picture, and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {
    @Test
    public void start() throws Exception {
        Intent intent = new Intent().putExtra(RecoverImageFullActivity.ACTION_IS_FULL_SCAN, true);
        String thumbdata = System.getProperty("thumbdata");
        if (thumbdata != null) {
            intent.putExtra(RecoverImageFullActivity.ACTION_IS_FULL_SCAN, false)
                    .putExtra(RecoverImageFullActivity.THUMB_DATA_FILE_PATH, new File(thumbdata).getAbsolutePath());
        } else {
            FileUtils.copyDirectory(new File(System.getProperty("folder")), Environment.getExternalStorageDirectory());
        }
        RecoverImageFullActivity activity = RecoverImageFullActivityTest.launch(intent);

        System.out.println(RecoverImageFullActivityTest.status(activity));
        for (Picture picture : activity.recoveredImageAdapter.getDataSet()) {
            System.out.println(picture.PATH + "  " + (picture.THUMBNAIL == null ? "not decodable" : picture.THUMBNAIL.getWidth() + " x " + picture.THUMBNAIL.getHeight()));
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen: target/screen.png");
    }
}
