/*
 * Sends the current user's locally edited messages (status NOT_SYNC_UPDATED) to the server in one
 * update request, tagged with the user's server uid, and then saves each of them locally. The
 * result codes follow the same scheme as the message-create job: 0 on a clean run, 400 on SQL
 * errors, 200 on IO errors, 101 when there is no connection, 100 in offline mode, and 202 for the
 * remaining catches. notifyUI does nothing.
 */
package com.quabetro.izdorov.sync.job.post.messages;

import android.util.Log;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.messages.MessageConverter;
import com.quabetro.izdorov.model.dto.UpdateMessageTOList;
import com.quabetro.izdorov.model.entity.messages.MessageE;
import com.quabetro.izdorov.model.enums.SyncStatusEx;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.messages.MessageEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class PostUpdateUnsyncMessageJob extends Job {

	@Override
	public int execute() {
		int resultCode = 202;
		try {
			List<MessageE> mesageList = MessageEDao.getAllMessages(HPModel
					.getInstance().getUserId(), SyncStatusEx.NOT_SYNC_UPDATED);
			if (mesageList != null && mesageList.size() > 0) {
				// The user's uid is looked up from the local user row by the internal id, and only
				// when there is something to send.
				Long userUID = UserEDao.getUserByUserInternalId(
						HPModel.getInstance().getUserId()).getUid();
				UpdateMessageTOList messageListTO = MessageConverter
						.getTOListForUpdate(mesageList, userUID);
				// The response is not read. The local rows are rewritten only after this call
				// returns without an exception, so a failed request leaves them for the next run.
				ServerServiceManager.getInstance().getMessagesService()
						.updateMessages(messageListTO);
				// The same entities are saved as they were loaded; nothing from the server is
				// merged into them.
				for (MessageE messageE : mesageList) {
					MessageEDao.update(messageE, true);
				}
			}
			resultCode = 0;
		} catch (ServerConnectionException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
			resultCode = 400;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			resultCode = 200;
		} catch (HttpResponceException e) {
			e.printStackTrace();
		} catch (InternetMissingConnectionException e) {
			e.printStackTrace();
			resultCode = 101;
		} catch (OfflineModeException e) {
			Log.i(this.getClass().getSimpleName(), "Offline mode!!!");
			resultCode = 100;
		}
		return resultCode;
	}

	@Override
	public void notifyUI() {

	}
}
