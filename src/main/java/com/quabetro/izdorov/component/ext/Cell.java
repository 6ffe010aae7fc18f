/*
 * Draws one day cell of a month calendar onto a Canvas and answers hit tests for it. The
 * constructor works out all geometry once from the bound rect: a border rect, two fill rects and
 * the status icon rect. Callers set flags through choose, setToday and setState. draw then paints
 * the border, a fill picked by those flags, an optional status icon from getStatus and the day
 * number. The paints and icon drawables are static, so every cell shares them.
 */
package com.quabetro.izdorov.component.ext;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.model.enums.CalendarType;
import com.quabetro.izdorov.model.enums.ext.CellActivityType;

public class Cell {

	private static final String TAG = "Cell";

	/**
	 * Each constructor reads this into the label paint, so it must be assigned before cells are
	 * built; until then it is the float default 0.
	 */
	public static float CELL_TEXT_SIZE_SMALL_LABEL;

	public static Drawable circleRed = ResourceManager.getDrawable(R.drawable.ic_med_red);
	public static Drawable circleGreen = ResourceManager.getDrawable(R.drawable.ic_med_green);
	public static Drawable circleYellow = ResourceManager.getDrawable(R.drawable.ic_med_yellow);
	public static Drawable circleGray = ResourceManager.getDrawable(R.drawable.ic_med_grey);

	public static Drawable greenIcon = ResourceManager.getDrawable(R.drawable.ic_self_m_done);
	public static Drawable transparentIcon = ResourceManager.getDrawable(R.drawable.transparent);

    public static Paint mPaintWhite = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);

	/**
	 * These shared paints are colored once in the static block below, so recoloring one changes
	 * every cell.
	 */
	public static Paint mBackGroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
	public static Paint mBackSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
	public static Paint mBackTodayPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
	public static Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
	public static Paint mBackTodaySelPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);

	static {
		mBackGroundPaint.setColor(ResourceManager.getColorValue(R.color.calendar_cell));
		mBorderPaint.setColor(ResourceManager.getColorValue(R.color.calendar_border_cell));
		mPaintWhite.setColor(ResourceManager.getColorValue(R.color.white));
		mBackSelectedPaint.setColor(ResourceManager.getColorValue(R.color.calendar_selected_cell));
		mBackTodayPaint.setColor(ResourceManager.getColorValue(R.color.calendar_today_cell));
		mBackTodaySelPaint.setColor(ResourceManager.getColorValue(R.color.calendar_selected_today));
	}

	protected Rect mBound = null;
	protected int mDayOfMonth = 1;

	protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG
			| Paint.LINEAR_TEXT_FLAG);
	protected Paint mPaintLabel = new Paint(Paint.ANTI_ALIAS_FLAG
			| Paint.LINEAR_TEXT_FLAG);

	private static GradientDrawable mSelDrawable = null;

	private boolean isChoosen;

	private boolean isToday;

	private Rect circleRect = new Rect();

	private CellActivityType type = CellActivityType.NONE;

	private CalendarType calType = CalendarType.NONE;

	protected boolean isLastMonth;
	protected boolean isNextMonth;

	public Cell(int dayOfMon, Rect rect, float textSize) {
		this(dayOfMon, rect, textSize, false);
	}

	/**
	 * The given rect is kept as the bound, and hitTest and draw read it later. The derived rects
	 * are computed here, once.
	 */
	public Cell(int dayOfMon, Rect rect, float textSize, boolean bold) {
		mDayOfMonth = dayOfMon;
		mBound = rect;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		mPaint.setTextSize(textSize);
		mPaint.setColor(Color.BLACK);

		mPaintLabel.setTextSize(CELL_TEXT_SIZE_SMALL_LABEL);
		mPaintLabel.setColor(ResourceManager.getColorValue(R.color.calendar_text_color_label));

		if (bold) {
			mPaint.setFakeBoldText(true);
		}

		dx = (int) mPaint.measureText(String.valueOf(mDayOfMonth)) / 2;
		dy = (int) (-mPaint.ascent() + mPaint.descent()) / 2;

		// The border rect reaches one pixel above and right of the bound and two below it. The
		// fills drawn over it leave its uncovered edges showing as grid lines.
		borderW = new Rect(mBound.left, mBound.top - 1, mBound.right + 1,
				mBound.bottom + 2);

		borderAreaBG = new Rect(mBound.left + 1, mBound.top, mBound.right,
				mBound.bottom - 1);

		// This fill is inset one pixel further than borderAreaBG on every side, so chosen cells
		// show a wider border.
		borderArea = new Rect(mBound.left + 2, mBound.top + 1, mBound.right - 1,
				mBound.bottom - 2);

		int paddings = 4;

		// The icon rect covers the lower two thirds and the left 65 percent of the bound, widened
		// by 4 pixels of padding. For a bound (0,0,100,90), dw is 50 and dh is 30, giving
		// (-4,26,61,94).
		int dw = mBound.width() / 2;
		int dh = mBound.height() / 3;
		Rect tmpRect = new Rect(mBound.left - paddings,
				mBound.bottom - dh * 2 - paddings, mBound.left
						+ (int) (dw * 1.3) - paddings, mBound.bottom
						+ paddings);
		circleRect = tmpRect;

	}

	public void choose(boolean sel) {
		isChoosen = sel;
	}

	public void setState(CellActivityType type, CalendarType calType) {
		this.type = type;
		this.calType = calType;
	}

	/**
	 * Works like the two-argument form but repaints the cell at once.
	 */
	public void setState(CellActivityType type, CalendarType calType, Canvas canvas) {
		this.type = type;
		this.calType = calType;
		draw(canvas);
	}

    Rect borderW;
    Rect borderAreaBG;
    Rect borderArea;

	protected void draw(Canvas canvas) {
		canvas.drawRect(borderW, mBorderPaint);

		if (isToday) {
			if (isChoosen) {
				canvas.drawRect(borderArea, mBackTodaySelPaint);
			} else {
				canvas.drawRect(borderAreaBG, mBackTodayPaint);
			}
		} else {
			if (isChoosen) {
				canvas.drawRect(borderArea, mBackSelectedPaint);
			} else {
				canvas.drawRect(borderAreaBG, mBackGroundPaint);
			}
		}

		// The icon drawables are shared instances, so their bounds are reset to this cell's rect
		// before each draw.
		if (type != CellActivityType.NONE) {
			Drawable state = getStatus(type, calType);
			state.setBounds(circleRect);
			state.draw(canvas);
		}

		String text = String.valueOf(mDayOfMonth);

		Rect textRect = new Rect();

		// The copy is recolored for chosen or today cells, so mPaint keeps its own color.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		paint.set(mPaint);
		if (isChoosen || isToday) {
			paint.setColor(Color.WHITE);
		}
		paint.getTextBounds(text, 0, text.length(), textRect);

		// This places the number at the top right. With right 100 and text 14 pixels wide, x is
		// 76; the baseline sits 7 pixels below the text height.
		canvas.drawText(text, mBound.right - textRect.width() - 10,
				mBound.top + textRect.height() + 7, paint);

	}

	/**
	 * For medication calendars each of the four activities maps to a colored circle. Self
	 * measurement shows only GREEN; other activities map to the transparent icon. Any other
	 * calendar type yields null.
	 */
	private Drawable getStatus(CellActivityType cellActivityType, CalendarType calType) {
		switch (calType) {
			case MEDICAMENT:
				switch (cellActivityType) {
					case RED:
						return circleRed;
					case YELLOW:
						return circleYellow;
					case GREEN:
						return circleGreen;
					case GRAY:
						return circleGray;
						default:
							return transparentIcon;

				}
			case SELF_MEASUREMENT:
				switch (cellActivityType) {
					case RED:
						return transparentIcon;
					case GREEN:
						return greenIcon;
					default:
						return transparentIcon;
				}
			default:
				return null;
		}
	}

	public int getDayOfMonth() {
		return mDayOfMonth;
	}

	public boolean hitTest(int x, int y) {

		return mBound.contains(x, y);
	}

	/**
	 * True in the left three fifths. For width 100 the step is 60, so x runs from left up to
	 * left+59.
	 */
	public boolean isDateClick(int x, int y) {
		Rect r = new Rect(mBound);
		int step = (mBound.right - mBound.left) * 3 / 5;
		r.right = r.left + step;
		return r.contains(x, y);
	}

	int dx;

	int dy;

	/**
	 * True in the right fifth. For width 100, r.left becomes right-20; integer division makes the
	 * strip empty when the width is below 5.
	 */
	public boolean isCurrentDateClick(int x, int y) {
		Rect r = new Rect(mBound);
		int step = (mBound.right - mBound.left) * 1 / 5;
		r.left = r.right - step;
		return r.contains(x, y);
	}

	public Rect getBound() {
		return mBound;
	}

	@Override
	public String toString() {
		return String.valueOf(mDayOfMonth) + "(" + mBound.toString() + ")";
	}

	public boolean isToday() {
		return isToday;
	}

	public void setToday(boolean isToday) {
		this.isToday = isToday;
	}

	public boolean isLastMonth() {
		return isLastMonth;
	}

	public void setLastMonth(boolean isLastMonth) {
		this.isLastMonth = isLastMonth;
	}

	public boolean isNextMonth() {
		return isNextMonth;
	}

	public void setNextMonth(boolean isNextMonth) {
		this.isNextMonth = isNextMonth;
	}

}
