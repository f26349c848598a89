/*
 * Binds one subevent to a card row showing its name, address, date range and first attached image.
 * The address, date and image are each hidden when they have no value. The constructor looks up
 * the child views and builds a single set of image loader options, with placeholders for loading,
 * empty and failed images, which every bind reuses. setSubevent is the only public entry point and
 * calls the field setters in a fixed order.
 */
package net.lanranor.appgrade.subevent;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.R;
import net.lanranor.model.Subevent;
import net.lanranor.util.DateFormatter;
import net.lanranor.util.ImageViewUtils;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredTextView;

public class SubeventViewHolder extends RecyclerView.ViewHolder {
    private final Context mContext;
    public CardView mCardView; // TODO: remover public
    public final ImageView imagePhoto;
    public final ColoredTextView subeventName;
    public final TextView subeventDate;
    public final TextView subeventAddress;

    /**
     * The date format is read once per holder, not on each bind.
     */
    private final String mDateFormat;
    private final DisplayImageOptions mImageLoaderOptions;

    public SubeventViewHolder(Context context, View view) {
        super(view);

        mContext = context;

        mCardView = (CardView) view.findViewById(R.id.subevent_card);
        imagePhoto = (ImageView) view.findViewById(R.id.imagePhoto);
        subeventName = (ColoredTextView) view.findViewById(R.id.subevent_name);
        subeventDate = (TextView) view.findViewById(R.id.subevent_date);
        subeventAddress = (TextView) view.findViewById(R.id.subevent_address);

        mDateFormat = ResourceManager.getString(R.string.date_format);

        Drawable loadingImage = Placeholder.loadingThumbnailImage();
        Drawable emptyImage = Placeholder.emptyThumbnailImage();

        // Memory and disk caching let recycled rows show an image they have already loaded without
        // fetching it again.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.showImageForEmptyUri(emptyImage);
        builder.showImageOnLoading(loadingImage);
        builder.showImageOnFail(emptyImage);
        mImageLoaderOptions = builder.build();
    }

    /**
     * Uses only the first attachment image URL. An empty image list or an empty URL hides the
     * view. The proportion is applied in both cases.
     */
    private void setImage(Subevent subevent) {
        String imageUrl = "";

        if (subevent.getAttachment().getImage().size() > 0) {
            imageUrl = subevent.getAttachment().getImage().get(0);
        }

        if (TextUtils.isEmpty(imageUrl)) {
            imagePhoto.setVisibility(View.GONE);
        }
        else {
            imagePhoto.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(imageUrl, imagePhoto, mImageLoaderOptions);
        }

        setBannerImageSizeProportion();
    }

    /**
     * A start time of 0 means the subevent has no date, so the field is hidden. Times are stored
     * in seconds and multiplied by 1000 for DateFormatter. When start and end produce the same
     * text under the format, only one appears; for example, with a day-only format, a subevent
     * that starts and ends on the same day shows that day once. Otherwise the text reads "start -
     * end".
     */
    private void setDate(Subevent subevent) {
        if (subevent.getStartTime() == 0) {
            subeventDate.setVisibility(View.GONE);
        }
        else {
            subeventDate.setVisibility(View.VISIBLE);

            String startDate = DateFormatter.format(subevent.getStartTime() * 1000, mDateFormat, subevent.getTimezone());
            String endDate = DateFormatter.format(subevent.getEndTime() * 1000, mDateFormat, subevent.getTimezone());

            if (startDate.equals(endDate)) {
                subeventDate.setText(startDate);
            }
            else {
                subeventDate.setText(startDate + " - " + endDate);
            }
        }
    }

    /**
     * An empty or null address hides the view, so a recycled row never keeps the previous
     * subevent's address.
     */
    private void setAddress(Subevent subevent) {
        if (!TextUtils.isEmpty(subevent.getAddress())) {
            subeventAddress.setVisibility(View.VISIBLE);
            subeventAddress.setText(subevent.getAddress());
        }
        else {
            subeventAddress.setVisibility(View.GONE);
        }
    }

    public void setSubevent(Subevent subevent) {
        subeventName.setText(subevent.getName());
        setAddress(subevent);
        setImage(subevent);
        setDate(subevent);
    }

    private void setBannerImageSizeProportion() {
        ImageViewUtils.INSTANCE.applyProportion(imagePhoto, mContext);
    }
}
