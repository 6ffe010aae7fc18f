package com.quabetro.izdorov.service.backend;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.othertest.OtherTestResponseDataTO;
import com.quabetro.izdorov.model.dto.othertest.OtherTestResponseMetaDataTO;
import com.quabetro.izdorov.model.dto.othertest.OtherTestTO;
import com.quabetro.izdorov.model.enums.HttpConnectionType;
import com.quabetro.izdorov.model.ext.DateEx;
import com.quabetro.izdorov.service.ServerConnectorService;
import com.quabetro.izdorov.utils.json.JsonUtil;

import java.io.File;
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
 * backend methods for other tests tab
 */
public class OtherTestsService extends ServerConnectorService {

    /**
     * Get other tests metadata from backend.
     *
     * @param language language code
     * @param updateTime update time mark
     * @return metadata object
     */
    public OtherTestResponseMetaDataTO getOtherTestsMetaData(String language, String updateTime)
            throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException,
            InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {

        String url = ResourceManager.getStringValue(R.string.url_other_tests_metadata);
        // The update time is sent as the query data and the language as a separate argument.
        String responce = convertStreamToString(doSendData(url, updateTime, language, HttpConnectionType.GET)
                .getEntity().getContent());
        JSONObject object = new JSONObject(responce);
        // The whole response object is mapped to the DTO, with no wrapper key to unwrap.
        OtherTestResponseMetaDataTO testResponseMetaDataTO = JsonUtil.getBuilder()
                .fromJson(object.toString(), OtherTestResponseMetaDataTO.class);

        return testResponseMetaDataTO;
    }

    /**
     * get other tests data from backend
     *
     * @param updateTime update time maark
     * @return other test data object
     */
    public OtherTestResponseDataTO getOtherTestsData(String updateTime) throws ServerConnectionException,
            JSONException, IllegalStateException, IOException, HttpResponceException,
            InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {

        String url = ResourceManager.getStringValue(R.string.url_other_tests_items);
        // A null language is passed, so this request carries only the update time.
        String responce = convertStreamToString(doSendData(url, updateTime, null, HttpConnectionType.GET)
                .getEntity().getContent());
        JSONObject object = new JSONObject(responce);
        OtherTestResponseDataTO testResponseDataTO = JsonUtil.getBuilder()
                .fromJson(object.toString(), OtherTestResponseDataTO.class);

        return testResponseDataTO;
    }

    /**
     * Creates a new test and returns the same, but with id.
     *
     * @param testTO the test data
     * @param transactionToken the transaction token
     * @return created test data object
     */
    public OtherTestTO createOtherTest(OtherTestTO testTO, String transactionToken) throws ServerConnectionException,
            JSONException, IllegalStateException, IOException, HttpResponceException,
            InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {

        String url = ResourceManager.getStringValue(R.string.url_other_tests_items);
        Map<String, Object> param = new LinkedHashMap<>();
        param.put("WSOtherTestTO", testTO);
        // The transaction token goes with the create request; update and delete send none.
        String responce = convertStreamToString(doSendData(url, param, transactionToken, HttpConnectionType.POST)
                .getEntity().getContent());
        JSONObject object = new JSONObject(responce);
        // The created test, including its new id, arrives wrapped under WSOtherTestTO.
        object = object.getJSONObject("WSOtherTestTO");
        OtherTestTO createdTO = JsonUtil.getBuilder().fromJson(object.toString(), OtherTestTO.class);

        return createdTO;
    }

    /**
     * Updates existing tests with the specified id.
     *
     * @param testTO the test data
     * @param id the test id
     */
    public void updateOtherTest(OtherTestTO testTO, Long id) throws ServerConnectionException, JSONException, IllegalStateException,
            IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {

        // File.separator is the platform separator; on Android it is '/', which gives the REST
        // path items/{id}.
        String url = ResourceManager.getStringValue(R.string.url_other_tests_items) + File.separator + String.valueOf(id);
        Map<String, Object> param = new LinkedHashMap<>();
        param.put("WSOtherTestTO", testTO);
        // Nothing is read from the response, so a failure shows up only as an exception from
        // doSendData.
        doSendData(url, param, null, HttpConnectionType.PUT);
    }

    /**
     * Deletes existing test entry with the specified id
     */
    public void deleteOtherTestEntry(Long id) throws ServerConnectionException, IllegalStateException, IOException,
            HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {

        String url = ResourceManager.getStringValue(R.string.url_other_tests_items) + File.separator + String.valueOf(id);
        // Deletes the whole test entry; deleteOtherTestFile deletes only the attached file,
        // through a different base URL.
        doSendData(url, HttpConnectionType.DELETE, true);
    }

    /**
     * Deletes file, associated with existing test with the specified id
     */
    public void deleteOtherTestFile(Long id) throws ServerConnectionException, IllegalStateException, IOException,
            HttpResponceException, InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {

        String url = ResourceManager.getStringValue(R.string.url_other_tests_files) + File.separator + String.valueOf(id);
        doSendData(url, HttpConnectionType.DELETE, true);
    }

    /**
     * Returns all OtherTestTO objects from backend, belonging to interval.
     *
     * @param dateFrom the start date
     * @param dateTo   the end date
     * @return list of {@link OtherTestTO} entries for current time interval
     * @throws com.quabetro.izdorov.exception.InternetMissingConnectionException if exception
     * @throws com.quabetro.izdorov.exception.OfflineModeException               if exception
     */
    public List<OtherTestTO> getOtherTestsByInterval(DateEx dateFrom, DateEx dateTo) throws ServerConnectionException,
            JSONException, IllegalStateException, IOException, HttpResponceException,
            InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {

        List<OtherTestTO> tests = new ArrayList<>();
        String responce = convertStreamToString(doGet(ResourceManager.
                getStringValue(R.string.url_othertests_other_tests_by_interval), convertTwoDateToString(dateFrom, dateTo))
                .getEntity().getContent());

        JSONObject jObject = new JSONObject(responce);
        // Any JSON problem, such as a missing List key, is thrown to the caller, since this method
        // has no catch.
        JSONArray array = jObject.getJSONArray("List");
        for (int i = 0; i < array.length(); i++) {
            // Pulling items from the array
            JSONObject jObj = array.getJSONObject(i);
            OtherTestTO testTO = JsonUtil.getBuilder().fromJson(jObj.toString(), OtherTestTO.class);
            tests.add(testTO);
        }
        return tests;
    }


    /**
     * Returns all OtherTestTO objects from backend, belonging to current datest.
     *
     * @param dates the dates list
     * @return list of {@link OtherTestTO} entries for current time dates
     * @throws com.quabetro.izdorov.exception.InternetMissingConnectionException if exception
     * @throws com.quabetro.izdorov.exception.OfflineModeException               if exception
     */
    public List<OtherTestTO> getOtherTestsForDates(List<DateEx> dates) throws ServerConnectionException, JSONException,
            IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException,
            OfflineModeException, SocketTimeoutException {

        List<OtherTestTO> tests = new ArrayList<>();
        String responce = convertStreamToString(doGet(ResourceManager
                .getStringValue(R.string.url_othertests_other_tests_for_dates), convertListDatesToString(dates))
                .getEntity().getContent());

        JSONObject jObject = new JSONObject(responce);
        JSONArray array = jObject.getJSONArray("WSOtherTestTO");
        for (int i = 0; i < array.length(); i++) {
            // Pulling items from the array
            JSONObject jObj = array.getJSONObject(i);
            // Each element holds a nested array under the same key, and only its first entry is
            // used; an empty inner array throws JSONException.
            JSONArray json = jObj.getJSONArray("WSOtherTestTO");
            OtherTestTO testTO = JsonUtil.getBuilder().fromJson(json.get(0).toString(), OtherTestTO.class);
            tests.add(testTO);
        }
        return tests;
    }

}
