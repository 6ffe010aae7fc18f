/*
 * Shows a placeholder tab. onCreateView inflates a fixed layout and looks up its scroll view, but
 * returns null without inflating anything when the application reports it has been terminated.
 */
package com.quabetro.izdorov.fragment.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.section.MoreSection;
import com.quabetro.izdorov.model.enums.CallbackEnum;

import java.util.ArrayList;

public class MUnderConstructionFragment extends MBaseFragment {

    private ScrollView mContent;
    private SectionContainer sc;
    private ArrayList<MoreSection> sections = new ArrayList<MoreSection>();

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = null;
        if (HPApplication.getInstance().isHasBeenTerminated()) {
            return v;
        }
        v = inflater.inflate(R.layout.fr_m_under_construction, container, false);

        // initSection runs before mContent is looked up. Its body is empty, so this order has no
        // effect.
        initSection();

        mContent = (ScrollView) v.findViewById(R.id.content);

        return v;
    }

    private void initSection() {
    }

    @Override
    public boolean checkCallback( CallbackEnum ce) {
            return false;
    }

    @Override
	public int getMenuId() {
        // Returns 100, like every tab here except the online settings tab.
        return 100;
    }

	@Override
	public void refreshData() {
		
	}
}
