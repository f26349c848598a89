/*
 * Shows one image in a black full-screen ImageView, drawn through a single Matrix that every
 * gesture edits. Fitting, whether on load, on resize or on double tap, resets the matrix and
 * stores the fitted scale in mFitScale. Pinches scale within limits taken from mFitScale,
 * one-finger drags translate, and applyMatrix corrects the position after each change.
 */
package net.lanranor.appgrade;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.Placeholder;

/**
 * Full-screen image: it opens fitted to the screen, is zoomed with two fingers (1x to 5x), moved
 * with one and set back to fit by a double tap.
 */
public class ZoomImageViewFragment extends ContentFragment {

    private static final String IMAGE_URL = "image_url";
    private static final float MAX_SCALE = 5f;

    private ImageView mImageView;
    private final Matrix mMatrix = new Matrix();
    /**
     * The scale at which the image just fits. The pinch limits are measured from it, so it must be
     * refreshed whenever the fit changes.
     */
    private float mFitScale = 1f;
    private float mLastX;
    private float mLastY;
    private long mLastTapTime;

    public static ZoomImageViewFragment newInstance(String imageUrl) {
        ZoomImageViewFragment fragment = new ZoomImageViewFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getBaseActivity().setBannerBehavior(View.GONE);

        mImageView = new ImageView(getActivity());
        mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mImageView.setBackgroundColor(Color.BLACK);
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);

        ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getActivity(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = currentScale();
                        // Example: with mFitScale 0.5 the scale may range from 0.5 to 2.5. At 2.0,
                        // a factor of 1.5 is cut to 1.25, ending at 2.5; at 0.6, a factor of 0.5
                        // becomes about 0.83, ending at 0.5.
                        float factor = detector.getScaleFactor();
                        // Keeps the scale between the fitted size and MAX_SCALE times it.
                        factor = Math.max(mFitScale / scale, Math.min(factor, mFitScale * MAX_SCALE / scale));
                        mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        applyMatrix();
                        return true;
                    }
                });

        mImageView.setOnTouchListener((v, event) -> {
            // Every event goes to the scale detector first, so it sees the whole pinch even when
            // the switch below ignores an event.
            scaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mLastX = event.getX();
                    mLastY = event.getY();
                    // Two downs within 300 ms of each other count as a double tap.
                    if (event.getEventTime() - mLastTapTime < 300) {
                        fitImage();
                    }
                    mLastTapTime = event.getEventTime();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Panning is skipped during a pinch and whenever several fingers are down. The
                    // last position is still updated below, so the next pan does not jump.
                    if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                        mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                        applyMatrix();
                    }
                    mLastX = event.getX();
                    mLastY = event.getY();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The finger left on the screen goes on from where it is.
                    int index = event.getActionIndex() == 0 ? 1 : 0;
                    mLastX = event.getX(index);
                    mLastY = event.getY(index);
                    break;
                default:
                    break;
            }
            return true;
        });

        mImageView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // This refits only when the size changes, for example on rotation, not when the view
            // merely moves. The first layout, which starts from zero size, also fits the loading
            // placeholder.
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                fitImage();
            }
        });

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(Placeholder.loadingThumbnailImage())
                .showImageForEmptyUri(Placeholder.emptyThumbnailImage())
                .showImageOnFail(Placeholder.emptyThumbnailImage())
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(getArguments().getString(IMAGE_URL), mImageView, options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The loaded bitmap replaces the placeholder and has its own intrinsic
                        // size, so the fit is redone.
                        fitImage();
                    }
                });

        return mImageView;
    }

    /**
     * Reading only MSCALE_X is enough, because the matrix is only ever scaled uniformly and
     * translated, never rotated or skewed.
     */
    private float currentScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Scales the image to fit the view and centres it.
     */
    private void fitImage() {
        // Before layout, or before any drawable is set, there is nothing to fit; a later layout
        // change or load completion calls this again.
        if (mImageView.getDrawable() == null || mImageView.getWidth() == 0 || mImageView.getHeight() == 0) {
            return;
        }
        float width = mImageView.getDrawable().getIntrinsicWidth();
        float height = mImageView.getDrawable().getIntrinsicHeight();
        // A drawable that reports no intrinsic size is centred unscaled, and the matrix goes
        // unused for it.
        if (width <= 0 || height <= 0) {
            mImageView.setScaleType(ImageView.ScaleType.CENTER);
            return;
        }
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        // Example: a 2000x1000 image in a 1000x1500 view gets scale 0.5 and is shifted 500 px
        // down, so it shows as 1000x500 centred vertically; mFitScale becomes 0.5.
        mMatrix.setRectToRect(new RectF(0, 0, width, height),
                new RectF(0, 0, mImageView.getWidth(), mImageView.getHeight()), Matrix.ScaleToFit.CENTER);
        mFitScale = currentScale();
        mImageView.setImageMatrix(mMatrix);
    }

    /**
     * Keeps the image inside the view: centred on an axis where it is smaller than the view,
     * otherwise with no empty border.
     */
    private void applyMatrix() {
        if (mImageView.getDrawable() == null) {
            return;
        }
        RectF rect = new RectF(0, 0, mImageView.getDrawable().getIntrinsicWidth(),
                mImageView.getDrawable().getIntrinsicHeight());
        mMatrix.mapRect(rect);
        mMatrix.postTranslate(correction(rect.left, rect.right, mImageView.getWidth()),
                correction(rect.top, rect.bottom, mImageView.getHeight()));
        mImageView.setImageMatrix(mMatrix);
    }

    /**
     * Returns the offset along one axis that applies applyMatrix's rule. In a view 1000 wide, an
     * image at 100..700 moves by 100 to sit centred at 200..800. One at 200..1700 moves by -200 to
     * start at the edge, one at -800..700 moves by 300 to end at the edge, and one at -200..1300
     * stays where it is.
     */
    private static float correction(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
