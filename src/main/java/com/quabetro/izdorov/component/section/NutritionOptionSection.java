/*
 * Row showing a food option's name on one side and caller-supplied text on the other; the option
 * itself is returned as data.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodOptionE;

/**
 * Секция для отображения опции приема еды
 */
public class NutritionOptionSection extends Section {
	private FoodOptionE foodOption;
	private TextView leftTitle;
	private TextView rightTitle;
	private String rightText;

	public NutritionOptionSection(final Context context, final FoodOptionE foodOption, final String rightText, final SCallback clickAction) {
		super(context);
		this.rightText = rightText;
		this.foodOption = foodOption;
		initSection(clickAction, null, null);
	}

	
	@Override
	protected void initDefaultLayout() {
		inflateXml(R.layout.section_param_spinner_text);
		// rightTitle is bound to main_title and leftTitle to sub_title; the option name goes into
		// sub_title.
		rightTitle = (TextView) findViewById(R.id.main_title);
		leftTitle = (TextView) findViewById(R.id.sub_title);
		initTitles();
	}

	private void initTitles() {
        leftTitle.setText(foodOption.getName());
		rightTitle.setText(rightText);
	}

	public Object getData() {
		return foodOption;
	}

	/**
	 * Replaces the stored option without refreshing the name already shown.
	 */
	public void setData(Object data) {
		this.foodOption = (FoodOptionE) data;
	}

	/**
	 * Changes only the caller-supplied text; the option name stays the same.
	 */
	public void setTitle(String title) {
		rightTitle.setText(title);
	}
}
