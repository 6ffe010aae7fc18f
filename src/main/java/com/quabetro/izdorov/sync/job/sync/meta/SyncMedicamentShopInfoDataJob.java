/*
 * Fetches shop product info for one shop id and keeps it in a field, returning 0 on success or an
 * error code from execute. notifyUI then hands that field to the constructor's callback.
 */
package com.quabetro.izdorov.sync.job.sync.meta;

import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.medicament.MedicamentShopInfoTO;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;

import org.json.JSONException;

public class SyncMedicamentShopInfoDataJob extends Job {

    /**
     * Null until execute succeeds. A failing execute leaves the earlier value in place, so
     * notifyUI can hand the callback null.
     */
    private MedicamentShopInfoTO data;
    private SCallback updateCallback;
    private Long shopId;

    public SyncMedicamentShopInfoDataJob(Long shopId, SCallback callback){
        updateCallback = callback;
        this.shopId = shopId;
   }

    @Override
    public int execute() {
        // Starts at 202 and becomes 0 only once getProductInfo returns. The HTTP, IllegalState and
        // JSON branches set no code, so they report 202.
        int error = 202;
        try {
            data = ServerServiceManager.getInstance().getMedicamentsService().getProductInfo(shopId);
            error = 0;
        } catch (ServerConnectionException e) {
            error = 200;
            e.printStackTrace();
        } catch (HttpResponceException e) {
            e.printStackTrace();
        } catch (InternetMissingConnectionException e) {
            error = 101;
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (OfflineModeException e) {
            error = 100;
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // There is no separate timeout branch, so a SocketTimeoutException, being an
            // IOException, would end here as 201.
            error = 201;
            e.printStackTrace();
        }
        return error;
    }

    @Override
    public void notifyUI() {
        if (updateCallback != null){
            updateCallback.run(data);
        }
    }
}
