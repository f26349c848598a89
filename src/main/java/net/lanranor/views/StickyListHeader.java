/*
 * A header row built in code: init fills the row with the list section color, pads it 16 dp
 * sideways and 6 dp up and down, and adds one full-width bold TextView whose color
 * EventColors.readableOn picks for that background.
 */
package net.lanranor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lanranor.AppgradeApplication;

/**
 * The section header of the sticky lists: one bold line on the event's list section color, in
 * black or white, whichever reads better. Adapters set its text through mText.
 */
public class StickyListHeader extends LinearLayout {

    /**
     * Created in init, so it is set once any constructor returns.
     */
    public TextView mText;

    public StickyListHeader(Context context) {
        super(context);
        init();
    }

    public StickyListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setBackgroundColor(AppgradeApplication.listSectionColor);
        setPadding((int) (16 * density), (int) (6 * density), (int) (16 * density), (int) (6 * density));

        mText = new TextView(getContext());
        mText.setTextColor(EventColors.readableOn(AppgradeApplication.listSectionColor));
        mText.setTypeface(Typeface.DEFAULT_BOLD);
        // setTextSize with a plain number uses sp units, so the text follows the user's font
        // scale.
        mText.setTextSize(14);
        addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
