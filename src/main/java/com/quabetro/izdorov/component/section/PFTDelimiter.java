/*
 * Inflates a fixed layout with no views to fill; getData returns null and setData ignores its
 * argument.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;

import com.quabetro.izdorov.R;

public class PFTDelimiter extends Section {

	public PFTDelimiter(Context context) {
		super(context);
		initSection(null, null, null);
	}

	@Override
	protected void initDefaultLayout() {
		inflateXml(R.layout.section_pft_delimiter);
	}

	@Override
	public Object getData() {
		return null;
	}

	@Override
	public void setData(Object data) {
	}

}
