/*
 * Requests a transaction token from the server with a parameterless GET and maps the whole JSON
 * response, with no wrapper key, to a TransactionTokenTO. Nothing is caught, so connection, HTTP,
 * JSON and stream errors all reach the caller.
 */
package com.quabetro.izdorov.service.backend;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.TransactionTokenTO;
import com.quabetro.izdorov.service.ServerConnectorService;
import com.quabetro.izdorov.utils.json.JsonUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * transaction token method
 */
public class TransactionTokenService extends ServerConnectorService {

    /**
     * Метода получения токена
     * @return TransactionTokenTO object or null
     */
    public TransactionTokenTO getTransactionToken() throws ServerConnectionException, HttpResponceException, InternetMissingConnectionException,
            OfflineModeException, JSONException, IllegalStateException, IOException {

        TransactionTokenTO transactionTokenTO = null;
        String responce = convertStreamToString(doGet(ResourceManager.getStringValue(R.string.url_transction_token), null)
                .getEntity().getContent());
        // A null body skips parsing and returns null; a body that is not a JSON object makes the
        // JSONObject constructor throw JSONException.
        if (responce != null) {
            JSONObject jObject = new JSONObject(responce);
            // The parsed object is written back to text so the JsonUtil builder can map every
            // top-level field onto the DTO.
            transactionTokenTO = JsonUtil.getBuilder().fromJson(jObject.toString(), TransactionTokenTO.class);
        }
        return transactionTokenTO;
    }
}
