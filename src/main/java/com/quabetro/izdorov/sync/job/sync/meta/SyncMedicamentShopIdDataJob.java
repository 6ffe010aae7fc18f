/*
 * Sends a list of medication ids to the server's product check and adds the ids it returns to the
 * runtime model's update collection. It then writes shop data for every sent id in the database
 * and returns 0 or an error code. It extends Job rather than SyncJob, so it reports no steps. The
 * constructor's callback runs only from notifyUI, with null.
 */
package com.quabetro.izdorov.sync.job.sync.meta;

import android.util.Log;

import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class SyncMedicamentShopIdDataJob extends Job {

    private List<Long> idList;
    private SCallback updateCallback;

    public SyncMedicamentShopIdDataJob(List<Long> idList, SCallback callback){
        this.updateCallback = callback;
        this.idList = idList;
    }

    @Override
    public int execute() {
        int error = 0;
        try {
            List<Long> ids = ServerServiceManager.getInstance().getMedicamentsService().checkProducts(idList);
            // Added to the collection returned by the getter; ids gathered by earlier runs are not
            // removed here.
            HPRuntimeModel.getInstance().getMedicamentsShopIdForUpdate().addAll(ids);
            // Every sent id is written with false first, then the returned subset with true;
            // reversing the two calls would leave all of them false. Example: sending [1, 2, 3]
            // and getting back [2] leaves 1 and 3 false and 2 true. Each call creates its own
            // Date.
            MedicamentEDao.setShopData(idList, new Date(), false);
            MedicamentEDao.setShopData(ids, new Date(), true);
        } catch (SocketTimeoutException e) {
            // Timeouts map to 1001 with no stack trace, ahead of the IOException branch that would
            // otherwise take them.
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
            Log.i(getClass().getSimpleName(),"Offline mode!!!");
            error = 100;
        }
        return error;
    }

    @Override
    public void notifyUI() {
        if (updateCallback != null){
            updateCallback.run(null);
        }
    }
}
