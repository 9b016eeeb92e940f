/*
 * Binds a list of Picture objects to recycled rows, each showing the picture's bitmap and a tick
 * box that writes straight back to that picture's SELECTED flag. The row height is fixed when each
 * row is created. getDataSet returns the same list object the adapter shows, so selection changes
 * made through the rows can be read from it.
 */
package grant.sdcard.thumbnail.recovery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import grant.sdcard.thumbnail.recovery.R;
import grant.sdcard.thumbnail.recovery.model.Picture;

import java.util.ArrayList;

/**
 * Shows each picture's thumbnail with a tick box bound to its selected flag. picture_size 0 shows
 * small thumbnails, anything else large ones.
 */
public class RecoveredImageAdapter extends RecyclerView.Adapter<RecoveredImageAdapter.ViewHolder> {
    Context context = null;
    ArrayList<Picture> pictures = null;
    long picture_size = 0L;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        CheckBox check;

        public ViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            check = view.findViewById(R.id.check);
        }
    }

    public RecoveredImageAdapter(Context context, ArrayList<Picture> pictures, long picture_size) {
        this.context = context;
        this.pictures = pictures;
        this.picture_size = picture_size;
    }

    public ArrayList<Picture> getDataSet() {
        return pictures;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false: the RecyclerView attaches the row itself, while parent still
        // supplies the layout params whose height is set next.
        View view = LayoutInflater.from(context).inflate(R.layout.item_recovered_image, parent, false);
        int height_dp = picture_size == 0L ? 100 : 180;
        // Converts dp to pixels with the screen density. At density 2.0, 100 dp gives 200 px and
        // 180 dp gives 360 px; the cast drops any fraction.
        view.findViewById(R.id.thumbnail).getLayoutParams().height = (int) (height_dp * context.getResources().getDisplayMetrics().density);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Captured by the listener below, so a tick writes to the picture bound at this moment; a
        // later bind replaces the listener.
        final Picture picture = pictures.get(position);
        holder.thumbnail.setImageBitmap(picture.THUMBNAIL);
        // The listener is cleared first, so setChecked on a recycled view does not change the
        // picture it showed before.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(picture.SELECTED);
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                picture.SELECTED = isChecked;
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the same list that getDataSet hands out, so a change to that list shows once the
        // adapter is notified.
        return pictures.size();
    }
}
