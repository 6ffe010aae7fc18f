/*
 * Loads all reminders for the day using the session token, publishes them to HPRuntimeModel, opens
 * the reminder screen when any exist, then queues a PostUpdateRemindersDateMark job at HIGH
 * priority through SyncManager. execute always reports RESULT_OK whatever happened.
 */
package com.quabetro.izdorov.sync.job;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.reminders.RemindersDayTO;
import com.quabetro.izdorov.model.dto.reminders.RemindersSectionTO;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.model.ext.DateEx;
import com.quabetro.izdorov.sync.job.post.reminders.PostUpdateRemindersDateMark;

public class ReminderJob extends Job {

    public ReminderJob() {

    }

    @Override
    public int execute() {
        getOneDayReminders();
        return RESULT_OK;
    }

    public void getOneDayReminders() {
        RemindersDayTO allDayReminders = null;
        try {
            allDayReminders = ServerServiceManager.getInstance().getRemindersService().loadAllDayReminders(HPModel.getInstance().getLanguage(), new DateEx(), HPModel.getInstance().getSessionToken());
        } catch (ServerConnectionException e) {
            // On ServerConnectionException only the stack trace is printed, so allDayReminders
            // stays null and null is stored below.
            e.printStackTrace();
        }

        HPRuntimeModel.getInstance().setReminders(allDayReminders);

        if (allDayReminders != null && allDayReminders.getReminderList() != null && allDayReminders.getReminderList().size() > 0) {
            // The reminder activity starts only when at least one activity is counted; the ready
            // flag is set either way once the list is non-empty.
            if (HPModel.getInstance().getActivitiesCount() > 0) {
                HPModel.getInstance().getCurrentActivity().startReminderActivity();
            }
            HPModel.getInstance().setIsRemindersReady(true);
        }

        boolean hasRecommendations = false;

        if (allDayReminders != null && allDayReminders.getReminderList() != null) {
            for (RemindersSectionTO remindersSectionTO : allDayReminders.getReminderList()) {
                // hasRecommendations becomes true at the first section with type 4; with a null
                // response it stays false.
                if (4 == remindersSectionTO.getType()) {
                    hasRecommendations = true;
                    break;
                }
            }
        }

        // Queued on every run, including after a failed load.
        SyncManager.getInstance().addJob(new PostUpdateRemindersDateMark(hasRecommendations), Priority.HIGH);

    }

    @Override
    public void notifyUI() {

    }
}
