/*
 * A ListView that draws an index bar on its right edge and jumps the list when the bar is touched
 * or dragged. The bar shows only when it is enabled through setFastScrollEnabled and the adapter
 * is a SectionIndexer with at least one section. A touch that starts in the bar is taken from the
 * children and sets isIndexing. Each down or move then maps y to a section slot and selects that
 * section's first row; up or cancel ends the drag.
 */
package com.quabetro.izdorov.utils.ListUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.utils.ViewUtils;

/**
 * ListView with an alphabet index bar along its right edge. The letters are the adapter's
 * sections (SectionIndexer.getSections); touching a letter jumps to
 * getPositionForSection of that letter.
 */
public class IndexableListView extends ListView {

	private static final float BAR_WIDTH = ViewUtils.getPxFromDip(24);
	private static final float BAR_MARGIN = ViewUtils.getPxFromDip(4);
	private static final float MAX_TEXT_SIZE = ViewUtils.getPxFromDip(12);

	private boolean isIndexEnabled;
	private boolean isIndexing;
	private SectionIndexer indexer;
	/**
	 * Cached from the indexer; refreshed by invalidatePanel and again on each draw, and null when
	 * the adapter has no indexer.
	 */
	private Object[] sections;
	private SCallback checkProducts;
	private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		barPaint.setColor(Color.argb(48, 0, 0, 0));
		letterPaint.setColor(Color.rgb(68, 68, 68));
		letterPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter that is not a SectionIndexer, including null, leaves indexer null, which
		// keeps the bar hidden.
		indexer = adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
		invalidatePanel();
	}

	/**
	 * true shows the index bar built from the adapter's sections instead of the platform's fast
	 * scroller.
	 */
	@Override
	public void setFastScrollEnabled(boolean enabled) {
		// super is not called, so the platform's own fast scroller is never switched on here.
		isIndexEnabled = enabled;
		invalidatePanel();
	}

	/**
	 * Re-reads the sections from the adapter and redraws the bar; call it after the sections
	 * change.
	 */
	public void invalidatePanel() {
		sections = indexer != null ? indexer.getSections() : null;
		invalidate();
	}

	/**
	 * The callback gets the first row shown after a jump, as an Integer.
	 */
	public void setCheckProducts(SCallback checkProducts) {
		this.checkProducts = checkProducts;
	}

	private boolean isBarShown() {
		return isIndexEnabled && sections != null && sections.length > 0;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Read on every draw: the adapter's filter changes the sections without telling the list.
		sections = indexer != null ? indexer.getSections() : null;
		if (!isBarShown()) {
			return;
		}
		float left = getWidth() - BAR_WIDTH - BAR_MARGIN;
		canvas.drawRect(left, BAR_MARGIN, getWidth() - BAR_MARGIN, getHeight() - BAR_MARGIN, barPaint);

		// The bar height less the top and bottom margins is split evenly among the sections; e.g.
		// 800 px with 4 px margins and 26 sections gives slots of about 30.5 px, and the text size
		// is capped at MAX_TEXT_SIZE.
		float slot = (getHeight() - 2 * BAR_MARGIN) / sections.length;
		letterPaint.setTextSize(Math.min(MAX_TEXT_SIZE, slot));
		float centreX = left + BAR_WIDTH / 2;
		// Each letter is centred vertically in its slot.
		float offsetY = -(letterPaint.ascent() + letterPaint.descent()) / 2;
		for (int i = 0; i < sections.length; i++) {
			canvas.drawText(String.valueOf(sections[i]), centreX, BAR_MARGIN + slot * i + slot / 2 + offsetY, letterPaint);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isInBar(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (isInBar(ev)) {
					isIndexing = true;
					jumpToSection(ev.getY());
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (isIndexing) {
					jumpToSection(ev.getY());
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isIndexing) {
					isIndexing = false;
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isInBar(MotionEvent ev) {
		// Only a down event can start an index drag; later moves reach jumpToSection through
		// isIndexing in onTouchEvent.
		return isBarShown() && ev.getAction() == MotionEvent.ACTION_DOWN
				&& ev.getX() >= getWidth() - BAR_WIDTH - BAR_MARGIN;
	}

	private void jumpToSection(float y) {
		float slot = (getHeight() - 2 * BAR_MARGIN) / sections.length;
		// y is mapped to the slot under it and clamped, so a drag above or below the bar picks the
		// first or last section; e.g. y of 100 with a 4 px margin and 30 px slots gives section 3.
		int section = (int) ((y - BAR_MARGIN) / slot);
		section = Math.max(0, Math.min(sections.length - 1, section));
		int position = indexer.getPositionForSection(section);
		setSelection(position);
		// A jump fires no scroll state change, so the rows now shown are reported here.
		if (checkProducts != null) {
			checkProducts.run(position);
		}
	}
}
