// Stand-in for the SwipeDeck card stack widget (com.daprlabs.cardstack), which no registry here serves.
package com.daprlabs.cardstack;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * A stack of cards taken from an adapter, the card at the current position on top. The top card
 * follows a horizontal drag; let go past a third of the width it leaves to that side and the event
 * callback hears cardSwipedLeft/Right(position), otherwise it springs back. swipeTopCardLeft/Right
 * do the same from code.
 */
public class SwipeDeck extends FrameLayout {

    private static final int VISIBLE_CARDS = 3;
    private static final float MAX_ROTATION = 15f;

    private Adapter mAdapter;
    private SwipeEventCallback mEventCallback;
    private int mPosition;
    private View mTopCard;
    private boolean mSwiping;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    private final int mTouchSlop;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            showCards();
        }

        @Override
        public void onInvalidated() {
            showCards();
        }
    };

    public SwipeDeck(Context context) {
        this(context, null);
    }

    /**
     * Only FrameLayout reads the attributes, so the deck's own XML settings have no effect here:
     * three cards always show, tilted by 15 degrees on a swipe, while the library's SwipeDeck
     * takes its visible count, spacing and rotation from such attributes.
     */
    public SwipeDeck(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mPosition = 0;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        showCards();
    }

    public void setEventCallback(SwipeEventCallback eventCallback) {
        mEventCallback = eventCallback;
    }

    public void swipeTopCardLeft(int duration) {
        swipeTopCard(false, duration);
    }

    public void swipeTopCardRight(int duration) {
        swipeTopCard(true, duration);
    }

    /**
     * Lays out the cards from the current position on, the current one added last so it is on top
     * and the ones below it a little smaller.
     */
    private void showCards() {
        removeAllViews();
        mTopCard = null;
        if (mAdapter == null) {
            return;
        }
        int last = Math.min(mPosition + VISIBLE_CARDS, mAdapter.getCount()) - 1;
        for (int position = last; position >= mPosition; position--) {
            View card = mAdapter.getView(position, null, this);
            float scale = 1f - 0.04f * (position - mPosition);
            card.setScaleX(scale);
            card.setScaleY(scale);
            addView(card);
            mTopCard = card;
        }
    }

    private void swipeTopCard(final boolean right, int duration) {
        if (mTopCard == null || mSwiping) {
            return;
        }
        mSwiping = true;
        final int position = mPosition;
        float width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        mTopCard.animate()
                .translationX(right ? width * 1.5f : -width * 1.5f)
                .rotation(right ? MAX_ROTATION : -MAX_ROTATION)
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mSwiping = false;
                        mPosition = position + 1;
                        showCards();
                        if (mEventCallback != null) {
                            if (right) {
                                mEventCallback.cardSwipedRight(position);
                            } else {
                                mEventCallback.cardSwipedLeft(position);
                            }
                            if (mAdapter != null && mPosition >= mAdapter.getCount()) {
                                mEventCallback.cardsDepleted();
                            }
                        }
                    }
                });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mTopCard == null || mSwiping) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mDragging = false;
                if (mEventCallback != null) {
                    mEventCallback.cardActionDown();
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                // A horizontal move past the touch slop becomes a drag; shorter ones stay taps on
                // the card's own buttons.
                float dx = event.getRawX() - mDownX;
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(event.getRawY() - mDownY)) {
                    mDragging = true;
                }
                return mDragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTopCard == null || mSwiping) {
            return false;
        }
        float dx = event.getRawX() - mDownX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                if (mEventCallback != null) {
                    mEventCallback.cardActionDown();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                mTopCard.setTranslationX(dx);
                mTopCard.setRotation(MAX_ROTATION * dx / Math.max(getWidth(), 1));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (mEventCallback != null) {
                    mEventCallback.cardActionUp();
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 3f) {
                    swipeTopCard(dx > 0, 200);
                } else {
                    mTopCard.animate().translationX(0).rotation(0).setDuration(200).setListener(null);
                }
                return true;
            default:
                return false;
        }
    }

    public interface SwipeEventCallback {
        void cardSwipedLeft(int position);

        void cardSwipedRight(int position);

        void cardsDepleted();

        void cardActionDown();

        void cardActionUp();
    }
}
