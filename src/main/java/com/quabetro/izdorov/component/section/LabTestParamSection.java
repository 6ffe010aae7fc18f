/*
 * Shows one editable lab parameter row: a title, a value limited by InputDataFilter(4, 2), and a
 * unit, all filled once from the constructor's strings when the layout is built. The cursor
 * appears when the value is touched and is hidden when the keyboard's Done action fires.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.utils.InputDataFilter;

public class LabTestParamSection extends Section {
	private SectionContainer sc1;

	private Context context;
	// Title
	private TextView title, unit;
	// Value
	private EditText value;
	// Modal
	private String titleText, unitText, valueText;

	public LabTestParamSection(Context context, String titleText,
			String unitText, String valueText) {
		super(context);
		this.titleText = titleText;
		this.unitText = unitText;
		this.valueText = valueText;
		initSection(null, null, null);
	}

	@Override
	protected void initDefaultLayout() {
		inflateXml(R.layout.section_lab_test_param);
		title = (TextView) findViewById(R.id.title);
		value = (EditText) findViewById(R.id.value);
		unit = (TextView) findViewById(R.id.unit);
		value.setFilters(new InputFilter[] { new InputDataFilter(4, 2) });
		value.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				value.setCursorVisible(true);
				// Returning false lets the EditText still handle the touch, so focus and the
				// keyboard work as usual.
				return false;
			}
		});
		value.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					value.setCursorVisible(false);
				}
				// Returning false keeps the editor's default handling of the action.
				return false;
			}
		});

		// Runs only after all three views are found, since initData writes into them.
		initData();
	}

	private void initData() {
		title.setText(titleText);
		String cV = correctValue(valueText);
		value.setText(cV);
		unit.setText(unitText);
	}

	@Override
	public Object getData() {
		return null;
	}

	@Override
	public void setData(Object data) {
	}

	/**
	 * Drops a trailing '.0' or '.': '12.0' and '12.' both become '12', while '12.5' is kept. The
	 * input must not be null.
	 */
	private String correctValue(String value) {
		String val;
		if (value.endsWith(".0")) {
			val = value.replace(".0", "");
		} else if (value.endsWith(".")) {
			val = value.replace(".", "");
		} else {
			val = value;
		}
		return val;
	}
}
