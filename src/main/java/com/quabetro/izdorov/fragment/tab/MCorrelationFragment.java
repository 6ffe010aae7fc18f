/*
 * Fragment for the correlation module. onCreateView fills a list of eight fixed strings, inflates
 * a layout holding a ListView, sets the module title and builds a ContentsAdapter over those
 * strings. refreshData does nothing, every callback is declined and the menu id is a fixed value.
 */
package com.quabetro.izdorov.fragment.tab;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.utils.ModuleUtils;

import java.util.ArrayList;

public class MCorrelationFragment extends MBaseFragment {



	private ContentsAdapter resultsAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Nothing to show once the application has been terminated
		if (HPApplication.getInstance().isHasBeenTerminated()) {
			return null;
		}

		// Four distinct strings are each added twice, so the list holds eight entries in insertion
		// order.
		ArrayList<String> items = new ArrayList<String>(
        );
        items.add("QQQQ1");
        items.add("QQQQ2");
        items.add("QQQQ3");
        items.add("QQQQ4");
        items.add("QQQQ1");
        items.add("QQQQ2");
        items.add("QQQQ3");
        items.add("QQQQ4");

		View view = inflater.inflate(R.layout.list, container, false);

		getBaseActivity().initTitle(ModuleUtils.getModuleStringID(Constants.MODULE_CORRELATION));

		ListView list = (ListView) view.findViewById(R.id.list);

		resultsAdapter = new ContentsAdapter(getActivity(), R.layout.item_list_results, items);



		return view;
	}

	@Override
	public void refreshData() {
	}	

	@Override
	public boolean checkCallback(CallbackEnum ce) {

		return false;
	}

	@Override
	public int getMenuId() {
		return 100;
	}

	/**
	 * Adapter over a list of strings. It keeps its own reference to the list passed to super, so
	 * getView can read entries by position.
	 */
	private class ContentsAdapter extends ArrayAdapter<String> {
	    private ArrayList<String> items;

	    public ContentsAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
	        super(context, textViewResourceId, items);
	        this.items = items;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // Reuses the recycled row view when one is given and inflates the results item layout
	        // only when it is null, so rows are not inflated again on every scroll.
	        View v = convertView;
	        if (v == null) {
	            LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.item_list_results, null);
	        }

	        String o = items.get(position);
	        setData(v, o, position);
	        return v;
	    }

	    private void setData(View v, String o, int pos) {

	    	// Finds the row's description and number text views, its two image buttons and its
	    	// comment image by id within the given row view.
	    	TextView description = (TextView)v.findViewById(R.id.item_list_results_description_tv);
	    	TextView number = (TextView)v.findViewById(R.id.item_list_results_number_tv);
	    	ImageButton img = (ImageButton)v.findViewById(R.id.item_list_results_brauser_iv);
	    	ImageButton attach = (ImageButton)v.findViewById(R.id.item_list_results_summ_iv);
	    	ImageView comment = (ImageView)v.findViewById(R.id.item_list_results_ballon_iv);


		}
	}
}
