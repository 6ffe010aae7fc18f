/*
 * Posts one user action to the server and records the schedule id it gets back. The parent action
 * is refreshed first and must already be synced; otherwise the job returns 20 without sending
 * anything. After a successful post the user action is marked synced and its schedule is saved as
 * NOT_SYNC. The schedule keeps any id it already has and takes the returned id only when it has
 * none.
 */
package com.quabetro.izdorov.sync.job.post.action;

import android.util.Log;

import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.actions.UserActionConverter;
import com.quabetro.izdorov.model.dto.client.ClientActionItemTO;
import com.quabetro.izdorov.model.entity.programs.actions.UserActionE;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.persistence.dao.ProgramScheduleEDao;
import com.quabetro.izdorov.persistence.dao.actions.ActionEDao;
import com.quabetro.izdorov.persistence.dao.actions.UserActionEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.sql.SQLException;

public class PostCreateUserActionJob extends Job {

    private UserActionE userAction;

    public PostCreateUserActionJob(UserActionE _userAction) {
        this.userAction = _userAction;
    }

    @Override
    public int execute() {
        try {
            // With no user action, the try block does nothing and execute returns 0.
            if (this.userAction != null) {
                ActionEDao.refresh(userAction.getAction());

                if (userAction.getAction().getSyncStatus() == SyncStatus.NOT_SYNC) {
                    throw new MetaExpiredException();
                }

                // The conversion and post run only after the sync check, so the action id sent is
                // one the server already holds.
                ClientActionItemTO to = UserActionConverter.getTO(this.userAction);
                Long scheduleUID = ServerServiceManager.getInstance().getActionsService().createOrUpdateClientHealthProgramItems(to);
                UserActionEDao.markAsSync(this.userAction);

                ProgramScheduleE schedule = this.userAction.getSchedule();
                // The schedule is flagged NOT_SYNC after every successful post. scheduleID is
                // filled from the response only when it is null: an existing id of 17 stays 17,
                // while a null id takes scheduleUID.
                this.userAction.getSchedule().setSyncStatus(SyncStatus.NOT_SYNC);
                if (schedule.getScheduleID() == null) {
                    this.userAction.getSchedule().setScheduleID(scheduleUID);
                }
                ProgramScheduleEDao.update(this.userAction.getSchedule(), true);
            }

        } catch (ServerConnectionException e) {
            // Each exception returns its own code here instead of falling through;
            // ServerConnectionException gives 202.
            e.printStackTrace();
            return 202;
        } catch (SQLException e) {
            e.printStackTrace();
            return 400;
        } catch (MetaExpiredException e) {
            e.printStackTrace();
            return 20;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return 202;
        } catch (IOException e) {
            e.printStackTrace();
            return 200;
        } catch (HttpResponceException e) {
            e.printStackTrace();
            return 202;
        } catch (InternetMissingConnectionException e) {
            e.printStackTrace();
            return 101;
        } catch (OfflineModeException e) {
            Log.i(this.getClass().getSimpleName(), "Offline mode!!!");
            return 100;
        } finally {
            // Logged on every exit, including the early returns from the catch clauses.
            Log.i(this.getClass().getSimpleName(), "finisned");
        }

        return 0;
    }

    @Override
    public void notifyUI() {

    }
}
