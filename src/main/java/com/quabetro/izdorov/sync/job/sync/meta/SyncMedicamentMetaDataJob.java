/*
 * Downloads medication metadata (units, plus categories built together with items) for the Russian
 * and English locales and merges it into the local database. It works either as a full sync that
 * passes a stored time, or for specific medication ids. Each entry in medicamentIDs is handled in
 * turn, and for each one every locale is fetched, converted and merged before the next entry. The
 * full-sync path stores the response's unixtime after all locales succeed, so the next full sync
 * sends that time. A static observer shared by all instances is told whenever a response carries
 * items, while the per-instance updateUI callback runs only from notifyUI.
 */
package com.quabetro.izdorov.sync.job.sync.meta;

import android.util.Log;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.medicaments.MedicamentCategoryConverter;
import com.quabetro.izdorov.model.converters.medicaments.MedicamentUnitConverter;
import com.quabetro.izdorov.model.dto.healthprogram.HealthProgramMedAllMetadataTO;
import com.quabetro.izdorov.model.dto.healthprogram.HealthProgramResponseMedMetaDataTO;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentCategoryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentUnitE;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.model.enums.UnixTimeType;
import com.quabetro.izdorov.persistence.dao.UnixTimeEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentCategoryEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentUnitEDao;
import com.quabetro.izdorov.sync.job.SyncJob;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;

public class SyncMedicamentMetaDataJob extends SyncJob {

    /**
     * A sentinel id. When it appears in medicamentIDs, the job uses the full metadata request
     * instead of a per-id one. It is compared with equals, which checks the Long value.
     */
    private static Long SYNC_ALL = -100L;
    /**
     * May contain real ids, SYNC_ALL, or both. Each entry triggers one request per locale, so two
     * ids with two locales make four requests.
     */
    private List<Long> medicamentIDs;
    /**
     * Static, so one observer slot is shared by every instance. Registering replaces the previous
     * observer, and unRegisterObserver clears it.
     */
    private static UpdateMedicamentListObserver observer;
    private SCallback updateUI;

    public interface UpdateMedicamentListObserver {
        void update();
    }

    public SyncMedicamentMetaDataJob() {
        // Each constructor replaces the inherited locale list with RU then EN. As a result, EN is
        // always fetched last, and its response is the one whose time is stored.
        initLocales();
        medicamentIDs = new ArrayList<>();
        medicamentIDs.add(SYNC_ALL);
    }

    public SyncMedicamentMetaDataJob(List<Long> medicamentIDs) {
        initLocales();
        // The caller's list is kept by reference, not copied, so changes the caller makes before
        // execute runs are seen by the job.
        this.medicamentIDs = medicamentIDs;
    }

    public SyncMedicamentMetaDataJob(SCallback updateUI) {
        initLocales();
        this.updateUI = updateUI;
        medicamentIDs = new ArrayList<>();
        medicamentIDs.add(SYNC_ALL);
    }

    private void initLocales() {
        locales = new ArrayList<>();
        locales.add(LocaleType.getLocaleType("RU"));
        locales.add(LocaleType.getLocaleType("EN"));
    }

    public static void registerObserver(UpdateMedicamentListObserver observer) {
        SyncMedicamentMetaDataJob.observer = observer;
    }

    public static void unRegisterObserver() {
        SyncMedicamentMetaDataJob.observer = null;
    }


    @Override
    public int execute() {
        int error = 0;
        try {
            try {
                if (callback != null) {
                    callback.onStartedStep(new JobCallbackResult(0, R.string.sync_step_uploading));
                }
                Long unixTime = null;
                for (Long id : medicamentIDs) {
                    if (id.equals(SYNC_ALL)) {
                        // The stored time is read again for each SYNC_ALL entry. If the lookup
                        // returns null, String.valueOf below sends the text "null".
                        unixTime = UnixTimeEDao.getUnixTimeByType(UnixTimeType.kUnixTimeTypeMedicationMetaData);
                    }
                    HealthProgramResponseMedMetaDataTO lastData = null;
                    for (LocaleType locale : locales) {
                        HealthProgramResponseMedMetaDataTO data;
                        if (!id.equals(SYNC_ALL)) {
                            data = ServerServiceManager.getInstance().getMedicamentsService().loadMetadataById(locale.getLanguage(), id);
                        } else {
                            data = ServerServiceManager.getInstance().getMedicamentsService().
                                    loadAllMetadata(locale.getLanguage(), String.valueOf(unixTime));
                        }
                        HealthProgramMedAllMetadataTO response = data.getResponse();

                        List<MedicamentUnitE> unitList = MedicamentUnitConverter.
                                getMedicamentUnitList(response.getUnits(), locale);
                        // Units are merged before categories for each locale, so a failure in the
                        // category step leaves that locale's units merged.
                        MedicamentUnitEDao.mergeCollection(unitList);

                        Collection<MedicamentCategoryE> categoryList = MedicamentCategoryConverter.
                                getMedicamentCategoryList(response.getCategories(), response.getItems(), locale);
                        MedicamentCategoryEDao.mergeCollection(categoryList);
                        // Caches are reset and the observer is told once per locale whose response
                        // has items, so a full sync over two locales can notify twice. A null or
                        // empty item list skips both.
                        if (response.getItems() != null && response.getItems().size() > 0) {
                            HPRuntimeModel.getInstance().setMedicamentMetadataLocList(null);
                            HPRuntimeModel.getInstance().setMedicamentMetadataSecondLocList(null);
                            notifyObserver();
                        }
                        // The time is saved only after every locale has been fetched.
                        lastData = data;

                    }
                    // For SYNC_ALL the time comes from lastData, the last locale fetched (EN with
                    // these locales). A per-id sync never touches the stored time, and a failure
                    // in any locale skips storing it, so the next full sync sends the old time
                    // again.
                    if (id.equals(SYNC_ALL) && lastData != null)
                        UnixTimeEDao.addTime(lastData.getUnixtime(), UnixTimeType.kUnixTimeTypeMedicationMetaData);
                }
                // Set to null only after every id succeeds; an exception anywhere above skips it.
                HPRuntimeModel.getInstance().setMedicamentIds(null);
                if (callback != null) {
                    // No steps are reported between 0 and 5. Both of these steps use the
                    // persisting label, out of the 7 reported by getTotalStepsCount.
                    callback.onStartedStep(new JobCallbackResult(5, R.string.sync_step_persisting));
                }
                if (callback != null) {
                    callback.onStartedStep(new JobCallbackResult(6, R.string.sync_step_persisting));
                }
                if (callback != null) {
                    callback.onCompleted();
                }
            } catch (SocketTimeoutException e) {
                // The inner try takes timeouts first and maps them to 1001 without a stack trace.
                // Every other exception passes out to the outer catches, where IOException, the
                // superclass of SocketTimeoutException, has its own branch.
                error = 1001;
            }
        } catch (ServerConnectionException e) {
            error = 200;
            e.printStackTrace();
        } catch (SQLException e) {
            error = 400;
            e.printStackTrace();
        } catch (IllegalStateException e) {
            error = 202;
            e.printStackTrace();
        } catch (JSONException e) {
            error = 202;
            e.printStackTrace();
        } catch (IOException e) {
            error = 201;
            e.printStackTrace();
        } catch (HttpResponceException e) {
            error = 202;
            e.printStackTrace();
        } catch (InternetMissingConnectionException e) {
            error = 101;
            e.printStackTrace();
        } catch (OfflineModeException e) {
            Log.i(getClass().getSimpleName(),"Offline mode!!!");
            error = 100;
        }
        return error;
    }

    @Override
    public void notifyUI() {
        // Runs only the per-instance callback, with null. The static observer is notified from
        // execute instead.
        if (updateUI != null)
            updateUI.run(null);
    }

    private void notifyObserver() {
        if (observer != null) {
            observer.update();
        }
    }

    @Override
    public int getTotalStepsCount() {
        return 7;
    }

    @Override
    public String getJobName() {
        return HPApplication.getInstance().getString(R.string.module_3);
    }


}
