/*
 * Fills the selection wheel with the localized categories of other examinations and records which
 * one the user picks. initData takes the category list from the runtime model cache, or loads it
 * for the current locale and caches it. It turns each category into a wheel entry (uId, name) and
 * remembers the position of the category chosen earlier. setSection restores that position, and
 * the positive button stores the chosen category and its position back into the runtime model.
 */
package com.quabetro.izdorov.activity;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationLoc.OtherExaminationCategoryLocE;
import com.quabetro.izdorov.persistence.dao.otherexaminations.otherExaminationLoc.OtherExaminationCategoryLocEDao;
import com.quabetro.izdorov.utils.WheelData;

import java.sql.SQLException;

public class WheelDialogOTActivity extends WheeelDialogActivity {

    @Override
    protected void initData() {

        // The title is set through the application handler's post, so it runs later on that
        // handler's thread rather than inline here.
        HPApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                initTitle(R.string.select_test);
            }
        });

        if (HPRuntimeModel.getInstance().getOtherTestCategoryTypeLocSet() == null) {
            try {
                locCategories.addAll(OtherExaminationCategoryLocEDao.getAllItems(HPModel.getInstance()
                        .getLocaleType()));
                // The cache is filled only when the query returned at least one category, so an
                // empty result is queried again next time.
                if (locCategories.size() > 0) {
                    HPRuntimeModel.getInstance().setOtherTestCategoryTypeLocSet(locCategories);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            locCategories = HPRuntimeModel.getInstance().getOtherTestCategoryTypeLocSet();
        }
        if (locCategories.size() > 0) {
            int i = 0;
            for (OtherExaminationCategoryLocE loc : locCategories) {
                items.add(new WheelData(loc.getuId(), loc.getName()));
                // Here i is the category's position in iteration order. For example, if the
                // earlier choice is the third category, index 2 is stored.
                if (HPRuntimeModel.getInstance().getSelectOTCategoryLocForAddOrEdit() != null
                        && loc.getuId().equals(HPRuntimeModel.getInstance().getSelectOTCategoryLocForAddOrEdit().getuId())) {
                    HPRuntimeModel.getInstance().setSelectOtherTestCategoryForAddIndex(i);
                }
                i++;
            }

        } else {
            // With no categories, the wheel gets a single placeholder with id 0 and an empty name.
            items.add(new WheelData(0L, ""));
        }
    }

    @Override
    protected void setSection() {
        wheel.setSelection(HPRuntimeModel.getInstance().getSelectOtherTestCategoryForAddIndex());
    }

    @Override
    protected void initListenerForPositiveButton() {
        WheelData selectItem = wheel.getSelection();
        // If no uId matches, as for the placeholder with id 0, the previously selected category is
        // left unchanged.
        for (OtherExaminationCategoryLocE loc : locCategories) {
            // Wheel ids are the categories' uIds.
            if (loc.getuId().equals(selectItem.getId())) {
                HPRuntimeModel.getInstance().setSelectOTCategoryLocForAddOrEdit(loc);
                break;
            }
        }
        // The position is stored even when no category matched.
        HPRuntimeModel.getInstance().setSelectOtherTestCategoryForAddIndex(wheel.getSelectedItemPosition());
        setResult(RESULT_OK);
        finish();
    }

}
