package com.jallenor.cn.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows slide left to show a delete view. A row is its content (as wide as the
 * list) followed by a right view of getRightViewWidth() pixels in a horizontal LinearLayout;
 * sliding scrolls the row so that the right view comes in. One row is open at a time; a touch on
 * another row or a change of the data closes it.
 */
public class SwipeListView extends ListView {

    private int mRightViewWidth;
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private View mDownView;
    private View mOpenView;
    private boolean mSwiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRightViewWidth = (int) (80 * context.getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getRightViewWidth() {
        return mRightViewWidth;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            int position = pointToPosition((int) mDownX, (int) mDownY);
            mDownView = position == INVALID_POSITION ? null
                    : getChildAt(position - getFirstVisiblePosition());
            if (mOpenView != null && mOpenView != mDownView) {
                mOpenView.scrollTo(0, 0);
                mOpenView = null;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && isSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * True once the finger has moved sideways more than up or down, past the touch slop.
     */
    private boolean isSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        if (!mSwiping && mDownView != null && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
            mSwiping = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mSwiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_MOVE && isSwipe(ev)) {
            int start = mDownView == mOpenView ? mRightViewWidth : 0;
            int x = start - (int) (ev.getX() - mDownX);
            mDownView.scrollTo(Math.max(0, Math.min(mRightViewWidth, x)), 0);
            return true;
        }
        if (mSwiping && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            // The row opens when more than half of the right view shows.
            boolean open = mDownView.getScrollX() > mRightViewWidth / 2;
            mDownView.scrollTo(open ? mRightViewWidth : 0, 0);
            mOpenView = open ? mDownView : null;
            mSwiping = false;
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void handleDataChanged() {
        super.handleDataChanged();
        // Rows are reused for other items, so an open one is closed.
        if (mOpenView != null) {
            mOpenView.scrollTo(0, 0);
            mOpenView = null;
        }
    }
}
