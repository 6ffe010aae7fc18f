/*
 * Fetches the system configuration from the server and stores one nested value of it as an app
 * preference under Constants.KEY_SYSTEM_CONFIGURATION. Nothing is stored when the response or that
 * value is null, and notifyUI() does nothing.
 */
package com.quabetro.izdorov.sync.job.sync;

import android.util.Log;

import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.system_configuration.SystemConfigurationTO;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;

public class GetSystemConfigurationJob extends Job {

    public GetSystemConfigurationJob() {}

    @Override
    public int execute() {

        // Returned only from the SocketTimeoutException catch.
        int resultCode = 1001;
        try {

            SystemConfigurationTO systemConfigurationTO = ServerServiceManager.getInstance().getMedicamentsService().getSystemConfiguration();
            // Both null checks guard the save, so an empty response leaves any previously stored
            // preference unchanged.
            if (systemConfigurationTO != null && systemConfigurationTO.getYouwellShop() != null) {
                Log.i("systemConfiguration", systemConfigurationTO.getYouwellShop().toString());
                HPController.savePreference(4, Constants.KEY_SYSTEM_CONFIGURATION, systemConfigurationTO.getYouwellShop());
            }
        } catch (SocketTimeoutException e) {
            return resultCode;
        } catch (ServerConnectionException e) {
            e.printStackTrace();
            // ServerConnectionException is the only failure with its own code, 200.
            return 200;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (HttpResponceException e) {
            e.printStackTrace();
        } catch (InternetMissingConnectionException e) {
            e.printStackTrace();
        } catch (OfflineModeException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Reached after success and also after IllegalStateException, IOException,
        // HttpResponceException, a missing connection, offline mode or JSONException, since those
        // catches only log; all of these return 0.
        return 0;
    }

    @Override
    public void notifyUI() {
    }
}
