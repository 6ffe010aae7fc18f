/*
 * Shows a searchable, letter-sectioned list of actions: either every action from the category tree
 * (cached in the runtime model or read from the database) or only the actions of the category
 * selected in the runtime model. initData picks the source. initActionNames then puts the actions
 * into a sorted, name-keyed map with one separator key per initial letter, and from that map
 * builds the list rows and the fast-scroll letter string for the adapter. Typing in the filter
 * field rebuilds the rows and letters from the same map. Picking or adding an action stores the
 * choice in the runtime model and opens the parameter screen, and an OK result from that screen
 * finishes this one with OK too.
 */
package com.quabetro.izdorov.activity.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.ext.ClearableEditText;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.programs.actions.ActionCategoryE;
import com.quabetro.izdorov.model.entity.programs.actions.ActionE;
import com.quabetro.izdorov.model.enums.ListSectionType;
import com.quabetro.izdorov.persistence.dao.actions.ActionCategoryEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.utils.ListUtils.IndexableListView;
import com.quabetro.izdorov.utils.ListUtils.MetadataListFilterAdapter;
import com.quabetro.izdorov.utils.ListUtils.MetadataListItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;

public class ActionMetadataListFilterActivity extends BaseMenuActivity {

    /**
     * Request code for the parameter screen; an OK result for it closes this screen with OK.
     */
    private static final int R_CODE = 1006;
    /**
     * Request code for the add-action screen; an OK result for it opens the parameter screen next.
     */
    private static final int R_CODE_ADD_ACTION = 1007;
    private ArrayList<ActionE> data = new ArrayList<ActionE>();
    /**
     * Rows handed to the adapter; as a TreeSet, their order comes from MetadataListItem's own
     * comparison.
     */
    private Set<MetadataListItem> actionNames = new TreeSet<MetadataListItem>();
    /**
     * Keys are display names plus one "X!!!" key per letter initial, which maps to null and marks
     * a separator row; a later action with the same display name replaces the earlier one.
     */
    private Map<String, ActionE> actionMap = new TreeMap<String, ActionE>();
    private IndexableListView listView;
    private MetadataListFilterAdapter dataAdapter;
    private LinearLayout addActionLayout;
    private ClearableEditText listFilter;
    /**
     * Distinct upper-case initials, plus "#" for names whose first character fails PATTERN_TYPE_2;
     * kept sorted so they can be joined into scrollSections.
     */
    private Set<String> scrollSet = new TreeSet<>();
    private String scrollSections = "";

    private LinearLayout addButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.metadata_list_filter);
        super.onCreate(savedInstanceState);

        // Setup is skipped when the application reports it has been terminated; onStop checks the
        // same flag before touching the filter field.
        if (!HPApplication.getInstance().isHasBeenTerminated()) {

            initData();
        }
    }


    /**
     * Clears both selections in the shared runtime model, so the previous screen does not see a
     * stale action or category after back.
     */
    private void removeLinks() {
        HPRuntimeModel.getInstance().setSelectAction(null);
        HPRuntimeModel.getInstance().setSelectedActionCategory(null);
    }

    private void initData() {
        // In all-actions mode, data is filled from the whole category tree; otherwise data becomes
        // the selected category's own action list object, through the cast.
        if (HPRuntimeModel.getInstance().getIsAllMetadata()) {
            getAllActions();
            initTitle(R.string.all_actions);
        } else {
            data = (ArrayList<ActionE>) HPRuntimeModel.getInstance().getSelectedActionCategory().getActions();
            initTitle(HPRuntimeModel.getInstance().getSelectedActionCategory().getName());
        }

        initActionNames(data);

        // The adapter gets a copy of the sorted rows and the letter string for its fast-scroll
        // index.
        dataAdapter = new MetadataListFilterAdapter(getApplicationContext(), R.layout.section_list_filter, new ArrayList<MetadataListItem>(actionNames));
        dataAdapter.setSections(scrollSections);
        listView.setAdapter(dataAdapter);
        listView.setFastScrollEnabled(true);

    }

    /**
     * Fills actionMap from data, then derives the rows and section letters by walking the sorted
     * map.
     */
    private void initActionNames(ArrayList<ActionE> actions) {
        Matcher matcher;
        scrollSet.clear();
        scrollSections = "";
        for (ActionE item : data) {
            if (item.getName() != null) {
                String name = new String();
                if (item.getName().trim().length() > 0) {
                    // The first letter is taken from the trimmed name, but only the rest is
                    // trimmed too. So "  run" becomes "Run". A name made only of spaces is skipped.
                    name += item.getName().trim().substring(0, 1).toUpperCase();
                    name += item.getName().trim().substring(1);
                    // Only the first character is tested: a match adds a null separator key such
                    // as "R!!!" and the letter to the scroll index, while a non-match puts the
                    // name under "#" with no separator row.
                    matcher = Constants.PATTERN_TYPE_2.matcher(name.substring(0, 1));
                    if (matcher.find()) {
                        actionMap.put(name.substring(0, 1) + "!!!", null);
                        scrollSet.add(name.substring(0, 1).toUpperCase());
                    } else {
                        scrollSet.add("#");
                    }

                    actionMap.put(name, item);
                }
            }
        }

        // Sorted map order puts each separator key just before the names of its letter, e.g.
        // "R!!!", "Rest", "Run", because '!' sorts below letters.
        for (String item : actionMap.keySet()) {
            ActionE action = actionMap.get(item);
            if (action != null) {

                // Category text is "Parent=>Child" when the category has a parent, the category
                // name alone when it has none, and null when the action has no category.
                String category = null;
                if (action.getCategory() != null) {
                    category = "";

                    if (action.getCategory().getParentCategory() != null) {
                        category += action.getCategory().getParentCategory().getName() + "=>";
                    }
                    category += action.getCategory().getName();
                }
                actionNames.add(new MetadataListItem(item, category, ListSectionType.Item));

            } else {
                actionNames.add(new MetadataListItem(item, null, ListSectionType.Separator));
            }
        }

        // TreeSet order puts "#" before the letters, so initials {"R", "#", "A"} give "#AR".
        for (String item : scrollSet) {
            scrollSections += item;
        }

    }

    @Override
    public void initComponents() {
        listView = (IndexableListView) findViewById(R.id.list);
        listFilter = (ClearableEditText) findViewById(R.id.list_filter);
        listFilter.setImg(this.getResources().getDrawable(R.drawable.ic_cancel));
        addButton = (LinearLayout) findViewById(R.id.add_button);

    }

    @Override
    public void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Hides the keyboard opened by the filter field before the row is handled.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(listFilter.getWindowToken(), 0);

                // A tap does nothing when the row name matches PATTERN_TYPE_1; otherwise the name
                // is looked up in actionMap, and the action and its category are stored for the
                // parameter screen.
                Matcher matcher = Constants.PATTERN_TYPE_1.matcher(((MetadataListItem) dataAdapter.getItem(position)).getName());
                if (!matcher.find()) {
                    ActionE action = actionMap.get(((MetadataListItem) dataAdapter.getItem(position)).getName());
                    HPRuntimeModel.getInstance().setSelectAction(action);
                    HPRuntimeModel.getInstance().setSelectedActionCategory(action.getCategory());
                    Intent actionParamIntent = new Intent(getApplicationContext(), ActionCommParamActivity.class);
                    startActivityForResult(actionParamIntent, R_CODE);
                }

            }
        });


        listFilter.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                updateText();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                updateText();

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateText();
            }

            // Rebuilds rows and section letters from actionMap with a case-insensitive substring
            // match on every key, including the "X!!!" separator keys.
            private void updateText() {
                actionNames.clear();
                scrollSet.clear();
                scrollSections = "";
                for (String item : actionMap.keySet()) {
                    // An empty filter matches every key and restores the full list.
                    if (item.toLowerCase().contains(listFilter.getText().toString().toLowerCase())) {
                        ActionE action = actionMap.get(item);
                        if (action != null) {
                            String category = null;
                            if (action.getCategory() != null) {
                                category = "";

                                if (action.getCategory().getParentCategory() != null) {
                                    category += action.getCategory().getParentCategory().getName() + "=>";
                                }
                                category += action.getCategory().getName();
                            }
                            actionNames.add(new MetadataListItem(item, category, ListSectionType.Item));
                        }

                        // Separator rows come from each matching key's initial, so a letter gets
                        // one only when some key of that letter matches; e.g. filter "un" keeps
                        // "Run" and, if "R" passes PATTERN_TYPE_2, adds an "R!!!" separator even
                        // though the "R!!!" key itself does not match.
                        if (item.length() > 0) {
                            Matcher matcher = Constants.PATTERN_TYPE_2.matcher(item.substring(0, 1));
                            if (matcher.find()) {
                                actionNames.add(new MetadataListItem(item.substring(0, 1).toUpperCase() + "!!!", null, ListSectionType.Separator));
                                scrollSet.add(item.substring(0, 1).toUpperCase());
                            } else {
                                scrollSet.add("#");
                            }
                        }
                    }
                }

                for (String item : scrollSet) {
                    scrollSections += item;
                }
                // A new adapter replaces the old one on every rebuild, so the fast-scroll sections
                // always match the filtered rows.
                dataAdapter = new MetadataListFilterAdapter(getApplicationContext(), R.layout.section_list_filter, new ArrayList<MetadataListItem>(actionNames));
                dataAdapter.setSections(scrollSections);
                listView.setAdapter(dataAdapter);
                listView.setFastScrollEnabled(true);
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent addActionIntent = new Intent(ActionMetadataListFilterActivity.this, ActionAddActionActivity.class);
                // The typed filter text is handed to the add-action screen as the new action's
                // name through the runtime model.
                HPRuntimeModel.getInstance().setActionName(listFilter.getText().toString());
                ActionMetadataListFilterActivity.this.startActivityForResult(addActionIntent, R_CODE_ADD_ACTION);
            }
        });

    }

    private void getAllActions() {
        List<ActionCategoryE> actionCategoryList = null;
        try {
            // The cached category list in the runtime model is preferred, and the database is read
            // only when that cache is null; a SQLException leaves data unchanged, so the list
            // shows nothing new.
            if (HPRuntimeModel.getInstance().getActionMetadataList() == null) {
                actionCategoryList = ActionCategoryEDao.getAllItems();
            } else {
                actionCategoryList = HPRuntimeModel.getInstance().getActionMetadataList();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (actionCategoryList != null) {
            for (ActionCategoryE item : actionCategoryList) {
                // Only two levels are walked: a top category adds its own actions only when it has
                // no subcategories, otherwise only its subcategories' actions are added.
                if (item.getSubCategories().size() == 0) {
                    data.addAll(item.getActions());
                } else {
                    for (ActionCategoryE subItem : item.getSubCategories()) {
                        data.addAll(subItem.getActions());
                    }
                }
            }
        }
    }

    @Override
    public int getMenuId() {
        return 1200;
    }

    @Override
    public void addAction() {
        super.addAction();
        HPRuntimeModel.getInstance().setFoodName("");
        Intent addFoodIntent = new Intent(this, ActionAddActionActivity.class);
        startActivityForResult(addFoodIntent, R_CODE_ADD_ACTION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == R_CODE) {
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == R_CODE_ADD_ACTION) {
                // Clearing the filter fires the text watcher, which rebuilds the full list.
                listFilter.setText("");
                // The layout field is never bound to a view here
                if (addActionLayout != null) {
                    addActionLayout.setVisibility(View.GONE);
                }

                // After an action is added, the parameter screen opens, and its OK result then
                // finishes this screen through the R_CODE branch.
                Intent actionParamIntent = new Intent(getApplicationContext(), ActionCommParamActivity.class);
                startActivityForResult(actionParamIntent, R_CODE);
            }

        } else if (resultCode == RESULT_CANCELED) {

            // On cancel, the selected category is looked up again by id in the cached metadata
            // list, two levels deep, and the list is rebuilt on the main thread. The inner break
            // only leaves the subcategory loop. A null metadata list skips the lookup.
            new HPAsyncTask(this) {
                @Override
                protected Object doInBackground(Object... params) {
                    final ActionCategoryE selectCategory = HPRuntimeModel.getInstance().getSelectedActionCategory();
                    if (selectCategory != null) {
                        List<ActionCategoryE> catList = HPRuntimeModel.getInstance().getActionMetadataList();
                        for (ActionCategoryE item : catList != null ? catList : new ArrayList<ActionCategoryE>()) {
                            if (item.getCategoryId().equals(selectCategory.getCategoryId())){
                                HPRuntimeModel.getInstance().setSelectedActionCategory(item);
                                break;
                            } else {
                                if (item.getSubCategories() != null) {
                                    for (ActionCategoryE subItem : item.getSubCategories()) {
                                        if (subItem.getCategoryId().equals(selectCategory.getCategoryId())) {
                                            HPRuntimeModel.getInstance().setSelectedActionCategory(subItem);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // initData sets the list adapter, so it runs through the application
                        // handler instead of inside doInBackground.
                        HPApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                initData();
                            }
                        });
                    }
                    return null;
                }
            }.execute();


        }
    }

    @Override
    public void onBackPressed() {
        // Back clears the stored selection and reports a cancel to the caller.
        removeLinks();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen clears the filter, which through the watcher rebuilds the unfiltered
        // list for when the screen returns.
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            listFilter.setText("");
        }
    }

}
