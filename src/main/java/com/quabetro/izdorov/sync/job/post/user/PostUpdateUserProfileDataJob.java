/*
 * Sends the current user's profile fields to the server and, only after the upload returns, writes
 * the same user to the local database. execute() never throws the exceptions it handles; it turns
 * each one into a numeric result code. notifyUI() then fires the callback given at construction.
 * The UserE passed in is both sent and saved, so edits made to it before execute() runs are
 * included.
 */
package com.quabetro.izdorov.sync.job.post.user;

import android.util.Log;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.token.GeneralClientInfoTO;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.sync.job.Job;
import com.quabetro.izdorov.utils.DateUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;

public class PostUpdateUserProfileDataJob extends Job {
    private UserE user;
    /**
     * Must be non-null, since notifyUI() calls it without a check.
     */
    private SCallback finishJobCallback;

    public PostUpdateUserProfileDataJob(UserE user, SCallback callback) {
        this.user = user;
        this.finishJobCallback = callback;
    }

    @Override
    public int execute() {
        // 1001 is the value returned after a SocketTimeoutException, because that catch leaves the
        // code unchanged; every other path overwrites it.
        int resultCode = 1001;
        // SocketTimeoutException is an IOException, so its catch has to come before the
        // IOException one, otherwise a timeout would yield 201 instead of 1001.
        try {
            // A null gender or birthdate is sent as null, while a null sport activity is sent as
            // 0L. The birthdate is formatted with the format_date string resource.
            GeneralClientInfoTO generalClientInfo = new GeneralClientInfoTO(user.getHeight(),user.getWeight(), user.getGender() != null ? user.getGender().getValue() : null,
                    user.getSportActivity() != null ? user.getSportActivity().getValue() : 0L,
                    user.getBirthdate() != null ? DateUtil.formatDate(user.getBirthdate(), R.string.format_date) : null,
                    user.getEmail()
                    );

            // The upload runs before the local update, so a failed request skips UserEDao.update
            // and the local row keeps its old values.
            ServerServiceManager.getInstance().getUserService().addUpdateUserProfile(generalClientInfo);

            UserEDao.update(user);
            resultCode = 0;

        } catch (SocketTimeoutException e) {
        } catch (ServerConnectionException e) {
            e.printStackTrace();
            resultCode = 200;
        } catch (SQLException e) {
            e.printStackTrace();
            resultCode = 400;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // IllegalStateException and HttpResponceException share code 202, so a caller cannot
            // tell them apart by the result.
            resultCode = 202;
        } catch (IOException e) {
            e.printStackTrace();
            resultCode = 201;
        } catch (HttpResponceException e) {
            e.printStackTrace();
            resultCode = 202;
        } catch (InternetMissingConnectionException e) {
            e.printStackTrace();
            resultCode = 101;
        } catch (OfflineModeException e) {
            Log.i(getClass().getSimpleName(), "Offline mode!!!");
            resultCode = 100;
        }
        return resultCode;
    }

    @Override
    public void notifyUI() {
        // Passes null as the callback argument; no result code is handed on.
        finishJobCallback.run(null);
    }
}
