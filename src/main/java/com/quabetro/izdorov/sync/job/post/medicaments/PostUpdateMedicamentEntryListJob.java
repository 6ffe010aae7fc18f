/*
 * Sends the unsynced medication entries whose schedule already has a positive server ID as a
 * single update request, then marks each one as synced. It handles the entries that
 * PostCreateUnsyncMedicamentEntryJob skips. Entries whose schedule has no server ID are left for
 * that job. It returns 0 on success, or the code set by the exception handler that ran.
 */
package com.quabetro.izdorov.sync.job.post.medicaments;

import android.util.Log;

import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.medicaments.MedicamentEntryConverter;
import com.quabetro.izdorov.model.dto.client.MedicamentEntryListTO;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.persistence.dao.ProgramScheduleEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEntryEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/*
     Ищет в БД несинхронизированные записи, у расписания которых есть идентификатор на сервере (> 0), и посылает их на сервер (changeHealthProgramItems)
     * */

public class PostUpdateMedicamentEntryListJob extends Job {

    @Override
    public int execute() {
        int result= 202;

        try {
            List<MedicamentEntryE> medicamentEntryList= MedicamentEntryEDao.getAllUnsyncMedicamentEntries();
            List<MedicamentEntryE> itemsToUpdateList= new ArrayList<MedicamentEntryE>();
            if (medicamentEntryList!=null && medicamentEntryList.size()>0){

                for (MedicamentEntryE medicamentEntry: medicamentEntryList) {
                    // Reloads the schedule before its ID is read, so a server ID stored by the
                    // create job is seen here.
                    ProgramScheduleEDao.refreshWithoutSubcollections(medicamentEntry.getSchedule());
                    if (medicamentEntry.getSchedule().getScheduleID()!=null && medicamentEntry.getSchedule().getScheduleID()>0) {
                        itemsToUpdateList.add(medicamentEntry);
                    }
                }

                // When no entry qualifies, no request is made and the method still returns 0.
                if (itemsToUpdateList.size()>0) {
                    // Entries from all schedules and dates go into one transfer object.
                    MedicamentEntryListTO medicamentEntryListTO = MedicamentEntryConverter.getTOListForDay(itemsToUpdateList, false);

                    // If this request throws, none of the entries are marked, so all of them are
                    // sent again on the next run.
                    ServerServiceManager.getInstance().getMedicamentsService().changeHealthProgramItems(medicamentEntryListTO);

                    // Entries are marked as synced only after the server call has returned.
                    for (MedicamentEntryE medicamentEntry : itemsToUpdateList) {
                        MedicamentEntryEDao.markAsSync(medicamentEntry);
                    }
                }
            }

            // Every exception handler below assigns its own code, so the initial 202 is only
            // returned through the explicit 202 handlers.
            result= 0;
        } catch (SocketTimeoutException e) { result= 1001;
        } catch (ServerConnectionException e) {e.printStackTrace(); result= 200;  // 200 - время ожидания запроса исчерпано или произошла ошибка при выполнении запроса
        } catch (SQLException e) {e.printStackTrace(); result= 400;      // 400 - ошибка при работе с базой данных
        } catch (IllegalStateException e) {e.printStackTrace(); result= 202; // 202 - ошибка парсинга json ответа
        } catch (JSONException e) {e.printStackTrace(); result= 202;         // 202 - ошибка парсинга json ответа
        } catch (IOException e) {e.printStackTrace(); result= 201;// 201 - ошибка чтения/записи
        } catch (HttpResponceException e) {e.printStackTrace(); result= 202;  // 202 - ошибка соединения с сервером
        } catch (InternetMissingConnectionException e) {e.printStackTrace(); result= 101; // 101 - не включён интернет
        } catch (OfflineModeException e) {Log.i(getClass().getSimpleName() ,"Offline mode!!!"); result = 100; // 100 - оффлайн режим
        }

        return result;
    }

    @Override
    public void notifyUI() {

    }
}
