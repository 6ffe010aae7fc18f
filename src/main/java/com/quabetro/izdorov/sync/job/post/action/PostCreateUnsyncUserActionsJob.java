/*
 * Sends every unsynced user action to the server one by one, first creating its schedule on the
 * server when that schedule is unsynced. Each user action depends on its parent action already
 * being synced. If it is not, the whole job stops with code 20 before anything is sent for that
 * user action. After the schedule step, a single-item change request is sent and the user action
 * is marked synced.
 */
package com.quabetro.izdorov.sync.job.post.action;

import android.util.Log;

import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.ProgramScheduleConverter;
import com.quabetro.izdorov.model.converters.actions.UserActionConverter;
import com.quabetro.izdorov.model.dto.ScheduleTO;
import com.quabetro.izdorov.model.dto.client.ClientActionItemTO;
import com.quabetro.izdorov.model.entity.programs.actions.UserActionE;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.persistence.dao.ProgramScheduleEDao;
import com.quabetro.izdorov.persistence.dao.actions.ActionEDao;
import com.quabetro.izdorov.persistence.dao.actions.UserActionEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PostCreateUnsyncUserActionsJob extends Job {
    @Override
    public int execute() {
        try {
            int result = 0;

            List<UserActionE> userActionList = UserActionEDao.getAllUnsyncUserActions();

            for (UserActionE userAction : userActionList) {

                // The action is refreshed so its sync status and actionID are current. A NOT_SYNC
                // action throws MetaExpiredException, which also ends processing for every user
                // action after it in the list.
                ActionEDao.refresh(userAction.getAction());
                if (userAction.getAction().getSyncStatus() == SyncStatus.NOT_SYNC) {
                    throw new MetaExpiredException();
                }

                ProgramScheduleEDao.refreshWithoutSubcollections(userAction.getSchedule());

                // An unsynced schedule is created on the server using the action's id. The
                // returned id and SYNC status are saved before the user action is converted below,
                // so the change request is built from the updated schedule.
                if (userAction.getSchedule().getSyncStatus() == SyncStatus.NOT_SYNC) {
                    ActionEDao.refresh(userAction.getAction());
                    ScheduleTO scheduleTO = ProgramScheduleConverter.getScheduleTO(userAction.getSchedule());
                    ClientActionItemTO to = new ClientActionItemTO();
                    to.setScheduleTO(scheduleTO);
                    to.setActionItemId(userAction.getAction().getActionID());
                    Long scheduleUID = ServerServiceManager.getInstance().getActionsService().createOrUpdateClientHealthProgramItems(to);

                    userAction.getSchedule().setScheduleID(scheduleUID);
                    userAction.getSchedule().setSyncStatus(SyncStatus.SYNC);
                    ProgramScheduleEDao.update(userAction.getSchedule(), true);
                }

                // The change request carries a list holding just this one user action. markAsSync
                // runs only if that request returns without throwing, so a failure leaves this
                // user action and all later ones unsynced.
                ClientActionItemTO to = new ClientActionItemTO();
                List<ClientActionItemTO> list = new ArrayList<ClientActionItemTO>();
                list.add(UserActionConverter.getTO(userAction));
                to.setActionItemList(list);
                ServerServiceManager.getInstance().getActionsService().changeHealthProgramItems(to);

                UserActionEDao.markAsSync(userAction);
            }

            return result;
        } catch (ServerConnectionException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
            return 400;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            return 200;
        } catch (HttpResponceException e) {
            e.printStackTrace();
        } catch (InternetMissingConnectionException e) {
            e.printStackTrace();
            return 101;
        } catch (OfflineModeException e) {
            Log.i(this.getClass().getSimpleName(), "Offline mode!!!");
            return 100;
        } catch (MetaExpiredException e) {
            e.printStackTrace();
            return 20;
        }

        return 202;
    }

    @Override
    public void notifyUI() {

    }
}
