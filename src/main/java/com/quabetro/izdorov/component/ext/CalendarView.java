/*
 * A month-grid calendar drawn on an ImageView. It fills a 6x7 grid of Cell objects from Android's
 * MonthDisplayHelper, sizes itself to five or six rows, and draws those rows under a weekday
 * header. init must run first, because it computes the static layout metrics and the helper; the
 * grid itself is built only by setTimeInMillis, updatePeriod, goToday or a month change. When a
 * touch is released over a day, that day becomes selected; over a gray adjacent-month day, the
 * view moves a month instead. Both paths write the resulting date into HPModel's current date,
 * notify the cell-touch listener and run the optional SCallback.
 */
package com.quabetro.izdorov.component.ext;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.model.enums.CalendarType;
import com.quabetro.izdorov.model.enums.WeekDay;
import com.quabetro.izdorov.model.enums.ext.CellActivityType;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.ViewUtils;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;

/**
 * Control for the calendar.
 */
public class CalendarView extends ImageView {
	
	private static final String TAG = "CalendarView";
	
	/**
	 * The layout metrics are static, so every instance shares the values from the last
	 * initCalendarView call.
	 */
	private static int WEEK_TOP_MARGIN;
	private static int WEEK_LEFT_MARGIN;
	private static int WEEK_HEIGHT;
	private static int CELL_MARGIN_TOP;
	private static int CELL_MARGIN_LEFT;
	private static int CELL_WIDTH;

	private static int CELL_HEIGH;
	private static float CELL_TEXT_SIZE;
	private static float CELL_TITLE_TEXT_SIZE;
	private static float CELL_TEXT_SIZE_SMALL;

	/**
	 * Created in initCalendarView; only setTimeInMillis moves it, and getDate returns it as is.
	 */
	private Calendar mRightNow = null;
	private Cell mToday = null;
	/**
	 * initCells always fills all 42 cells, even when only five rows are drawn.
	 */
	private Cell[][] mCells = new Cell[6][7];


	private SCallback changeCurDate;
	MonthDisplayHelper mHelper;
	HeaderCell[] weekTitle;

	/**
	 * The day that initCells marks as selected. Taps, month moves and updatePeriod set it.
	 */
	int currentDay;
	float oldTouchValue;
	private OnCellTouchListener mOnCellTouchListener = null;
	private static boolean isMoving = false;
	Boolean bSlideStarts = false;

	int controlHeight, controlWidth;
	Cell selectedCell = null;
	/**
	 * Read in onCellClicked, so set it before a gray next-month cell can be tapped.
	 */
	private CalendarType calType;

	public interface OnCellTouchListener {
		/**
		 * How to respond when a cell is touched
		 * 
		 * @param cell
		 *            The cell touched
		 */
		public void onTouch(Cell cell);

		public void onMonthUpdated();
		
		public void onHeaderTouch();
		
		public void onCurrentDateTouch();

	}

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The width is stored before initCalendarView runs because CELL_WIDTH is derived from
	 * controlWidth.
	 */
	public void init(int width, int height, SCallback changeCurDate) {
		this.changeCurDate = changeCurDate;
		controlHeight = height;
		controlWidth = width;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
		setLayoutParams(lp);
		initCalendarView();
	}

	public void paintHeader(String header) {
	}

	/**
	 * Updates the state of a cell.
	 * 
	 * @param year
	 *            The year of the day to update.
	 * @param month
	 *            The month of the day to update.
	 * @param day
	 *            The day to update.
	 * @param cellType
	 *            The new state.
	 * @param calType
	 *            The calendar type the state belongs to.
	 * @param update
	 *            Whether or not to force a redraw.
	 */
	public void setCellState(int year, int month, int day, CellActivityType cellType, CalendarType calType, boolean update) {
		// The month is 0-based, as in MonthDisplayHelper, and a day outside the displayed month is
		// ignored.
		if (getMonth() == month && getYear() == year) {
			Cell dayCell = getCell(day);
			if (dayCell != null) {
				dayCell.setState(cellType, calType);
			}

			if (update) {
				invalidate();
			}
		}
	}

	/**
	 * Gray cells are skipped because they repeat day numbers from the adjacent months. The first
	 * null cell means the grid is not built yet, so the method returns null.
	 */
	private Cell getCell(int day) {
		for (Cell[] week : mCells) {
			for (Cell cell : week) {
				if (cell == null)
					return null;
				if (!(cell instanceof GrayCell) && cell.getDayOfMonth() == day)
					return cell;
			}
		}
		return null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Only ACTION_UP acts. Returning true for every event keeps the whole gesture coming to
		// this view.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			oldTouchValue = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			onCellClicked(ev);
			break;
		}
		return true;
	}

	/**
	 * Updates selection state of cells accroding to a new touch event
	 * 
	 * @param ev
	 *            Event being faced.
	 */
	private void onCellClicked(MotionEvent ev) {

		for (Cell[] week : mCells) {
			for (Cell cell : week) {
				// The first cell whose rect contains the release point handles it.
				if (!cell.hitTest((int) ev.getX(), (int) ev.getY()))
					continue;
				if (!(cell instanceof GrayCell)) {
					// selectedCell is assigned before getDay() builds the model date, so that date
					// uses the tapped day. The month is 0-based, hence the +1.
					chooseDay(cell);
					invalidate();
					selectedCell = cell;
					currentDay = cell.getDayOfMonth();

					mOnCellTouchListener.onTouch(cell);
					HPModel.getInstance().setCurrentDate(DateUtil.initDate(getYear(), getMonth() + 1, getDay()));
					if (changeCurDate != null)
						changeCurDate.run(null);
					return;
				} else {
					selectedCell = null;
					// A previous-month cell always goes back. A next-month cell goes forward
					// unless the type is SELF_MEASUREMENT and the model's current month index
					// equals today's; only the month index is compared, not the year.
					if (cell.isLastMonth)
						previousMonth();
					else if (cell.isNextMonth)
						if (!calType.equals(CalendarType.SELF_MEASUREMENT) || HPModel.getInstance().getCurrentDate().getMonth() != new Date().getMonth())
							nextMonth();
					return;
				}
			}
		}
	}

	/**
	 * Update a cell as being selected, and hence update all others as not
	 * selected
	 * 
	 * @param choosenDay
	 *            The selected cell
	 */
	private void chooseDay(Cell choosenDay) {
		// Every cell is cleared, gray ones included, before the chosen one is set.
		for (Cell[] week : mCells)
			for (Cell cell : week)
				cell.choose(false);
		choosenDay.choose(true);
	}

	private void initCalendarView() {
		mRightNow = Calendar.getInstance();
		Resources resources = getResources();

		
		// MonthDisplayHelper(year, month) starts weeks on Sunday, which matches the header order
		// built in initCells.
		mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR), mRightNow.get(Calendar.MONTH));

		WEEK_TOP_MARGIN = (int) ViewUtils.getPxFromDip(resources.getDimension(R.dimen.week_top_margin));
		WEEK_LEFT_MARGIN = 0;
		WEEK_HEIGHT = (int) ViewUtils.getPxFromDip(resources.getDimension(R.dimen.week_height));
		CELL_MARGIN_TOP = (int) ViewUtils.getPxFromDip(resources.getDimension(R.dimen.cell_margin_top));
		CELL_MARGIN_LEFT = (int)ViewUtils.getPxFromDip(1);
		
		// The coefficient is a percentage. For example, a width of 700 gives CELL_WIDTH 100, and a
		// coefficient of 125 gives 1.25 and CELL_HEIGH 80.
		float coef = resources.getInteger(R.integer.calendar_width_coef) / 100f;
		CELL_WIDTH = controlWidth / 7;
		CELL_HEIGH = (int) (CELL_WIDTH / coef);
		
		CELL_TEXT_SIZE = ViewUtils.getPxFromDip(resources.getDimension(R.dimen.cell_text_size));
		CELL_TEXT_SIZE_SMALL = ViewUtils.getPxFromDip(resources.getDimension(R.dimen.cell_smalltext_size));
		Cell.CELL_TEXT_SIZE_SMALL_LABEL = ViewUtils.getPxFromDip(resources.getDimension(R.dimen.cell_smalltext_size_label));
		CELL_TITLE_TEXT_SIZE = ViewUtils.getPxFromDip(resources.getDimension(R.dimen.cell_title_text_size));
		
		// Gives the view the drawable that setFrame reads.
		this.setImageResource(R.color.white);
		initHeight();
	}

	/**
	 * Calculate which cells need to be drawn
	 * 
	 * @return Which cells need to be drawn
	 */
	private int calculateNeededRows() {
		// If column 0 of the sixth row is still in the month, six rows are needed. For example, a
		// 31-day month whose first day is a Saturday spills into row six.
		return mHelper.isWithinCurrentMonth(5, 0) ? 6 : 5;
	}

	/* sets up the cells based on starting day */
	private void initCells() {
		class _calendar {
			public int day;
			public boolean thisMonth = false;
			public boolean lastMonth = false;
			public boolean nextMonth = false;

			public _calendar(int day, boolean isIt, boolean last, boolean nextMonth) {
				this.day = day;
				this.thisMonth = isIt;
				this.lastMonth = last;
				this.nextMonth = nextMonth;
			}

			public _calendar(int day, boolean last, boolean nextMonth) {
				this(day, false, last, nextMonth);
			}
		}

		_calendar[][] tmp = new _calendar[6][7];
		// sNO stays true until the first in-month cell, so the leading gray cells count as last
		// month. sNM turns true afterwards, so the trailing ones count as next month.
		boolean sNO = true;
		boolean sNM = false;

		for (int i = 0; i < tmp.length; i++) {
			int[] digitCalendar = mHelper.getDigitsForRow(i);

			for (int j = 0; j < digitCalendar.length; j++) {
				if (mHelper.isWithinCurrentMonth(i, j)) {
					tmp[i][j] = new _calendar(digitCalendar[j], true, false, false);
					sNO = false;
					sNM = true;
				} else {
					tmp[i][j] = new _calendar(digitCalendar[j], sNO, sNM);
				}
			}
		}

		try {
			Class _DateUtils = DateUtils.class;
			Class[] argTypes = new Class[] {int.class, int.class};
			Method monthTitle = _DateUtils.getMethod("getStandaloneMonthString", argTypes);
			DateUtils dateClass = new DateUtils();
			Object[] args = new Object[] {new Integer(getMonth()), new Integer(10)};
			Object resultObj = monthTitle.invoke(dateClass, args);
			String mFormat = (String) resultObj;
			String title = mFormat + " " + getYear();

		} catch (Exception e) {
		}

		weekTitle = new HeaderCell[7];
		String[] weekDays = {WeekDay.SUN.getValue(), WeekDay.MON.getValue(), WeekDay.TUE.getValue(), WeekDay.WED.getValue(), WeekDay.THU.getValue(), WeekDay.FRI.getValue(), WeekDay.SAT.getValue()};
		for (int i = 0; i < 7; i++) {
			// The header sits in a WEEK_HEIGHT band ending exactly at CELL_MARGIN_TOP, which is
			// the top of the first cell row.
			weekTitle[i] = new HeaderCell(weekDays[i], new Rect(CELL_WIDTH * i, CELL_MARGIN_TOP - WEEK_HEIGHT, CELL_WIDTH * (i + 1), CELL_MARGIN_TOP), CELL_TEXT_SIZE, false);
		}

		final Calendar today = Calendar.getInstance();
		int thisDay = 0;
		mToday = null;
		// thisDay stays 0 when today's month is not shown. No cell has day 0, so no cell becomes
		// mToday.
		if (mHelper.getYear() == today.get(Calendar.YEAR) && mHelper.getMonth() == today.get(Calendar.MONTH)) {
			thisDay = today.get(Calendar.DATE);
		}

		// today's number needs some flair
		Rect Bound = new Rect();
		// Bound walks the grid; each cell gets its own copy, so the later offsets don't move cells
		// already built.
		Bound.left = CELL_MARGIN_LEFT;
		Bound.right = CELL_MARGIN_LEFT + CELL_WIDTH;
		Bound.top = CELL_MARGIN_TOP;
		Bound.bottom = CELL_MARGIN_TOP + CELL_HEIGH;

		for (int i = 0; i < mCells.length; i++) {
			for (int j = 0; j < mCells[i].length; j++) {
				if (tmp[i][j].thisMonth) {
					// Columns 0 and 6 are Sunday and Saturday, and they are drawn red.
					if (j == 0 || j == 6) {
						mCells[i][j] = new RedCell(tmp[i][j].day, new Rect(Bound), CELL_TEXT_SIZE);
					} else {
						mCells[i][j] = new Cell(tmp[i][j].day, new Rect(Bound), CELL_TEXT_SIZE);
					}
				} else {
					mCells[i][j] = new GrayCell(tmp[i][j].day, new Rect(Bound), CELL_TEXT_SIZE);
					mCells[i][j].setLastMonth(tmp[i][j].lastMonth);
					mCells[i][j].setNextMonth(tmp[i][j].nextMonth);
				}

				Bound.offset(CELL_WIDTH, 0);

				if (tmp[i][j].day == thisDay && tmp[i][j].thisMonth) {
					mToday = mCells[i][j];
					mToday.setToday(true);
					// today is always choosen
					mToday.choose(true);
				}
				// This can select a second cell alongside today, since both are chosen without
				// clearing the other.
				if (tmp[i][j].day == currentDay && tmp[i][j].thisMonth) {
					selectedCell = mCells[i][j];
					selectedCell.choose(true);
				}
			}

			// Moves to the next row and back to the left edge.
			Bound.offset(0, CELL_HEIGH);
			Bound.left = CELL_MARGIN_LEFT;
			Bound.right = CELL_MARGIN_LEFT + CELL_WIDTH;
		}
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		getDrawable().getBounds();
		// The height is recomputed on every frame change, so it follows the current helper month.
		initHeight();
		return super.setFrame(l, t, r, b);
	}

	private void initHeight() {
		// For example, CELL_MARGIN_TOP 40 and CELL_HEIGH 80 give 520 px for six rows and 440 px
		// for five.
		int newHeight = CELL_MARGIN_TOP + CELL_HEIGH *  calculateNeededRows();
		this.controlHeight = newHeight;

		// Keeps the current width but replaces the params with LinearLayout ones. getLayoutParams
		// must already be set, which init does.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getLayoutParams().width, newHeight);
		this.setLayoutParams(lp);
	}

	/**
	 * Leaves currentDay unchanged, so the previous selection's day is reselected if that day is in
	 * the new month.
	 */
	public void setTimeInMillis(long milliseconds) {
		mRightNow.setTimeInMillis(milliseconds);
		mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR), mRightNow.get(Calendar.MONTH));
		initHeight();
		initCells();
		invalidate();
	}

	public int getYear() {
		return mHelper.getYear();
	}

	public int getMonth() {
		return mHelper.getMonth();
	}

	public int getDay() {
		// Falls back to day 1 when no cell is selected.
		return selectedCell != null ? selectedCell.getDayOfMonth() : 1;
	}

	public void nextMonth() {
		mHelper.nextMonth();
		final Calendar today = Calendar.getInstance();
		// Lands on today when the new month is the real current month, and on day 1 otherwise. The
		// model is updated before the cells are rebuilt with that selection.
		if (mHelper.getYear() == today.get(Calendar.YEAR) && mHelper.getMonth() == today.get(Calendar.MONTH)) {
			currentDay = today.get(Calendar.DATE);
		} else {
				currentDay = 1;
		}
		HPModel.getInstance().setCurrentDate(DateUtil.initDate(getYear(), getMonth() + 1, currentDay));
		initHeight();
		initCells();
		invalidate();
		mOnCellTouchListener.onMonthUpdated();
		
		if (changeCurDate != null)
			changeCurDate.run(null);
	}
	
	/**
	 * Unlike nextMonth and previousMonth, this updates neither the model nor the listener or
	 * callback.
	 */
	public void updatePeriod(int year, int month, int day) {
		mHelper = new MonthDisplayHelper(year, month);
		currentDay = day;
		initHeight();
		initCells();
		invalidate();
	}

	public void previousMonth() {
		mHelper.previousMonth();
		final Calendar today = Calendar.getInstance();
		if (mHelper.getYear() == today.get(Calendar.YEAR) && mHelper.getMonth() == today.get(Calendar.MONTH)) {
			currentDay = today.get(Calendar.DATE);
		} else {
				currentDay = 1;
		}
		HPModel.getInstance().setCurrentDate(DateUtil.initDate(getYear(), getMonth() + 1, currentDay));
		initHeight();
		initCells();
		invalidate();
		mOnCellTouchListener.onMonthUpdated();
		
		if (changeCurDate != null)
			changeCurDate.run(null);
	}

	public boolean firstDay(int day) {
		return day == 1;
	}

	public boolean lastDay(int day) {
		// Compares against the length of the displayed month, not the month of the argument.
		return mHelper.getNumberOfDaysInMonth() == day;
	}

	public void goToday() {
		final Calendar cal = Calendar.getInstance();

		// Only the helper month changes; currentDay and mRightNow keep their values.
		mHelper = new MonthDisplayHelper(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH));
		initHeight();
		initCells();
		invalidate();
	}

	public Calendar getDate() {
		return mRightNow;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.out.println("-- " + event.getAction());
		super.onTouchEvent(event);
		return true;
	}

	public void setOnCellTouchListener(OnCellTouchListener p) {
		mOnCellTouchListener = p;
	}

	/**
	 * The instanceof checks in getCell and onCellClicked rely on this subclass to recognise
	 * adjacent-month days.
	 */
	private class GrayCell extends Cell {
		public GrayCell(int dayOfMon, Rect rect, float textSize) {
			super(dayOfMon, rect, textSize);
			mPaint.setColor(Color.LTGRAY);
		}
	}

	private class RedCell extends Cell {
		public RedCell(int dayOfMon, Rect rect, float textSize) {
			super(dayOfMon, rect, textSize);
			// ARGB color: partly transparent red.
			mPaint.setColor(0xDDDD0000);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int _i = 0;
		for (Cell[] week : mCells) {
			// The sixth row's cells exist in a five-row month, but they are not drawn.
			if(_i+1>calculateNeededRows())
				break;
			for (Cell cell : week)
				cell.draw(canvas);
			_i ++;
		}
		for (int i = 0; i < 7; i++)
			weekTitle[i].draw(canvas);
	}
	
	public Cell getSelectedCell() {
		return selectedCell;
	}

	public int getLastDay() {
		return mHelper.getNumberOfDaysInMonth();
	}

	public CalendarType getCalType() {
		return calType;
	}

	/**
	 * Call before a next-month cell can be tapped, since onCellClicked dereferences this value.
	 */
	public void setCalType(CalendarType calType) {
		this.calType = calType;
	}
	
}
