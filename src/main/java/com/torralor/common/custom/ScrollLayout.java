/*
 * Lays its children side by side, each exactly this view's size, and shows one screen at a time by
 * setting scrollX to curScreen times the width. onInterceptTouchEvent takes a gesture only when it
 * is mostly sideways. onTouchEvent then moves the content with the finger, and on release picks a
 * screen by fling velocity or by the nearer half. snapToScreen starts a Scroller animation, which
 * computeScroll advances each frame. The PageListener is called from snapToScreen as soon as the
 * target screen differs from curScreen.
 */
package com.torralor.common.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pages, one child per screen, each as large as this view. A sideways swipe or fling
 * moves one screen; vertical moves and touches a child keeps for itself (the DragGrid drag calls
 * requestDisallowInterceptTouchEvent) are left to the children.
 */
public class ScrollLayout extends ViewGroup {
	/**
	 * In pixels per second, since the velocity is computed over 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 600;

	public interface PageListener {
		/** The shown screen changed to page (0-based). */
		void page(int page);
	}

	private final Scroller scroller;
	private final int touchSlop;
	/**
	 * Obtained on the first onTouchEvent and recycled at up or cancel.
	 */
	private VelocityTracker velocityTracker;
	private PageListener pageListener;
	private int curScreen = 0;
	private float downX, downY, lastX;
	private boolean dragging = false;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPageListener(PageListener pageListener) {
		this.pageListener = pageListener;
	}

	public int getCurScreen() {
		return curScreen;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child is measured at exactly this view's size, whatever it asks for.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i sits at i times the width. Example: with width 1080, child 2 spans 2160 to
			// 3240.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// After a size change the view realigns to the current screen, unless an animation is
		// still running.
		if (changed && scroller.isFinished()) {
			scrollTo(curScreen * width, 0);
		}
	}

	/** Jumps to the screen without animation and without calling the PageListener. */
	public void scrollToScreen(int screen) {
		scroller.forceFinished(true);
		// Clamped to the valid screens; with no children min gives -1 and max lifts it to 0.
		curScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		scrollTo(curScreen * getWidth(), 0);
	}

	/** Scrolls to the screen; the PageListener hears of it when the screen changes. */
	public void snapToScreen(int screen) {
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		int dx = screen * getWidth() - getScrollX();
		// The duration in ms equals the distance in pixels, capped at 800. Example: dx 300
		// animates for 300 ms.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx), 800));
		invalidate();
		// curScreen changes at once, before the animation ends, so getCurScreen already reports
		// the target.
		if (screen != curScreen) {
			curScreen = screen;
			if (pageListener != null) {
				pageListener.page(screen);
			}
		}
	}

	@Override
	public void computeScroll() {
		// The Scroller gives the position for this frame; postInvalidate brings the next
		// computeScroll until it finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			// A touch while an animation runs is taken at once, so the user can catch the moving
			// pages.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			// Sideways travel must pass the slop and also exceed the vertical travel.
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				dragging = true;
				// Resetting lastX makes the first scrollBy start here, so the pages do not jump by
				// the slop.
				lastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger right lowers scrollX; during the drag nothing limits it to the
			// first or last screen.
			scrollBy((int) (lastX - x), 0);
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocityX = velocityTracker.getXVelocity();
			// A positive velocity is a rightward fling, which goes back one screen.
			if (velocityX > SNAP_VELOCITY && curScreen > 0) {
				snapToScreen(curScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && curScreen < getChildCount() - 1) {
				snapToScreen(curScreen + 1);
			} else if (getWidth() > 0) {
				// The nearer screen wins. Example: scrollX 1700 and width 1080 give (1700 + 540) /
				// 1080 = 2.
				snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
			}
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		}
		return true;
	}
}
