/*
 * Helpers for graph screens: they build full-width styled toggle buttons, find a button by view id
 * in a list, and reset the graph state held in HPRuntimeModel when leaving.
 */
package com.quabetro.izdorov.utils;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPRuntimeModel;

import java.util.List;

public class GraphActivityUtils {

	/**
	 * Resolves the string resource and then uses the String overload.
	 */
	public static ToggleButton createToggleButton(Context context, int id, int text) {
		String value = context.getResources().getString(text);
		return createToggleButton(context, id, value);
	}

	public static ToggleButton createToggleButton(Context context, int id, String text) {
		ToggleButton toggleButton = new ToggleButton(context);
		toggleButton.setId(id);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Adds a 15-pixel bottom margin so stacked buttons have space between them.
		lp.setMargins(0, 0, 0, 15);
		toggleButton.setLayoutParams(lp);
		toggleButton.setBackgroundResource(R.drawable.selector_toggle_middle);
		toggleButton.setText(text);
		// ToggleButton shows textOn or textOff depending on its state, so setting both to the
		// label keeps the same text when it is toggled.
		toggleButton.setTextOff(toggleButton.getText());
		toggleButton.setTextOn(toggleButton.getText());
		toggleButton.setTextSize(context.getResources().getDimension(R.dimen.custom_dialog_text_size));

		return toggleButton;
	}

	/**
	 * A linear scan that returns the first button with a matching id, or null when none matches or
	 * the list is empty.
	 */
	public static ToggleButton findToogleByID(int id, List<ToggleButton> toggleButtons) {
		ToggleButton toggleButton = null;
		for (int i = 0; i < toggleButtons.size(); i++) {
			toggleButton = toggleButtons.get(i);
			if (toggleButton.getId() == id) {
				return toggleButton;
			}
		}
		return null;
	}

	public static void onBackPressed() {
		// Sets all twelve graph fields of the shared runtime model to null.
		HPRuntimeModel runtimeModel =  HPRuntimeModel.getInstance();
		
		runtimeModel.setGraphAction(null);
		runtimeModel.setGraphEndDate(null);
		runtimeModel.setGraphMarkerLine(null);
		runtimeModel.setGraphModuleType(null);
		runtimeModel.setGraphParam(null);
		runtimeModel.setGraphPeriod(null);
		runtimeModel.setGraphPreviousPeriod(null);
		runtimeModel.setGraphSMParameters(null);
		runtimeModel.setGraphStartDate(null);
		runtimeModel.setGraphUnit(null);
		runtimeModel.setGraphTitle(null);
		runtimeModel.setGraphSMMinMaxValue(null);

	}

}
