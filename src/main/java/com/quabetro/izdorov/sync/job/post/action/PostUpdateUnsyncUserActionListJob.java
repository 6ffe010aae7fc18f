/*
 * Sends one batched change request for all unsynced user actions whose schedule already has a
 * positive server id, then marks exactly those user actions as synced. Unsynced user actions whose
 * schedule has no id, or an id of zero, stay unsynced and are not sent.
 */
package com.quabetro.izdorov.sync.job.post.action;

import android.util.Log;

import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.actions.UserActionConverter;
import com.quabetro.izdorov.model.dto.client.ClientActionItemTO;
import com.quabetro.izdorov.model.entity.programs.actions.UserActionE;
import com.quabetro.izdorov.persistence.dao.ProgramScheduleEDao;
import com.quabetro.izdorov.persistence.dao.actions.UserActionEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PostUpdateUnsyncUserActionListJob extends Job {

    @Override
    public int execute() {
        try {
            int result = 0;

            List<UserActionE> userActionList = UserActionEDao.getAllUnsyncUserActions();
            List<UserActionE> itemsToUpdate = new ArrayList<UserActionE>();

            // A null or empty list skips everything and the job returns 0.
            if (userActionList != null && userActionList.size() > 0) {
                // only actions whose schedule already exists on the server are sent
                for (UserActionE userAction : userActionList) {
                    ProgramScheduleEDao.refreshWithoutSubcollections(userAction.getSchedule());
                    // For example, three unsynced user actions with schedule ids null, 0 and 17
                    // give a batch of one: the user action whose schedule id is 17.
                    if (userAction.getSchedule().getScheduleID() != null && userAction.getSchedule().getScheduleID() > 0) {
                        itemsToUpdate.add(userAction);
                    }
                }

                ClientActionItemTO to = UserActionConverter.getTOList(itemsToUpdate);
                ServerServiceManager.getInstance().getActionsService().changeHealthProgramItems(to);

                // markAsSync runs only after changeHealthProgramItems returns, so a failed request
                // leaves every user action in the batch unsynced.
                for (UserActionE item : itemsToUpdate) {
                    UserActionEDao.markAsSync(item);
                }
            }

            return result;
        } catch (ServerConnectionException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
            return 400;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (HttpResponceException e) {
            e.printStackTrace();
        } catch (InternetMissingConnectionException e) {
            e.printStackTrace();
            return 101;
        } catch (OfflineModeException e) {
            Log.i(this.getClass().getSimpleName(), "Offline mode!!!");
            return 100;
        }

        return 202;
    }

    @Override
    public void notifyUI() {

    }
}
