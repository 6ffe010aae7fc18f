/*
 * Sync entry for one module: it shows the module's name and sync icon and, when the current user
 * has a recorded last sync date for the given task type, that date and time. Both ids are stored
 * before initSection, because initDefaultLayout calls updateData, which needs the module id and,
 * through initUpdateDate, the task type. getData returns the module id, so click callbacks receive
 * it, and refresh re-reads only the date.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.utils.ModuleUtils;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;

public class SyncSection extends Section {

    private TextView title;

    private Long moduleUid;

    private TaskType taskType;

    private ImageView leftImage;

    private TextView lastUpdatedDate;

    private LinearLayout lastUpdatedLayout;

    public SyncSection(Long moduleUid, Context context, SCallback clickAction, SCallback longClickAction,
            SCallback dataUpdated, TaskType taskType) {
        super(context);
        this.taskType = taskType;
        this.moduleUid = moduleUid;
        initTiles();
        initSection(clickAction, longClickAction, dataUpdated);
    }

    private void initUpdateDate() {
        lastUpdatedDate = (TextView) findViewById(R.id.last_update_date);
        lastUpdatedLayout = (LinearLayout) findViewById(R.id.last_update_layuot);
        UserE user;
        try {
            // Loads the current user from the database on each call; a SQLException is only
            // printed, and the date views keep their previous state.
            user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());

            Date lastUpdate = user.getLastSyncDate(taskType);
            // Without a stored date, both the date and its surrounding layout are hidden;
            // otherwise both are shown, with the date in short date-and-time format for the
            // model's locale.
            if (lastUpdate != null) {
                lastUpdatedDate.setVisibility(View.VISIBLE);
                lastUpdatedLayout.setVisibility(View.VISIBLE);
                lastUpdatedDate.setText(DateFormat
                        .getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, HPModel.getInstance().getLocale())
                        .format(lastUpdate));
            } else {
                lastUpdatedDate.setVisibility(View.GONE);
                lastUpdatedLayout.setVisibility(View.GONE);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void initDefaultLayout() {
        inflateXml(R.layout.section_sync);

        this.title = (TextView) this.findViewById(R.id.title);
        this.leftImage = (ImageView) this.findViewById(R.id.left_image);

        // Must run after the views are looked up, since updateData writes to title and leftImage.
        updateData(moduleUid);
    }

    private void initTiles() {

    }

    @Override
    public void refresh() {
        initUpdateDate();
    }

    @Override
    public Object getData() {
        return moduleUid;
    }

    @Override
    public void setData(Object o) {
    }

    public void updateData(Long moduleUid) {
        title.setText(ResourceManager.getStringValue(ModuleUtils.getModuleStringID(moduleUid)));
        int recourceIcon = ModuleUtils.getModuleSyncImageID(moduleUid);
        // For a result of zero or less the image is not changed, and the layout's default image
        // stays.
        if (recourceIcon > 0) {
            leftImage.setImageResource(ModuleUtils.getModuleSyncImageID(moduleUid));
        }
        initUpdateDate();
    }

    public ImageView getLeftImage() {
        return leftImage;
    }

    public void setLeftImage(ImageView leftImage) {
        this.leftImage = leftImage;
    }
}
