/*
 * A footer row built entirely in code: init sets padding, list-row layout params and clickability,
 * then adds an indeterminate spinner centered in the frame.
 */
package net.lanranor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A list footer showing a small spinner while more rows are loaded; tapping it does nothing.
 */
public class LoadingView extends FrameLayout {

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        int padding = (int) (getResources().getDisplayMetrics().density * 12);
        setPadding(padding, padding, padding, padding);
        // List-row params, full width and as tall as the spinner plus padding; the 12 dp padding
        // is 36 px at density 3.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // Taking its own taps keeps the list from treating the footer as a row (id -1).
        setClickable(true);

        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }
}
