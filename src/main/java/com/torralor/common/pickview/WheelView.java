/*
 * Draws the adapter's numbers in a column with the current item centred on a highlighted band.
 * onTouchEvent adds the finger's movement to scrollOffset, and each full item height of it moves
 * currentItem by one through setCurrentItem, which tells the changing listeners. On release, a
 * leftover of more than half an item moves one item further, and the offset resets to zero.
 * Scrolling listeners hear once when a touch first moves and once when it ends. setAdapter must be
 * called before the view reacts to touches or draws numbers.
 */
package com.torralor.common.pickview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling picker: the adapter's items stacked in a column, the current one in the middle.
 * Dragging moves one item per item height; letting go settles on the nearest item.
 */
public class WheelView extends View {

	/**
	 * The view is five rows tall, and onDraw draws one more row above and below for rows partly
	 * shown during a drag.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private NumericWheelAdapter adapter;
	private int currentItem;
	/**
	 * 40 dp in pixels.
	 */
	private float itemHeight;
	private float lastY;
	/**
	 * Finger movement not yet turned into whole items; after each move it is smaller than one item
	 * height.
	 */
	private float scrollOffset;
	private boolean scrolling;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		itemHeight = 40 * density;
		paint.setTextSize(20 * density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		// Resets to the first item without telling the changing listeners.
		currentItem = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves to the item at index (kept within the adapter) and tells the changing listeners. */
	public void setCurrentItem(int index) {
		if (adapter == null) {
			return;
		}
		// Clamped to the adapter's range, and listeners are called only when the index changes.
		index = Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for two item heights of width and five of height; resolveSize lets the parent's
		// spec override them.
		setMeasuredDimension(resolveSize((int) (2 * itemHeight), widthMeasureSpec),
				resolveSize((int) (VISIBLE_ITEMS * itemHeight), heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			scrollOffset = 0;
			// Keeps scrolling parents from taking the vertical drag away from the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			// Example: itemHeight 100 and offset 230 give steps 2; currentItem drops by 2
			// (dragging down shows earlier numbers) and 30 remains.
			int steps = (int) (scrollOffset / itemHeight);
			if (steps != 0) {
				setCurrentItem(currentItem - steps);
				scrollOffset -= steps * itemHeight;
			}
			int last = adapter.getItemsCount() - 1;
			// At the first or last item the offset is dropped, so the column cannot be pulled past
			// either end.
			if ((currentItem == 0 && scrollOffset > 0) || (currentItem == last && scrollOffset < 0)) {
				scrollOffset = 0;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Example: itemHeight 100 and a leftover of 60 move one item back; 40 would stay put.
			if (Math.abs(scrollOffset) > itemHeight / 2) {
				setCurrentItem(currentItem - (int) Math.signum(scrollOffset));
			}
			scrollOffset = 0;
			invalidate();
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		canvas.drawColor(Color.rgb(0xF2, 0xF2, 0xF2));
		paint.setColor(Color.rgb(0xCC, 0xE0, 0xFF));
		canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
		if (adapter == null) {
			return;
		}
		// ascent is negative, so subtracting this half-sum places the text's middle on the row's
		// centre line.
		float textOffset = (paint.descent() + paint.ascent()) / 2;
		// With VISIBLE_ITEMS 5 this runs from -3 to 3.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(adapter.getItem(index), getWidth() / 2f,
					centerY + i * itemHeight + scrollOffset - textOffset, paint);
		}
	}
}
