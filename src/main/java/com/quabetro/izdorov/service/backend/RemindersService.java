/*
 * Talks to the reminder endpoints: it marks on the server which reminder data has already been
 * delivered, and loads the reminders for one day. The update sends all of its arguments in the
 * query string of a bodiless post, while the two loaders send the date as text in a GET and map
 * the "wsRemindersDayTO" node to a RemindersDayTO. Only the loaders catch errors, and they return
 * null when ExceptionManager handles a failure.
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
import com.quabetro.izdorov.model.dto.reminders.RemindersDayTO;
import com.quabetro.izdorov.model.ext.DateEx;
import com.quabetro.izdorov.service.ServerConnectorService;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.json.JsonUtil;

import org.json.JSONObject;

/**
 * backend methods for reminders tab
 */
public class RemindersService extends ServerConnectorService {

    /**
     * Метод обновления данных по напоминаниям, чтобы при повторном обращении уже выдавались те данные,
     * которые не показаны юзеру
     */
    public void updateDateMarks(Long milliseconds, String os, Boolean status)
            throws ServerConnectionException, HttpResponceException, InternetMissingConnectionException, OfflineModeException {

        String url = ResourceManager.getStringValue(R.string.url_reminders_update_date_marks);
        // With ms=1000, os="android" and status=true this builds
        // "device=android&recommendationsSent=true&timeMoment=1000"; a null argument appears as
        // the text "null".
        String params = "device=" + os + "&recommendationsSent=" + status + "&timeMoment=" + milliseconds;
        Log.i(this.getClass().getSimpleName(), params);

        // The parameters travel in the URL only; this doPost overload takes no body and the
        // response is not read.
        doPost(url + "?" + params);
    }

    //загрузка списка напоминал для дня на сервере
    public RemindersDayTO loadAllDayReminders(String language, DateEx date, String os)
            throws ServerConnectionException {

        RemindersDayTO remindersDayTO = null;
        // The date is formatted before the try, so an exception from DateUtil.formatDate is thrown
        // to the caller and does not go to ExceptionManager.
        String params = "date=" + DateUtil.formatDate(date, R.string.format_date) + "&device=" + os;
        try {
            String url = ResourceManager.getStringValue(R.string.url_reminders_load_all_day_reminders);
            String responce = convertStreamToString(doGet(url, params, language).getEntity().getContent());
            JSONObject jObject = new JSONObject(responce);
            // getJSONObject throws if the node is missing; the catch below then passes that error
            // to ExceptionManager and the method returns null.
            JSONObject array = jObject.getJSONObject("wsRemindersDayTO");

            remindersDayTO = JsonUtil.getBuilder().fromJson(array.toString(), RemindersDayTO.class);
        } catch (ServerConnectionException e) {
            throw e;
        } catch (Exception e) {
            ExceptionManager.processServerException(e);
        }
        return remindersDayTO;
    }

    //загрузка списка напоминаний для дня на сервере
    public RemindersDayTO loadOneDayReminders(String language, DateEx date) throws ServerConnectionException,
            HttpResponceException, InternetMissingConnectionException, OfflineModeException {

        RemindersDayTO remindersDayTO = null;
        try {
            String url = ResourceManager.getStringValue(R.string.url_reminders_load_one_day_reminders);
            // Same request as loadAllDayReminders but without the device parameter; here the date
            // is formatted inside the try.
            String params = "date=" + DateUtil.formatDate(date, R.string.format_date);
            String responce = convertStreamToString(doGet(url, params, language).getEntity().getContent());

            JSONObject jObject = new JSONObject(responce);
            JSONObject array = jObject.getJSONObject("wsRemindersDayTO");
            remindersDayTO = JsonUtil.getBuilder().fromJson(array.toString(), RemindersDayTO.class);
        } catch (ServerConnectionException e) {
            throw e;
        } catch (Exception e) {
            ExceptionManager.processServerException(e);
        }
        return remindersDayTO;
    }

}
