/*
 * Lists the text of every item of the recommendation selected in HPRuntimeModel, one row per item,
 * in a plain single-line ListView. Once initComponents has found listView, onCreate builds an
 * ArrayAdapter over the titles list. setData then appends each item's text to that same list and
 * tells the adapter to redraw.
 */
package com.quabetro.izdorov.activity.recommendation;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.model.entity.recommendations.RecommendationListItemE;
import com.quabetro.izdorov.model.entity.recommendations.RecommendationsE;

import java.util.ArrayList;

public class RecommLabTestParamListActivity extends BaseMenuActivity {

    private ListView listView;

    /**
     * The adapter reads its rows straight from this list, so rows change only by editing it and
     * then notifying the adapter.
     */
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private RecommendationsE recommendation;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.list);

        super.onCreate(savedInstanceState);

        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            initTitle(R.string.lab_test_parameters);
            recommendation = HPRuntimeModel.getInstance().getSelectRecommendation();

            this.adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles);
            this.listView.setAdapter(adapter);

            setData();
        }
    }

    private void setData(){
        for (RecommendationListItemE item : recommendation.getListItems()){
            titles.add(item.getItemText());
        }

        // Needed because the items were added to the list directly rather than through the
        // adapter.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initComponents() {
        listView = (ListView) findViewById(R.id.list);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
