/*
 * Calls the backend's lab-analysis endpoints through the inherited ServerConnectorService helpers.
 * The three read methods GET a JSON object, require its "List" array, and map each element to a
 * DTO with JsonUtil, keeping the server's order. The write method POSTs one analysis test and
 * ignores the reply. Queries that filter by type append the id as a typeId parameter after the
 * date part, and all failures propagate to the caller as the declared exceptions.
 */
package com.quabetro.izdorov.service.backend;

import android.util.Log;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.labanalysis.AnalysisInstanceTO;
import com.quabetro.izdorov.model.dto.labanalysis.AnalysisTestTO;
import com.quabetro.izdorov.model.dto.labanalysis.AnalysisTypeTO;
import com.quabetro.izdorov.model.ext.DateEx;
import com.quabetro.izdorov.service.ServerConnectorService;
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

public class AnalysesService extends ServerConnectorService {

	public List<AnalysisTypeTO> getAnalysisType(String language) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
		List<AnalysisTypeTO> analysisTypeList = new ArrayList<AnalysisTypeTO>();
		HttpResponse httpResponse = doGet(ResourceManager.getStringValue(R.string.url_analysis_analysis_type), null, language);
		String responseText = convertStreamToString(httpResponse.getEntity().getContent());
		JSONObject jsonObject = new JSONObject(responseText);
		// getJSONArray throws JSONException when List is missing or is not an array, so an absent
		// list makes the call fail instead of giving an empty result.
		JSONArray jsonArray = jsonObject.getJSONArray("List");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jObj = jsonArray.getJSONObject(i);
			AnalysisTypeTO analysisTypeTo = JsonUtil.getBuilder().fromJson(jObj.toString(), AnalysisTypeTO.class);
			analysisTypeList.add(analysisTypeTo);
		}
		return analysisTypeList;
	}

	public List<AnalysisInstanceTO> getAnalysesByInterval(Long analysisType, DateEx fromDate, DateEx toDate) throws ServerConnectionException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, JSONException, SocketTimeoutException {
		List<AnalysisInstanceTO> analysisInstanceTOList = new ArrayList<AnalysisInstanceTO>();
		// For analysisType 7 the query is the date part followed by &typeId=7; a null id is
		// appended as the text null.
		String url = convertTwoDateToString(fromDate, toDate) + "&" + "typeId=" + analysisType;
		HttpResponse httpResponse = doGet(ResourceManager.getStringValue(R.string.url_analysis_analysis_by_interval), url);
		String responseText = convertStreamToString(httpResponse.getEntity().getContent());
		JSONObject jsonObject = new JSONObject(responseText);
		JSONArray jsonArray = jsonObject.getJSONArray("List");
		for (int i = 0; i < jsonArray.length(); i ++ ) {
			JSONObject jObj = jsonArray.getJSONObject(i);
			AnalysisInstanceTO analysisInstanceTO = JsonUtil.getBuilder().fromJson(jObj.toString(), AnalysisInstanceTO.class);
			analysisInstanceTOList.add(analysisInstanceTO);
		}
		return analysisInstanceTOList;
	}

	public List<AnalysisInstanceTO> getAnalysesForDates(String language, Long analysisCategoryId, List<DateEx> dates) throws ServerConnectionException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, JSONException, SocketTimeoutException {
		List<AnalysisInstanceTO> analysisInstanceTOList = new ArrayList<AnalysisInstanceTO>();
		// The category id is sent under the same typeId name that getAnalysesByInterval uses; the
		// date part comes from convertListDatesToString.
		String url = convertListDatesToString(dates) + "&" + "typeId=" + analysisCategoryId;
		// Unlike getAnalysesByInterval, this request also passes the language to doGet.
		HttpResponse httpResponse = doGet(ResourceManager.getStringValue(R.string.url_analysis_analyses_for_dates), url, language);
		String responseText = convertStreamToString(httpResponse.getEntity().getContent());
		JSONObject jsonObject = new JSONObject(responseText);
		JSONArray jsonArray = jsonObject.getJSONArray("List");
		for (int i = 0; i < jsonArray.length(); i ++) {
			JSONObject jObj = jsonArray.getJSONObject(i);
			AnalysisInstanceTO analysisInstanceTO = JsonUtil.getBuilder().fromJson(jObj.toString(), AnalysisInstanceTO.class);
			analysisInstanceTOList.add(analysisInstanceTO);
		}
		return analysisInstanceTOList;
	}

	public void createOrUpdateAnalysisTest(AnalysisTestTO analysisTestTO) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("wsAnalysisTestTO", analysisTestTO);
		// The response body is not read; the log line runs only if doPost returned without
		// throwing.
		doPost(ResourceManager.getStringValue(R.string.url_analysis_create_or_update_analysis_test), params, false, false);
		Log.i("QUABETRO", "labAnalysis created or updated");
	}
}
