/*
 * Sends unsynced medication intake entries whose schedule has no server ID yet, making one request
 * per schedule and storing the ID the server returns on that schedule. execute loads all unsynced
 * entries and reloads their schedules. For the first entry of each such schedule, it requires the
 * medicament to be synced already, then builds that entry's day list with getMedicamentListForDay,
 * posts it, and marks the entry and its schedule as synced. Entries whose schedule already has a
 * positive server ID are skipped. The return value is 0 on success, or the code set by whichever
 * exception handler ran.
 */
package com.quabetro.izdorov.sync.job.post.medicaments;

import android.util.Log;

import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.medicaments.MedicamentEntryConverter;
import com.quabetro.izdorov.model.dto.client.MedicamentEntryListTO;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.enums.DayTime;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.persistence.dao.ProgramScheduleEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEntryEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentUnitEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/*
* Ищет в БД несинхронизированные записи, у расписания которых нет идентификатора на сервере, и посылает их на сервер (createOrUpdateClientHealthProgramItems)
* */

public class PostCreateUnsyncMedicamentEntryJob extends Job {

    @Override
    public int execute() {
        // The handlers for IllegalStateException, JSONException and HttpResponceException do not
        // assign result, so those failures return this 202.
        int result= 202;

        try {
            List<MedicamentEntryE> medicamentEntryList= MedicamentEntryEDao.getAllUnsyncMedicamentEntries();

            Set<Long> scheduleIDSet= new HashSet<Long>(); // каждое расписание отсылается на сервер только один раз (по первой найденной записи приёма)
            for (MedicamentEntryE medicamentEntry: medicamentEntryList) {
                // Reloads every schedule before the main loop, so the server-ID check below reads
                // the values stored in the database.
                ProgramScheduleEDao.refreshWithoutSubcollections(medicamentEntry.getSchedule());
            }


            for (MedicamentEntryE medicamentEntry: medicamentEntryList){
                // Only entries whose schedule has a null, zero or negative server ID are handled
                // here; every other entry stays unsynced.
                if (medicamentEntry.getSchedule().getScheduleID()==null || medicamentEntry.getSchedule().getScheduleID()<=0) {
                    if (!scheduleIDSet.contains(medicamentEntry.getSchedule().getId())){

                        scheduleIDSet.add(medicamentEntry.getSchedule().getId()); // blockade force not to repeat cycle by all equal id schedules

                        // Reloads the medicament so that its current sync status is read.
                        MedicamentEDao.refreshWithoutSubcollections(medicamentEntry.getLocalizedMedicament().getMedicament());
                        if (medicamentEntry.getLocalizedMedicament().getMedicament().getSyncStatus()==SyncStatus.NOT_SYNC){
                            // A medicament that has not been uploaded yet stops the whole run with
                            // code 21. Entries already posted earlier in this run stay marked as
                            // synced.
                            throw new MetaExpiredException();
                        }

                        // Reloads the unit before the converter reads the entry.
                        MedicamentUnitEDao.refresh(medicamentEntry.getMedicamentUnit());
                        MedicamentEntryListTO medicamentEntryListTO= MedicamentEntryConverter.getTOListForDay(getMedicamentListForDay(medicamentEntryList, medicamentEntry), true);
                        // The request holds the entry and the other entries returned by
                        // getMedicamentListForDay. Only this entry is marked as synced right after
                        // it.
                        Long uid= ServerServiceManager.getInstance().getMedicamentsService().createOrUpdateClientHealthProgramItems(medicamentEntryListTO);

                        MedicamentEntryEDao.markAsSync(medicamentEntry);
                        ProgramScheduleE schedule= medicamentEntry.getSchedule();
                        medicamentEntry.getSchedule().setSyncStatus(SyncStatus.SYNC);
                        // The server UID is kept when there was no valid ID; a zero or negative ID
                        // is replaced as well.
                        if (schedule.getScheduleID()==null || schedule.getScheduleID()<=0){
                            medicamentEntry.getSchedule().setScheduleID(uid);
                        }
                        // Saves the schedule's SYNC status and its new server ID.
                        ProgramScheduleEDao.update(medicamentEntry.getSchedule(), true);
                    }
                    else
                    {
                        // A later entry of a schedule already posted in this run is only marked as
                        // synced, with no second request.
                        MedicamentEntryEDao.markAsSync(medicamentEntry);
                    }
                }
            }

            // Reached only when no exception was thrown. An empty entry list also ends here with
            // 0.
            result= 0;
        } catch (SocketTimeoutException e) { result= 1001;
        } catch (ServerConnectionException e) {e.printStackTrace(); result= 200;  // 200 - время ожидания запроса исчерпано или произошла ошибка при выполнении запроса
        } catch (SQLException e) {e.printStackTrace(); result= 400;      // 400 - ошибка при работе с базой данных
        } catch (IllegalStateException e) {e.printStackTrace();
        } catch (JSONException e) {e.printStackTrace();
        } catch (IOException e) {e.printStackTrace(); result= 201;// 201 - ошибка чтения/записи
        } catch (HttpResponceException e) {e.printStackTrace();
        } catch (InternetMissingConnectionException e) {e.printStackTrace(); result= 101; // 101 - не включён интернет
        } catch (OfflineModeException e) {Log.i(getClass().getSimpleName() ,"Offline mode!!!"); result = 100; // 100 - оффлайн режим
        } catch (MetaExpiredException e) {Log.i(getClass().getSimpleName() ,"Metadata expired!!!"); result = 21; // 21 - метаданные устарели
        }

        return result;
    }

    @Override
    public void notifyUI() {

    }

    /**
     * Collects the entries of the same schedule on the same date, keeping at most one per day
     * time, with the given entry first. Example: for schedule 7, A(morning) is passed in and the
     * list also holds B(morning) and C(evening). The result is [A, C]. B is dropped because
     * morning is already in the set, and A is not added twice for the same reason.
     */
    private List<MedicamentEntryE> getMedicamentListForDay(List<MedicamentEntryE> medicamentEntryList, MedicamentEntryE medicamentEntry){
        List<MedicamentEntryE> result= new ArrayList<MedicamentEntryE>();
        result.add(medicamentEntry); // add first item
        ProgramScheduleE schedule= medicamentEntry.getSchedule();
        Date date= medicamentEntry.getDate();
        DayTime dayTime= medicamentEntry.getDayTime();

        Set<DayTime> dayTimeSet= new HashSet<DayTime>();
        dayTimeSet.add(medicamentEntry.getDayTime());

        for (MedicamentEntryE medicamentEntryE: medicamentEntryList) {
            if (schedule.getId().equals(medicamentEntryE.getSchedule().getId()) && date.equals(medicamentEntryE.getDate()) && !dayTimeSet.contains(medicamentEntryE.getDayTime())){
                dayTimeSet.add(medicamentEntryE.getDayTime());
                result.add(medicamentEntryE);
            }
        }
        return result;
    }
}
