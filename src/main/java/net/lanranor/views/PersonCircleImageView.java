/*
 * An image view that scales its image with CENTER_CROP to fill the bounds and clips every draw to
 * a centered circle in onDraw; setPlaceholder is a plain setImageResource, so a later image
 * replaces it.
 */
package net.lanranor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A person's picture cropped to a circle; setPlaceholder shows a drawable resource in its place
 * when there is no picture.
 */
public class PersonCircleImageView extends AppCompatImageView {

    /**
     * Reused on every draw so no path is allocated per frame.
     */
    private final Path mClipPath = new Path();

    public PersonCircleImageView(Context context) {
        super(context);
        init();
    }

    public PersonCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PersonCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setPlaceholder(int drawableRes) {
        setImageResource(drawableRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The smaller side sets the radius, e.g. a 120 by 80 view gets a circle of radius 40
        // centered at 60, 40.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        mClipPath.reset();
        mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // Saving and restoring around the super call confines the clip to the image, leaving later
        // drawing on this canvas unclipped.
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
