/*
 * Deletes every unsynced other-examination file returned by the DAO, first on the server by file
 * id and then locally, mapping failures to the same Job result codes as the entry deletion job.
 */
package com.quabetro.izdorov.sync.job.delete.other;

import android.util.Log;

import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationFileE;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationFileEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class DeleteUnsyncOtherExaminationFilesJob extends Job {

    public int execute() {
        try {
            List<OtherExaminationFileE> oeFileList = OtherExaminationFileEDao.getAllUnsyncOEFiles(false);
            // Unlike the entry job, no sync status is checked, so each listed file is deleted. Any
            // exception stops the loop, leaving earlier files deleted on both sides and the
            // failing one still stored locally.
            for (OtherExaminationFileE oeFile : oeFileList) {
                ServerServiceManager.getInstance().getOtherTestsService().deleteOtherTestFile(oeFile.getFileId());
                OtherExaminationFileEDao.delete(oeFile);
            }
        } catch (ServerConnectionException e) {
            // ServerConnectionException, IllegalStateException and HttpResponceException give 202,
            // IOException 200, SQLException 400, no connection 101, and offline mode 100 with only
            // a log line.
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
