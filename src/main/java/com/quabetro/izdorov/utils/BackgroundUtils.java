/*
 * Chooses a background drawable for a date from the hour of the day and a background type. Each
 * hour maps to a slot number from 1 to 4, and that number is added to type 10 or 20 to form the
 * key into MENU_RESOURCES. Any other type falls back to the white color resource.
 */
package com.quabetro.izdorov.utils;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.constant.Constants;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BackgroundUtils {

	private static long			morning		= 1L;

	private static long			noon		= 2L;

	private static long			evening		= 3L;

	private static long			night		= 4L;

	/**
	 * Filled once in the static block. Morning, noon, evening and night images are shared by both
	 * background families.
	 */
	private static Map<Long, Integer>	MENU_RESOURCES = new HashMap<Long, Integer>();

	static {
		MENU_RESOURCES.put(Constants.BACKGROUNG_MEDICAMENT_MORNING, R.drawable.morning_bg);
		MENU_RESOURCES.put(Constants.BACKGROUNG_MEDICAMENT_NOON, R.drawable.day_bg);
		MENU_RESOURCES.put(Constants.BACKGROUNG_MEDICAMENT_EVENING, R.drawable.evening_bg);
		MENU_RESOURCES.put(Constants.BACKGROUNG_MEDICAMENT_NIGHT, R.drawable.night_bg);
		MENU_RESOURCES.put(Constants.BACKGROUNG_SELF_MEASUREMENT_MORNING, R.drawable.morning_bg);
		MENU_RESOURCES.put(Constants.BACKGROUNG_SELF_MEASUREMENT_NOON, R.drawable.day_bg);
		MENU_RESOURCES.put(Constants.BACKGROUNG_SELF_MEASUREMENT_EVENING, R.drawable.evening_bg);
		MENU_RESOURCES.put(Constants.BACKGROUNG_SELF_MEASUREMENT_NIGHT, R.drawable.night_bg);
	};

	public static int getBckgrounByDateAndBackgroundType(Date date, int backgroundType) {
		long timeNumber = getTimeOfDay(date);

		if (timeNumber != 0) {
			// resource keys are the background type plus the time of day
			switch (backgroundType) {
				case 10:
					// For example, at 15:00 the slot is noon (2), so type 20 looks up key 22.
					return MENU_RESOURCES.get(10L + timeNumber);
				case 20:
					return MENU_RESOURCES.get(20L + timeNumber);

				default:
					break;
			}
		}
		// Reached for any type other than 10 or 20.
		return R.color.white;

	}

	/**
	 * Uses the local hour from Date.getHours. Hours 5–11 give morning, 12–17 give noon and 18–21
	 * give evening.
	 */
	private static long getTimeOfDay(Date date) {
		if (date.getHours() >= 5 && date.getHours() < 12) {
			return morning;

		} else if (date.getHours() >= 12 && date.getHours() < 18) {
			return noon;

		} else if (date.getHours() >= 18 && date.getHours() < 22) {
			return evening;
		} else if (date.getHours() < 22 && date.getHours() >= 5) {
			return 0L;
		}
		// Hours 22–23 and 0–4 reach this line. For example, 23:00 and 03:00 both return night (4).
		return night;
	}
}
