package grant.sdcard.thumbnail.recovery.model;

import android.graphics.Bitmap;

import java.io.File;

/**
 * One thumbnail found by the scan: the file it came from (an image or a thumbnail cache file),
 * its decoded bitmap, that file's last-modified date and whether the user selected it.
 */
public class Picture {
    public String PATH = null;
    public Bitmap THUMBNAIL = null;
    public long DATE = 0L;
    public boolean SELECTED = false;

    public Picture(String path, Bitmap thumbnail) {
        this.PATH = path;
        this.THUMBNAIL = thumbnail;
        this.DATE = new File(path).lastModified();
    }
}
