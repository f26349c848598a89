/*
 * Builds one subevent's detail screen: a header with name, date text and address, a top image that
 * opens a zoom view, an About card, and a button that opens the subevent. onCreate loads the
 * Subevent from the id and event slug stored by newInstance and derives mModuleType, mScreenName
 * and mEntity from it. onCreateView then fills the layout in a fixed order; the image helpers look
 * the top image up inside mLinearLayoutInformation, so that field must be assigned first. The
 * access button ignores taps that come within one second of the last accepted one.
 */
package net.lanranor.appgrade.subevent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.ZoomImageViewFragment;
import net.lanranor.contentmanager.SubeventManager;
import net.lanranor.model.Entity;
import net.lanranor.model.Subevent;
import net.lanranor.util.DateFormatter;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.ImageViewUtils;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;

@SuppressLint("InflateParams")
public class SubeventDetailFragment extends DetailFragment {
    private Subevent mSubevent;
    private int mMainColor;
    private long mLastClickTime = 0;
    /**
     * Elapsed-realtime milliseconds of the last accepted tap on the access button, used to drop
     * rapid repeat taps.
     */
    private long mLastSubeventClickTime = 0;

    /**
     * The "objectId" and "eventSlug" keys stored here are the ones onCreate reads back.
     */
    public static SubeventDetailFragment newInstance(long objectId, String eventSlug) {
        SubeventDetailFragment fragment = new SubeventDetailFragment();
        Bundle args = new Bundle();
        args.putLong("objectId", objectId);
        args.putString("eventSlug", eventSlug);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String eventSlug = getArguments().getString("eventSlug");
        mSubevent = Subevent.retrieveData(getArguments().getLong("objectId"), eventSlug);
        // Capitalises the first letter of the type, e.g. "session" becomes "Session", giving a
        // screen name such as "Session Detail - Keynote"; an empty type throws at charAt(0).
        mModuleType = Character.toUpperCase(mSubevent.getType().charAt(0)) + mSubevent.getType().substring(1);
        mScreenName = mModuleType + " Detail - " + mSubevent.getName();
        mMainColor = AppgradeApplication.mainColor;
        mEntity = mSubevent;
    }

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in the field so addOpenEventButton can inflate its cell later.
        this.mInflater = mInflater;
        View contentView = mInflater.inflate(R.layout.fragment_entity_subevent_detail, container, false);
        contentView.findViewById(R.id.header_background).setBackgroundColor(mMainColor);

        // Assigned before the helpers below because getSubeventImageView and addOpenEventButton
        // both use it.
        mLinearLayoutInformation = (LinearLayout) contentView.findViewById(R.id.linearLayoutInformation);

        getBaseActivity().configureActionBar("");
        setHasOptionsMenu(true);
        // Order matters: the About card and then the button are appended to
        // mLinearLayoutInformation, so the button always ends up below the card.
        configHeader(contentView);
        configImage();
        addAboutCard();
        addOpenEventButton();

        setBannerImageSizeProportion();

        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Shows the up arrow in the action bar as soon as the fragment attaches.
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setBannerImageSizeProportion() {
        ImageView imageViewTop =  getSubeventImageView();
        ImageViewUtils.INSTANCE.applyProportion(imageViewTop, getContext());
    }

    private void addAboutCard() {
        // The About card is added only when the info text is non-empty.
        if (!TextUtils.isEmpty(mSubevent.getInfo())) {
            String aboutTitle = ResourceManager.getString(R.string.section_about);
            LinearLayout card = addCard(aboutTitle);
            addText(card, "", mSubevent.getInfo());
        }
    }

    private void addOpenEventButton() {
        // Inflated without a parent and then added by hand to the information layout.
        LinearLayout cellButton = (LinearLayout) mInflater.inflate(R.layout.cell_button, null);
        mLinearLayoutInformation.addView(cellButton);

        Button button = (Button) cellButton.findViewById(R.id.button_detail);
        button.setText(ResourceManager.getString(R.string.subevent_access));
        button.setAllCaps(false);

        button.setOnClickListener(view -> {
            // Example: a tap accepted at 5000 ms, then taps at 5600 ms (600 < 1000, ignored) and
            // 6100 ms (1100, accepted).
            if (SystemClock.elapsedRealtime() - mLastSubeventClickTime < 1000){
                return;
            }
            mLastSubeventClickTime = SystemClock.elapsedRealtime();
            SubeventManager.Companion.init(mSubevent, getBaseActivity()).access();
        });
    }

    private void configHeader(View contentView) {
        ((TextView) contentView.findViewById(R.id.textViewTitle)).setText(mSubevent.getName());

        // Times are epoch seconds and are multiplied by 1000 for the formatter; a start time of 0
        // or less leaves this subtitle hidden.
        if (mSubevent.getStartTime() > 0) {
            TextView textViewSubtitle2 = (TextView) contentView.findViewById(R.id.textViewSubtitle2);
            textViewSubtitle2.setVisibility(View.VISIBLE);

            String dateFormat = ResourceManager.getString(R.string.date_format);
            String startTime = DateFormatter.format(mSubevent.getStartTime() * 1000, dateFormat, mSubevent.getTimezone());
            String endTime = DateFormatter.format(mSubevent.getEndTime() * 1000, dateFormat, mSubevent.getTimezone());

            // When isSameDay returns true both formatted times are joined with " - "; otherwise
            // only the start time is shown.
            if (isSameDay(mSubevent.getStartTime(), mSubevent.getEndTime())) {
                textViewSubtitle2.setText(startTime + " - " + endTime);
            } else {
                textViewSubtitle2.setText(startTime);
            }
        }

        if (!TextUtils.isEmpty(mSubevent.getAddress())) {
            TextView textViewSubtitle3 = (TextView) contentView.findViewById(R.id.textViewSubtitle3);
            textViewSubtitle3.setVisibility(View.VISIBLE);
            textViewSubtitle3.setText(mSubevent.getAddress());
        }

        ((ImageView) contentView.findViewById(R.id.imageViewLogo)).setVisibility(View.GONE);
        ((TextView) contentView.findViewById(R.id.textViewSubtitle)).setVisibility(View.GONE);
    }

    private void configImage() {
        ImageView imageViewTop = getSubeventImageView();
        List<String> images = mSubevent.getAttachment().getImage();

        // Only the first image is shown; placeholders cover an empty URI, a failed load and
        // loading, and results are cached in memory and on disk.
        if (!images.isEmpty()) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageForEmptyUri(Placeholder.emptyThumbnailImage());
            builder.showImageOnFail(Placeholder.emptyThumbnailImage());
            builder.showImageOnLoading(Placeholder.loadingThumbnailImage());
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);

            DisplayImageOptions options = builder.build();
            ImageLoader.getInstance().displayImage(images.get(0), imageViewTop, options);

            imageViewTop.setOnClickListener(view -> {
                // Tapping the image opens the same first image in a zoom screen.
                getBaseActivity().switchContent(ZoomImageViewFragment.newInstance(images.get(0)));
            });
        } else {
            // With no images the top image view is hidden.
            imageViewTop.setVisibility(View.GONE);
        }
    }

    private ImageView getSubeventImageView() {
        return (ImageView) mLinearLayoutInformation.findViewById(R.id.imageViewTop);
    }

    /**
     * Both second timestamps are converted to milliseconds in the device's default time zone, not
     * the subevent's, before the time fields are cleared. Example: starts at midnight three days
     * apart differ by 259200000 ms, above 86400000, so true; equal dates differ by 0, so false.
     */
    private boolean isSameDay(long startDate, long endDate) {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(startDate * 1000);
        startCalendar.set(Calendar.HOUR, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(endDate * 1000);
        endCalendar.set(Calendar.HOUR, 0);
        endCalendar.set(Calendar.MINUTE, 0);
        endCalendar.set(Calendar.SECOND, 0);
        endCalendar.set(Calendar.MILLISECOND, 0);

        // more than one day (in milliseconds) apart
        return endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis() > 86400000L;
    }

    @Override
    protected String getPageName() {
        // The screen name built in onCreate from the type and subevent name.
        return mScreenName;
    }

    @Override
    protected Entity getEntity() {
        return mSubevent;
    }
}
