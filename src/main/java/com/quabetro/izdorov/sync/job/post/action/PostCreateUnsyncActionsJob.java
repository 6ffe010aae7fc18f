/*
 * Pushes every locally created action that is not yet synced to the server as metadata and stores
 * the id the server returns. For each action, the category is refreshed, and its parent category
 * too when present, before ActionConverter builds the transfer object from the loaded data. The
 * returned id is written back through ActionEDao.update.
 */
package com.quabetro.izdorov.sync.job.post.action;

import android.util.Log;

import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.actions.ActionConverter;
import com.quabetro.izdorov.model.dto.MetaItemTO;
import com.quabetro.izdorov.model.entity.programs.actions.ActionE;
import com.quabetro.izdorov.persistence.dao.actions.ActionCategoryEDao;
import com.quabetro.izdorov.persistence.dao.actions.ActionEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class PostCreateUnsyncActionsJob extends Job {
    @Override
    public int execute() {
        try {
            int result = 0;

            // A null list skips the loop and the job returns 0.
            List<ActionE> actionList = ActionEDao.getAllUnsyncData();

            if (actionList != null) {
                for (ActionE action : actionList) {
                    ActionCategoryEDao.refreshWithoutSubCollections(action.getCategory());
                    if (action.getCategory().getParentCategory() != null) {
                        ActionCategoryEDao.refreshWithoutSubCollections(action.getCategory().getParentCategory());
                    }
                    MetaItemTO to = ActionConverter.getTO(action);
                    // Actions are sent one at a time, each as its own request. An exception stops
                    // the loop: earlier actions keep their stored server id, and later ones stay
                    // unsynced.
                    Long actionUID = ServerServiceManager.getInstance().getActionsService().createMetadata(to);
                    action.setActionID(actionUID);
                    ActionEDao.update(action, true);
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
        }

        return 202;
    }

    @Override
    public void notifyUI() {
    }
}
