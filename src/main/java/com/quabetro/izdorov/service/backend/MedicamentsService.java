/*
 * Sends a user's medication and health-program data to the backend and reads back medicament
 * metadata, scheduled medication items, shop product availability and system configuration. Each
 * method builds a request with the inherited doPost, doGet or doSendData helpers. Most URLs come
 * from string resources; the shop URLs come from HPController. Each method then reads the body
 * with convertStreamToString and maps it to a DTO through JsonUtil's builder, sometimes after
 * picking a wrapper key out of an org.json object. Create calls instead parse the body as a
 * numeric id, and several loaders catch I/O or offline exceptions themselves rather than throwing.
 */
package com.quabetro.izdorov.service.backend;

import android.util.Log;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.controller.ExceptionManager;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.MetaItemTO;
import com.quabetro.izdorov.model.dto.client.ClientMedicationsItemsTO;
import com.quabetro.izdorov.model.dto.client.MedicamentEntryListTO;
import com.quabetro.izdorov.model.dto.healthprogram.HealthProgramMedAllMetadataTO;
import com.quabetro.izdorov.model.dto.healthprogram.HealthProgramMetaItemTO;
import com.quabetro.izdorov.model.dto.healthprogram.HealthProgramResponseMedMetaDataTO;
import com.quabetro.izdorov.model.dto.medicament.MedicamentShopInfoTO;
import com.quabetro.izdorov.model.dto.system_configuration.SystemConfigurationTO;
import com.quabetro.izdorov.model.enums.HttpConnectionType;
import com.quabetro.izdorov.model.ext.DateEx;
import com.quabetro.izdorov.service.ServerConnectorService;
import com.quabetro.izdorov.utils.StringUtil;
import com.quabetro.izdorov.utils.json.JsonUtil;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless request wrappers; every method is independent and may be called in any order.
 */
public class MedicamentsService extends ServerConnectorService {

    /**
     * Posts the item wrapped under the key "WSClientMedicationsItemTO" and treats the whole
     * response body as the new or existing entry id. StringUtil.removeInvalidSymbols cleans the
     * text first, then Long.valueOf parses what remains, so a body that is still not a plain
     * number throws NumberFormatException.
     */
    public Long createOrUpdateClientHealthProgramItems(MedicamentEntryListTO clientMedicationItemTO) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
        final Map<String, Object> params = new LinkedHashMap<>();
        params.put("WSClientMedicationsItemTO", clientMedicationItemTO);
        String result = null;
        HttpResponse response = doPost(ResourceManager.getStringValue(R.string.url_medicaments_create_or_update_client_health_program_item), params, false);
        result = convertStreamToString(response.getEntity().getContent());

        Log.i("HEALTH_APP", "medicament entry created. recieved id = " + result);
        return Long.valueOf(StringUtil.removeInvalidSymbols(result));
    }

    /**
     * Same post-then-parse-id flow as createOrUpdateClientHealthProgramItems, but the payload key
     * is "RSMetaItemTO" and the language query parameter is fixed to "ru" in the URL rather than
     * taken from an argument.
     */
    public Long createMetadata(MetaItemTO metaItemTO) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
        final Map<String, Object> params = new LinkedHashMap<>();
        params.put("RSMetaItemTO", metaItemTO);
        String result = null;
        HttpResponse response = doPost(ResourceManager.getStringValue(R.string.url_medicaments_create_metadata) + "?language=ru", params, false);
        result = convertStreamToString(response.getEntity().getContent());

        Log.i("HEALTH_APP", "Medicament was created. Recieved id = " + result);
        return Long.valueOf(StringUtil.removeInvalidSymbols(result));
    }

    /**
     * Uses the four-argument doPost overload and never reads the response, so success is signalled
     * only by the absence of an exception.
     */
    public void changeHealthProgramItems(MedicamentEntryListTO clientMedicationItemTO) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
        final Map<String, Object> params = new LinkedHashMap<>();
        params.put("WSClientMedicationsItemTO", clientMedicationItemTO);
        doPost(ResourceManager.getStringValue(R.string.url_medicaments_change_health_program_items), params, false, false);

    }

    /**
     * The unixTime and language values are handed to doSendData as request data, and the whole
     * body is mapped straight to HealthProgramResponseMedMetaDataTO without unwrapping any key.
     */
    public HealthProgramResponseMedMetaDataTO loadAllMetadata(String language, String unixTime) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
        final HttpResponse response = doSendData(ResourceManager.getStringValue(R.string.url_medicaments_load_all_metadata), unixTime, language, HttpConnectionType.GET);
        final String resultForLog = convertStreamToString(response.getEntity().getContent());

        HealthProgramResponseMedMetaDataTO healthProgramResponseMedMetaDataTO = JsonUtil.getBuilder().fromJson(resultForLog, HealthProgramResponseMedMetaDataTO.class);

        return healthProgramResponseMedMetaDataTO;
    }

    /**
     * Builds the result with an empty items list up front, so the caller gets a non-null list even
     * when the server returns nothing. Only the first element of the "response" array is kept. For
     * example, [a, b] yields items [a], while an absent, null or empty array yields [].
     */
    public HealthProgramResponseMedMetaDataTO loadMetadataById(String language, Long id) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
        HealthProgramResponseMedMetaDataTO result = new HealthProgramResponseMedMetaDataTO();
        HealthProgramMedAllMetadataTO metadataResponseTO = new HealthProgramMedAllMetadataTO();
        metadataResponseTO.setItems(new ArrayList<HealthProgramMetaItemTO>());
        // The id is appended as a path segment, e.g. id 42 becomes ".../42" where File.separator
        // is "/", as on Android.
        final HttpResponse response = doSendData(ResourceManager.getStringValue(R.string.url_medicaments_load_metadata_item)
                + File.separator + String.valueOf(id), language, HttpConnectionType.GET);
        final String resultForLog = convertStreamToString(response.getEntity().getContent());
        JSONObject jObject = new JSONObject(resultForLog);
        if(!jObject.isNull("response")){
            JSONArray array = jObject.getJSONArray("response");
            if(array.length() > 0) {
                metadataResponseTO.getItems().add(JsonUtil.getBuilder().fromJson(array.get(0).toString(), HealthProgramMetaItemTO.class));
            }
        }
        result.setResponse(metadataResponseTO);
        return result;
    }

    /**
     * GETs the items for a date range, formatted as query text by convertTwoDateToString. Returns
     * null when the "WSClientMedicationsItemsTO" key is missing, JSON null or blank. It also
     * returns null after an IllegalStateException, IOException, InternetMissingConnectionException
     * or OfflineModeException, which are caught and printed. JSONException and the other declared
     * exceptions still reach the caller.
     */
    public ClientMedicationsItemsTO loadHealthProgram(DateEx dateFrom, DateEx dateTo) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
        ClientMedicationsItemsTO clientMedicationsItemsTO = null;
        try {
            final HttpResponse response = doGet(ResourceManager.getStringValue(R.string.url_medicaments_load_health_program), convertTwoDateToString(dateFrom, dateTo));
            final String resultForLog = convertStreamToString(response.getEntity().getContent());
            JSONObject jObject = new JSONObject(resultForLog);
            if (!jObject.isNull("WSClientMedicationsItemsTO")) {
                // The value is first read as a string because an empty-string value would make
                // getJSONObject throw JSONException; blank values are skipped instead.
                String objString = jObject.getString("WSClientMedicationsItemsTO");
                if (!objString.trim().equals("")) {

                    JSONObject obj = jObject.getJSONObject("WSClientMedicationsItemsTO");
                    if (obj != null) {
                        clientMedicationsItemsTO = JsonUtil.getBuilder().fromJson(obj.toString(), ClientMedicationsItemsTO.class);
                    }
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InternetMissingConnectionException e) {
            e.printStackTrace();
        } catch (OfflineModeException e) {
            e.printStackTrace();
        }
        return clientMedicationsItemsTO;
    }

    /**
     * Sends the dates nested as {"RSDates": {"dateList": dates}}. ServerConnectionException is
     * rethrown unchanged. Any other exception goes to ExceptionManager.processServerException, and
     * if that returns normally the method returns null.
     */
    public ClientMedicationsItemsTO loadHealthProgramForDates(List<DateEx> dates) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
        ClientMedicationsItemsTO clientMedicationsItemsTO = null;
        final Map<String, Object> params = new LinkedHashMap<>();
        Map<String, Object> param = new LinkedHashMap<>();
        param.put("dateList", dates);
        params.put("RSDates", param);
        try {
            HttpResponse response = doPost(ResourceManager.getStringValue(R.string.url_medicaments_health_program_for_dates), params, null);
            final String resultForLog = convertStreamToString(response.getEntity().getContent());
            JSONObject jObject = new JSONObject(resultForLog);
            if (!jObject.isNull("WSClientMedicationsItemsTO")) {
                JSONObject obj = jObject.getJSONObject("WSClientMedicationsItemsTO");
                if (obj != null) {
                    clientMedicationsItemsTO = JsonUtil.getBuilder().fromJson(obj.toString(), ClientMedicationsItemsTO.class);
                }
            }
        } catch (ServerConnectionException e) {
            throw e;
        } catch (Exception e) {
            ExceptionManager.processServerException(e);
        }
        return clientMedicationsItemsTO;
    }

    /**
     * Asks the shop which of the given product ids it knows. The ids become repeated query
     * parameters, e.g. [5, 9] gives "ids[]=5&ids[]=9", and an empty list gives "". The answer is a
     * JSON object whose keys are the available ids; its values are ignored. IllegalStateException,
     * IOException, JSONException and OfflineModeException are caught, printed, and the ids
     * collected so far are returned.
     */
    public List<Long> checkProducts(List<Long> shopIdList) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
        List<Long> ids = new ArrayList<Long>();
        String values = "";
        for (Long item : shopIdList) {
            // The first id gets no leading "&"; each later id is prefixed with it.
            values = values + (values.length() == 0 ? "ids[]=" : "&ids[]=") + item;
        }

        try {
            final HttpResponse response = doGet(HPController.getShopCheckProductUrl(), values, false);
            String str = convertStreamToString(response.getEntity().getContent());
            Log.i("Shop response", str);
            // A body of three characters or fewer, such as "{}" or "[]", is taken to mean no
            // products and yields an empty list without parsing.
            if(str != null && str.length() > 3) {
                JSONObject js = new JSONObject(str);
                Iterator<String> iter = js.keys();
                while (iter.hasNext()){
                    String key = iter.next();
                    // Each key must be a decimal number; otherwise Long.parseLong throws
                    // NumberFormatException, which is not among the caught types and reaches the
                    // caller.
                    ids.add(Long.parseLong(key));
                }
            }else{
                return ids;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (OfflineModeException e) {
            e.printStackTrace();
        }
        return ids;
    }

    /**
     * Looks up one shop product by id passed as the "id" query parameter. A null shopId becomes
     * the text "?id=null". The body is parsed into a JSONObject before Gson mapping, so a
     * non-object body fails with JSONException.
     */
    public MedicamentShopInfoTO getProductInfo(Long shopId) throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
        String _id = "?id="+shopId;
        final HttpResponse response = doSendData(HPController.getShopProductInfoUrl()+_id, HttpConnectionType.GET, false);
        final String resultForLog = convertStreamToString(response.getEntity().getContent());
        JSONObject jObject = new JSONObject(resultForLog);
        MedicamentShopInfoTO medicamentShopInfoTO = JsonUtil.getBuilder().fromJson(jObject.toString(), MedicamentShopInfoTO.class);
        return medicamentShopInfoTO;
    }

    /**
     * Fetches system configuration and maps the object under "response". If that key is absent or
     * does not hold an object, getJSONObject throws JSONException to the caller.
     */
    public SystemConfigurationTO getSystemConfiguration() throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
        SystemConfigurationTO result = null;
        final HttpResponse response = doSendData(ResourceManager.getStringValue(R.string.url_system_configuration), HttpConnectionType.GET, true);
        final String resultForLog = convertStreamToString(response.getEntity().getContent());
        JSONObject jObject = new JSONObject(resultForLog);
        if (jObject.getJSONObject("response") != null){
            JSONObject systemConfig = jObject.getJSONObject("response");
            result = JsonUtil.getBuilder().fromJson(systemConfig.toString(), SystemConfigurationTO.class);
        }
        return result;
    }
}
