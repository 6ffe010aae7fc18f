/*
 * Creates a new food item: the category defaults to a preset category in HPRuntimeModel or the
 * alphabetically first name in its food metadata, and the unit defaults to the first row
 * FoodUnitEDao returns. The category can be changed through WheeelDialogActivity and the unit
 * through a single-choice dialog. On OK a FoodE is built from the trimmed, capitalised name and
 * the two selections, saved through FoodEDao and left in HPRuntimeModel for the calling screen.
 * The name-keyed maps turn the text the user picked back into an entity. initData uses the views
 * assigned in initComponents.
 */
package com.quabetro.izdorov.activity.nutrition;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.WheeelDialogActivity;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodCategoryE;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodE;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodUnitE;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.nutritions.FoodEDao;
import com.quabetro.izdorov.persistence.dao.nutritions.FoodUnitEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NutritionAddFoodActivity extends BaseActivity {
	
	private LinearLayout category;
	private LinearLayout categoryLayout;
	private LinearLayout unit;
	
	private TextView categoryTitle;
	private TextView unitTitle;
	
	private EditText foodName;
	
	private Button buttonCancel;
	private Button buttonOk;
	
	private ListView unitListView;
	
	private ArrayAdapter<String> unitAdapter;
	
	/**
	 * Sorted by name, so the wheel list is alphabetical; a later category with the same name
	 * replaces an earlier one. It is filled only when no category was preset.
	 */
	private Map<String, FoodCategoryE> categoryMap;
	/**
	 * Sorted by unit text and used to turn the dialog's chosen row text back into a FoodUnitE.
	 */
	private Map<String, FoodUnitE> unitMap;
	
	/**
	 * Current choices copied into the new FoodE; either stays null when there is nothing to choose
	 * from.
	 */
	private FoodCategoryE selectCategory;
	private FoodUnitE selectedUnit;
	
	/**
	 * Matches the category wheel's result in onActivityResult.
	 */
	private static final int R_CODE_CHECK_CATEGORY = 90;

	/**
	 * The maps are created here so they exist before onCreate fills them.
	 */
	public NutritionAddFoodActivity() {
		categoryMap = new TreeMap<String, FoodCategoryE>();
		unitMap = new TreeMap<String, FoodUnitE>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookups made during super.onCreate
		// find this screen's views.
		setContentView(R.layout.screen_add_metadata);
		
		super.onCreate(savedInstanceState);
		
		// When the application reports it has been terminated, title and data setup are skipped
		// and the maps stay empty.
		if(!HPApplication.getInstance().isHasBeenTerminated()) {
			initTitle(R.string.add_nutrition);
			removeLinks();
			initData();
		}
	}
	
	/**
	 * Puts the unit and category wheel positions back to the first entry, so the wheel does not
	 * open at the position left by another screen.
	 */
	private void removeLinks(){
		HPRuntimeModel.getInstance().setSelectUnitIndex(0);
		HPRuntimeModel.getInstance().setSelectCategoryIndex(0);
	}	

	private void initData(){
		List<FoodUnitE> unitList = null;
		
		//Prepare category values
		if(HPRuntimeModel.getInstance().getSelectFoodCategory() == null){
			for(FoodCategoryE item : HPRuntimeModel.getInstance().getFoodMetadataList()){
				if(item.getName() != null)
					categoryMap.put(item.getName(), item);
			}
			
			List<FoodCategoryE> categoryList = new ArrayList<FoodCategoryE>(categoryMap.values());
			
			if(categoryList != null && categoryList.size() > 0)
				selectCategory = categoryList.get(0);
		} else {
			selectCategory = HPRuntimeModel.getInstance().getSelectFoodCategory();
		}
		
		if(selectCategory != null)
			categoryTitle.setText(selectCategory.getName());
		
		//Prepare unit values
		try {
			// A database error only prints a trace and leaves unitList null, so no units are
			// offered.
			unitList = FoodUnitEDao.getAllItems();
		} catch (SQLException e) {	
			e.printStackTrace();
		}
		
		if (unitList != null) {
			for(FoodUnitE item : unitList){
				if(item.getUnitValue() != null)
					unitMap.put(item.getUnitValue(), item);
			}
		}
		
		// The wheel activity reads these sorted name lists. With a preset category the category
		// list published here is empty.
		HPRuntimeModel.getInstance().setCategoryNames(new ArrayList<String>(categoryMap.keySet()));
		HPRuntimeModel.getInstance().setFoodUnitNames(new ArrayList<String>(unitMap.keySet()));
		
		// The default unit follows the DAO's row order, not the alphabetical order shown in the
		// dialog.
		if(unitList != null && unitList.size() > 0){
			selectedUnit = unitList.get(0);
			unitTitle.setText(selectedUnit.getUnitValue());
		}
		
		// Restores a name stored earlier in HPRuntimeModel.
		if(HPRuntimeModel.getInstance().getFoodName()!=null)
			foodName.setText(HPRuntimeModel.getInstance().getFoodName());
	}

	@Override
	public void initListeners() {
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {			
				setResult(RESULT_CANCELED);
				NutritionAddFoodActivity.this.finish();
			}
		});
		
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty or whitespace-only name ends the screen with RESULT_CANCELED and saves
				// nothing.
				if (foodName.getText() != null && foodName.getText().toString().trim().length()!=0) {
					FoodE food = new FoodE();					
					food.setCategory(selectCategory);
					// The name is trimmed and its first letter upper-cased, e.g. "  apple pie "
					// becomes "Apple pie". It has at least one character after the check above, so
					// substring(0, 1) is in range.
					food.setName(foodName.getText().toString().trim().substring(0, 1).toUpperCase()
							+foodName.getText().toString().trim().substring(1));
					food.setUnit(selectedUnit);
					try {
						// If the lookup throws, the owner id is left unset and saving still goes
						// ahead.
						food.setOwnerId(UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId()).getUid());
					} catch (SQLException e) {
						e.printStackTrace();
					}
					try {
						// An add failure is only printed; the code below still returns RESULT_OK.
						FoodEDao.add(food);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					// The caller gets the new food from HPRuntimeModel, not from intent extras.
					HPRuntimeModel.getInstance().setSelectFood(food);
					setResult(RESULT_OK);
					NutritionAddFoodActivity.this.finish();
				} else {
					setResult(RESULT_CANCELED);
					NutritionAddFoodActivity.this.finish();
				}
			}
		});
		
		category.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Sub-module 3 with the nutrition module tells the wheel which list to show;
				// onActivityResult checks the same 3 before it takes the result.
				HPRuntimeModel.getInstance().setSelectSubModuleForWheel(3);
				HPRuntimeModel.getInstance().setSelectModuleForWheel(Constants.MODULE_NUTRITIONS);
				
				Intent categoryIntent = new Intent(NutritionAddFoodActivity.this, WheeelDialogActivity.class);				
				startActivityForResult(categoryIntent, R_CODE_CHECK_CATEGORY);
			}
		});
		
		unit.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				createDialog();				
			}
		});		
	}

	@Override
	public void initComponents() {
		category = (LinearLayout) findViewById(R.id.category);
		categoryLayout = (LinearLayout) findViewById(R.id.category_layout);
		unit = (LinearLayout) findViewById(R.id.unit_layout);
		
		categoryTitle = (TextView) findViewById(R.id.categoty_title);
		unitTitle = (TextView) findViewById(R.id.unit_title);
		
		foodName = (EditText) findViewById(R.id.metadata_name);
		
		buttonCancel = (Button)findViewById(R.id.button_cancel);
		buttonOk = (Button)findViewById(R.id.button_ok);
		
		if(!HPRuntimeModel.getInstance().getIsAllMetadata())
			categoryLayout.setVisibility(View.GONE);
	}
	
	@SuppressWarnings("deprecation")
	private void createDialog(){
		final Dialog dialog = new Dialog(NutritionAddFoodActivity.this);
		
		dialog.setContentView(R.layout.dialog_list_single_choice);
		
		unitListView = (ListView) dialog.findViewById(R.id.list);
		
		final LinearLayout save = (LinearLayout) dialog.findViewById(R.id.save);

		dialog.setTitle(getResources().getString(R.string.Unit));
	
		unitAdapter = new ArrayAdapter<String>(this,
				 android.R.layout.simple_list_item_single_choice, new ArrayList<String>(unitMap.keySet()));
		
		unitListView.setAdapter(unitAdapter);
		
		unitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {			
				save.setVisibility(View.VISIBLE);
			}
		});
 
		save.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// With single-choice rows at most one row is checked. If none is checked, the
				// previous selectedUnit stays.
				for(int i=0; i<unitAdapter.getCount(); i++) {
					if (unitListView.isItemChecked(i)) {		
						selectedUnit = unitMap.get(unitAdapter.getItem(i));
					}
				}
				if(selectedUnit != null)
					unitTitle.setText(selectedUnit.getUnitValue());
				dialog.cancel();
			}
		});		
		dialog.show();		
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Both the request code and the sub-module must match before the wheel's chosen text is
		// used.
		if (resultCode == RESULT_OK && requestCode == R_CODE_CHECK_CATEGORY 
				&& HPRuntimeModel.getInstance().getSelectSubModuleForWheel() == 3) {
			categoryTitle.setText(HPRuntimeModel.getInstance().getSelectWheelItem());
			// Looks the chosen text up by name in categoryMap; a name not in the map gives null
			// while the title still shows the text.
			selectCategory =  categoryMap.get(HPRuntimeModel.getInstance().getSelectWheelItem()); 
		}
	}	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

}
