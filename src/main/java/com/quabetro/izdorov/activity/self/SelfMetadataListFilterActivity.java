/*
 * Lists the localized self-measurement parameters in a filterable, sectioned list and returns the
 * one the user taps. The list is loaded in the background, from the runtime cache if present or
 * else from the DAOs, which fills the cache. The names are then fed into the adapter on the main
 * thread. Tapping a row stores the chosen SMParameterLocE in HPRuntimeModel and returns RESULT_OK.
 * The add action instead opens the new-parameter screen with the typed filter text as the proposed
 * name.
 */
package com.quabetro.izdorov.activity.self;

import android.content.Intent;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.MetadataListFilterActivity;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMParameterEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.selfMeasurementsLoc.SMParameterLocEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.sync.meta.SyncSelfMeasurementParamMetadataJob;
import com.quabetro.izdorov.utils.ListUtils.MetadataListFilterAdapter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SelfMetadataListFilterActivity extends MetadataListFilterActivity {

    private ArrayList<SMParameterLocE> data = new ArrayList<>();

    @Override
    protected  void removeLinks() {
        HPRuntimeModel.getInstance().setSelectText("");
    }

    @Override
    protected void onListItemClickAction(int position) {
        super.onListItemClickAction(position);
        // The position is resolved through the adapter, so it maps to the filtered list the user
        // sees.
        SMParameterLocE parameterLoc = dataAdapter.getItem(position).getParameterLoc();
        FlurryAgent.logEvent(getString(R.string.flurry_self_add));
        HPRuntimeModel.getInstance().setSelectSelfParameterLoc(parameterLoc);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void initData() {
        initTitle(R.string.add_self_m);

        addButtonImage.setBackgroundResource(R.drawable.ic_add_grey);
        dataAdapter = new MetadataListFilterAdapter(getApplicationContext(),R.layout.section_list_filter, itemNameList
        );

        listView.setAdapter(dataAdapter);

        // The parameters are loaded and parsed off the main thread; the adapter is only touched in
        // onPostExecute.
        new HPAsyncTask<Void, Void, Void>(this, true) {
            @Override
            protected Void doInBackground(Void... params) {
                getAllParameters();

                initParametersNames(data);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                //set data items in custom adapter
                dataAdapter.setOriginalList(itemNameList);
                dataAdapter.setSections(scrollSections);
                dataAdapter.setOriginalSections(scrollSections);
                dataAdapter.setShowAddPanelAction(showAddPanelAction);
                dataAdapter.setResultsAction(resultsAction);
                dataAdapter.setListInTwoLocales(itemNameList);

                dataAdapter.notifyDataSetChanged();
                listView.invalidatePanel();
                super.onPostExecute(result);
            }
        }.execute();

    }

    private void initParametersNames(ArrayList<SMParameterLocE> data) {

        //clear the previous results and sections
        result.clear();
        // All four collections are reset before parsing, so repeated calls add no duplicates.
        itemNameList.clear();
        scrollSet.clear();
        scrollSections = "";

        //parse named list
        for (SMParameterLocE item : data) {
            // Each item goes to initSets with its localized name; the results and section letters
            // collected there feed the list below.
            initSets(item.getName(), item, null);
        }

        //concat section for category-filter
        for (String item : scrollSet) {
            // The section string is the plain concatenation of every scrollSet entry, in that
            // set's iteration order.
            scrollSections += item;
        }
        //add the parsed items to the shown list
        itemNameList.addAll(result);
    }

    private void getAllParameters() {
        // The previous choice is cleared first, so closing without a tap leaves no parameter
        // selected.
        HPRuntimeModel.getInstance().setSelectSelfParameterLoc(null);

        try {
            // An empty cache counts the same as a missing one, so the DAOs are queried again.
            if (HPRuntimeModel.getInstance().getSelfMetadataLocList() == null ||
                    HPRuntimeModel.getInstance().getSelfMetadataLocList().size() == 0) {
                List<SMParameterE> parameters = SMParameterEDao.getAllItemsForMeatadataList();
                data.addAll( SMParameterLocEDao.getItemsByParameterList(parameters, HPModel.getInstance().getLocaleType()) );

                // The loaded list itself is cached, so later openings reuse it without touching
                // the database.
                HPRuntimeModel.getInstance().setSelfMetadataLocList(data);
                // When neither a localized list nor any stored parameter exists, a low-priority
                // metadata sync is queued, and updateUI is passed to it.
                if (data == null || (data.size() == 0 && SMParameterEDao.isEmpty())) {
                    SyncManager.getInstance().addJob(new SyncSelfMeasurementParamMetadataJob(updateUI), Priority.LOW);
                }
            } else {
                data = (ArrayList<SMParameterLocE>) HPRuntimeModel.getInstance().getSelfMetadataLocList();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void addAction() {
        super.addAction();
        // Clears any earlier selection so the add screen starts only from the typed name; an empty
        // string is stored when the filter has no text.
        HPRuntimeModel.getInstance().setSelectSelfParameterLoc(null);
        HPRuntimeModel.getInstance().setSelfParameterName( (listFilter.getText() != null ? listFilter.getText().toString() : "") );
        FlurryAgent.logEvent(getString(R.string.flurry_self_private));
        Intent addParameterIntent = new Intent(this, SelfAddNewParamActivity.class);
        startActivityForResult(addParameterIntent, 1007);
    }


}
