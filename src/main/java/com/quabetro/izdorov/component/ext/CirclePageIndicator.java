/*
 * Draws one circle per adapter page and fills the one at currentPage. setViewPager must run first:
 * it registers the view as the pager's only listener and reads the starting page. Later moves
 * arrive through onPageSelected, which stores the position, redraws and passes it on to the
 * callback. setCurrentItem only drives the pager, so the pager stays the one source of the
 * position. Measuring asks for one circle's height, and drawing centres the row in whatever width
 * the view gets.
 */
package com.quabetro.izdorov.component.ext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.utils.ViewUtils;

/**
 * A row of circles under a ViewPager, one per page, the current page filled. It listens to the
 * pager's page changes and reports each new position to the change-page callback.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private static final float RADIUS = ViewUtils.getPxFromDip(4);
	private static final float SPACING = ViewUtils.getPxFromDip(8);

	private ViewPager viewPager;
	private SCallback changePageCallback;
	/**
	 * Index of the filled circle; only setViewPager and onPageSelected change it.
	 */
	private int currentPage;
	private Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		pagePaint.setColor(Color.LTGRAY);
		fillPaint.setColor(Color.DKGRAY);
	}

	/**
	 * The pager must already have its adapter. The indicator becomes the pager's page change
	 * listener.
	 */
	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		// Setting the listener this way replaces whatever listener the pager had before.
		viewPager.setOnPageChangeListener(this);
		// Read here because onPageSelected fires only on later changes, not for the page already
		// showing.
		currentPage = viewPager.getCurrentItem();
		invalidate();
	}

	public void setChangePageCallback(SCallback changePageCallback) {
		this.changePageCallback = changePageCallback;
	}

	/**
	 * Moves the pager; the indicator follows through onPageSelected.
	 */
	public void setCurrentItem(int item) {
		// Throws if setViewPager has not been called yet, since viewPager is still null.
		viewPager.setCurrentItem(item);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (changePageCallback != null) {
			changePageCallback.run(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is the diameter plus the vertical padding, plus one pixel for the fraction
		// the cast drops; with RADIUS 8.5 px and no padding, 17 + 1 = 18 is requested. The width
		// takes the size the parent offers.
		int height = (int) (2 * RADIUS) + getPaddingTop() + getPaddingBottom() + 1;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn before setViewPager or while the pager has no adapter.
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		int count = viewPager.getAdapter().getCount();
		float step = 2 * RADIUS + SPACING;
		// The row is centred horizontally and vertically.
		float x = (getWidth() - (count * step - SPACING)) / 2f + RADIUS;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x + i * step, y, RADIUS, i == currentPage ? fillPaint : pagePaint);
		}
	}
}
