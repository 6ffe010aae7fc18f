/*
 * Picks a lab analysis group type for adding or editing, listing every localized group type rather
 * than only those the user has, with no all-tests entry. It keeps its own index and selection
 * fields in HPRuntimeModel, separate from the parent's lab-test ones.
 */
package com.quabetro.izdorov.activity;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocE;
import com.quabetro.izdorov.persistence.dao.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocEDao;
import com.quabetro.izdorov.utils.WheelData;

import java.sql.SQLException;

public class WheelDialogLabTestActivity extends WheeelDialogActivity {

  @Override
  protected void initData() {
    HPApplication.getInstance().getHandler().post(new Runnable() {

      @Override
      public void run() {
        initTitle(R.string.select_test);
      }
    });
    // The first load is cached in HPRuntimeModel only when it is non-empty, so an empty result is
    // queried again next time. Later openings share the cached set itself.
    if (HPRuntimeModel.getInstance().getAnalysisGroupTypeLocSet() == null) {
      try {
        locGroupTypes.addAll(LabAnalysisGroupTypeLocEDao.getAllItems(HPModel.getInstance()
            .getLocaleType()));
        if (locGroupTypes.size() > 0) {
          HPRuntimeModel.getInstance().setAnalysisGroupTypeLocSet(locGroupTypes);
        }
      } catch (SQLException e) {
        e.printStackTrace();
      }
    } else {
      locGroupTypes = HPRuntimeModel.getInstance().getAnalysisGroupTypeLocSet();
    }

    if (locGroupTypes.size() > 0) {
      for (LabAnalysisGroupTypeLocE item : locGroupTypes) {
        items.add(new WheelData(item.getuId(), item.getName()));
      }
    } else {
      // A placeholder with id 0 and empty text keeps the wheel from being empty.
      items.add(new WheelData(0l, ""));
    }
  }

  @Override
  protected void setSection() {
    wheel.setSelection(HPRuntimeModel.getInstance().getSelectLabTestTypeForAddIndex());
  }

  @Override
  protected void initListenerForPositiveButton() {
    WheelData wheelData = wheel.getSelection();
    // Unlike the parent, nothing is cleared first. If no group type matches, as with the
    // placeholder, the earlier selection is kept.
    for (LabAnalysisGroupTypeLocE item : locGroupTypes) {
      if (item.getuId().equals(wheelData.getId())) {
        HPRuntimeModel.getInstance().setSelectLATypeLocForAddOrEdit(item);
        break;
      }
    }
    HPRuntimeModel.getInstance().setSelectLabTestTypeForAddIndex(wheel.getSelectedItemPosition());
    setResult(RESULT_OK);
    finish();
  }
}
