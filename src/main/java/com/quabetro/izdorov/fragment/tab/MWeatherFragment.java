/*
 * Inflates a fixed layout and binds no data, and unlike the other tabs it does not call the base
 * onCreateView first. refreshData does nothing and getMenuId reports 100.
 */
package com.quabetro.izdorov.fragment.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.model.enums.CallbackEnum;

public class MWeatherFragment extends MBaseFragment
{


	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fr_m_weather, container, false);

		return v;
	}

	@Override
	public void refreshData()
	{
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

}
