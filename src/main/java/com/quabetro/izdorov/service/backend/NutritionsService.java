/*
 * Wraps the server calls behind the nutrition records: loading metadata and per-date meal data,
 * creating metadata, and posting item changes, new meals and client comments. Each method resolves
 * its URL from a string resource, sends the request through the inherited doGet or doPost helpers,
 * reads the whole response body with convertStreamToString and maps the relevant JSON node to a
 * DTO through JsonUtil. Request payloads are LinkedHashMaps with a single top-level key that names
 * the wrapped DTO. The methods keep no state between calls, and each one with a try block rethrows
 * ServerConnectionException and hands every other exception to ExceptionManager.
 */
package com.quabetro.izdorov.service.backend;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.controller.ExceptionManager;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.MetaItemTO;
import com.quabetro.izdorov.model.dto.client.ClientMealCreationResultTO;
import com.quabetro.izdorov.model.dto.client.ClientMealItemTO;
import com.quabetro.izdorov.model.dto.client.ClientMealsTO;
import com.quabetro.izdorov.model.dto.client.ClientNutritionHPTO;
import com.quabetro.izdorov.model.dto.client.ClientNutritionItemForPostTO;
import com.quabetro.izdorov.model.dto.client.ClientNutritionItemTO;
import com.quabetro.izdorov.model.dto.healthprogram.HealthProgramCategoryTOList;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * backend methods for nutritions tab
 */
public class NutritionsService extends ServerConnectorService {

    /**
     * Загрузка всех метаданных по всем метапрограммам записей по питанию
     */
    public HealthProgramCategoryTOList loadAllMetadata(String language) throws ServerConnectionException,
            HttpResponceException, IllegalStateException, IOException, InternetMissingConnectionException,
            OfflineModeException, JSONException, SocketTimeoutException {

        // No query parameters are sent, only the language, and the full response body is read into
        // one string before any parsing.
        String responce = convertStreamToString(doGet(ResourceManager.
                getStringValue(R.string.url_nutritions_load_all_metadata), null, language)
                .getEntity().getContent());

        JSONObject jObject = new JSONObject(responce);
        HealthProgramCategoryTOList categoryTOList = null;
        // If the key is missing or holds JSON null, nothing is parsed and the method returns null,
        // so callers must handle a null list.
        if (!jObject.isNull("RSNutritionMetadata")) {
            JSONObject innerObject = jObject.getJSONObject("RSNutritionMetadata");

            // The inner object is turned back into text so the JsonUtil builder can map it
            // straight onto HealthProgramCategoryTOList.
            categoryTOList = JsonUtil.getBuilder().fromJson(innerObject.toString(), HealthProgramCategoryTOList.class);
        }
        return categoryTOList;
    }


    /**
     * Создание метаданных к тем или иным группам метапрограмм
     */
    public Long createMetadata(MetaItemTO metaItemTO) throws ServerConnectionException,
            IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException,
            OfflineModeException {

        Map<String, Object> param = new LinkedHashMap<>();
        // The DTO goes under the key "RSMetaItemTO" in the map handed to doPost; there is no try
        // block here, so every request failure reaches the caller.
        param.put("RSMetaItemTO", metaItemTO);
        String res = convertStreamToString(doPost(ResourceManager.
                getStringValue(R.string.url_nutritions_create_metadata), param, false).getEntity().getContent());
        // The server answers with the new id as plain text; it is cleaned by removeInvalidSymbols
        // and parsed, and Long.valueOf throws NumberFormatException if what is left is not a
        // number.
        return Long.valueOf(StringUtil.removeInvalidSymbols(res));
    }

    /**
     * Получение метаданных по записи по питанию на выбранные даты с сервера
     */
    public ClientNutritionHPTO loadHealthProgram(DateEx dateFrom, DateEx dateTo)
            throws ServerConnectionException, IllegalStateException, IOException, HttpResponceException,
            InternetMissingConnectionException, OfflineModeException, JSONException, SocketTimeoutException {

        // The date range is turned into request parameters by convertTwoDateToString, and unlike
        // loadAllMetadata no language is passed.
        String responce = convertStreamToString(doGet(ResourceManager
                .getStringValue(R.string.url_nutritions_load_health_program), convertTwoDateToString(dateFrom, dateTo))
                .getEntity().getContent());
        ClientNutritionHPTO hpto = null;

        JSONObject jObject = new JSONObject(responce);
        // As in loadAllMetadata, a missing or null "WSClientNutritionHPTO" node gives a null
        // result, not an exception.
        if (!jObject.isNull("WSClientNutritionHPTO")) {
            JSONObject innerObject = jObject.getJSONObject("WSClientNutritionHPTO");
            hpto = JsonUtil.getBuilderNullable().fromJson(innerObject.toString(), ClientNutritionHPTO.class);
        }
        return hpto;
    }

    /**
     * Получение метаданных по записи по питанию для списка дат
     */
    public List<ClientMealItemTO> loadHealthProgramForDates(List<DateEx> dates) throws ServerConnectionException,
            SocketTimeoutException {

        List<ClientMealItemTO> itemsList = new ArrayList<>();
        Map<String, Object> paramDate = new LinkedHashMap<>();
        Map<String, Object> param = new LinkedHashMap<>();
        // The same list is sent under both "dateList" and "dates", and that map is nested under
        // "RSDates".
        param.put("dateList", dates);
        param.put("dates", dates);
        paramDate.put("RSDates", param);
        try {

            String responce = convertStreamToString(doPost(ResourceManager
                    .getStringValue(R.string.url_nutritions_load_health_program_for_dates), paramDate, null)
                    .getEntity().getContent());

            JSONObject jObject = new JSONObject(responce);
            // Each array element wraps the item again under the same key, for example
            // {"WSClientMealItemTO":[{"WSClientMealItemTO":{...}}]}, so both levels are unwrapped
            // before mapping.
            JSONArray array = jObject.getJSONArray("WSClientMealItemTO");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i).getJSONObject("WSClientMealItemTO");
                ClientMealItemTO mealItemTO = JsonUtil.getBuilder().fromJson(obj.toString(), ClientMealItemTO.class);
                itemsList.add(mealItemTO);
            }
        } catch (ServerConnectionException e) {
            throw e;
        } catch (Exception e) {
            ExceptionManager.processServerException(e);
        }
        return itemsList;
    }

    /**
     * Внесени изменений на сервере в записи по питанию
     */
    public void changeHealthProgramItems(ClientNutritionItemTO nutritionUpdatesTO)
            throws ServerConnectionException, HttpResponceException, InternetMissingConnectionException, OfflineModeException {

        Map<String, Object> param = new LinkedHashMap<>();
        param.put("WSClientNutritionItemTO", nutritionUpdatesTO);
        try {
            // The response is read but not used; the call only needs the request to complete.
            convertStreamToString(doPost(ResourceManager
                    .getStringValue(R.string.url_nutritions_change_health_program_items), param, false)
                    .getEntity().getContent());
        } catch (ServerConnectionException e) {
            throw e;
        } catch (Exception e) {
            ExceptionManager.processServerException(e);
        }
    }

    /**
     * Внесение изменений в записи по питанию.
     */
    public List<Long> createOrUpdateClientHealthProgramItems(ClientNutritionItemForPostTO nutritionUpdatesTO)
            throws ServerConnectionException, HttpResponceException, InternetMissingConnectionException,
            OfflineModeException {

        Map<String, Object> param = new LinkedHashMap<>();
        // Starting with an empty list means a handled failure returns an empty list rather than
        // null.
        List<Long> idsList = new ArrayList<>();
        param.put("WSClientNutritionItemTO", nutritionUpdatesTO);
        try {
            String responce = convertStreamToString(doPost(ResourceManager
                    .getStringValue(R.string.url_nutritions_create_or_update_health_program), param, false)
                    .getEntity().getContent());
            JSONObject jObject = new JSONObject(responce);
            if (jObject.get("WSIds") != null) {
                // The "WSIds" value is mapped onto ResponseIdList, and its list replaces the empty
                // default.
                ResponseIdList wsIdList = JsonUtil.getBuilder().fromJson(jObject.get("WSIds").toString(), ResponseIdList.class);
                idsList = wsIdList.getIdsList();
            }
        } catch (ServerConnectionException e) {
            throw e;
        } catch (Exception e) {
            ExceptionManager.processServerException(e);
        }
        return idsList;

    }

    /**
     * Private holder used only to map the "WSIds" response node onto a list of ids.
     */
    private static class ResponseIdList {
        private List<Long> idsList;

        public List<Long> getIdsList() {
            return idsList;
        }

        public void setIdsList(List<Long> idList) {
            this.idsList = idList;
        }
    }

    /**
     * Внесение изменение для дней и записей по питанию, а также добавление новых блюд
     */
    public ClientMealCreationResultTO createClientHealthProgramItemsWithMeals(ClientMealsTO mealsTO)
            throws ServerConnectionException {

        Map<String, Object> param = new LinkedHashMap<>();
        // The empty default is returned when the request fails and the error is handled by
        // ExceptionManager.
        ClientMealCreationResultTO resultTO = new ClientMealCreationResultTO();
        param.put("WSClientMealsTO", mealsTO);
        try {
            String url = ResourceManager.getStringValue(R.string.url_nutritions_create_health_program_with_meal);
            // The language comes from the HPModel singleton and is added to the URL as a query
            // parameter, not passed to doPost as an argument.
            url += "?language=" + HPModel.getInstance().getLanguage();
            String responce = convertStreamToString(doPost(url, param, false).getEntity().getContent());
            JSONObject jObject = new JSONObject(responce);
            if (jObject.get("WSClientMealCreationResultTO") != null) {
                JSONObject obj = jObject.getJSONObject("WSClientMealCreationResultTO");
                resultTO = JsonUtil.getBuilder().fromJson(obj.toString(), ClientMealCreationResultTO.class);
            }
        } catch (ServerConnectionException e) {
            throw e;
        } catch (Exception e) {
            ExceptionManager.processServerException(e);
        }
        return resultTO;
    }

    /**
     * Добавление пользователем комментариев к текущей записи по питанию
     */
    public void addUpdateClientComment(Long clientMealHpId, String comment)
            throws ServerConnectionException, HttpResponceException, InternetMissingConnectionException, OfflineModeException {

        try {
            String url = ResourceManager.getStringValue(R.string.url_nutritions_add_update_client_comment);
            // The id is joined into the query string as text, so a null id yields "mealId=null".
            url += "?mealId=" + clientMealHpId;
            // The comment string itself is the post body, and the response is not read.
            doPost(url, comment);
        } catch (ServerConnectionException e) {
            throw e;
        } catch (Exception e) {
            ExceptionManager.processServerException(e);
        }
    }

}
