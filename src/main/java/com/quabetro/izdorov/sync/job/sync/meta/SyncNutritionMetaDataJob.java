/*
 * Downloads nutrition metadata for the app's current language in one request and merges three
 * kinds of entities from it into the local database: food units, energy values and food
 * categories, in that order. Progress goes to the inherited step callback as steps 0 to 2 of 3,
 * then onCompleted, and the return value is 0 or an error code. Each kind is merged as soon as it
 * is converted, so a failure partway leaves the earlier kinds merged; for example, a category
 * failure keeps the new units and energy values.
 */
package com.quabetro.izdorov.sync.job.sync.meta;

import android.util.Log;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.nutritions.FoodCategoryConverter;
import com.quabetro.izdorov.model.converters.nutritions.FoodEnergyValueConverter;
import com.quabetro.izdorov.model.converters.nutritions.FoodUnitConverter;
import com.quabetro.izdorov.model.dto.healthprogram.HealthProgramCategoryTOList;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodCategoryE;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodEnergyValueE;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodUnitE;
import com.quabetro.izdorov.persistence.dao.nutritions.FoodCategoryEDao;
import com.quabetro.izdorov.persistence.dao.nutritions.FoodEnergyValueEDao;
import com.quabetro.izdorov.persistence.dao.nutritions.FoodUnitEDao;
import com.quabetro.izdorov.sync.job.SyncJob;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;

public class SyncNutritionMetaDataJob extends SyncJob {

    @Override
    public int execute() {
        int error = 0;
        try {
            if (callback != null)
                callback.onStartedStep(new JobCallbackResult(0, R.string.sync_step_uploading));
            // A single response holds the unit, energy value and category lists read below.
            HealthProgramCategoryTOList data = ServerServiceManager.getInstance().getNutritionsService().
                    loadAllMetadata(HPModel.getInstance().getLanguage());

            if (callback != null)
                callback.onStartedStep(new JobCallbackResult(1, R.string.sync_step_converting));

            // Units and energy values are converted and merged while step 1 (converting) is the
            // reported step. Only the category merge falls under step 2.
            List<FoodUnitE> unitList = FoodUnitConverter.getFoodUnitList(data.getUnitsList());
            FoodUnitEDao.mergeCollection(unitList);

            List<FoodEnergyValueE> energyList = FoodEnergyValueConverter.getFoodEnergyValueList(data.getRsEnergiesList());
            FoodEnergyValueEDao.mergeCollection(energyList);

            // Category conversion finishes before step 2 is reported, so a conversion failure
            // stops the job with the callback still at step 1.
            List<FoodCategoryE> result = FoodCategoryConverter.getFoodCategoryList(data.getRsHealthProgramCategoryTOs());
            if (callback != null)
                callback.onStartedStep(new JobCallbackResult(2, R.string.sync_step_persisting));
            FoodCategoryEDao.mergeCollection(result);
            if (callback != null)
                callback.onCompleted();
        } catch (SocketTimeoutException e) {
            // Timeouts map to 1001 with no stack trace. This catch must precede the IOException
            // branch, since SocketTimeoutException is a subclass of IOException.
            error = 1001;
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
        } catch (MetaExpiredException e) {
            // MetaExpiredException gets its own code, 12, which is distinct from the network and
            // parsing codes above.
            error = 12;
            e.printStackTrace();
        }
        return error;
    }

    /**
     * There is nothing to notify here; callers learn the outcome only from the code returned by
     * execute and from the step callback.
     */
    @Override
    public void notifyUI() {

    }

    @Override
    public int getTotalStepsCount() {
        return 3;
    }

    @Override
    public String getJobName() {
        return HPApplication.getInstance().getString(R.string.module_4);
    }
}
