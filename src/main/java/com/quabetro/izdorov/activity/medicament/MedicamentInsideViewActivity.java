/*
 * Shows one scheduled medication entry taken from the shared runtime model and lets the user mark
 * it as taken. Its other actions open the comment, chart, shop page, shop-info and edit screens.
 * refreshData fills the labels through initData, finds the entry's unit position and picks the
 * comment icon, so the views and updateCallback must already be assigned before it runs. For
 * Russian-language users with a shop product, a background job fetches shop info that can reveal
 * the about button. Toggling the check state saves the entry, queues a sync job and makes the back
 * press report RESULT_OK.
 */
package com.quabetro.izdorov.activity.medicament;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.activity.other.ClarificationActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.ext.MedicamentButtonEx;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.dto.medicament.MedicamentShopInfoTO;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentUnitE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentUnitLocE;
import com.quabetro.izdorov.model.enums.GraphModuleType;
import com.quabetro.izdorov.model.enums.GraphPeriod;
import com.quabetro.izdorov.model.enums.MedicamentUnitType;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEntryEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.medicamentsLoc.MedicamentUnitLocEDao;
import com.quabetro.izdorov.sync.job.post.medicaments.PostUpdateMedicamentEntryListJob;
import com.quabetro.izdorov.sync.job.sync.meta.SyncMedicamentShopInfoDataJob;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MedicamentInsideViewActivity extends BaseMenuActivity {

	/**
	 * Request codes for the edit and comment screens; onActivityResult does not check them, so a
	 * return from any child screen is handled the same way.
	 */
	private static final int R_CODE = 1;
    private static final int R_CODE_COMMENT = 2;
	
	private TextView medicamentName;
	private TextView takeType;
	private TextView dayTime;
	private TextView unit;
	private TextView amount;
	private TextView manufacturer;
	
	private CheckBox checkBox;
	private ImageView medImage;
	
	private MedicamentButtonEx aboutButton;
	private MedicamentButtonEx commentButton;
	private MedicamentButtonEx chartButton;
	private MedicamentButtonEx basketButton;
	
	private LinearLayout checkLayout;
	
	private MedicamentE medicament;
	private MedicamentLocE medicamentLoc;
	
	private MedicamentEntryE medicamentEntry;
	private MedicamentUnitLocE mUnitLoc;
	
	private MedicamentShopInfoTO shopInfo;
	
	/**
	 * Set by a check-state toggle or by any return from a child screen; onBackPressed turns it
	 * into RESULT_OK so the caller can reload.
	 */
	private boolean isEdit = false;
	
	 private SCallback updateCallback;
	 /**
	  * Index of the entry's unit within the locale unit list from refreshData, passed to the graph
	  * screen; stays 0 when nothing matches.
	  */
	 private int unitPosition = 0;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.medicament_inside_view_screen_layout);
		super.onCreate(savedInstanceState);
		// Skips all data loading when the application reports it was terminated.
		if (HPApplication.getInstance().isHasBeenTerminated()) {
			return;
		} 
		refreshData();
		
		// medicament is only set by initData when the entry has a localized medicament, so shop
		// info is requested only in that case, and only for a shop product and the "ru" language.
		if ((medicament != null) && (medicament.getShopId() != null) && HPModel.getInstance().getLanguage().equalsIgnoreCase("ru")){
			SyncManager.getInstance().addJob(new SyncMedicamentShopInfoDataJob(medicament.getShopId(), new SCallback() {
				
				@Override
				public void run(Object value) {
					if (value != null){
						shopInfo = (MedicamentShopInfoTO) value;
						// The job's callback does not change the view itself; it posts the
						// visibility change through the application handler.
						HPApplication.getInstance().getHandler().post(new Runnable() {
							
							@Override
							public void run() {
								// The about button is shown if at least one of these six info
								// fields came back; otherwise its visibility is left as it was.
								if ((shopInfo.getVideo() != null) 
										|| (shopInfo.getAdditional() != null) 
										|| (shopInfo.getContents() != null) 
										|| (shopInfo.getDescription() != null)
										|| (shopInfo.getHow_use() != null)
										|| (shopInfo.getReason() != null)){
									aboutButton.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				}
			}), Priority.HIGH); 
		}
	}

	@Override
	public void initComponents() {
		aboutButton = (MedicamentButtonEx) findViewById(R.id.about);
		commentButton = (MedicamentButtonEx) findViewById(R.id.comment);
		chartButton = (MedicamentButtonEx) findViewById(R.id.graph);
		basketButton = (MedicamentButtonEx) findViewById(R.id.basket_button);
		checkLayout = (LinearLayout) findViewById(R.id.check_layout);
		
		dayTime = (TextView) findViewById(R.id.day_time);
		takeType = (TextView) findViewById(R.id.take_type);
		amount = (TextView) findViewById(R.id.amount);
		unit = (TextView) findViewById(R.id.unit);
		manufacturer = (TextView) findViewById(R.id.manufacturer);
		medicamentName = (TextView) findViewById(R.id.medicament_name);
		checkBox = (CheckBox) findViewById(R.id.checkbox);
		
		medImage = (ImageView) findViewById(R.id.med_image);
		
		initButtonData();
	}

	private void initButtonData(){
		aboutButton.setData(R.drawable.ic_about_med, R.string.med_inside_about);
		commentButton.setTitle(R.string.med_inside_comment); 
		chartButton.setData(R.drawable.selector_chart_icon, R.string.med_inside_chart);
		basketButton.setData(R.drawable.ic_cart, R.string.med_inside_backet);
		basketButton.setBackground(R.drawable.selector_green_button);
	}
	
	@Override
	public void initListeners() {
		// Handed to HPController.checkShopProduts in initData; when run, it re-reads the
		// medicament without subcollections and shows the basket only if the medicament is in the
		// store. SQL errors are only printed.
		updateCallback = new SCallback(){
    		
    		@Override
    		public void run(Object value){
    			try {
	    			if (medicament != null) {
						MedicamentEDao.refreshWithoutSubcollections(medicament);
						basketButton.setVisibility(medicament.getIsContainsInStore() ? View.VISIBLE : View.GONE);
	    			}
    			} catch (SQLException e) {
    				e.printStackTrace();
    			}
    		}
    	};
		commentButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Intent commentIntent = new Intent(getApplicationContext(), ClarificationActivity.class);
				// The comment screen reads its module ID from the runtime model, so the ID is set
				// before the start.
				HPRuntimeModel.getInstance().setCommentModuleID(Constants.MODULE_MEDICATIONS);
		        startActivityForResult(commentIntent, R_CODE_COMMENT);
			}
		});
		chartButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HPRuntimeModel runtime = HPRuntimeModel.getInstance();
				
				// The graph covers the three months ending at the model's current date, not the
				// system date: for a current date of 15 May the start is 15 February.
				Calendar calendar = Calendar.getInstance();
		        calendar.setTime(HPModel.getInstance().getCurrentDate());
		        calendar.add(Calendar.MONTH, -3);
		        
				runtime.setGraphStartDate(calendar.getTime());
				runtime.setGraphEndDate(HPModel.getInstance().getCurrentDate());
				runtime.setGraphPeriod(GraphPeriod.MONTH3);
				runtime.setGraphPreviousPeriod(GraphPeriod.MONTH3);
				runtime.setGraphModuleType(GraphModuleType.MADICATIONS);
				runtime.setGraphParam(medicamentEntry.getLocalizedMedicament());
				runtime.setGraphTitle((medicamentEntry.getLocalizedMedicament() != null) ? medicamentEntry.getLocalizedMedicament().getName() : "");
				runtime.setSelectUnitIndex(unitPosition);
				runtime.setSelectMedicamentUnit(medicamentEntry.getMedicamentUnit());
				runtime.setGraphUnit((mUnitLoc != null) ? mUnitLoc.getName() : "");
				
				Intent intent = new Intent(MedicamentInsideViewActivity.this, MedicamentGraphActivity.class);
				startActivityForResult(intent, 1201);
			}
		});
		
		checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setChecked();
			}
		});
		
		// A click on the surrounding layout does not change the checkbox, so after the toggle the
		// box is set from the entry's new executed flag; a click on the box itself flips both
		// together.
		checkLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setChecked();
				checkBox.setChecked(medicamentEntry.getExecuted());
			}
		});
		basketButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent(getString(R.string.flurry_shop));
				// The page address is the shop base URL, then the medicament's shop ID, then the
				// suffix string resource.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
						Uri.parse(HPController.getShopUrl() + medicament
								.getShopId() + getResources().getString(R.string.add_for_shop_url)));
				startActivity(browserIntent);	
			}
		});
		aboutButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HPRuntimeModel.getInstance().setMedicamentShopInfo(shopInfo);
				HPRuntimeModel.getInstance().setMedicamentName((medicamentLoc != null) ? medicamentLoc.getName() : "");
				Intent shopInfoIntent = new Intent(MedicamentInsideViewActivity.this, MedicamentShopInfoActivity.class);
				startActivity(shopInfoIntent);
			}
		});
	}

	@Override
	public void refreshData() {
		initData();
		
		try {
			// Scans the locale's unit list for the entry's unit ID; if several items match, the
			// last index wins.
			List<MedicamentUnitLocE> units = MedicamentUnitLocEDao.getAllData(HPModel.getInstance().getLocaleType());
			if (units != null) {
				int i = 0;
				for (MedicamentUnitLocE item : units) {
					if (medicamentEntry.getMedicamentUnit() != null 
							&& item.getuId().equals(medicamentEntry.getMedicamentUnit().getUnitID()))
					unitPosition = i;
					i++;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// A non-empty expert comment gets the filled icon; a null or empty one gets the empty
		// icon.
		if (medicamentEntry.getExpertComment() != null && medicamentEntry.getExpertComment().length() > 0) {
			commentButton.setImage(R.drawable.selector_comment_filled);
		} else {
			commentButton.setImage(R.drawable.selector_comment_empty);
		}
	}
	
	private void initData(){
		// The entry comes from the runtime model, set by the screen that opened this one.
		medicamentEntry = HPRuntimeModel.getInstance().getSelectMedicamentEntry();
		MedicamentUnitE mUnit = medicamentEntry.getMedicamentUnit();
		if (medicamentEntry != null){
			if (medicamentEntry.getMedicamentUnit() != null){
				try {
					mUnitLoc = MedicamentUnitLocEDao.getMedicamentUnitLocByUnitAndLocale(mUnit, HPModel.getInstance().getLocaleType());
					if (mUnitLoc != null) unit.setText(mUnitLoc.getName());
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (medicamentEntry.getDayTime() != null) dayTime.setText(medicamentEntry.getDayTime().getValue()); 
			if (medicamentEntry.getTakeType() != null) takeType.setText(medicamentEntry.getTakeType().getValue());
			if (medicamentEntry.getAmount() != null) amount.setText(correctValue(medicamentEntry.getAmount().toString()));
			checkBox.setChecked(medicamentEntry.getExecuted());
			// Marking is disabled when the model's current date is later than now, so a future day
			// cannot be checked off.
			checkBox.setEnabled(!HPModel.getInstance().getCurrentDate().after(new Date()));
			checkLayout.setEnabled(!HPModel.getInstance().getCurrentDate().after(new Date()));
			// Name, manufacturer, basket, image and the shop check are filled only when the
			// localized medicament and its medicament both exist; otherwise medicament keeps its
			// earlier value.
			if (medicamentEntry.getLocalizedMedicament() != null 
					&& medicamentEntry.getLocalizedMedicament().getMedicament() != null) {
				medicamentLoc = medicamentEntry.getLocalizedMedicament();
				medicament = medicamentLoc.getMedicament();
				initTitle(medicamentLoc.getName());
				medicamentName.setText(medicamentLoc.getName());
				manufacturer.setText(medicamentLoc.getManufacturer());
				basketButton.setVisibility(medicamentLoc.getMedicament().getIsContainsInStore() ? View.VISIBLE : View.GONE);
				if (mUnit != null && mUnit.getType() != null){
					medImage.setImageResource(MedicamentUnitType.getImageByType(mUnit.getType()));
				}
				// Passes updateCallback so basket visibility can be refreshed later through it.
				HPController.checkShopProduts(medicamentLoc, updateCallback);
			}
		}
	}
	
	private void setChecked(){
		// Flips the executed flag in memory first; if the database update throws, isEdit, the
		// calendar refresh flag and the sync job are skipped.
		medicamentEntry.setExecuted(!medicamentEntry.getExecuted());
		try {
			MedicamentEntryEDao.update(medicamentEntry, false);
			isEdit = true;
			HPRuntimeModel.getInstance().setRefreshMedicamentCalendar(true);
			SyncManager.getInstance().addJob(new PostUpdateMedicamentEntryListJob(), Priority.HIGH);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops a trailing ".0" or ".": "2.0" becomes "2" and "2." becomes "2", while "2.5" is
	 * unchanged.
	 */
	private String correctValue(String value){
		if (value.endsWith(".0")){
			value = value.replace(".0", "");
		} else if (value.endsWith(".")){
			value = value.replace(".", "");
		}
		return value;
	}
	@Override
	public void onBackPressed() {
		setResult(isEdit ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
		finish();
	}
	
	@Override
	public void editAction() {
		Intent medicamentEditIntent = new Intent(MedicamentInsideViewActivity.this, MedicamentEditParamActivity.class);
		startActivityForResult(medicamentEditIntent, R_CODE);
	
	}
	
	@Override
	public int getMenuId() {
		return 1400;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return, even a cancelled one, counts as an edit and reloads the entry from the
		// runtime model.
		isEdit = true;
		refreshData();
	}
}
