/*
 * Shows a single LabTestsSection filled with fixed sample LabTestsData under the settings title.
 * onCreateView inflates the layout and posts a task that builds the section, wraps it in a
 * SectionContainer and adds it to the content layout. That task then posts refreshData 100 ms
 * later, which hands the data to the section. refreshData reads both labTestsSection and data, so
 * it depends on initSections having run first.
 */
package com.quabetro.izdorov.fragment.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.section.LabTestsSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.other.labtest.LabTestsData;
import com.quabetro.izdorov.utils.ModuleUtils;

public class MTempFragment extends MBaseFragment
{

	LinearLayout content;

	LabTestsSection labTestsSection;
	
	LabTestsData data;
	
	private Button next;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fr_m_temp, container, false);
		initHeader();

		content = (LinearLayout) v.findViewById(R.id.content);
		next = (Button) v.findViewById(R.id.temp_next);
		
		HPApplication.getInstance().getHandler().post(new Runnable()
		{
			@Override
			public void run()
			{
				initSections();

				SectionContainer sc = new SectionContainer(SContainerView.NONE, SContainerType.List, getActivity());
				sc.addSection(labTestsSection);
				content.addView(sc.getFullLayout(true));
				
				// The delay means the data is set 100 ms after the section has been added to the
				// layout, not in the same pass.
				HPApplication.getInstance().getHandler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						refreshData();
					}
				}, 100);


			}
		});

		return v;
	}

	@Override
	public void initHeader()
	{
		super.initHeader();
		getBaseActivity().initTitle(ModuleUtils.getModuleStringID(Constants.MODULE_SETTINGS));
	}
	
	private void initSections()
	{
		// All values are hard-coded: value 193 with range bounds 0 and 100, so the value lies
		// above the upper bound. The title and unit are fixed literals.
		data = new LabTestsData();
		data.setLabTitle("\u0420\u0459\u0421\u0402\u0420\u00b5\u0420\u00b0\u0421\u201a\u0420\u0451\u0420\u0405\u0420\u0451\u0420\u0405 \u0420\u0406 \u0420\u0454\u0421\u0402\u0420\u0455\u0420\u0406\u0420\u0451");
		data.setValue(193);
		data.setDimension("\u0420\u0458\u0420\u0454\u0420\u0458\u0420\u0455\u0420\u00bb\u0421\u040a/\u0420\u00bb");
		data.setfRange(0);
		data.setlRange(100);
		// Built with three null arguments and true; its content arrives later through setData in
		// refreshData.
		labTestsSection = new LabTestsSection(getActivity(), null, null, null, true);
	}

	@Override
	public void refreshData()
	{
		labTestsSection.setData(data);
	}

	@Override
	public boolean checkCallback( CallbackEnum ce)
	{
		return false;
	}

	@Override
	public int getMenuId()
	{
		return 100;
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			default:
				break;
		}
	}

	public class InnerListener implements View.OnClickListener
	{

		@Override
		public void onClick( View v)
		{
			switch (v.getId())
			{
				default:
					break;
			}
		}

	}
}
