/*
 * Three extra views, the pinned header, the index bar and the preview, are not children of the
 * list: it measures them in onMeasure, places them in onLayout and draws them after its rows in
 * dispatchDraw, so they sit on top. Touches at or right of the bar's left edge are intercepted and
 * passed to IndexBarView, which calls back filterList; that scrolls with setSelection and shows
 * the letter in the preview until the finger lifts. onLayout calls configureHeaderView with the
 * first visible position, and the public method lets other code do the same.
 */
package com.selverio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selverio.IIndexBarFilter;
import com.selverio.IPinnedHeader;

/**
 * ListView that keeps the current section's header pinned on top (the adapter tells its state and
 * fills it), draws an index bar of the sections at its right edge and, while a letter is touched,
 * a preview of that letter in its middle.
 */
public class PinnedHeaderListView extends ListView implements IIndexBarFilter {

	private IPinnedHeader pinnedAdapter;
	private View headerView;
	private boolean headerVisible;
	private IndexBarView indexBarView;
	private boolean indexBarVisible = true;
	/**
	 * Stays true while a touch that began on the bar goes on, so moves drifting left of it still
	 * reach the bar.
	 */
	private boolean indexBarTouched;
	private View previewView;
	/**
	 * Set by filterList, cleared when the touch on the bar ends.
	 */
	private boolean previewVisible;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view) {
		headerView = view;
		requestLayout();
	}

	public void setIndexBarView(IndexBarView view) {
		indexBarView = view;
		requestLayout();
	}

	public void setIndexBarVisibility(boolean visible) {
		indexBarVisible = visible;
		invalidate();
	}

	public void setPreviewView(View view) {
		previewView = view;
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Without IPinnedHeader the header is never shown, since configureHeaderView then returns
		// at once.
		pinnedAdapter = adapter instanceof IPinnedHeader ? (IPinnedHeader) adapter : null;
	}

	/**
	 * Shows, hides or pushes up the pinned header for the first visible position.
	 */
	public void configureHeaderView(int position) {
		if (headerView == null || pinnedAdapter == null) {
			return;
		}
		int state = pinnedAdapter.getPinnedHeaderState(position);
		if (state == IPinnedHeader.PINNED_HEADER_GONE) {
			// Hidden only through the flag; dispatchDraw skips it.
			headerVisible = false;
			return;
		}
		pinnedAdapter.configurePinnedHeader(headerView, position);
		// Example: header height 40, first row bottom 25 and state pushed up give top 25 - 40 =
		// -15, so the header slides up with the section's last row.
		int height = headerView.getMeasuredHeight();
		int top = 0;
		View first = getChildAt(0);
		if (state == IPinnedHeader.PINNED_HEADER_PUSHED_UP && first != null && first.getBottom() < height) {
			top = first.getBottom() - height;
		}
		headerView.layout(0, top, headerView.getMeasuredWidth(), top + height);
		headerVisible = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (View v : new View[] {headerView, indexBarView, previewView}) {
			if (v != null) {
				// The extra views are measured with the list's own specs, as they are not in the
				// child list.
				measureChild(v, widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int w = r - l, h = b - t;
		if (headerView != null) {
			// Reset to the top before configureHeaderView may shift it.
			headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
			configureHeaderView(getFirstVisiblePosition());
		}
		if (indexBarView != null) {
			// Right edge at the list's full height; the bar's top is 0, so list and bar y
			// coordinates agree.
			indexBarView.layout(w - indexBarView.getMeasuredWidth(), 0, w, h);
		}
		if (previewView != null) {
			int pw = previewView.getMeasuredWidth(), ph = previewView.getMeasuredHeight();
			// Centered: with w 300 and pw 100 it spans 100 to 200.
			previewView.layout((w - pw) / 2, (h - ph) / 2, (w + pw) / 2, (h + ph) / 2);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		long time = getDrawingTime();
		if (headerVisible) {
			// Drawn after super.dispatchDraw, so it covers the rows.
			drawChild(canvas, headerView, time);
		}
		if (indexBarVisible && indexBarView != null) {
			drawChild(canvas, indexBarView, time);
		}
		if (previewVisible && previewView != null) {
			drawChild(canvas, previewView, time);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting takes the gesture from the rows, so a touch on the bar neither clicks nor
		// scrolls them.
		return onIndexBar(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!onIndexBar(ev)) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getActionMasked();
		// Down and move keep the bar touched; up or cancel end it.
		indexBarTouched = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		if (indexBarTouched) {
			// Forwarded unchanged, which works because the bar's top is at y 0 of the list.
			indexBarView.onTouchEvent(ev);
		} else if (previewVisible) {
			// Releasing hides the letter again.
			previewVisible = false;
			invalidate();
		}
		return true;
	}

	private boolean onIndexBar(MotionEvent ev) {
		return indexBarVisible && indexBarView != null
				&& (indexBarTouched || ev.getX() >= indexBarView.getLeft() && indexBarView.getWidth() > 0);
	}

	/**
	 * A touched letter of the index bar: scrolls to its section and shows the letter.
	 */
	@Override
	public void filterList(float y, int section, String filter) {
		// The preview shows only when it is a TextView; scrolling happens anyway.
		if (previewView instanceof TextView) {
			((TextView) previewView).setText(filter);
			previewVisible = true;
		}
		// section is a list position, as IndexBarView takes it from sectionPos.
		setSelection(section);
		invalidate();
	}
}
