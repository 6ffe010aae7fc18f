/*
 * One labelled profile field inside a Section, shown as a text box, a number box or both,
 * depending on which initial values are non-null. initDefaultLayout inflates the layout, fills the
 * fields and then wires the listeners. The cursors start hidden and reappear on touch. getValue
 * reads the text box if a text value was given, otherwise the number box.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.utils.InputDataFilter;

public class ProfileParameterSection extends Section {

	private String valueNumber;
	private EditText inputFieldNumber;
	private String valueText;
	private EditText inputFieldText;

	private String subTitleText;
	private TextView subTitle;
	private LinearLayout delimiter;

	/**
	 * The values are stored before initSection is called; initData reads them when the default
	 * layout is built.
	 */
	public ProfileParameterSection(Context context,String subTitleText,String valueText, String valueNumber) {
		super(context);
		this.valueText = valueText;
		this.valueNumber = valueNumber;
		this.subTitleText = subTitleText;
		initSection(null, null, null);
	}

	@Override
	protected void initDefaultLayout() {
		inflateXml(R.layout.section_profile_param);
		delimiter = (LinearLayout) findViewById(R.id.delimiter);
		inputFieldNumber = (EditText) findViewById(R.id.input_field_number);
		inputFieldText = (EditText) findViewById(R.id.input_field_text);
		subTitle = (TextView) findViewById(R.id.sub_title);

		initData();
		initListeners();

	}

	private void initData() {
		// A field is made visible only when its value is non-null.
		if (valueText != null) {
			inputFieldText.setVisibility(View.VISIBLE);
			inputFieldText.setText(valueText);
		}
		if (valueNumber != null) {
			inputFieldNumber.setVisibility(View.VISIBLE);
			setValue(valueNumber);
		}
		subTitle.setText(subTitleText);
		// Passing false hides both cursors until the user touches a field.
		setCursorInvisible(false);
	}

	private void initListeners() {
		inputFieldNumber.setFilters(new InputFilter[] { new InputDataFilter(4, 2) });

		inputFieldNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				String newValue = s.toString();

				if (valueNumber != null) {
					String oldValue = valueNumber;
				}
				// Prefixes a leading dot with zero, so .5 becomes 0.5, and moves the cursor to the
				// end. setText fires this watcher again, but the new text starts with 0, so it
				// does not repeat.
				if (newValue != null && newValue.startsWith(".")) {
					newValue = "0" + newValue;
					inputFieldNumber.setText(newValue);
					inputFieldNumber.setSelection(inputFieldNumber.getText().length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				updateText();
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateText();

			}

			private void updateText() {

			}
		});

		inputFieldNumber.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Shows both cursors on touch; returning false lets the field still handle the
				// touch itself.
				setCursorInvisible(true);
				return false;
			}
		});

		inputFieldText.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setCursorInvisible(true);
				return false;
			}
		});

		inputFieldNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Hides the cursor when the keyboard's Done action is used; returning false keeps
				// the default handling of that action.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					inputFieldNumber.setCursorVisible(false);
				}
				return false;
			}
		});

		inputFieldText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					inputFieldText.setCursorVisible(false);
				}
				return false;
			}
		});
	}

	@Override
	public Object getData() {
		return null;
	}

	@Override
	public void setData(Object data) {
	}

	/**
	 * Drops a trailing .0, so 70.0 is shown as 70; value must not be null.
	 */
	public void setValue(String value) {
		valueNumber = value;
		if (value.endsWith(".0")) {
			valueNumber = value.replace(".0", "");
		}
		inputFieldNumber.setText(valueNumber);
	}

	public String getValue() {
		// A text value given at construction decides which box is read, even if the number box is
		// also shown.
		if (valueText != null) {
			return inputFieldText.getText().toString();
		} else {
			return inputFieldNumber.getText().toString();
		}
	}

	/**
	 * The argument is the cursor visibility: true shows both cursors and false hides them.
	 */
	public void setCursorInvisible(boolean isVisible) {
		inputFieldNumber.setCursorVisible(isVisible);
		inputFieldText.setCursorVisible(isVisible);
	}

	public void setDelimiterVisible(boolean isVisible) {
		// GONE also frees the delimiter's space in the layout.
		delimiter.setVisibility(isVisible ? View.VISIBLE:View.GONE);
	}
	
}
