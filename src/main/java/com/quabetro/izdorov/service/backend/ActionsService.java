/*
 * Calls the backend endpoints for client actions and health programs, using request and parsing
 * helpers inherited from ServerConnectorService with URLs read from string resources. Write
 * methods put a DTO under one fixed key in an ordered map and POST it; the create methods then
 * read the body text as a numeric id. Read methods GET, build a JSONObject from the body, and map
 * the part under a known key to DTOs through JsonUtil. Most failures reach the caller as checked
 * exceptions, but loadHealthProgramForDates hands every failure other than
 * ServerConnectionException to ExceptionManager and can then return null.
 */
package com.quabetro.izdorov.service.backend;

import android.util.Log;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.controller.ExceptionManager;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.MetaItemTO;
import com.quabetro.izdorov.model.dto.client.ClientActionItemTO;
import com.quabetro.izdorov.model.dto.client.ClientActionItemsTO;
import com.quabetro.izdorov.model.dto.healthprogram.HealthProgramCategoryTO;
import com.quabetro.izdorov.model.ext.DateEx;
import com.quabetro.izdorov.service.ServerConnectorService;
import com.quabetro.izdorov.utils.StringUtil;
import com.quabetro.izdorov.utils.json.JsonUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionsService extends ServerConnectorService {
	
	public void changeHealthProgramItems(ClientActionItemTO clientActionItemTO) throws ServerConnectionException, HttpResponceException, InternetMissingConnectionException, OfflineModeException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("WSClientActionItemTO",clientActionItemTO);
		// The response is not read; success means doPost returned without throwing.
		doPost(ResourceManager.getStringValue(R.string.url_action_change_health_program_items), params, false, false);
	}

	public Long createOrUpdateClientHealthProgramItems(ClientActionItemTO clientActionItem) throws ServerConnectionException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("WSClientActionItemTO", clientActionItem);
		HttpResponse httpResponse = doPost(ResourceManager.getStringValue(R.string.url_action_create_or_update_client_health_program_item), params, false, false);
		// The whole body is read as text. After removeInvalidSymbols, what remains must parse as a
		// long, or Long.valueOf throws an unchecked NumberFormatException that the signature does
		// not list.
		String newActionId = convertStreamToString(httpResponse.getEntity().getContent());
		Log.i("QUABETRO", "user action created. recieved id = " + newActionId);
		return Long.valueOf(StringUtil.removeInvalidSymbols(newActionId));
	}
	
	public Long createMetadata(MetaItemTO metaItem) throws ServerConnectionException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("RSMetaItemTO", metaItem);
		try {
			// Uses the three-argument doPost overload, unlike the four-argument form in the two
			// methods above.
			HttpResponse httpResponse = doPost(ResourceManager.getStringValue(R.string.url_action_create_metadata), params,false);
			String newActionId = convertStreamToString(httpResponse.getEntity().getContent());
			Log.i("QUABETRO", "Action was created. Recieved id = " + newActionId);
			return Long.valueOf(StringUtil.removeInvalidSymbols(newActionId));
		} catch (ServerConnectionException e) {
			throw e;
		}
	}

	public List<HealthProgramCategoryTO> loadAllmetadata(String language) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {

		List<HealthProgramCategoryTO> categories = new ArrayList<HealthProgramCategoryTO>();
		
		// No query parameters are sent; the language goes as the third doGet argument.
		HttpResponse httpResponse = doGet(ResourceManager.getStringValue(R.string.url_action_all_metadata), null, language);
		String responseText = convertStreamToString(httpResponse.getEntity().getContent());
		
		JSONObject jObject = new JSONObject(responseText);
	
		// isNull is true both for a missing key and for a JSON null, so either case yields an
		// empty list instead of an error.
		if (!jObject.isNull("List")) {
			JSONArray jsonArray = jObject.getJSONArray("List");
			
			for(int i = 0; i < jsonArray.length(); i ++ ){
				JSONObject obj = jsonArray.getJSONObject(i);
				// Each array element is turned back into JSON text and mapped on its own, which
				// keeps the server's order.
				HealthProgramCategoryTO  json = JsonUtil.getBuilderNullable().fromJson(obj.toString(), HealthProgramCategoryTO.class);
				categories.add(json);
			}
		}
		return categories;
	}

	public ClientActionItemsTO loadHealthProgram(DateEx dateFrom, DateEx dateTo) throws ServerConnectionException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, JSONException, SocketTimeoutException {
		ClientActionItemsTO clientActionItemsTO = null;
		// The query string is built from the two dates by the inherited convertTwoDateToString.
		HttpResponse httpResponse = doGet(ResourceManager.getStringValue(R.string.url_action_load_health_program), convertTwoDateToString(dateFrom, dateTo));
		String responseText = convertStreamToString(httpResponse.getEntity().getContent());

		JSONObject jObject = new JSONObject(responseText);

		if (!jObject.isNull("WSClientActionItemsTO")) {
			// optJSONObject gives null when the value is not an object, so the method returns null
			// for a missing, null or non-object entry.
			JSONObject jsonObject = jObject.optJSONObject("WSClientActionItemsTO");
			if (jsonObject != null){
				clientActionItemsTO = JsonUtil.getBuilder().fromJson(jsonObject.toString(), ClientActionItemsTO.class);
			}
		}

		return clientActionItemsTO;
	}

	/**
	 * Sends the dates nested as RSDates, then dateList, then the list itself, and parses the reply
	 * the same way as loadHealthProgram.
	 */
	public ClientActionItemsTO loadHealthProgramForDates(List<DateEx> dates) throws ServerConnectionException, SocketTimeoutException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		Map<String, Object> param = new LinkedHashMap<String, Object>();
		param.put("dateList", dates);
		params.put("RSDates", param);
		ClientActionItemsTO clientActionItemsTO = null;
		try {
			HttpResponse httpResponse = doPost(ResourceManager.getStringValue(R.string.url_action_load_health_program_for_dates), params, null);
			String responseText = convertStreamToString(httpResponse.getEntity().getContent());
			JSONObject jObject = new JSONObject(responseText);

			if (!jObject.isNull("WSClientActionItemsTO")) {
				JSONObject jsonObject = jObject.optJSONObject("WSClientActionItemsTO");
				if (jsonObject != null){
					clientActionItemsTO = JsonUtil.getBuilder().fromJson(jsonObject.toString(), ClientActionItemsTO.class);
				}
			}
		} catch (ServerConnectionException e) {
			throw e;
		} 
		catch (Exception e) {
			ExceptionManager.processServerException(e);
		}
		
		return clientActionItemsTO;
	}
}
