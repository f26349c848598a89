/*
 * Adds a rotating header banner to a list screen. It inflates a header view, fills a ViewPager
 * with one page per advertisement id of type "skin", sizes the pager to the banner image
 * proportions for the screen width, and links a circle indicator. When a positive rotation time is
 * configured and there are at least two ads, a handler runnable moves the pager to the next page
 * at that interval. The timer runs only between onResume and onPause and pauses while the user
 * touches the pager. With no ads, the pager area is hidden and a placeholder shown.
 */
package net.lanranor.appgrade.banner;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.ListFragment;
import net.lanranor.model.Advertisement;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;

public class HeaderBannerListFragment extends ListFragment {

    /**
     * Source image size; only the ratio of width to height is used, to pick the pager height.
     */
    private static final float BANNER_IMAGE_SIZE_WIDTH = 960f;

    private static final float BANNER_IMAGE_SIZE_HEIGHT = 510f;

    protected View mBannerHeaderView;

    protected List<Long> mAdvertisementIds;

    protected ViewPager mPagerBanner;

    protected Handler mBannerImageHandler;

    protected int mRotationInterval;

    /**
     * Set only by configBannerRotationTimer, so setTimerHandler does nothing until banners are
     * configured with rotation enabled.
     */
    protected boolean mIsBannerRotating = false;

    /**
     * Index of the current page, written by the page listener on swipes and by the runnable on
     * each tick.
     */
    protected int mCurrentBannerImageIndex = 0;

    protected boolean mIsFirstMenuItem;

    protected void configureBannerImages() {
        // The header is inflated once and reused, so calling this again only refreshes the ids and
        // pager setup.
        if (mBannerHeaderView == null) {
            mBannerHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.header_banner, null);
        }
        mAdvertisementIds = Advertisement.retrieveIds("skin");
        if (mAdvertisementIds.size() > 0) {
            HeaderBannerPagerAdapter pagerAdapterBanner = new HeaderBannerPagerAdapter(getChildFragmentManager());
            pagerAdapterBanner.setAdvertisementIds(mAdvertisementIds);
            mPagerBanner = mBannerHeaderView.findViewById(R.id.pager);
            mPagerBanner.setAdapter(pagerAdapterBanner);
            mPagerBanner.setOnTouchListener(new ViewPagerTouchEvents());
            mPagerBanner.setBackground(null);
            setBannerImageSizeProportion();
            CirclePageIndicator indicator = mBannerHeaderView.findViewById(R.id.indicator);
            indicator.setViewPager(mPagerBanner);
            configBannerRotationTimer(indicator);
        }
        else {
            removeBannerView();
        }
    }

    private void setBannerImageSizeProportion() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float imageWidthToHeightRatio = (BANNER_IMAGE_SIZE_WIDTH / BANNER_IMAGE_SIZE_HEIGHT);
        // Height is width times 510/960; for example, a 1080 px wide screen gives 573.75,
        // truncated to 573 px.
        float imageHeight = size.x * (1 / imageWidthToHeightRatio);
        mPagerBanner.getLayoutParams().height = (int) imageHeight;
        // requestLayout makes the new height take effect, since editing the layout params alone
        // does not trigger a new layout pass.
        mPagerBanner.requestLayout();
    }

    /**
     * Hides the buttons, post card and empty layout of the header layout, leaving only the banner
     * part visible.
     */
    protected void hideEntrySpecificViews() {
        mBannerHeaderView.findViewById(R.id.layout_buttons).setVisibility(View.GONE);
        mBannerHeaderView.findViewById(R.id.card_post).setVisibility(View.GONE);
        mBannerHeaderView.findViewById(R.id.empty_layout).setVisibility(View.GONE);
    }

    private void removeBannerView() {
        LinearLayout headerBannerLayout = mBannerHeaderView.findViewById(R.id.header_image_view);
        headerBannerLayout.setVisibility(View.GONE);
        ImageView headerPlaceholderView = mBannerHeaderView.findViewById(R.id.header_placeholder);
        // The placeholder is tinted with the app main color and takes the place of the hidden
        // banner pager.
        headerPlaceholderView.setImageDrawable(Placeholder.loadingThumbnailImage(AppgradeApplication.mainColor));
        headerPlaceholderView.setVisibility(View.VISIBLE);
    }

    protected void showEmptyView() {
    }

    protected void configBannerRotationTimer(CirclePageIndicator indicator) {
        String rotationTime = ResourceManager.getString("banner_rotation_time_interval");
        // The string must be empty or an integer, or parseInt throws; a single ad never rotates.
        if (!TextUtils.isEmpty(rotationTime) && Integer.parseInt(rotationTime) > 0 && mAdvertisementIds.size() > 1) {
            mIsBannerRotating = true;
            // Configured in seconds, so "5" gives 5000 ms.
            mRotationInterval = Integer.parseInt(rotationTime) * 1000;
            mCurrentBannerImageIndex = 0;
            indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // Keeps the index on a manually swiped page, so the next tick moves on from
                    // there rather than from the old position.
                    mCurrentBannerImageIndex = position;
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
        }
    }

    private void setTimerHandler() {
        if (mIsBannerRotating) {
            if (mBannerImageHandler == null) {
                mBannerImageHandler = new Handler();
            }
            else {
                // Clearing a pending post before reposting keeps only one rotation chain alive.
                mBannerImageHandler.removeCallbacks(mRunnableBannerRotation);
            }
            mBannerImageHandler.postDelayed(mRunnableBannerRotation, mRotationInterval);
        }
    }

    private void removeTimerHandler() {
        if (mBannerImageHandler != null) {
            mBannerImageHandler.removeCallbacks(mRunnableBannerRotation);
        }
    }

    protected Runnable mRunnableBannerRotation = new Runnable() {
        @Override
        public void run() {
            mCurrentBannerImageIndex++;
            // Wraps after the last page; for example, with three ids, index 2 becomes 3 and then
            // 0.
            if (mCurrentBannerImageIndex == mAdvertisementIds.size()) {
                mCurrentBannerImageIndex = 0;
            }
            mPagerBanner.setCurrentItem(mCurrentBannerImageIndex, true);
            // Reposts itself, so rotation continues until the callbacks are removed.
            mBannerImageHandler.postDelayed(mRunnableBannerRotation, mRotationInterval);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        removeTimerHandler();
    }

    @Override
    public void onResume() {
        super.onResume();
        setTimerHandler();
    }

    class ViewPagerTouchEvents implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // Any press or drag cancels the pending rotation, so the page does not move
                    // under the finger.
                    removeTimerHandler();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Lifting or cancelling the touch restarts a full interval from now.
                    setTimerHandler();
                    break;
            }
            // Returning false leaves the event to the ViewPager, so swiping still works.
            return false;
        }

    }

}
