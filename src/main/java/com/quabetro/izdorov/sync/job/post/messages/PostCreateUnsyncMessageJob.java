/*
 * Uploads the current user's locally stored messages that have status NOT_SYNC_NEW as one batch,
 * then writes the server-assigned id and creation date back into each local message and saves it.
 * execute returns an int status code: 0 when the run finishes without an exception, including when
 * nothing is pending, and a code chosen by the kind of exception caught otherwise. notifyUI does
 * nothing.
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
import com.quabetro.izdorov.model.dto.message.MessageListTO;
import com.quabetro.izdorov.model.dto.short_.ShortInfoMessageTO;
import com.quabetro.izdorov.model.entity.messages.MessageE;
import com.quabetro.izdorov.model.enums.SyncStatusEx;
import com.quabetro.izdorov.persistence.dao.messages.MessageEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;

public class PostCreateUnsyncMessageJob extends Job {

	@Override
	public int execute() {
		// 202 is kept as the result for the catches that leave it unchanged: server connection,
		// illegal state, HTTP response and JSON errors.
		int resultCode = 202;
		try {
			List<MessageE> mesageList = MessageEDao.getAllMessages(HPModel
					.getInstance().getUserId(), SyncStatusEx.NOT_SYNC_NEW);
			if (mesageList != null && mesageList.size() > 0) {
				MessageListTO messageListTO = MessageConverter
						.getTOList(mesageList);
				// The returned list is matched to the sent messages by position, so the first
				// result belongs to the first local message, and so on.
				List<ShortInfoMessageTO> results = ServerServiceManager
						.getInstance().getMessagesService()
						.sendMessages(messageListTO);
				int index = 0;
				for (ShortInfoMessageTO item : results) {
					// The index only advances inside this guard, so extra results are skipped. For
					// example, with 3 local messages and 4 results, the fourth result is ignored.
					// With 4 messages and 3 results, the fourth message is not updated in this
					// run.
					if (mesageList.size() > index) {
						MessageE messageE = mesageList.get(index);
						messageE.setMessageId(item.getId());
						messageE.setDate(item.getCreateDate());
						// Each message is saved right after it is updated, so if a later save
						// throws, the earlier messages keep their new ids.
						MessageEDao.update(messageE, true);
						index++;
					}
				}
			}
			// This line is reached only when nothing above threw, so an empty or null list also
			// yields 0.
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
			// Offline mode is logged at info level instead of printing a stack trace; the job
			// returns 100.
			Log.i(this.getClass().getSimpleName(), "Offline mode!!!");
			resultCode = 100;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultCode;
	}

	@Override
	public void notifyUI() {

	}
}
