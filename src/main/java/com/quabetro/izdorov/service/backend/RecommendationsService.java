/*
 * Fetches recommendation lists from the server and posts clients' updates to their completion
 * status. Both read methods send a GET through doGet with a language and map every element of the
 * response's "List" array to a RecommendationTO; they rethrow ServerConnectionException and pass
 * other errors to ExceptionManager. The update method posts a wrapped list with no try block, so
 * its failures propagate.
 */
package com.quabetro.izdorov.service.backend;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.controller.ExceptionManager;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.recommendation.RecommendationClientTOList;
import com.quabetro.izdorov.model.dto.recommendation.RecommendationTO;
import com.quabetro.izdorov.model.dto.short_.ShortRecommendationTO;
import com.quabetro.izdorov.model.ext.DateEx;
import com.quabetro.izdorov.service.ServerConnectorService;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.json.JsonUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * backend methods for recommendations tab
 */
public class RecommendationsService extends ServerConnectorService {

    /**
     * Получение всех рекомендаций с сервера.
     */
    public List<RecommendationTO> getAllRecommendations(String language)
            throws ServerConnectionException, SocketTimeoutException {

        // Created before the try so that a handled failure returns an empty list, or a partial one
        // if parsing stopped midway.
        List<RecommendationTO> recommendationTOList = new ArrayList<>();

        try {
            String responce = convertStreamToString(doGet(ResourceManager
                    .getStringValue(R.string.url_recommendations_all_recomendation), null, language)
                    .getEntity().getContent());

            JSONObject jObject = new JSONObject(responce);
            // Unlike the nutrition responses, each element of "List" is the recommendation object
            // itself with no wrapper key.
            JSONArray array = jObject.getJSONArray("List");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                RecommendationTO to = JsonUtil.getBuilder().fromJson(obj.toString(), RecommendationTO.class);
                recommendationTOList.add(to);
            }
        } catch (ServerConnectionException e) {
            throw e;
        } catch (Exception e) {
            ExceptionManager.processServerException(e);
        }
        return recommendationTOList;
    }

    /**
     * Получение рекомендаций для списка дат
     */
    public List<RecommendationTO> getRecommendationsForDates(List<Date> initdateList, String language)
            throws ServerConnectionException, SocketTimeoutException {

        List<RecommendationTO> recommendationTOList = new ArrayList<>();
        List<DateEx> dateList = new ArrayList<>();
        // A null input list yields an empty date list rather than an exception, and each Date is
        // converted with DateUtil.initDateEx.
        if (initdateList != null) {
            for (Date date : initdateList) {
                dateList.add(DateUtil.initDateEx(date));
            }
        }
        try {
            // The converted dates become request parameters through convertListDatesToString.
            String responce = convertStreamToString(doGet(ResourceManager
                    .getStringValue(R.string.url_recommendations_recommendations_for_dates),
                    convertListDatesToString(dateList), language)
                    .getEntity().getContent());


            JSONObject jObject = new JSONObject(responce);
            JSONArray array = jObject.getJSONArray("List");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                RecommendationTO to = JsonUtil.getBuilder().fromJson(obj.toString(), RecommendationTO.class);
                recommendationTOList.add(to);
            }
        } catch (ServerConnectionException e) {
            // Only connection failures reach the caller; JSON and other errors go to
            // ExceptionManager, and the list built so far is returned.
            throw e;
        } catch (Exception e) {
            ExceptionManager.processServerException(e);
        }
        return recommendationTOList;
    }

    /**
     * метод для обновления на сервере статуса выполнения рекомендаций
     */
    public void updateClientRecommendations(RecommendationClientTOList clientTOList)
            throws ServerConnectionException, IllegalStateException, IOException, HttpResponceException,
            InternetMissingConnectionException, OfflineModeException {

        Map<String, Object> param = new LinkedHashMap<>();
        // The list is sent under the key "WSRecommendationClientTOList"; the response is not read
        // and errors from doPost are not caught here.
        param.put("WSRecommendationClientTOList", clientTOList);
        doPost(ResourceManager
                        .getStringValue(R.string.url_recommendations_update_client_recommendations), param, false, false);
    }

    /**
     * добавления рекомендации
     */
    private String addRecommendation(ShortRecommendationTO to) {
        return null;
    }

    /**
     * обновления статуса выполнения рекомендации
     */
    private String updateExecutionStatus(Long id, String status) {
        return null;
    }

    /**
     * массовое обновление статусов рекомендаций
     */
    private String updateExecutionStatuses(String status1, String status2) {
        return null;
    }

    /**
     * Обновление комментария пользователя к рекомендации
     */
    private String addUpdateUserComment(Long id, String comment) {
        return null;
    }

    /**
     * получение рекомендаций по интервалу
     */
    private List<RecommendationTO> getRecommendationsByInterval(DateEx d1, DateEx d2, String language) {
        return null;
    }

    /**
     * получение всех открытых рекомендаций
     */
    private List<RecommendationTO> getAllOpenRecommendations(String language) {
        return null;
    }
}
