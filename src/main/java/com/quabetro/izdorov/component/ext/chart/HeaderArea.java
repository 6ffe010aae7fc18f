/*
 * Draws the chart's date header in the top padding: a row of year labels and, unless only years
 * are requested, a row of month labels. Each label is centred over the span of its period between
 * startDate and endDate, with spans converted to pixels in proportion to days across the width
 * between the left and right paddings. Month names are cut to the longest form that fits every
 * full interior month, and the partial first and last months are fitted on their own. The setters
 * must supply the width, paddings and both dates before draw is called.
 */
package com.quabetro.izdorov.component.ext.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.model.enums.GraphMonth;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HeaderArea {
	
	/**
	 * Levels of month-name length, from longest to shortest: full name, the 100-offset GraphMonth
	 * name, first letter, empty. getMonthLength only ever moves down this scale.
	 */
	private static final int MONTH_MAX = Integer.MAX_VALUE;
	private static final int MONTH_MIDDLE = 3;
	private static final int MONTH_SHORT = 1;
	private static final int MONTH_EMPTY = -1;
	
	public static final int MILISECONDS_IN_DAY = 24 * 60 * 60 * 1000;
	private static final int YEAR_COLOR = R.color.blue_mixed;
	private static final int MONTH_COLOR = R.color.black;
	
	private float mainPaddingTop;
	private float mainPaddingLeft;
	private float mainPaddingRight;
	private Paint yearPaint;
	private Paint monthPaint;
	private Date startDate;
	private Date endDate;
	/**
	 * The current month-name level. getMonth(Calendar) reads it, getMinMonthLength sets it, and
	 * draw resets it on each pass.
	 */
	private int minLength = MONTH_MAX;
	private int controlWidth;
	SimpleDateFormat sdf = new SimpleDateFormat("dd-M-yy");
	
	public void setControlWidth(int controlWidth) {
		this.controlWidth = controlWidth;
	}

	public void setMainPaddingTop(float mainPaddingTop) {
		this.mainPaddingTop = mainPaddingTop;
	}

	public void setMainPaddingLeft(float mainPaddingLeft) {
		this.mainPaddingLeft = mainPaddingLeft;
	}

	public void setMainPaddingRight(float mainPaddingRight) {
		this.mainPaddingRight = mainPaddingRight;
	}
	
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	
	/**
	 * Walks from startDate to each following 1 January, capping the last span at endDate, and
	 * centres the year over each span. A year whose text is as wide as the span or wider is left
	 * blank.
	 */
	private void drawYears(Canvas canvas) {
		yearPaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
		yearPaint = new Paint();
		yearPaint.setTextSize(mainPaddingTop / 3);
		
		Calendar x1year = Calendar.getInstance();
		
		x1year.setTime(startDate);
		
		Calendar xLastYear = Calendar.getInstance();
		xLastYear.setTime(endDate);
		
		Calendar x2year = Calendar.getInstance();
		
		x2year.setTime(x1year.getTime());

		while(x1year.getTime().getTime() < xLastYear.getTime().getTime()) {

			x2year.setTime(x1year.getTime());
			
			x2year.add(Calendar.YEAR, 1);
			x2year.set(Calendar.MONTH, 0);
			x2year.set(Calendar.DAY_OF_MONTH, 1);
			
			Calendar endDate;
			
			if(x2year.getTime().getTime() <= xLastYear.getTime().getTime()) {
				endDate = x2year;
			} else {
				endDate = xLastYear;
			}
			
			int middlePos = getMiddleXFromDates(x1year, endDate);
			
			String year = getYear(x1year, middlePos * 2);
			int wYear = (int)yearPaint.measureText(year);

			int periodPos = getXFromDates(x1year.getTime()) + middlePos - wYear / 2;
			
			yearPaint.setColor(HPApplication.getInstance().getResources().getColor(YEAR_COLOR));
			// Years sit at half of (top padding minus 10), while months sit 15 pixels above the
			// bottom of the top padding.
			canvas.drawText(year, periodPos, (mainPaddingTop - 10) / 2, yearPaint);

			x1year.setTime(x2year.getTime());
		}
	}
	
	private void drawMonths(Canvas canvas) {

		monthPaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
		monthPaint = new Paint();
		monthPaint.setTextSize(mainPaddingTop / 3);
		
		Calendar c1 = Calendar.getInstance();
		
		c1.setTime(startDate);
		
		Calendar cLast = Calendar.getInstance();
		cLast.setTime(endDate);
		
		Calendar c2 = Calendar.getInstance();
		
		c2.setTime(c1.getTime());
		
		Calendar finDate = Calendar.getInstance();
		// getMinMonthLength measures text with monthPaint, so it must run after the paint's size
		// is set above.
		getMinMonthLength();
		while(c1.getTime().getTime() < cLast.getTime().getTime()) {

			c2.setTime(c1.getTime());
			
			c2.add(Calendar.MONTH, 1);
			c2.set(Calendar.DAY_OF_MONTH, 1);
			
			
			if(c2.getTime().getTime() <= cLast.getTime().getTime()) {
				finDate = c2;
			} else {
				finDate = cLast;
			}
			
			int middlePos = getMiddleXFromDates(c1, finDate);
			
			String month = getMonth(c1);
			int wMonth = (int)monthPaint.measureText(month);

			// The first and last months are usually partial, so getMinMonthLength skips them. Here
			// each gets its own level, starting from minLength and measured against the full name.
			if(c1.getTime().getTime() == startDate.getTime() || c2.getTime().getTime() >= endDate.getTime()){
				month = getMonth(c1, getMonthLength(minLength, middlePos, (int)monthPaint.measureText(month), getMonth(c1,MONTH_MAX)));
				wMonth = (int)monthPaint.measureText(month);
			}
			
			int periodPos = getXFromDates(c1.getTime()) + middlePos - wMonth / 2;
			
			monthPaint.setColor(HPApplication.getInstance().getResources().getColor(MONTH_COLOR));
			canvas.drawText(month, periodPos, mainPaddingTop - 15, monthPaint);
			
			c1.setTime(c2.getTime());
		}
	}
	
	public void draw(Canvas canvas,boolean drawOnlyYear) {
		monthPaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
		// getMinMonthLength measures names through getMonth(c1), which reads minLength. Resetting
		// it here makes that measurement use full names instead of the previous pass's shortened
		// ones.
		minLength = MONTH_MAX;
		
		drawYears(canvas);
		if(!drawOnlyYear)
			drawMonths(canvas);
	}
	
	private String getMonth(Calendar year) {
		return getMonth(year, minLength);
	}
	/**
	 * ml selects the form: MONTH_MIDDLE looks up the month index plus 100 in GraphMonth,
	 * MONTH_SHORT keeps the first letter, and MONTH_EMPTY gives an empty string. Any other value
	 * keeps the full name.
	 */
	private String getMonth(Calendar year,int ml) {
		String month;
		if(ml == MONTH_MIDDLE){
			month = GraphMonth.getMonthByID(year.get(Calendar.MONTH)+100);
		}
		else{
				month = GraphMonth.getMonthByID(year.get(Calendar.MONTH));
			switch (ml) {
			case MONTH_SHORT:
				month = month.substring(0, 1);
			break;
			case MONTH_EMPTY:
				month = "";
			break;
			default:
			break;
			} 
		}
		return month;
	}
	
	/**
	 * Finds the shortest level needed by any interior month and stores it in minLength. It skips
	 * the month starting at startDate and any month reaching endDate, and with no interior month
	 * the level stays at MONTH_MAX.
	 */
	private void getMinMonthLength(){
		int ml = MONTH_MAX;
		Calendar c1 = Calendar.getInstance();
		
		c1.setTime(startDate);
		
		Calendar cLast = Calendar.getInstance();
		cLast.setTime(endDate);
		
		Calendar c2 = Calendar.getInstance();
		
		c2.setTime(c1.getTime());
		
		Calendar finDate = Calendar.getInstance();
		while(c1.getTime().getTime() < cLast.getTime().getTime()) {

			c2.setTime(c1.getTime());
			
			c2.add(Calendar.MONTH, 1);
			c2.set(Calendar.DAY_OF_MONTH, 1);
			
			if(c2.getTime().getTime() <= cLast.getTime().getTime()) {
				finDate = c2;
			} else {
				finDate = cLast;
			}
			if(c1.getTime().getTime() == startDate.getTime() || c2.getTime().getTime() >= endDate.getTime()){
				c1.setTime(c2.getTime());
				continue;
			}
			int middlePos = getMiddleXFromDates(c1, finDate);
			
			String month = getMonth(c1);
			int wMonth = (int)monthPaint.measureText(month);
			c1.setTime(c2.getTime());
			
			ml = getMonthLength(ml, middlePos, wMonth, month);
		}
		minLength = ml;
	}
	
	/**
	 * If the name does not fit its span (twice middlePos), tries the first three characters, then
	 * the first character, and otherwise empty; the ml >= checks stop the level from rising. For
	 * example, a 40 px span with a 60 px name whose first three characters measure 30 px gives
	 * MONTH_MIDDLE. The three-character prefix is what gets measured, even though MONTH_MIDDLE
	 * then displays the 100-offset name.
	 */
	private int getMonthLength(int ml, int middlePos, int wMonth,String month){
		if(middlePos*2 <= wMonth ){
			if(ml >= MONTH_MIDDLE && middlePos*2 > monthPaint.measureText(month.substring(0, 3)))
				ml = MONTH_MIDDLE;
			else if(ml >= MONTH_SHORT && middlePos*2 > monthPaint.measureText(month.substring(0, 1)))
				ml = MONTH_SHORT;
			else ml = MONTH_EMPTY;
		}
		return ml;
	}
	
	private String getYear(Calendar year, int space) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		String value = sdf.format(year.getTime());

		int w = (int)yearPaint.measureText(value);
		if(w >= space) value = "";
		return value;
	}
	
	/**
	 * Returns half the span's width in pixels: its days times the plot width, divided by the total
	 * days. For example, 31 days of a 365-day range across 730 px gives 62, so 31 is returned.
	 */
	private int getMiddleXFromDates(Calendar start, Calendar end) {
		float diff = getDaysBetweenDates(start, end) * (controlWidth - mainPaddingLeft - mainPaddingRight) / getDaysBetweenDates(startDate, endDate);
		return (int)diff / 2;
	}
	
	/**
	 * Returns the left padding plus the date's proportional pixel offset from startDate.
	 */
	private int getXFromDates(Date date) {
		return (int)(getDaysBetweenDates(startDate, date) * (controlWidth - mainPaddingLeft - mainPaddingRight) / getDaysBetweenDates(startDate, endDate)) + (int)mainPaddingLeft;
	}	
	
 	/**
 	 * Counts whole days between two instants in either order, truncating, so a 23-hour span gives
 	 * 0.
 	 */
 	public static int getDaysBetweenDates(Calendar date1, Calendar date2) {
		return Math.abs((int)((date1.getTime().getTime() - date2.getTime().getTime()) / MILISECONDS_IN_DAY));
	}
 	
 	public static int getDaysBetweenDates(Date date1, Date date2) {
		return Math.abs((int)((date1.getTime() - date2.getTime()) / MILISECONDS_IN_DAY));
	}
}
