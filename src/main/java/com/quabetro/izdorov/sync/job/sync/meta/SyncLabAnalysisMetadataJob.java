/*
 * Fetches lab analysis type metadata once per locale in the inherited locale list, converts each
 * response with its locale and merges it into the local database. It returns 0 or an error code.
 * Only after every locale succeeds does it set the runtime model's analysis group type set to null
 * and signal completion. notifyUI is independent of execute: it registers the LAB_ANALYSIS
 * callback type with CallbackManager and then runs the optional callback given to the constructor.
 */
package com.quabetro.izdorov.sync.job.sync.meta;

import android.util.Log;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.controller.CallbackManager;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.labanalysis.LabAnalysisTypeConverter;
import com.quabetro.izdorov.model.dto.labanalysis.AnalysisTypeTO;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupTypeE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisTypeEDao;
import com.quabetro.izdorov.sync.job.SyncJob;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;

public class SyncLabAnalysisMetadataJob extends SyncJob {

    /**
     * Optional. The no-argument constructor leaves it null, and then notifyUI only registers the
     * callback type.
     */
    private SCallback updateCallback;

    public SyncLabAnalysisMetadataJob() {
    }

    public SyncLabAnalysisMetadataJob(SCallback updateCallback){
        this.updateCallback = updateCallback;
    }

    @Override
    public int execute() {
        int error = 0;
        try {
            if (callback != null) {
                // Step 0 is reported once, but steps 1 and 2 are reported inside the loop. With
                // two locales the callback therefore sees 0, 1, 2, 1, 2 before onCompleted.
                callback.onStartedStep(new JobCallbackResult(0, R.string.sync_step_uploading));
            }
            // Locales run one after another. If the second one fails, the first locale's types are
            // already merged and the runtime set is not reset. With an empty list, only step 0 and
            // onCompleted are reported, and the runtime set is still reset.
            for (LocaleType locale : locales) {
                List<AnalysisTypeTO> data = ServerServiceManager.getInstance().getAnalysesService().getAnalysisType(locale.getLanguage());
                if (callback != null) {
                    callback.onStartedStep(new JobCallbackResult(1, R.string.sync_step_converting));
                }
                // The converter receives the same locale whose language was used for the request
                // above.
                List<LabAnalysisGroupTypeE> typeList = LabAnalysisTypeConverter.getLATypeList(data, locale);
                if (callback != null) {
                    callback.onStartedStep(new JobCallbackResult(2, R.string.sync_step_persisting));
                }
                LabAnalysisTypeEDao.mergeCollection(typeList);
            }
            HPRuntimeModel.getInstance().setAnalysisGroupTypeLocSet(null);
            if (callback != null) {
                callback.onCompleted();
            }
        } catch (SocketTimeoutException e) {
            // Timeouts map to 1001 with no stack trace. This catch must come before the
            // IOException branch because SocketTimeoutException is a subclass of IOException.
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
        }
        return error;
    }

    @Override
    public void notifyUI() {
        // notifyUI reads nothing set by execute, so it behaves the same after success or failure.
        CallbackManager.getInstance().addCallback(CallbackEnum.LAB_ANALYSIS);
        if (updateCallback != null) {
            // Passes null because this job keeps no fetched result to hand over.
            updateCallback.run(null);
        }
    }

    @Override
    public int getTotalStepsCount() {
        return 3;
    }

    @Override
    public String getJobName() {
        return HPApplication.getInstance().getString(R.string.module_8);
    }
}
