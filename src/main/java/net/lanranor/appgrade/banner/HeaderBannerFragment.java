/*
 * Shows a single advertisement as a full-size, centre-cropped image inside a fragment, looking the
 * ad up by the id passed in its arguments. A tap records a click event and opens the ad's mode and
 * link through the navigation manager. A print event is recorded only when the fragment is both
 * resumed and marked visible to the user. That check runs on resume and whenever the visibility
 * hint changes, which fits pages held by a pager.
 */
package net.lanranor.appgrade.banner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.analytics.events.BannerClick;
import net.lanranor.analytics.events.BannerPrint;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.Advertisement;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.AnalyticsHelperKt;
import net.lanranor.util.Placeholder;

public class HeaderBannerFragment extends Fragment {
    // ---------------------------------------------------------------------------------------------
    // CONSTANTS

    private static final String ADVERTISEMENT_ID = "advertisementId";
    
    /**
     * Null when no ad was found; then the view is an empty image and no print is recorded.
     */
    private Advertisement mAdvertisement;

    // ---------------------------------------------------------------------------------------------
    // STATIC

    public static HeaderBannerFragment newInstance(Long advertisementId) {
        HeaderBannerFragment fragment = new HeaderBannerFragment();
        Bundle args = new Bundle();
        // putLong takes a primitive, so the Long argument is unboxed here.
        args.putLong(ADVERTISEMENT_ID, advertisementId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bundle.getLong gives 0 when the key is absent; -1 is used only when there are no
        // arguments at all.
        Long advertId = getArguments() != null ? getArguments().getLong(ADVERTISEMENT_ID) : -1L;

        mAdvertisement = Advertisement.getById(advertId);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	registerPageView();
    }
    
    /**
     * Pagers call this when a page becomes or stops being current, so a page swiped into view
     * records a print even though it was resumed earlier.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	super.setUserVisibleHint(isVisibleToUser);
        
    	registerPageView();
    }
    
    protected void registerPageView() {
		BannerPrint event = getBannerPrint();

		// Both hooks call this, but visible and resumed must hold together. A hidden page resumed
		// in the background records nothing, and each resume of a visible page records again.
		if (canTrack(event)) {
			AnalyticsHelperKt.recordAnalyticsEvent(event);
		}
	}

	protected boolean canTrack(BannerPrint event) {
		return getUserVisibleHint() && isResumed() && event != null;
	}

	protected BannerPrint getBannerPrint() {
		if (mAdvertisement == null) {
			return null;
		}

		return new BannerPrint()
				.setEntity(mAdvertisement.getEntity())
				.setType(mAdvertisement.getType())
				.setObject(mAdvertisement);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView headerImage = new ImageView(getActivity());

        // Without an ad, the bare ImageView is returned with no layout params, image or click
        // listener.
        if (mAdvertisement != null) {
            headerImage.setLayoutParams(new ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT));

            headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Placeholders cover loading, failure and an empty photo URL, and caching in memory
            // and on disk avoids refetching when the page view is rebuilt.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(Placeholder.loadingThumbnailImage())
                    .showImageOnFail(Placeholder.emptyThumbnailImage())
                    .showImageForEmptyUri(Placeholder.emptyThumbnailImage())
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            ImageLoader.getInstance().displayImage(mAdvertisement.getPhoto(), headerImage, options);

            headerImage.setOnClickListener(v -> {
                    String mode = mAdvertisement.getMode();
                    String link = mAdvertisement.getLink();

                    // The click event is recorded before navigating away.
                    AnalyticsHelperKt.recordAnalyticsEvent(new BannerClick()
                            .setEntity(mAdvertisement.getEntity())
                            .setType(mAdvertisement.getType())
                            .setObject(mAdvertisement));

                    NavigationManager.INSTANCE.open((BaseActivity) getActivity(), mode, link);
            });
        }

        return headerImage;
    }

}
