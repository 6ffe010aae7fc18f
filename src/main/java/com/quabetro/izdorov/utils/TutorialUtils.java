/*
 * Maps tutorial page constants to slide data and returns the slides as a list in page order. Only
 * the first page gets a string resource as the last constructor argument; the others pass 0.
 */
package com.quabetro.izdorov.utils;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.other.TutorialData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TutorialUtils {
    private static Map<Integer, TutorialData> TUTORIAL_RESOURCES = new HashMap<Integer, TutorialData>();

	static {
		TUTORIAL_RESOURCES.put(Constants.TUTORIAL_ITEM_FIRST_PAGE, new TutorialData("","", R.drawable.bg_slide1, R.string.tutorial_url_first_slide));
		TUTORIAL_RESOURCES.put(Constants.TUTORIAL_ITEM_SECOND_PAGE, new TutorialData("","", R.drawable.bg_slide2, 0));
		TUTORIAL_RESOURCES.put(Constants.TUTORIAL_ITEM_THIRD_PAGE, new TutorialData("","", R.drawable.bg_slide3, 0));
		TUTORIAL_RESOURCES.put(Constants.TUTORIAL_ITEM_FOURTH_PAGE, new TutorialData("","", R.drawable.bg_slide4, 0));
		TUTORIAL_RESOURCES.put(Constants.TUTORIAL_ITEM_FIFTH_PAGE, new TutorialData("","", R.drawable.bg_slide5, 0));
	}

	public static ArrayList<TutorialData> getTutorialListData() {
		ArrayList<TutorialData> result = new ArrayList<TutorialData>();
		
		// Each number from 1 to TUTORIAL_MAX_PAGES is used as a map key, so the list holds null
		// for any number with no entry.
		for (int i = 1; i <= Constants.TUTORIAL_MAX_PAGES; i++) {
			result.add(TUTORIAL_RESOURCES.get(i));
		}
		return result;
	}
}
