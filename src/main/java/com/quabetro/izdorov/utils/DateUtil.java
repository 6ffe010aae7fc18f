/*
 * Date helpers for the app. Dates are built at local midnight by writing year, month and day as a
 * "yyyyMMdd" string and parsing it, and can be wrapped as DateEx. Other methods read date fields,
 * shift dates by days or months, and format dates with patterns from string resources and the
 * locale from HPModel. Parse failures are printed and give null instead of throwing.
 */
package com.quabetro.izdorov.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.model.enums.Month;
import com.quabetro.izdorov.model.enums.WeekDay;
import com.quabetro.izdorov.model.ext.DateEx;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

public class DateUtil {

	public static final int		MILISECONDS_IN_DAY			= 86400000;							// 3600
																								// *1000*24

	public static final int		MIN_YEAR					= 0;

	public static final int		MAX_YEAR					= 3000;

	public static final int		TIME_SHIFT_CHANGES_MODULE	= 1000;

	public static final int		FIRST_MONTH		 			= 1;

	public static final int		FIRST_DAY		 			= 1;

	/**
	 * Years below 100 get a "20" prefix and months and days are zero-padded, so (24, 3, 7) becomes
	 * "20240307", which is 7 March 2024 at local midnight. The month is 1-based.
	 */
	public static Date initDate(int year, int month, int day) {
		SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMdd");
		Date date = null;
		StringBuilder strDate = new StringBuilder(
				(year < 100 ? "20" : ""))
				.append(year).append(month < 10 ? "0" : "").append(month).append(day < 10 ? "0" : "").append(day);
		try {
			date = new Date(date_format.parse(strDate.toString()).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * A "0" is appended before FIRST_DAY, so (2024, 11) becomes "20241101", the first of the
	 * month.
	 */
	public static Date initDate(int year, int month) {
		SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMdd");
		Date date = null;
		StringBuilder strDate = new StringBuilder(
				(year < 100 ? "20" : ""))
				.append(year).append(month < 10 ? "0" : "").append(month).append("0").append(FIRST_DAY);
		try {
			date = new Date(date_format.parse(strDate.toString()).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Multiplies the millisecond value by 1000, so the input's value is read as seconds. For
	 * example, a value of 5 becomes 5000 ms.
	 */
	public static Date getDateFromSyncLongToken(Date date) {
		return new Date(date.getTime() * 1000);
	}

	/**
	 * Removes the time of day by rebuilding the date from its default-calendar year, month and
	 * day.
	 */
	public static Date initDate(Date _date) {
		int year = getYearFromDate(_date);
		int month = getMonthFromDate(_date);
		int day = getDayFromDate(_date);

		SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMdd");
		Date date = null;
		StringBuilder strDate = new StringBuilder(
				(year < 100 ? "20" : ""))
				.append(year).append(month < 10 ? "0" : "").append(month).append(day < 10 ? "0" : "").append(day);
		try {
			date = new Date(date_format.parse(strDate.toString()).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Returns null when the underlying parse failed.
	 */
	public static DateEx initDateEx(int year, int month, int day) {
		Date date = initDate(year, month, day);
		return date != null ? new DateEx(date.getTime()) : null;
	}

	/**
	 * Keeps the exact instant without truncating it. Null in gives null out.
	 */
	public static DateEx initDateEx(Date _date) {
		return _date != null ? new DateEx(_date.getTime()) : null;
	}

	/**
	 * Shows the "today" label when the date falls on today, otherwise uses the localized panel
	 * format.
	 */
	public static String getFullDateOrToday(Context context, Date date) {
		// Both calendars use the HPModel locale, and a date counts as today only when day of
		// month, month and year all match the current device time.
		Calendar calendar = Calendar.getInstance(HPModel.getInstance().getLocale());
		calendar.setTime(date);
		String dateText = null;
		Calendar myCalendar = Calendar.getInstance(HPModel.getInstance().getLocale());
		myCalendar.setTime(new Date());

		if (myCalendar.get(Calendar.DATE) == calendar.get(Calendar.DATE)
				&& myCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
				&& myCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
			dateText = ResourceManager.getStringValue(R.string.label_today);
		} else {

			// The display pattern comes from the date_format_date_panel string resource.
			SimpleDateFormat dateFormat = new SimpleDateFormat(context.getResources().getString(R.string.date_format_date_panel), HPModel.getInstance()
					.getLocale());
			dateText = dateFormat.format(calendar.getTime());

		}
		return dateText;
	}

	public static String getMonthAndYearOrToday(Date date) {

		Calendar myCalendar = Calendar.getInstance();
		myCalendar.setTime(HPModel.getInstance().getCurrentDate());

		StringBuffer buf = new StringBuffer();
		// Calendar.MONTH is zero-based, so 1 is added before passing it to Month.getMonth, and
		// then the year is appended after a space.
		buf.append(Month.getMonth(myCalendar.get(Calendar.MONTH) + 1));
		buf.append(" ");
		buf.append(myCalendar.get(Calendar.YEAR));
		return buf.toString();

	}

	public static String getDateMonthAndYear(Context context, Date date) {

		// Uses the system's long date format for the given context.
		return DateFormat.getLongDateFormat(context).format(date);

	}

	public static String formatDate(Date date, int formatId) {
		// The pattern comes from the string resource formatId and is applied with the default
		// locale.
		SimpleDateFormat formatter = new SimpleDateFormat(ResourceManager.getStringValue(formatId));
		return formatter.format(date);
	}

	public static int getYearFromDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.YEAR);
	}

	public static int getMonthFromDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// The month is converted to 1-based to match the month argument of initDate.
		return cal.get(Calendar.MONTH) + 1;
	}

	public static int getDayFromDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.DATE);
	}

	public static DateEx getMinDate() {
		return initDateEx(1900, FIRST_MONTH, FIRST_DAY);
	}

	public static DateEx getMinDateForWeatherCorrelation() {
		return initDateEx(2011, FIRST_MONTH, FIRST_DAY);
	}

	/**
	 * Date.setDate rolls over month ends, so 10 January plus 90 days gives 10 April in a non-leap
	 * year. The time of day is kept because initDateEx(Date) does not truncate.
	 */
	public static DateEx getMaxDate() {
		Date today = new Date();
		today.setDate(today.getDate() + 90);
		return initDateEx(today);
	}

	public static Date addDays(Date date, int numOfDays) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Adding to DAY_OF_YEAR carries into the next or previous year, and a negative numOfDays
		// moves backward.
		cal.add(Calendar.DAY_OF_YEAR, numOfDays);
		return cal.getTime();
	}

	public static Date addMonth(Date date, int numOfMonth) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar.add clamps the day to the target month's length, so 31 January plus one month
		// gives the last day of February.
		cal.add(Calendar.MONTH, numOfMonth);
		return cal.getTime();
	}

	public static boolean checkIfDateInWeekDaySet(Date date, Set<WeekDay> weekDaySet) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and is compared with
		// WeekDay.getDayOfWeek. An empty set returns false.
		int day = cal.get(Calendar.DAY_OF_WEEK);

		for (WeekDay item : weekDaySet) {
			if (item.getDayOfWeek() == day) {
				return true;
			}
		}
		return false;
	}

	public static int getDaysBetweenDates(Date date1, Date date2) {
		// Long division truncates toward zero before the absolute value is taken, so 36 hours
		// gives 1 day and the argument order makes no difference.
		return Math.abs((int) ((date1.getTime() - date2.getTime()) / (MILISECONDS_IN_DAY)));
	}

	
	public static Date getDate(String dateString,int dateFormat){
		ResourceManager.getInstance();
		String formatDate = ResourceManager.getStringValue(dateFormat);
		SimpleDateFormat formatter = new SimpleDateFormat(formatDate);
		// Stays null if the text does not match the resource pattern.
		DateEx result = null;
		try {
			 result = new DateEx(formatter.parse(dateString).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String getLabTestHistoryDate(Date date) {
		// The pattern comes from app resources and is applied with the HPModel locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat(HPApplication.getInstance().getResources().getString(R.string.date_format_lab_test_history) ,
				HPModel.getInstance().getLocale());
		return dateFormat.format(date);
	}
}
