/*
 * Shows a single date in the device's long date format, or empty text when the date is null.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.quabetro.izdorov.R;

import java.util.Date;

public class PFTDate extends Section {

	private Date date;
	private TextView dateTV;
	public PFTDate(Date date, Context context) {
		super(context);
		this.date = date;
		initSection(null, null, null);
	}

	@Override
	protected void initDefaultLayout() {
		inflateXml(R.layout.section_pft_date);
		dateTV = (TextView) findViewById(R.id.date);
		initTiles();
	}
	
	private void initTiles(){
		if(date != null){
			// getLongDateFormat follows the device locale, so wording and order vary between
			// devices.
			String _date =  DateFormat.getLongDateFormat(getContext()).format(date);
			dateTV.setText(_date);
		}else{
			dateTV.setText("");
		}
	}

	@Override
	public Object getData() {
		return null;
	}

	@Override
	public void setData(Object data) {
	}
	
}
