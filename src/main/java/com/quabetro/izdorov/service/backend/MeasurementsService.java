/*
 * Client for the measurement endpoints. Each public method takes an endpoint URL from string
 * resources, calls the inherited doGet or doPost, reads the body as a string and maps a named JSON
 * member onto a DTO with the shared JSON builder or Gson. Reads return null when the expected
 * member is absent or JSON null, and some also return null for an empty body. The create calls
 * parse the body as a numeric id. Most methods let network and JSON exceptions propagate, but
 * getAllParamsValuesForDates reports other failures and returns null.
 */
package com.quabetro.izdorov.service.backend;

import android.util.Log;

import com.google.gson.Gson;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.controller.ExceptionManager;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.measurement.MeasurementCategoryTO;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamDefTO;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamListTO;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamValueTO;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamValuesTO;
import com.quabetro.izdorov.model.dto.measurement.MeasurementProgramTO;
import com.quabetro.izdorov.model.ext.DateEx;
import com.quabetro.izdorov.service.ServerConnectorService;
import com.quabetro.izdorov.utils.StringUtil;
import com.quabetro.izdorov.utils.json.JsonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MeasurementsService extends ServerConnectorService {
    /**
     * Passes a null query and the language to the three-argument doGet. It returns null for a null
     * or empty body, or when "wsMeasurementProgramTO" is missing or null. That key has a lowercase
     * "ws" prefix, unlike the keys of the other reads.
     */
    public MeasurementProgramTO getMeasurementProgram(String language) throws ServerConnectionException, IllegalStateException, IOException,
    HttpResponceException, InternetMissingConnectionException, OfflineModeException, JSONException, SocketTimeoutException {
        InputStream inputStreamResp = doGet(
                ResourceManager.getStringValue(R.string.url_measurement_measurement_program),
                null, language).getEntity().getContent();
        String responce = convertStreamToString(inputStreamResp);
        MeasurementProgramTO measurementProgramTO = null;
        if (responce != null && responce.length() != 0) {
            JSONObject jObject = null;
            jObject = new JSONObject(responce);
            // isNull is true both for a missing key and for a JSON null value.
            if (!jObject.isNull("wsMeasurementProgramTO")) {
                jObject = jObject.optJSONObject("wsMeasurementProgramTO");
                measurementProgramTO = JsonUtil.getBuilder().fromJson(jObject.toString(), MeasurementProgramTO.class);
            }
        }
        return measurementProgramTO;
    }

    /**
     * The query string comes from the inherited convertTwoDateToString. There is no empty-body
     * check here, so an empty reply makes the JSONObject constructor throw JSONException, which
     * propagates.
     */
    public MeasurementParamValuesTO getAllParamsValues(final DateEx from, final DateEx to)
         throws ServerConnectionException, IllegalStateException, IOException,
         HttpResponceException, InternetMissingConnectionException, OfflineModeException, JSONException, SocketTimeoutException {
        InputStream inputStreamResp = doGet(
                ResourceManager.getStringValue(R.string.url_measurement_all_params_values),
                convertTwoDateToString(from, to)).getEntity().getContent();
        String responce = convertStreamToString(inputStreamResp);
        MeasurementParamValuesTO measurementParamValuesTO = null;
        JSONObject jObject = new JSONObject(responce);
        if (!jObject.isNull("WSMeasurementParamValuesTO")) {
            jObject = jObject.optJSONObject("WSMeasurementParamValuesTO");
            measurementParamValuesTO = JsonUtil.getBuilder().fromJson(jObject.toString(), MeasurementParamValuesTO.class);
        }
        return measurementParamValuesTO;
    }

    /**
     * Parses the same way as getAllParamsValues, but every exception other than
     * ServerConnectionException goes to processServerException. That includes
     * SocketTimeoutException, which is an Exception too. If that call returns, the result is null.
     */
    public MeasurementParamValuesTO getAllParamsValuesForDates(List<DateEx> dates)
            throws ServerConnectionException, SocketTimeoutException {
        MeasurementParamValuesTO measurementParamValuesTO = null;
        try {
            InputStream inputStreamResp = doGet(
                    ResourceManager.getStringValue(R.string.url_measurement_all_params_palues_for_dates),
                    convertListDatesToString(dates)).getEntity().getContent();
            String responce = convertStreamToString(inputStreamResp);
            JSONObject jObject = new JSONObject(responce);
            if (!jObject.isNull("WSMeasurementParamValuesTO")) {
                jObject = jObject.optJSONObject("WSMeasurementParamValuesTO");
                measurementParamValuesTO = JsonUtil.getBuilder().fromJson(
                        jObject.toString(), MeasurementParamValuesTO.class);
            }
        } catch (ServerConnectionException e) {
            throw e;
        } catch (Exception e) {
            ExceptionManager.processServerException(e);
        }

        return measurementParamValuesTO;
    }

    public void addOrUpdateParamValues(final MeasurementParamValuesTO measurementParamValue)
            throws ServerConnectionException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException {
        // The DTO is handed to doPost under its wrapper key, and the response body is not read.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("WSMeasurementParamValuesTO", measurementParamValue);
        doPost(ResourceManager.getStringValue(R.string.url_measurement_add_or_update_param_values), params, false);
    }

    /**
     * Maps the whole top-level reply object, with no wrapper key. It returns null only for a null
     * or empty body, and malformed JSON throws JSONException.
     */
    public MeasurementParamListTO loadAllMetadata(String language) throws SocketTimeoutException,
            IllegalStateException, IOException, ServerConnectionException, HttpResponceException,
            InternetMissingConnectionException, OfflineModeException, JSONException {
        InputStream inputStreamResp = doGet(
                ResourceManager.getStringValue(R.string.url_measurement_load_all_metadata),
                null, language).getEntity().getContent();
        String responce = convertStreamToString(inputStreamResp);
        MeasurementParamListTO measurementParamListTO = null;
        if (responce != null && responce.length() > 0) {
            JSONObject jObject = new JSONObject(responce);
            if (jObject != null) {
                measurementParamListTO = JsonUtil.getBuilder().fromJson(
                        jObject.toString(), MeasurementParamListTO.class);
            }
        }

        return measurementParamListTO;
    }

    /**
     * The reply body is the new id as text. removeInvalidSymbols cleans it, and Long.valueOf
     * parses what is left, so if that leaves "42" the result is 42L. A non-numeric remainder
     * throws NumberFormatException, which propagates.
     */
    public Long createMeasurementCategory(MeasurementCategoryTO categoryTO) throws ServerConnectionException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("WSMeasurementCategoryTO", categoryTO);
        InputStream inputStreamResp = doPost(ResourceManager.getStringValue(R.string.url_measurement_create_measurement_category), params, false).getEntity().getContent();
        String result = convertStreamToString(inputStreamResp);
        Log.i("QUABETRO", "SMCategory created. recieved id = " + result);
        return Long.valueOf(StringUtil.removeInvalidSymbols(result));
    }

    /**
     * Same id handling as createMeasurementCategory, for a parameter definition.
     */
    public Long createMeasurementParamDefinition(MeasurementParamDefTO paramDefTO) throws ServerConnectionException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("WSMeasurementParamDefTO", paramDefTO);
        InputStream inputStreamResp = doPost(ResourceManager.getStringValue(R.string.url_measurement_create_measurement_param_definition), params, false).getEntity().getContent();
        String result = convertStreamToString(inputStreamResp);
        Log.i("QUABETRO", "SMParameter created. recieved id = " + result);
        return Long.valueOf(StringUtil.removeInvalidSymbols(result));
    }

    /**
     * Posts the list under "List" and reads back the reply's "HashMap" object. An empty reply
     * yields an empty map, and a missing "HashMap" key throws JSONException.
     */
    public Map<String, Double> updateMeasurementProgram(MeasurementParamListTO measurementTO) throws ServerConnectionException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, JSONException {
        Map<String, Double> idsMap = new HashMap<String, Double>();
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("List", measurementTO.getList());
        InputStream inputStreamResp = doPost(ResourceManager.getStringValue(R.string.url_measurement_update_measurement_program), params, false).getEntity().getContent();
        String result = convertStreamToString(inputStreamResp);
        if (result != null && result.length() > 0) {
            JSONObject jObject = new JSONObject(result);
            jObject = jObject.getJSONObject("HashMap");

            Gson gson = new Gson();
            // idsMap.getClass() is the raw HashMap type, so Gson reads numbers as Double: {"a":5}
            // becomes "a" mapped to 5.0.
            idsMap = gson.fromJson(jObject.toString(), idsMap.getClass());
        }
        return idsMap;
    }

    private MeasurementProgramTO getMeasurement(String language) {
        return null;
    }

    private MeasurementParamValuesTO getParamValues(Long id, DateEx from, DateEx to) {
        return null;
    }

    private String addOrUpdateParamValue(MeasurementParamValueTO otItem) {
        return null;
    }

}
