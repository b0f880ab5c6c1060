/*
 * Lets a tile be dragged out of the grid and dropped on another tile, on the window's bin, or
 * toward a neighbouring screen. A long press arms a non-null tile. The first move beyond the touch
 * slop in the same gesture starts the drag. From then on onTouchEvent sends every event to onDrag
 * or onDrop. A snapshot of the tile follows the finger on the root view's overlay. Progress goes
 * out through G_PageListener, and the code shares static state in Configure: isDelDark decides a
 * bin drop, isChangingPage blocks repeated edge requests, and removeItem and screenWidth are also
 * used.
 */
package com.torralor.common.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.GridView;

import com.torralor.common.util.Configure;
import com.torralor.guke.R;
import com.torralor.guke.MainActivity;

/**
 * A grid whose tiles can be dragged: a long press on a stock tile arms it, and moving the finger
 * then lifts a copy of the tile that follows the finger (drawn on the window's overlay). The bin
 * is the view R.id.tv_dels of the same window. A long press released without moving stays a
 * normal (slow) item click.
 */
public class DragGrid extends GridView {

	public interface G_PageListener {
		/**
		 * cases: 0 the drag reached a screen edge, page is the 0-based screen to show; 1 the drag
		 * started; 2 the finger is over the bin; 3 it left the bin; 4 dropped elsewhere; 5 dropped
		 * on the bin (Configure.removeItem holds the dragged position). For 1 to 5, page is the
		 * shown screen.
		 */
		void page(int cases, int page);
	}

	private G_PageListener pageListener;
	/**
	 * Distance in pixels the finger must travel from ACTION_DOWN before an armed tile turns into a
	 * drag.
	 */
	private final int touchSlop;
	/**
	 * Set by the long press and cleared on each ACTION_DOWN and at every drop; INVALID_POSITION
	 * means no drag can start.
	 */
	private int armedPosition = INVALID_POSITION;
	/**
	 * The armed tile's view; it is read only in startDrag, to draw the snapshot and find the grab
	 * offset.
	 */
	private View armedView;
	private boolean dragging = false;
	/**
	 * The last bin state reported, so cases 2 and 3 go out only when the finger crosses the bin's
	 * edge.
	 */
	private boolean overBin = false;
	/**
	 * Screen shown when the drag began; onDrop compares it with the current screen.
	 */
	private int startScreen;
	private float downX, downY;
	/**
	 * Where the finger sits inside the tile, so the image keeps the grab point under the finger.
	 */
	private int offsetX, offsetY;
	private BitmapDrawable dragImage;

	public DragGrid(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Only a position whose adapter item is non-null arms; a null item can be
				// long-pressed but never dragged.
				if (getAdapter().getItem(position) != null) {
					armedPosition = position;
					armedView = view;
				}
				// Not consumed, so a release without a move still ends as an item click.
				return false;
			}
		});
	}

	public void setPageListener(G_PageListener pageListener) {
		this.pageListener = pageListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Once dragging, every event of the gesture is consumed here and never reaches GridView.
		if (dragging) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				onDrag(ev);
				break;
			case MotionEvent.ACTION_UP:
				onDrop(ev, true);
				break;
			case MotionEvent.ACTION_CANCEL:
				onDrop(ev, false);
				break;
			}
			return true;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Clearing at each down means an arm left from an earlier gesture cannot start a drag;
			// only a long press in this gesture arms again.
			armedPosition = INVALID_POSITION;
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: touchSlop 16, a move of 10 right and 13 down gives hypot about 16.4, which
			// starts the drag.
			if (armedPosition != INVALID_POSITION && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
				startDrag(ev);
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startDrag(MotionEvent ev) {
		dragging = true;
		overBin = false;
		// Stops ancestors such as ScrollLayout from taking over the rest of this gesture.
		getParent().requestDisallowInterceptTouchEvent(true);
		// Ends the grid's own press, click and scroll handling for this touch.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();

		// Math.max(1, ...) because Bitmap.createBitmap rejects a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, armedView.getWidth()), Math.max(1, armedView.getHeight()), Bitmap.Config.ARGB_8888);
		armedView.draw(new Canvas(bitmap));
		dragImage = new BitmapDrawable(getResources(), bitmap);
		dragImage.setAlpha(180);
		// downX and getLeft are both in grid coordinates. Example: tile left 120 and down at 150
		// give offsetX 30.
		offsetX = (int) downX - armedView.getLeft();
		offsetY = (int) downY - armedView.getTop();
		// The root view's overlay lets the image be drawn anywhere in the window, outside the
		// grid's bounds.
		getRootView().getOverlay().add(dragImage);
		moveImage(ev);

		startScreen = currentScreen();
		// Reset so that a bin state left from an earlier drag cannot turn this drop into a delete.
		Configure.isDelDark = false;
		notifyPage(1, startScreen);
	}

	private void onDrag(MotionEvent ev) {
		moveImage(ev);
		boolean over = isOverBin(ev);
		if (over != overBin) {
			overBin = over;
			notifyPage(over ? 2 : 3, currentScreen());
		}
		ScrollLayout pages = scrollLayout();
		// Edge paging is skipped when there is no ScrollLayout ancestor, while a page change is
		// pending, or before the screen width is known.
		if (pages == null || Configure.isChangingPage || Configure.screenWidth <= 0) {
			return;
		}
		// The outer tenth of the screen on either side asks for the neighbouring screen.
		int edge = Configure.screenWidth / 10;
		// Example: screenWidth 1080 gives edge 108, so rawX 50 while on screen 2 asks for screen
		// 1.
		int target = pages.getCurScreen();
		if (ev.getRawX() < edge) {
			target--;
		} else if (ev.getRawX() > Configure.screenWidth - edge) {
			target++;
		}
		if (target != pages.getCurScreen() && target >= 0 && target < pages.getChildCount() && pageListener != null) {
			// Set before the callback so the next moves send no further request while the flag
			// stays true.
			Configure.isChangingPage = true;
			pageListener.page(0, target);
		}
	}

	private void onDrop(MotionEvent ev, boolean dropped) {
		dragging = false;
		getRootView().getOverlay().remove(dragImage);
		dragImage = null;
		// The position is saved before armedPosition is cleared; the delete or swap below needs
		// it.
		int from = armedPosition;
		armedPosition = INVALID_POSITION;
		armedView = null;
		// After a page switch this grid is off screen and MainActivity holds another page's data,
		// so the drop neither deletes nor swaps.
		boolean samePage = currentScreen() == startScreen;
		// A cancel (dropped false) never deletes or swaps; it ends with case 4 only.
		if (dropped && samePage && Configure.isDelDark) {
			Configure.removeItem = from;
			notifyPage(5, startScreen);
			return;
		}
		if (dropped && samePage) {
			// A drop on a gap between tiles or outside them gives INVALID_POSITION, and nothing
			// moves.
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (to != INVALID_POSITION && to != from) {
				swap(from, to);
			}
		}
		// Case 4 is also sent after a swap and after a cancel.
		notifyPage(4, currentScreen());
	}

	/** The one place where a drop onto another tile changes the order. */
	private void swap(int from, int to) {
		((MainActivity) getContext()).moveItem(new int[] { from }, new int[] { to });
	}

	private void moveImage(MotionEvent ev) {
		// The overlay draws in the root view's coordinates, so raw screen coordinates are shifted
		// by the root's position. Example: root at y 72, rawY 500 and offsetY 30 give top 398.
		int[] root = new int[2];
		getRootView().getLocationOnScreen(root);
		int left = (int) ev.getRawX() - root[0] - offsetX;
		int top = (int) ev.getRawY() - root[1] - offsetY;
		dragImage.setBounds(left, top, left + dragImage.getBitmap().getWidth(), top + dragImage.getBitmap().getHeight());
		dragImage.invalidateSelf();
	}

	private boolean isOverBin(MotionEvent ev) {
		// The bin is looked up again on every move; a missing or hidden bin never counts as hit.
		View bin = getRootView().findViewById(R.id.tv_dels);
		if (bin == null || !bin.isShown()) {
			return false;
		}
		int[] loc = new int[2];
		bin.getLocationOnScreen(loc);
		float x = ev.getRawX(), y = ev.getRawY();
		// The bin's right and bottom edges are excluded.
		return x >= loc[0] && x < loc[0] + bin.getWidth() && y >= loc[1] && y < loc[1] + bin.getHeight();
	}

	private void notifyPage(int cases, int page) {
		if (pageListener != null) {
			pageListener.page(cases, page);
		}
	}

	private ScrollLayout scrollLayout() {
		ViewParent parent = getParent();
		// Walks up to the nearest ScrollLayout ancestor; the result is null when there is none.
		while (parent != null && !(parent instanceof ScrollLayout)) {
			parent = parent.getParent();
		}
		return (ScrollLayout) parent;
	}

	private int currentScreen() {
		ScrollLayout pages = scrollLayout();
		// With no ScrollLayout the screen is always 0, so onDrop treats every drop as being on the
		// same page.
		return pages == null ? 0 : pages.getCurScreen();
	}
}
