/*
 * Shows the day's nutrition totals. It loads the meal tasks for the model's current date and
 * groups them by meal. For each task it looks up an energy value by a key built from the food and
 * its chosen option values, then scales it by amount over the unit's energy coefficient. Totals
 * are summed per meal and for the whole day. Each total is rounded and turned into four rows
 * (calories, carbohydrate, fats, proteins), and the list shows them through
 * NutritionCaloriesAdapter over coloriesList.
 */
package com.quabetro.izdorov.activity.nutrition;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.controller.adapter.NutritionCaloriesAdapter;
import com.quabetro.izdorov.model.dto.client.ClientNutritionParameterListItem;
import com.quabetro.izdorov.model.entity.programs.nutritions.Colories;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodEnergyValueE;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealE;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealTaskE;
import com.quabetro.izdorov.model.entity.programs.nutritions.TaskAndOptionValueLink;
import com.quabetro.izdorov.persistence.dao.nutritions.FoodEnergyValueEDao;
import com.quabetro.izdorov.persistence.dao.nutritions.FoodOptionEDao;
import com.quabetro.izdorov.persistence.dao.nutritions.FoodOptionValueEDao;
import com.quabetro.izdorov.persistence.dao.nutritions.MealTaskEDao;
import com.quabetro.izdorov.persistence.dao.nutritions.TaskAndOptionValueLinkDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class NutritionCaloriesActivity extends BaseMenuActivity{
	
	private ListView listView;
	private NutritionCaloriesAdapter caloriesAdapter;
	/**
	 * The adapter shares this list; refreshData clears and refills it, then notifies the adapter.
	 */
	private ArrayList<Colories> coloriesList = new ArrayList<Colories>();
	
	/**
	 * Resources are read from the application instance when the activity object is created.
	 */
	private Resources res = HPApplication.getInstance().getResources();
	
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.screen_nutrition_calories);
		
		super.onCreate(savedInstanceState);
		
		if(!HPApplication.getInstance().isHasBeenTerminated()) {
			initTitle(R.string.nutritional);
			
			caloriesAdapter = new NutritionCaloriesAdapter(this, R.layout.section_changes_item, coloriesList);
			listView.setAdapter(caloriesAdapter);
			refreshData();
		}
	}	

	/**
	 * Builds the energy value lookup key from the food id and the selected option value ids.
	 */
	private String getChaing(MealTaskE mealTask) throws SQLException{
		// The key is the food id plus "|" and the option value ids joined by ";". Food 12 with
		// option values 5 and 7 gives "12|5;7"; a food with no options gives "12|".
		String result = "";
		List<ClientNutritionParameterListItem> parameterList = new ArrayList<ClientNutritionParameterListItem>();
		
		if(mealTask.getLinks() != null){
			List<TaskAndOptionValueLink> linkList = TaskAndOptionValueLinkDao.refresh(mealTask.getLinks());
			
			for(TaskAndOptionValueLink link : linkList){
				if(link.getFoodOptionValue() != null){
					ClientNutritionParameterListItem parameterItem = new ClientNutritionParameterListItem();
					
					FoodOptionValueEDao.refresh(link.getFoodOptionValue());
					
					// Links whose option value has no option add nothing. A repeated parameter
					// item, judged by its equals, is added only once, and the order follows the
					// refreshed links.
					if(link.getFoodOptionValue().getOption()!=null){
						FoodOptionEDao.refreshWithSubCollections(link.getFoodOptionValue().getOption());
						parameterItem.setParamId(link.getFoodOptionValue().getOption().getOptionId());
						parameterItem.setOptionId(link.getFoodOptionValue().getValueId());
						if(!parameterList.contains(parameterItem))
							parameterList.add(parameterItem);
					}
				}
			}
		}
		
		// getFood() is used without a check here; the caller calls this method only when the food
		// is set.
		result += mealTask.getFood().getFoodId()+"|";
		
		for(ClientNutritionParameterListItem item : parameterList){
			// No separator goes after "|", and each later id is preceded by ";".
			if(result.substring(result.length() - 1).equals("|"))
				result += item.getOptionId();
			else
				result += ";"+item.getOptionId();
		}
		
		return result;
	}
	
	
	public void refreshData() {	
		Log.i(getClass().getSimpleName(), "refreshData");
		coloriesList.clear();
		
		// Meals are ordered and de-duplicated by MealE's natural ordering, which sets the order of
		// the rows.
		Set<MealE> mealSet = new TreeSet<MealE>();
		List<MealTaskE> mealTasklist = null;		
		
		try {
			mealTasklist = MealTaskEDao.getAllItems(HPModel.getInstance().getCurrentDate(), false, true);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// If loading fails the list stays empty and the adapter is notified of the empty list.
		if (mealTasklist != null) {
			
			for (MealTaskE mealTask : mealTasklist) {
				if(mealTask.getMeal() != null)//Get all meals
					mealSet.add(mealTask.getMeal());	
			}
			
			//Value for all day 
			FoodEnergyValueE foodEnergyValueAllDay = new FoodEnergyValueE();
			
			//Select values by foods for meal
			for(MealE meal : mealSet){
				// Holds the totals for one meal, even though it is named for the day.
				FoodEnergyValueE foodEnergyValueForDay = new FoodEnergyValueE();
				
				for(MealTaskE mealTask : mealTasklist){
					// Tasks without an amount add nothing.
					if(mealTask.getMeal() != null && mealTask.getMeal().equals(meal) && mealTask.getAmount() != null){
						FoodEnergyValueE foodEnergyValue = null;
						
						try {
							if(mealTask.getFood() != null)
								foodEnergyValue = FoodEnergyValueEDao.getFoodEnergyValueByChaing(getChaing(mealTask));
						} catch (SQLException e) {
							e.printStackTrace();
						}								
						
						double mul;
						
						// The amount is divided by the unit's energy coefficient: amount 250 with
						// coefficient 100 gives 2.5 times the stored values. A missing or zero
						// coefficient uses the raw amount.
						if(mealTask.getFood() != null && mealTask.getFood().getUnit() != null && 
								mealTask.getFood().getUnit().getEnergyCoeff() != null &&
								mealTask.getFood().getUnit().getEnergyCoeff() !=0 )
							mul = (double)mealTask.getAmount()/(double)mealTask.getFood().getUnit().getEnergyCoeff();
						else
							mul = mealTask.getAmount();
						
						// A task with no energy value found, or with no food, adds nothing.
						if(foodEnergyValue != null){
							setEnergyValues(foodEnergyValueForDay, foodEnergyValue, mul);
						}							
					}					
				}	
				
				// The meal's unrounded totals go into the day total before rounding, e.g. two
				// meals of 10.4 show 10 each but the day shows 21.
				setEnergyValues(foodEnergyValueAllDay, foodEnergyValueForDay, 1);
				
				roundValues(foodEnergyValueForDay);
				fillEnergyList(foodEnergyValueForDay, meal.getName());
			}
			roundValues(foodEnergyValueAllDay);
			fillEnergyList(foodEnergyValueAllDay, this.getResources().getString(R.string.all_day));
		}
		
		caloriesAdapter.notifyDataSetChanged();
	}	
	
	private void roundValues(FoodEnergyValueE value){
		// Math.round gives a long and adding 0.0 turns it back into a double; null fields stay
		// null and are later shown as NA.
		value.setColories(value.getColories() != null ? Math.round(value.getColories())+0.0: null);
		value.setCarbohydrate(value.getCarbohydrate() != null ? Math.round(value.getCarbohydrate())+0.0: null);
		value.setFats(value.getFats() != null ? Math.round(value.getFats())+0.0: null);
		value.setProteins(value.getProteins() != null ? Math.round(value.getProteins())+0.0: null);
	}
	
	/**
	 * Adds four rows for one name in a fixed order. Calories have no unit suffix; the other three
	 * get the grams suffix, and a null value shows the NA string.
	 */
	private void fillEnergyList(FoodEnergyValueE value, String name){		
		coloriesList.add(new Colories(name, 
				res.getString(R.string.calories), 
				value.getColories() != null ? 
				String.valueOf(value.getColories().intValue()) : 
				res.getString(R.string.NA)));
				
		coloriesList.add(new Colories(name, 
				res.getString(R.string.carbohydrate), 
				value.getCarbohydrate() != null ? 
						String.valueOf(value.getCarbohydrate().intValue())+" "+
						res.getString(R.string.gr) : 
						res.getString(R.string.NA)));	
						
		coloriesList.add(new Colories(name, 
				res.getString(R.string.fats), 
				value.getFats() != null ? 
						String.valueOf(value.getFats().intValue())+" "+
						res.getString(R.string.gr) : 
						res.getString(R.string.NA)));	
						
		coloriesList.add(new Colories(name, 
				res.getString(R.string.proteins), 
				value.getProteins() != null ? 
						String.valueOf(value.getProteins().intValue())+" "+
						res.getString(R.string.gr) : 
						res.getString(R.string.NA)));
		
	}
	
	/**
	 * Adds secondValue times mul into firstValue field by field. A null field in secondValue
	 * leaves firstValue's field as it is, and a null field in firstValue takes the scaled value.
	 * So a total stays null only when no source had that field.
	 */
	private void setEnergyValues(FoodEnergyValueE firstValue, FoodEnergyValueE secondValue, double mul){
		if(secondValue.getCarbohydrate() != null){
			if(firstValue.getCarbohydrate() != null)
				firstValue.setCarbohydrate(firstValue.getCarbohydrate()+secondValue.getCarbohydrate()*mul);
			else
				firstValue.setCarbohydrate(secondValue.getCarbohydrate()*mul);
		}
		
		if(secondValue.getColories() != null){
			if(firstValue.getColories() != null)
				firstValue.setColories(firstValue.getColories()+secondValue.getColories()*mul);
			else
				firstValue.setColories(secondValue.getColories()*mul);
		}
		
		if(secondValue.getFats() != null){
			if(firstValue.getFats() != null)
				firstValue.setFats(firstValue.getFats()+secondValue.getFats()*mul);
			else
				firstValue.setFats(secondValue.getFats()*mul);
		}
		
		if(secondValue.getProteins() != null){
			if(firstValue.getProteins() != null)
				firstValue.setProteins(firstValue.getProteins()+secondValue.getProteins()*mul);
			else
				firstValue.setProteins(secondValue.getProteins()*mul);
		}
	}

	@Override
	public void initListeners() {						
		
	}
	
	@Override
	public void initComponents() {
		listView = (ListView) findViewById(R.id.list);	
		
	}

	/**
	 * Closes the screen through finish without calling the superclass handler.
	 */
	@Override
	public void onBackPressed() {		
		this.finish();
	}
}
