package com.selverio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selverio.IIndexBarFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar of the sections' letters, drawn by PinnedHeaderListView at its right edge. Touching a letter
 * hands its section's list position to the filter.
 */
public class IndexBarView extends View {

	private IIndexBarFilter filter;
	private List<String> letters = new ArrayList<String>();
	private List<Integer> sections = new ArrayList<Integer>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IndexBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFF1565C0);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * The letter of each section is the text of the item at that section's position.
	 */
	public void setData(PinnedHeaderListView listView, List<?> items, List<Integer> sectionPos) {
		filter = listView;
		letters.clear();
		sections.clear();
		for (Integer pos : sectionPos) {
			if (pos < items.size()) {
				letters.add(items.get(pos).toString());
				sections.add(pos);
			}
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = letters.size();
		for (int i = 0; i < n; i++) {
			float y = getHeight() * (i + 0.5f) / n - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(letters.get(i), getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (letters.isEmpty() || filter == null || getHeight() == 0
				|| (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)) {
			return false;
		}
		int i = (int) (ev.getY() / getHeight() * letters.size());
		i = Math.max(0, Math.min(letters.size() - 1, i));
		filter.filterList(ev.getY(), sections.get(i), letters.get(i));
		return true;
	}
}
