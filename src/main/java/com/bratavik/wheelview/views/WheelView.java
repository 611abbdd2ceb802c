package com.bratavik.wheelview.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel. It draws the adapter's item views with the current item in the middle and the
 * visible items around it, scrolls and flings by touch, and then settles on the nearest item.
 * Changing listeners hear every change of the current item, scrolling listeners the start of a
 * touch scroll and the settling at its end.
 */
public class WheelView extends View {

	private static final int SETTLE_DURATION = 300;

	private WheelViewAdapter viewAdapter;
	private int visibleItems = 5;
	private int currentItem = 0;
	/** The largest item height seen; every item gets a slot of this height. */
	private int itemHeight = 0;
	/** How far the items are drawn below their resting place, within about one item height. */
	private int scrollingOffset = 0;
	private boolean isScrollingPerformed;
	private int lastScrollY;

	/** Item views by index, handed back to the adapter for reuse; the parent they inflate into. */
	private SparseArray<View> itemViews = new SparseArray<View>();
	private LinearLayout itemsParent;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private Scroller scroller;
	private GestureDetector gestureDetector;
	private Paint linePaint = new Paint();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsParent = new LinearLayout(context);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				ViewCompat.postOnAnimation(WheelView.this, animation);
				return true;
			}
		});
		gestureDetector.setIsLongpressEnabled(false);
		linePaint.setColor(0xFFDDDDDD);
	}

	/** Moves the scroller's progress onto the wheel, then settles and finishes. */
	private Runnable animation = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			if (more) {
				ViewCompat.postOnAnimation(WheelView.this, this);
			} else {
				settle();
			}
		}
	};

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		itemViews.clear();
		itemHeight = 0;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Shows the item at index (kept within the items) in the middle without animation.
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		scrollingOffset = 0;
		changeItem(Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, index)));
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void changeItem(int index) {
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/**
	 * Moves the items down by delta pixels (up when negative). Each whole item height passed
	 * makes the next item current; at the first and the last item the wheel goes at most one
	 * item height beyond.
	 */
	private void doScroll(int delta) {
		int count = viewAdapter.getItemsCount();
		scrollingOffset += delta;
		int steps = scrollingOffset / itemHeight;
		int pos = Math.max(0, Math.min(count - 1, currentItem - steps));
		scrollingOffset -= (currentItem - pos) * itemHeight;
		scrollingOffset = Math.max(-itemHeight, Math.min(itemHeight, scrollingOffset));
		changeItem(pos);
		invalidate();
	}

	/**
	 * Scrolls to the nearest item, or tells the scrolling listeners the wheel rests there.
	 */
	private void settle() {
		int target = 0;
		if (scrollingOffset > itemHeight / 2 && currentItem > 0) {
			target = itemHeight;
		} else if (scrollingOffset < -itemHeight / 2 && currentItem < viewAdapter.getItemsCount() - 1) {
			target = -itemHeight;
		}
		if (target != scrollingOffset) {
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, target - scrollingOffset, SETTLE_DURATION);
			ViewCompat.postOnAnimation(WheelView.this, animation);
		} else if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (viewAdapter == null || itemHeight == 0) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			scroller.forceFinished(true);
			removeCallbacks(animation);
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (!gestureDetector.onTouchEvent(event)
				&& (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
			settle();
		}
		return true;
	}

	/**
	 * Returns the view of the item at index, measured for the given width and laid out.
	 */
	private View itemView(int index, int width) {
		View view = viewAdapter.getItem(index, itemViews.get(index), itemsParent);
		itemViews.put(index, view);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				ViewGroup.getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
						params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		itemHeight = Math.max(itemHeight, view.getMeasuredHeight());
		return view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		if (viewAdapter != null) {
			for (int i = 0; i < Math.min(visibleItems, viewAdapter.getItemsCount()); i++) {
				itemView(i, width);
			}
		}
		setMeasuredDimension(width, resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null) {
			return;
		}
		int half = visibleItems / 2 + 1;
		int first = Math.max(0, currentItem - half);
		int last = Math.min(viewAdapter.getItemsCount() - 1, currentItem + half);
		for (int i = first; i <= last; i++) {
			View view = itemView(i, getWidth());
			int top = (getHeight() - itemHeight) / 2 + (i - currentItem) * itemHeight
					+ scrollingOffset + (itemHeight - view.getMeasuredHeight()) / 2;
			canvas.save();
			canvas.translate(0, top);
			view.draw(canvas);
			canvas.restore();
		}
		// Lines above and below the middle slot mark the current item.
		float lineTop = (getHeight() - itemHeight) / 2f;
		canvas.drawLine(0, lineTop, getWidth(), lineTop, linePaint);
		canvas.drawLine(0, lineTop + itemHeight, getWidth(), lineTop + itemHeight, linePaint);
	}
}
