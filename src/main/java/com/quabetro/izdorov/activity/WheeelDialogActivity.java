/*
 * Shows a single wheel picker in a dialog-sized window and writes the user's choice back into
 * HPRuntimeModel for the screen that opened it. The module and submodule read from HPRuntimeModel
 * in onCreate decide which items are built: localized other-examination categories, localized lab
 * group types, or plain category or subcategory names. initData fills items on a background task,
 * and refreshData then posts the view building to the main handler; every UI change made from the
 * background, titles included, goes through that handler. The positive button stores the chosen
 * entity or name plus the wheel index, which setSection restores on the next opening. Subclasses
 * replace initData, setSection and initListenerForPositiveButton.
 */
package com.quabetro.izdorov.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.section.WheelSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupTypeE;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationCategoryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationLoc.OtherExaminationCategoryLocE;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisTypeEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.UserLabAnalysisEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocEDao;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationCategoryEDao;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationEntryEDao;
import com.quabetro.izdorov.persistence.dao.otherexaminations.otherExaminationLoc.OtherExaminationCategoryLocEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.utils.WheelData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class WheeelDialogActivity extends BaseActivity {
  protected WheelSection wheel;
  private LinearLayout content;
  /**
   * Wheel entries in display order. This must stay an ArrayList because initSection casts it.
   */
  protected List<WheelData> items = new ArrayList<WheelData>();
  /**
   * These are TreeSets, so the wheel lists localized entries in their natural order and drops
   * entries that compare equal. Their uIds are the wheel ids matched back on confirmation.
   */
  protected Set<OtherExaminationCategoryLocE> locCategories = new TreeSet<OtherExaminationCategoryLocE>();
  protected Set<LabAnalysisGroupTypeLocE> locGroupTypes = new TreeSet<LabAnalysisGroupTypeLocE>();
  /**
   * Names for the category or subcategory wheels, replaced from HPRuntimeModel in initData.
   */
  protected List<String> categoryNames = new ArrayList<String>();
  private SectionContainer sc;
  /**
   * Stays -1 until onCreate reads the module chosen for the wheel.
   */
  protected Long moduleId = -1l;
  private Button positiveButton;
  private Button negativeButton;
  /**
   * Only matters for actions, nutritions and medications; values other than 3 and 4 give those
   * modules an empty wheel and no title.
   */
  private int subModuleId = -1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.screen_wheel);
    super.onCreate(savedInstanceState);
    if (!HPApplication.getInstance().isHasBeenTerminated()) {
      // Full width, with the height fitted to the wheel.
      getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      subModuleId = HPRuntimeModel.getInstance().getSelectSubModuleForWheel();
      moduleId = HPRuntimeModel.getInstance().getSelectModuleForWheel();
      // initData runs before refreshData on the same background thread, so items are complete
      // before the view is built.
      new HPAsyncTask(this, true) {
        @Override
        protected Object doInBackground(Object... arg0) {
          initData();
          refreshData();
          return null;
        }
      }.execute();
    }
  }

  protected void initData() {
    // Other tests get a leading all-tests entry with id -1, then one entry per localized category
    // among the categories used by the user's entries.
    if (moduleId.equals(Constants.MODULE_OTHER_TESTS)) {
      List<OtherExaminationEntryE> entryList = null;
      try {
        // If the query fails, entryList stays null and the wheel shows only the all-tests entry.
        entryList = OtherExaminationEntryEDao.getAllOEEntriesByUser();
      } catch (SQLException e) {
        e.printStackTrace();
      }
      items.add(new WheelData(-1l, HPApplication.getInstance().getResources()
          .getString(R.string.all_tests)));
      List<OtherExaminationCategoryE> categories = new ArrayList<OtherExaminationCategoryE>();
      if (entryList != null) {
        for (OtherExaminationEntryE item : entryList) {
          // Each entry is handled on its own, so one failing refresh skips only that entry. The
          // list may hold the same category several times; the set filled below collapses entries
          // that compare equal.
          try {
            if (item.getCategory() != null) {
              OtherExaminationCategoryEDao.refreshWithoutSubCollections(item.getCategory());
              categories.add(item.getCategory());
            }
          } catch (SQLException e) {
            e.printStackTrace();
          }
        }
        try {
          locCategories.addAll(OtherExaminationCategoryLocEDao.getItemsByCategoryList(categories,
              HPModel.getInstance().getLocaleType()));
          for (OtherExaminationCategoryLocE item : locCategories) {
            items.add(new WheelData(item.getuId(), item.getName()));
          }
        } catch (SQLException e) {
          e.printStackTrace();
        }
      }

    } else if (moduleId.equals(Constants.MODULE_LAB_TESTS)
        || moduleId.equals(Constants.MODULE_LAB_TEST_HISTORY)) {
      List<UserLabAnalysisE> userLabAnalysisList = null;
      // initData runs on the background task, so the title is set through the main handler.
      HPApplication.getInstance().getHandler().post(new Runnable() {

        @Override
        public void run() {
          initTitle(R.string.select_test);
        }
      });

      try {
        userLabAnalysisList = UserLabAnalysisEDao.getAllUserLAByUser();
      } catch (SQLException e) {
        e.printStackTrace();
      }
      items.add(new WheelData(-1l, HPApplication.getInstance().getResources()
          .getString(R.string.all_tests)));
      // A TreeSet, so each group type is queried once even when many analyses share it.
      Set<LabAnalysisGroupTypeE> groupTypes = new TreeSet<LabAnalysisGroupTypeE>();
      if (userLabAnalysisList != null) {
        for (UserLabAnalysisE item : userLabAnalysisList) {
          try {
            // The analysis is refreshed before its null check, and its group type is refreshed
            // before being added. A SQLException for one analysis skips only that analysis.
            LabAnalysisEDao.refreshWithoutSubCollections(item.getAnalysis());
            if (item.getAnalysis() != null) {
              LabAnalysisTypeEDao
                  .refreshWithoutSubCollections(item.getAnalysis().getGroupType());
              groupTypes.add(item.getAnalysis().getGroupType());
            }
          } catch (SQLException e) {
            e.printStackTrace();
          }
        }
        try {
          locGroupTypes.addAll(LabAnalysisGroupTypeLocEDao.getItemsByGroupTypeList(new ArrayList<>(
              groupTypes), HPModel.getInstance().getLocaleType()));
          for (LabAnalysisGroupTypeLocE item : locGroupTypes) {
            // Index 0 stays the all-tests entry, so wheel index i ≥ 1 is the i-th localized group
            // type in set order.
            items.add(new WheelData(item.getuId(), item.getName()));
          }
        } catch (SQLException e) {
          e.printStackTrace();
        }
      }
    } else if (moduleId.equals(Constants.MODULE_ACTIONS)
        || moduleId.equals(Constants.MODULE_NUTRITIONS)
        || moduleId.equals(Constants.MODULE_MEDICATIONS)) {
      HPApplication.getInstance().getHandler().post(new Runnable() {

        @Override
        public void run() {
          // 3 - category wheel, 4 - subcategory wheel
          switch (subModuleId) {
            case 3:
              initTitle(R.string.select_category);
              break;
            case 4:
              initTitle(R.string.select_subcategory);
              break;
            default:
              break;
          }
        }
      });
      // These wheels have no all-tests entry and every id is 0, so the positive button reads the
      // chosen name instead of an id.
      switch (subModuleId) {
        case 3:
          // A null list from HPRuntimeModel leaves the wheel empty.
          categoryNames = HPRuntimeModel.getInstance().getCategoryNames();
          if (categoryNames != null) {
            for (String item : categoryNames) {
              items.add(new WheelData(0l, item));
            }
          }
          break;
        case 4:
          categoryNames = HPRuntimeModel.getInstance().getSubcategoryNames();
          if (categoryNames != null) {
            for (String item : categoryNames) {
              items.add(new WheelData(0l, item));
            }
          }
          break;
        default:
          break;
      }
    }
  }

  @Override
  public void initComponents() {
    content = (LinearLayout) findViewById(R.id.content);
    positiveButton = (Button) findViewById(R.id.positive_button);
    negativeButton = (Button) findViewById(R.id.negative_button);
  }

  private void addSection() {
    sc.addSection(wheel);
  }

  private void initSection() {
    // A new container and wheel are built on every refresh. The wheel's change callback does
    // nothing, because the choice is read only when the positive button is pressed.
    sc = new SectionContainer(SContainerView.BOTH_INC, SContainerType.List, this);
    wheel = new WheelSection(this, (ArrayList<WheelData>) items, new SCallback() {
      @Override
      public void run(Object value) {

      }
    });
    // The saved index is restored only after the wheel holds its items.
    setSection();
  }

  /**
   * Reads the same HPRuntimeModel index that initListenerForPositiveButton stores for this module,
   * so the wheel reopens on the last confirmed choice.
   */
  protected void setSection() {
    if (moduleId.equals(Constants.MODULE_OTHER_TESTS)) {
      wheel.setSelection(HPRuntimeModel.getInstance().getSelectOtherTestCategoryIndex());
    } else if (moduleId.equals(Constants.MODULE_LAB_TESTS)
        || moduleId.equals(Constants.MODULE_LAB_TEST_HISTORY)) {
      wheel.setSelection(HPRuntimeModel.getInstance().getSelectLabTestTypeIndex());
    } else if (moduleId.equals(Constants.MODULE_ACTIONS)
        || moduleId.equals(Constants.MODULE_NUTRITIONS)
        || moduleId.equals(Constants.MODULE_MEDICATIONS)) {
      switch (subModuleId) {
        case 3:
          wheel.setSelection(HPRuntimeModel.getInstance().getSelectCategoryIndex());
          break;
        case 4:
          wheel.setSelection(HPRuntimeModel.getInstance().getSelectSubcategoryIndex());
          break;
        default:
          break;
      }
    }
  }

  @Override
  public void refreshData() {
    // Posted because this call runs on the background task. The old content is removed before the
    // new layout is added, so repeated refreshes do not stack wheels.
    HPApplication.getInstance().getHandler().post(new Runnable() {

      @Override
      public void run() {
        initSection();
        addSection();
        content.removeAllViews();
        content.addView(sc.getFullLayout(true));
      }
    });
  }

  @Override
  public void initListeners() {
    positiveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        initListenerForPositiveButton();
      }
    });
    negativeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Cancels without touching HPRuntimeModel.
        setResult(RESULT_CANCELED);
        finish();
      }
    });
  }

  protected void initListenerForPositiveButton() {
    WheelData wheelData = wheel.getSelection();
    if (moduleId.equals(Constants.MODULE_OTHER_TESTS)) {
      // The selection is cleared first, so a pick whose id matches no localized category leaves
      // null rather than an earlier choice. The loop has no break, so the last matching entry in
      // set order wins.
      HPRuntimeModel.getInstance().setSelectOECategoryLoc(null);
      for (OtherExaminationCategoryLocE item : locCategories) {
        if (item.getuId().equals(wheelData.getId())) {
          HPRuntimeModel.getInstance().setSelectOECategoryLoc(item);
        }
      }
      HPRuntimeModel.getInstance().setSelectOtherTestCategoryIndex(wheel.getSelectedItemPosition());

    } else if (moduleId.equals(Constants.MODULE_LAB_TESTS)
        || moduleId.equals(Constants.MODULE_LAB_TEST_HISTORY)) {
      // Same clearing as above, but this loop stops at the first match.
      HPRuntimeModel.getInstance().setSelectLabAnalysisTypeLoc(null);
      for (LabAnalysisGroupTypeLocE item : locGroupTypes) {
        if (item.getuId().equals(wheelData.getId())) {
          HPRuntimeModel.getInstance().setSelectLabAnalysisTypeLoc(item);
          break;
        }
      }
      HPRuntimeModel.getInstance().setSelectLabTestTypeIndex(wheel.getSelectedItemPosition());
    } else if (moduleId.equals(Constants.MODULE_ACTIONS)
        || moduleId.equals(Constants.MODULE_NUTRITIONS)
        || moduleId.equals(Constants.MODULE_MEDICATIONS)) {
      // The chosen name is stored here, since every id is 0. For example, picking the third name
      // stores that name and index 2.
      switch (subModuleId) {
        case 3:
          HPRuntimeModel.getInstance().setSelectWheelItem(wheelData.getValue());
          HPRuntimeModel.getInstance().setSelectCategoryIndex(wheel.getSelectedItemPosition());
          break;
        case 4:
          HPRuntimeModel.getInstance().setSelectWheelItem(wheelData.getValue());
          HPRuntimeModel.getInstance().setSelectSubcategoryIndex(wheel.getSelectedItemPosition());
          break;
        default:
          break;
      }
    }
    // RESULT_OK tells the caller that the HPRuntimeModel fields have been updated.
    setResult(RESULT_OK);
    finish();
  }

  @Override
  public void onBackPressed() {
    // Like the negative button, back leaves HPRuntimeModel untouched and returns RESULT_CANCELED.
    super.onBackPressed();
    setResult(RESULT_CANCELED);
    finish();
  }
}
