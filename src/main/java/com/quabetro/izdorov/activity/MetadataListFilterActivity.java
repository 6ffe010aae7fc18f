/*
 * A base list screen that shows named items (self-measurement parameters or medicaments) with
 * letter separators, a fast-scroll index and a text filter, and leaves the loading and click
 * handling to subclasses through empty hook methods. Subclasses load data in initData and pass
 * each name to initSets, which fills the sorted result set and the set of index letters. Typing in
 * the filter field stores the text in the runtime model, filters the adapter and calls
 * onListFilterChangeAction. The SCallback fields are created in initListeners and post their view
 * changes to the application handler.
 */
package com.quabetro.izdorov.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.ext.ClearableEditText;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;
import com.quabetro.izdorov.model.enums.ListSectionType;
import com.quabetro.izdorov.utils.ListUtils.IndexableListView;
import com.quabetro.izdorov.utils.ListUtils.MetadataListFilterAdapter;
import com.quabetro.izdorov.utils.ListUtils.MetadataListItem;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;

public class MetadataListFilterActivity extends BaseMenuActivity {

	protected static final int R_CODE_ADD_NEW_ITEM = 1007;

	/**
	 * TreeSet keeps the fast-scroll index letters unique and sorted.
	 */
	protected Set<String> scrollSet = new TreeSet<String>();

	/**
	 * Separators and items share one TreeSet, so MetadataListItem's ordering decides where each
	 * separator lands among the items and whether repeated entries are kept.
	 */
	protected Set<MetadataListItem> result = new TreeSet<MetadataListItem>();

	protected ArrayList<MetadataListItem> itemNameList = new ArrayList<>();

	protected IndexableListView listView;

	protected LinearLayout addButton;

	protected LinearLayout addButtonImage;

	protected LinearLayout resultTitleLayout;

	protected LinearLayout noResultsLayout;

	protected ClearableEditText listFilter;

	protected MetadataListFilterAdapter dataAdapter;

	protected SCallback updateUI;

	protected SCallback resultsAction;

	protected SCallback showAddPanelAction;

	protected String scrollSections = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The layout is set before super.onCreate, so any view lookup done in the superclass finds
		// these views.
		setContentView(R.layout.metadata_list_filter);

		super.onCreate(savedInstanceState);

		// Data is loaded only while the application does not report itself as terminated.
		if (!HPApplication.getInstance().isHasBeenTerminated())
			initData();
	}

	protected void initData() {
	}

	protected void removeLinks() {
	}

	protected void onListItemClickAction(int position) {
	}

	protected void onListFilterChangeAction() {
		;
	}

	/**
	 * Method convert first simbol to upper case
	 * 
	 * @param result
	 *            - String element
	 * @return the trimmed string with the first symbol in upper case and the
	 *         rest in lower case, or null if the argument is null
	 * 
	 */
	protected String convertFirstSimbolToUpperCase(String result) {
		String name = null;

		if (result != null) {
			// A non-null argument always yields a string, which is empty when the input is empty.
			// Input made only of spaces also yields an empty string.
			name = new String();
			if (result.trim().length() > 0) {
				// For example "  aSPIRIN " is trimmed to "aSPIRIN", giving "A" plus "spirin", so
				// "Aspirin".
				name += result.trim().substring(0, 1).toUpperCase();
				name += result.trim().substring(1).toLowerCase();
			}
		}

		return name;

	}

	/**
	 * Method adds a separator and an item for the element to the result set
	 * and its first symbol to the scroll set
	 * 
	 * @param name
	 *            - String element
	 * @param parameterLoc
	 *            - SMParameterLocE element
	 * @param medicamentLoc
	 *            - MedicamentLocE element
	 * 
	 */
	protected void initSets(String name, SMParameterLocE parameterLoc, MedicamentLocE medicamentLoc) {
		// Null or blank names add nothing to either set.
		if (name != null && name.trim().length() > 0) {
			name = convertFirstSimbolToUpperCase(name);

			// Only a first letter that matches PATTERN_TYPE_2 gets its own separator row and index
			// letter; any other name is indexed under "#" and gets no separator.
			Matcher matcher = Constants.PATTERN_TYPE_2.matcher(name.substring(0,
					1));
			if (matcher.find()) {
				// A separator is added for every matching name, for example "Aspirin" adds a
				// separator "A" before its item row.
				result.add(new MetadataListItem(null, null, name.substring(0, 1),
						null, ListSectionType.Separator));
				scrollSet.add(name.substring(0, 1).toUpperCase());
			} else {
				scrollSet.add("#");
			}

			// The category name is passed only when the medicament, its medicament entity and its
			// category are all non-null; parameters always get null here.
			result.add(new MetadataListItem(parameterLoc, medicamentLoc, name, medicamentLoc != null
					&& medicamentLoc.getMedicament() != null
					&& medicamentLoc.getMedicament().getCategory() != null ? medicamentLoc
					.getMedicament().getCategory().getName() : null,
					ListSectionType.Item));
		}
	}

	@Override
	public void initListeners() {

		listView.setFastScrollEnabled(true);

		// The position given to onListItemClickAction is the adapter position, so it refers to the
		// currently filtered list.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int i, long id) {
				// The soft keyboard is hidden on every tap, including taps on separators.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(listFilter.getWindowToken(), 0);

				// Separator rows are headers only and start no action.
				if (!dataAdapter.getItem(i).getType()
						.equals(ListSectionType.Separator)) {
					onListItemClickAction(i);
				}
			}
		});

		listFilter.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				// Android calls beforeTextChanged with the old text and onTextChanged with the new
				// text, so each edit filters twice and the new text is applied last.
				updateText(cs);
			}

			@Override
			public void beforeTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				updateText(cs);
			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}

			private void updateText(CharSequence cs) {
				HPRuntimeModel.getInstance().setSelectText(cs.toString());
				dataAdapter.getFilter().filter(cs.toString());
				onListFilterChangeAction();
			}
		});

		listFilter.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Moves the cursor to the end of the text whenever the field gains focus.
					listFilter.setSelection(listFilter.getText().length());
				}
			}
		});

		updateUI = new SCallback() {

			@Override
			public void run(final Object value) {

				// Posted to the application handler so initData runs there instead of on the
				// thread that fired the callback.
				HPApplication.getInstance().getHandler().post(new Runnable() {
					@Override
					public void run() {
						initData();
					}
				});
			}
		};

		resultsAction = new SCallback() {

			@Override
			public void run(Object value) {
				// A null value is ignored; any other value must be a Boolean, which shows or hides
				// the result title.
				if (value != null) {
					HPApplication.getInstance().getHandler()
							.post(new Runnable() {
								@Override
								public void run() {
									resultTitleLayout
											.setVisibility(((Boolean) value)
													.booleanValue() ? LinearLayout.VISIBLE
															: LinearLayout.GONE);
								}
							});
				}
			}
		};

		showAddPanelAction = new SCallback() {
			@Override
			public void run(Object value) {
				if (value != null) {
					HPApplication.getInstance().getHandler()
							.post(new Runnable() {
								@Override
								public void run() {
									// The add button and the no-results panel are always shown or
									// hidden together.
									addButton
											.setVisibility(((Boolean) value)
													.booleanValue() ? LinearLayout.VISIBLE
															: LinearLayout.GONE);
									noResultsLayout
											.setVisibility(((Boolean) value)
													.booleanValue() ? LinearLayout.VISIBLE
															: LinearLayout.GONE);
								}
							});
				}
			}
		};

		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The analytics event is logged before the add action runs.
				FlurryAgent.logEvent(getString(R.string.flurry_medicament_private_own));
				addAction();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK, whatever the request code, closes this screen and passes RESULT_OK back
		// to its caller.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void initComponents() {

		listView = (IndexableListView) findViewById(R.id.list);
		addButton = (LinearLayout) findViewById(R.id.add_button);
		addButtonImage = (LinearLayout) findViewById(R.id.add_btn_image);
		resultTitleLayout = (LinearLayout) findViewById(R.id.result_title_layout);
		noResultsLayout = (LinearLayout) findViewById(R.id.no_results_layout);
		listFilter = (ClearableEditText) findViewById(R.id.list_filter);
		listFilter.setImg(getResources().getDrawable(R.drawable.ic_cancel));

	}

	@Override
	public int getMenuId() {
		return 1200;
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called; the screen finishes itself with RESULT_CANCELED after
		// removeLinks.
		removeLinks();
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (HPApplication.getInstance().isHasBeenTerminated()) {

		}
	}
}
