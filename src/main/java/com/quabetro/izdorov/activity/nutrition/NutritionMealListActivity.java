/*
 * Lets the user pick a meal, either one already kept in the runtime model's meal map or a standard
 * meal name from a string array that opens the add-meal screen. The chosen meal is handed back
 * through the runtime model's selected meal, and the activity finishes with RESULT_OK. A meal
 * created on the add-meal screen is also stored in the meal map under its name.
 */
package com.quabetro.izdorov.activity.nutrition;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.ListView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealE;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class NutritionMealListActivity extends BaseMenuActivity {
	private String[] constantMealList;
	/**
	 * A TreeMap, so the existing meals are listed in ascending name order.
	 */
	private Map<String, MealE> existMealMap = new TreeMap<String, MealE>();

	private ArrayAdapter<String> existMealAdapter;
	private ArrayAdapter<String> constantMealAdapter;

	private ListView existMealListView;
	private ListView constantMealListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.screen_nutrition_meal_list);
		super.onCreate(savedInstanceState);
		if (!HPApplication.getInstance().isHasBeenTerminated()) {
			initConstantMealList();
			initExistMealTaskList();

			// The adapter holds a copy of the key set, so later changes to the map do not show in
			// the list.
			existMealAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, new ArrayList<String>(existMealMap.keySet()));
			constantMealAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, constantMealList);
			existMealListView.setAdapter(existMealAdapter);
			constantMealListView.setAdapter(constantMealAdapter);

			selectMeal();
		}
	}

	/**
	 * Checks each row whose name equals the selected meal's trimmed name. With no selected meal,
	 * the first row is checked, provided the list is not empty.
	 */
	private void selectMeal() {
		if (HPRuntimeModel.getInstance().getSelectMeal() != null) {
			MealE meal = HPRuntimeModel.getInstance().getSelectMeal();

			for (int i = 0; i < existMealListView.getCount(); i++) {
				if (((String) existMealListView.getItemAtPosition(i)).equals(meal.getName().trim())) {
					existMealListView.setItemChecked(i, true);
				}
			}
		} else {
			if (existMealMap.size() > 0) {
				existMealListView.setItemChecked(0, true);
			}
		}
	}

	private void initConstantMealList() {
		constantMealList = getResources().getStringArray(R.array.nutrition_meals);
	}

	/**
	 * The map is copied from the runtime model, not shared with it.
	 */
	private void initExistMealTaskList() {
		existMealMap.clear();

		if (HPRuntimeModel.getInstance().getMealMap() != null) {
			existMealMap.putAll(HPRuntimeModel.getInstance().getMealMap());
		}
	}

	@Override
	public void initListeners() {
		existMealListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				String mealName = existMealAdapter.getItem(position);
				MealE meal = null;
				if (mealName != null && existMealMap.containsKey(mealName)) {
					meal = existMealMap.get(mealName);
				}
				if (meal != null) {
					HPRuntimeModel.getInstance().setSelectMeal(meal);
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		constantMealListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Only the rows currently laid out as child views are unchecked, not every item in
				// the adapter.
				for (int i = 0; i < existMealListView.getChildCount(); i++) {
					((Checkable) existMealListView.getChildAt(i)).setChecked(false);
				}

				String mealName = constantMealAdapter.getItem(position);
				if (mealName != null) {
					// The chosen standard name is passed to the add-meal screen through the
					// runtime model.
					HPRuntimeModel.getInstance().setMealName(mealName);
				}

				Intent addMealIntent = new Intent(NutritionMealListActivity.this, NutritionAddMealActivity.class);
				startActivityForResult(addMealIntent, 1100);
			}
		});
	}

	@Override
	public void initComponents() {
		existMealListView = (ListView) findViewById(R.id.exist_meal_list);
		constantMealListView = (ListView) findViewById(R.id.constant_meal_list);
	}

	@Override
	public int getMenuId() {
		return 1200;
	}

	@Override
	public void addAction() {
		super.addAction();

		Intent mealIntent = new Intent(this, NutritionAddMealActivity.class);
		startActivityForResult(mealIntent, 1100);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The new meal is keyed by name, so a meal with the same name replaces the earlier entry.
		if (resultCode == RESULT_OK && requestCode == 1100) {
			MealE meal = HPRuntimeModel.getInstance().getSelectMeal();
			if (meal != null && meal.getName() != null) {
				HPRuntimeModel.getInstance().getMealMap().put(meal.getName(), meal);
			}
			setResult(RESULT_OK);
			finish();
		}
	}
}
