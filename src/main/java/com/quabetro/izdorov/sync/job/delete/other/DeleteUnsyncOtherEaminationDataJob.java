/*
 * Removes other-examination entries whose sync status is NOT_SYNC_UPDATED, first on the server and
 * then in the local database with cascade, and converts failures into Job result codes. notifyUI
 * does nothing.
 */
package com.quabetro.izdorov.sync.job.delete.other;

import android.util.Log;

import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.enums.SyncStatusEx;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationEntryEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class DeleteUnsyncOtherEaminationDataJob extends Job {

    public int execute() {
        try {
            // The false argument goes to the DAO unchanged; an empty list skips the loop and
            // returns RESULT_OK.
            List<OtherExaminationEntryE> oeEntryList = OtherExaminationEntryEDao.getAllUnsyncOEEntry(false);
            for (OtherExaminationEntryE oeEntry : oeEntryList) {
                if (oeEntry.getSyncStatus().equals(SyncStatusEx.NOT_SYNC_UPDATED)) {
                    // The server delete runs before the local cascade delete, so if it throws,
                    // that local entry survives for a later run; entries handled earlier in the
                    // loop stay deleted.
                    ServerServiceManager.getInstance().getOtherTestsService().deleteOtherTestEntry(oeEntry.getEntryId());
                    OtherExaminationEntryEDao.deleteCascade(oeEntry);
                }
            }
        } catch (ServerConnectionException e) {
            // ServerConnectionException, IllegalStateException and HttpResponceException all map
            // to 202, IOException to 200, SQLException to 400, a missing connection to 101;
            // offline mode returns 100 and logs without a stack trace.
            e.printStackTrace();
            return Job.RESULT_BACKEND_BAD_RESPONSE;
        } catch (SQLException e) {
            e.printStackTrace();
            return Job.RESULT_DATABASE_FAULT;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return Job.RESULT_BACKEND_BAD_RESPONSE;
        } catch (IOException e) {
            e.printStackTrace();
            return Job.RESULT_BACKEND_FAULT;
        } catch (HttpResponceException e) {
            e.printStackTrace();
            return Job.RESULT_BACKEND_BAD_RESPONSE;
        } catch (InternetMissingConnectionException e) {
            e.printStackTrace();
            return Job.RESULT_NO_CONNECTION;
        } catch (OfflineModeException e) {
            Log.i(getClass().getSimpleName(), "Offline mode!!!");
            return Job.RESULT_OFFLINE_MODE;
        }

        return Job.RESULT_OK;
    }

    @Override
    public void notifyUI() {

    }
}
