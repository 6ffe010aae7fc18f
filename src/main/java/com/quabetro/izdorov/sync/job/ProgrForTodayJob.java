/*
 * Fetches today's reminders from the reminders service for the current language and stores them in
 * HPRuntimeModel, turning each kind of server or connection failure into a Job result code.
 * notifyUI, which execute does not call, queues a PROGRAM_FOR_TODAY callback with CallbackManager.
 */
package com.quabetro.izdorov.sync.job;

import android.util.Log;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.controller.CallbackManager;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.reminders.RemindersDayTO;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.ext.DateEx;

public class ProgrForTodayJob extends Job {

    public ProgrForTodayJob() {

    }

    @Override
    public int execute() {
        return getOneDayReminders();
    }

    /**
     * HPRuntimeModel is updated only when the load returns normally; on any caught exception the
     * method returns early and the previously stored reminders stay in place.
     */
    public int getOneDayReminders() {
        int resultCode = ProgrForTodayJob.RESULT_OK;
        RemindersDayTO oneDayReminders;
        try {
            oneDayReminders = ServerServiceManager.getInstance().getRemindersService().loadOneDayReminders(HPModel.getInstance().getLanguage(), new DateEx());
        } catch (ServerConnectionException e) {
            // ServerConnectionException maps to RESULT_BACKEND_FAULT (200), an HTTP response
            // failure to 202, a missing connection to 101 and offline mode to 100.
            e.printStackTrace();
            return ProgrForTodayJob.RESULT_BACKEND_FAULT;
        } catch (HttpResponceException e) {
            e.printStackTrace();
            return ProgrForTodayJob.RESULT_BACKEND_BAD_RESPONSE;
        } catch (InternetMissingConnectionException e) {
            e.printStackTrace();
            return ProgrForTodayJob.RESULT_NO_CONNECTION;
        } catch (OfflineModeException e) {
            e.printStackTrace();
            Log.i(getClass().getSimpleName(), "Offline mode!!!");
            return ProgrForTodayJob.RESULT_OFFLINE_MODE;
        }

        HPRuntimeModel.getInstance().setReminders(oneDayReminders);

        return resultCode;
    }

    @Override
    public void notifyUI() {
        CallbackManager.getInstance().addCallback(CallbackEnum.PROGRAM_FOR_TODAY);
    }
}
