/*
 * Fetches the server's changes since a given time moment for a device token. It builds a query
 * string, sends a GET through the inherited doGet and reads the body as text. It then maps the
 * "changesFromTimeMoment" member onto a ChangesFromTimeMomentTO with the shared JSON builder. A
 * ServerConnectionException is rethrown as is. Any other failure goes to
 * ExceptionManager.processServerException, and if that call returns, the method returns null.
 */
package com.quabetro.izdorov.service.backend;

import android.util.Log;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.controller.ExceptionManager;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.ChangesFromTimeMomentTO;
import com.quabetro.izdorov.service.ServerConnectorService;
import com.quabetro.izdorov.utils.json.JsonUtil;

import java.io.InputStream;

import org.json.JSONObject;

public class ChangesService extends ServerConnectorService {
    public ChangesFromTimeMomentTO getChangesFromTimeMoment(Long timeMoment, String deviceToken) throws ServerConnectionException {
        ChangesFromTimeMomentTO changesFromTimeMomentTO = null;
        Log.i(getClass().getSimpleName(), "timeMoment=" + timeMoment);
        String url = "timeMoment=" + timeMoment + "&token=" + deviceToken;
        try {
            InputStream inputStreamResp = doGet(
                    ResourceManager.getStringValue(R.string.url_changes_changes_from_time_moment),
                    url).getEntity().getContent();
            String responce = convertStreamToString(inputStreamResp);
            Log.i(getClass().getSimpleName(), responce);
            JSONObject resultJson = new JSONObject(responce);
            // JSONObject.get throws JSONException when "changesFromTimeMoment" is absent, and the
            // generic catch below handles it.
            changesFromTimeMomentTO = JsonUtil.getBuilder().fromJson(resultJson.get("changesFromTimeMoment").toString(),
                    ChangesFromTimeMomentTO.class);
        } catch (ServerConnectionException e) {
            throw e;
        } catch (Exception e) {
            ExceptionManager.processServerException(e);
        }
        return changesFromTimeMomentTO;
    }
}
