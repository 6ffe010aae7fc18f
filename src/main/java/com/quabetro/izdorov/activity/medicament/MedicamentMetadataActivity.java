/*
 * Lists medication categories as tappable sections, led by an "all medicaments" row and a gray
 * spacer. The sections are built inside an HPAsyncTask and added to the content layout through the
 * application handler. A tap stores the chosen category or the all-medicaments flag in the runtime
 * model and opens the list-filter screen. When that screen returns RESULT_OK, this screen also
 * finishes with RESULT_OK, passing the result back to its caller.
 */
package com.quabetro.izdorov.activity.medicament;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.section.EmptySection;
import com.quabetro.izdorov.component.section.MetaDataSection;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentCategoryE;
import com.quabetro.izdorov.sync.HPAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MedicamentMetadataActivity extends BaseMenuActivity {
	
	private LinearLayout mContent;
	
	private List<MedicamentCategoryE> medicamentCategoryList = null;

    public SCallback clickCallback;
    /**
     * Sentinel section code that marks the all-medicaments row apart from real category IDs.
     */
    private static final Long ALL_MEDICAMENTS_SECTION_CODE = -1L;
    private static final int R_CODE_FOR_CAT = 1009;
    private static final int R_CODE_FOR_SUB_CAT = 1010;
    private static final int R_CODE_ALL_MEDICAMENTS = 1011;
    private SectionContainer sc;
    
    private ArrayList<MetaDataSection> sections = new ArrayList<MetaDataSection>();
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_metadata);
        super.onCreate(savedInstanceState);
        if (HPApplication.getInstance().isHasBeenTerminated()) {
			return;
		}
        initTitle(R.string.select_category);
        // Clears any previously selected action category in the shared runtime model.
        HPRuntimeModel.getInstance().setSelectedActionCategory(null);
      
        // initSection and the container are built in doInBackground; adding the sections to views
        // is posted to the application handler.
        HPAsyncTask task = new HPAsyncTask(this){

    		@Override
    		protected Object doInBackground(Object... params) {
    			initSection();
    			sc = new SectionContainer(SContainerView.BOTH_INC, SContainerType.List, getApplicationContext());
    			
    			HPApplication.getInstance().getHandler().post(new Runnable(){
    				@Override
    				public void run(){
    	    			addAllSection(sc);
    	    			
    	    			mContent.addView(sc.getFullLayout(true));
    				}
    			});
    			return null;
    		}
    		
    	};
    	task.execute();
    }
    @Override
    public void initComponents() {
    	mContent = (LinearLayout) findViewById(R.id.content);
    }
    @Override
    public void initListeners() {
        // Receives the tapped section's code as a Long: the sentinel opens the filter screen for
        // all medicaments, any other code looks up that category first.
        clickCallback = new SCallback(){
            @Override
            public void run(Object value) {
            	if (((Long)value).longValue() != ALL_MEDICAMENTS_SECTION_CODE){
            		MedicamentCategoryE medicamentCategory = getMedicamentCategoryById((Long)value);
            		HPRuntimeModel.getInstance().setSelectMedicamentCategory(medicamentCategory);
            		Intent metadataLFIntent = new Intent(getApplicationContext(), MedicamentMetadataListFilterActivity.class);
            		HPRuntimeModel.getInstance().setIsAllMetadata(false);
            		startActivityForResult(metadataLFIntent,R_CODE_FOR_CAT);
            	} else {
            		Intent allMedicamentsIntent = new Intent(getApplicationContext(), MedicamentMetadataListFilterActivity.class);
            		HPRuntimeModel.getInstance().setIsAllMetadata(true);
            		startActivityForResult(allMedicamentsIntent, R_CODE_ALL_MEDICAMENTS);
        		}   
            }
        };
    }
    /**
     * Builds one section per category when medicamentCategoryList is set; each section captures
     * clickCallback, so initListeners must have run before this.
     */
    private void initSection(){
		sections.clear();
		if (medicamentCategoryList != null){
	        for (MedicamentCategoryE item : medicamentCategoryList){
	            sections.add(new MetaDataSection(item.getCategoryID(), item.getName(), 
	            		getApplicationContext(), clickCallback, null, null));
	        }
		}
    }
    private void addAllSection(SectionContainer sc)
    {
    	// Container order: the all-medicaments row, then a gray empty section, then one section
    	// per category.
    	sc.addSection(new MetaDataSection(ALL_MEDICAMENTS_SECTION_CODE, HPApplication.getInstance()
    			.getResources().getString(R.string.add_medicament), getApplicationContext(), clickCallback, null, null));
    	sc.addSection(new EmptySection(this, R.color.gray));
        for (MetaDataSection actionSection : sections){
        	sc.addSection(actionSection);
        }
    }
    /**
     * Linear search by category ID; returns null when nothing matches.
     */
    public MedicamentCategoryE getMedicamentCategoryById(long categoryId) {
		for (MedicamentCategoryE item : medicamentCategoryList){
			if (item.getCategoryID() == (categoryId)) return item;
		}
		return null;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only a successful child result closes this screen with RESULT_OK; a cancelled child
    	// leaves it open.
    	if (resultCode == Activity.RESULT_OK){
    		setResult(Activity.RESULT_OK);
    		finish();
    	}
    }
    
    @Override
    public void onBackPressed() {
    	setResult(Activity.RESULT_CANCELED);
    	finish();
    }
    
    /**
     * Sorts categories by name, ignoring case; if either element is not a category, the two are
     * treated as equal.
     */
    public void sortCollection(List<MedicamentCategoryE> list){
    	Comparator<Object> comparator = new Comparator<Object>(){
        @Override
        public int compare(Object o1, Object o2) {
          if ((o1 instanceof MedicamentCategoryE) && (o2 instanceof MedicamentCategoryE))
          {
            return ((MedicamentCategoryE)o1).getName().
              compareToIgnoreCase(((MedicamentCategoryE)o2).getName());
          }
          return 0;
        }
      };
      Collections.sort(list, comparator); 
    }
}
