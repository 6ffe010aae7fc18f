/*
 * Uploads each unsynced medicament to the server as metadata and writes the returned server ID
 * back to the local data. execute loads the unsynced medicaments and fetches their localized rows
 * for the app's current locale. For each row it reloads the medicament's category, converts the
 * row, posts it with createMetadata, and then stamps the returned uid on every localized row of
 * that medicament and on the medicament itself. It returns 0 when the loop finishes; otherwise it
 * returns the code set by the exception handler that ran.
 */
package com.quabetro.izdorov.sync.job.post.medicaments;

import android.util.Log;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.medicaments.MedicamentConverter;
import com.quabetro.izdorov.model.dto.MetaItemTO;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentCategoryEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.medicamentsLoc.MedicamentLocEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/*
     Ищет в БД несинхронизированные медикаменты и посылает их на сервер (getMedicamentsService.createMetadata)
     * */

public class PostCreateUnsyncMedicamentJob extends Job {

    @Override
    public int execute() {
        // The IllegalStateException, JSONException and HttpResponceException handlers leave this
        // 202 unchanged.
        int result= 202;

        try {
            List<MedicamentE> medicamentList= MedicamentEDao.getAllUnsyncMedicaments();
            // A null list skips all uploads, and the method still returns 0.
            if (medicamentList!=null){
                // Only the rows returned for the current locale are posted, and each row leads to
                // one createMetadata request.
                List<MedicamentLocE> medicamentLocList= (ArrayList) MedicamentLocEDao.getItemsByMedicamentList(medicamentList, HPModel.getInstance().getLocaleType());
                if (medicamentLocList!=null){
                    for (MedicamentLocE medicamentLocE: medicamentLocList) {
                        // The category is reloaded before conversion, so the converter reads its
                        // stored fields.
                        MedicamentCategoryEDao.refreshWithoutSubCollections(medicamentLocE.getMedicament().getCategory());
                        MetaItemTO metaItemTO= MedicamentConverter.getTO(medicamentLocE);
                        Long uid= ServerServiceManager.getInstance().getMedicamentsService().createMetadata(metaItemTO);

                        // Every localized row of the same medicament gets the uid, not only the
                        // row that was posted, so they all point to one server item.
                        List<MedicamentLocE> allItemsByParentList= (ArrayList) MedicamentLocEDao.getAllItemsByParent(medicamentLocE.getMedicament());
                        if (allItemsByParentList!=null){
                            for (MedicamentLocE localizedMedicament: allItemsByParentList) {
                                localizedMedicament.setuId(uid);
                                MedicamentLocEDao.update(localizedMedicament);
                            }
                        }

                        medicamentLocE.getMedicament().setMedicamentID(uid);
                        // The medicament's own ID is saved after its localized rows. If a failure
                        // happens partway through, medicaments handled before it keep their stored
                        // uid.
                        MedicamentEDao.update(medicamentLocE.getMedicament(), true);
                    }
                }
            }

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
        }

        return result;
    }

    @Override
    public void notifyUI() {

    }

}
