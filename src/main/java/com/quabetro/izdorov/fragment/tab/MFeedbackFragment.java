/*
 * Fragment for the feedback module: it sets the module title, starts an HPAsyncTask whose
 * background step returns null and returns its inflated layout. Data refresh does nothing and
 * every callback is declined.
 */
package com.quabetro.izdorov.fragment.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.utils.ModuleUtils;

public class MFeedbackFragment extends MBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Nothing to show once the application has been terminated
        if (HPApplication.getInstance().isHasBeenTerminated()) {
            return null;
        }

        new HPAsyncTask(getBaseActivity()) {

            @Override
            protected Object doInBackground(Object... params) {


                return null;
            }
        }.execute();

        // The title is set before the layout is inflated and returned, because initHeader works
        // through the base activity and not through this fragment's view.
        initHeader();

        return inflater.inflate(R.layout.fr_m_feedback, container, false);
    }

    @Override
    public void initHeader() {
        super.initHeader();
        getBaseActivity().initTitle(ModuleUtils.getModuleStringID(Constants.MODULE_FEEDBACK));
    }

    @Override
    public void refreshData() {
    }

    @Override
    public boolean checkCallback(CallbackEnum ce) {
        // Returns false for every callback value.
        return false;
    }

    @Override
    public int getMenuId() {
        return 100;
    }


}
