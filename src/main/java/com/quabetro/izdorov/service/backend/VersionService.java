/*
 * Fetches the server's current date. A GET to a resource-configured URL returns a body with an
 * array under "WSDateObject", and the first element of that array is mapped to a DateObject.
 */
package com.quabetro.izdorov.service.backend;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.controller.ExceptionManager;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.DateObject;
import com.quabetro.izdorov.service.ServerConnectorService;
import com.quabetro.izdorov.utils.json.JsonUtil;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class VersionService extends ServerConnectorService {
	/**
	 * Метод предоставляет возможность получить дату с сервера.
	 * 
	 * @return
	 * @throws ServerConnectionException
	 */
	public DateObject getSystemDate() throws ServerConnectionException {
		DateObject dateObject = null;
		try {
			HttpResponse response = doGet(ResourceManager.getStringValue(R.string.url_version_system_date), null);

			String responce = convertStreamToString(response.getEntity().getContent());
			JSONArray arrJson = new JSONObject(responce).getJSONArray("WSDateObject");
			dateObject = JsonUtil.getBuilder().fromJson(arrJson.get(0).toString(), DateObject.class);
		} catch (ServerConnectionException e) {
			// ServerConnectionException is rethrown as is, so it skips the generic handler below.
			throw e;
		} catch (Exception e) {
			// Every other failure, including I/O errors, bad JSON or an empty array, goes to
			// ExceptionManager. If that call returns normally, the method returns null.
			ExceptionManager.processServerException(e);
		}
		return dateObject;
	}
}
