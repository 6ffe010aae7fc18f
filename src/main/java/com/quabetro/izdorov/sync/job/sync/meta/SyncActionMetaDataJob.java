/*
 * Downloads action category metadata for the app's current language, converts it into entities and
 * merges them into the local database. It returns 0 on success or a numeric error code. Progress
 * goes to the inherited step callback as steps 0 to 2 of the 3 given by getTotalStepsCount,
 * followed by onCompleted. A caught exception ends the run at the failing step, so anything merged
 * before it stays merged.
 */
package com.quabetro.izdorov.sync.job.sync.meta;

import android.util.Log;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.actions.ActionCategoryConverter;
import com.quabetro.izdorov.model.dto.healthprogram.HealthProgramCategoryTO;
import com.quabetro.izdorov.model.entity.programs.actions.ActionCategoryE;
import com.quabetro.izdorov.persistence.dao.actions.ActionCategoryEDao;
import com.quabetro.izdorov.sync.job.SyncJob;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;

public class SyncActionMetaDataJob extends SyncJob {

    @Override
    public int execute() {
        // The value stays 0 only if every statement in the try block finishes; each catch below
        // replaces it with a single code.
        int error = 0;
        try {
            if (callback != null) {
                callback.onStartedStep(new JobCallbackResult(0, R.string.sync_step_uploading));
            }
            // One request, for the one language returned by HPModel; if it fails, conversion and
            // persistence are both skipped.
            List<HealthProgramCategoryTO> data = ServerServiceManager.getInstance().getActionsService().loadAllmetadata(HPModel.getInstance().getLanguage());
            if (callback != null) {
                callback.onStartedStep(new JobCallbackResult(1, R.string.sync_step_converting));
            }
            List<ActionCategoryE> convertedData = ActionCategoryConverter.getActionCategoryList(data, null);
            if (callback != null) {
                callback.onStartedStep(new JobCallbackResult(2, R.string.sync_step_persisting));
            }
            // The merge runs before the runtime list is set to null below, so that list is cleared
            // only once the database holds the new categories.
            ActionCategoryEDao.mergeCollection(convertedData);
            if (callback != null) {
                // onCompleted fires before the runtime list is cleared on the next statement, so a
                // listener reacting to it runs while that list still holds its old value.
                callback.onCompleted();
            }
            HPRuntimeModel.getInstance().setActionMetadataList(null);
        } catch (SocketTimeoutException e) {
            // Timeouts get their own code, 1001, with no stack trace. This catch has to come
            // before the IOException catch, because SocketTimeoutException is a subclass of
            // IOException and Java rejects a subclass catch placed after its superclass.
            error = 1001;
        } catch (ServerConnectionException e) {
            error = 200;
            e.printStackTrace();
        } catch (SQLException e) {
            error = 400;
            e.printStackTrace();
        } catch (IllegalStateException e) {
            error = 202;
            e.printStackTrace();
        } catch (JSONException e) {
            error = 202;
            e.printStackTrace();
        } catch (IOException e) {
            error = 201;
            e.printStackTrace();
        } catch (HttpResponceException e) {
            error = 202;
            e.printStackTrace();
        } catch (InternetMissingConnectionException e) {
            error = 101;
            e.printStackTrace();
        } catch (OfflineModeException e) {
            // Offline mode is logged at info level instead of printing a stack trace.
            Log.i(getClass().getSimpleName(), "Offline mode!!!");
            error = 100;
        }
        return error;
    }

    @Override
    public void notifyUI() {

    }

    @Override
    public int getTotalStepsCount() {
        return 3;
    }

    @Override
    public String getJobName() {
        return HPApplication.getInstance().getString(R.string.module_2);
    }
}
