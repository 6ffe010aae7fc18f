package com.quabetro.izdorov.sync.job.sync.messages;

import android.util.Log;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.controller.CallbackManager;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.messages.MessageConverter;
import com.quabetro.izdorov.model.converters.messages.UserMessageAndMessageLinkConverter;
import com.quabetro.izdorov.model.converters.messages.UserMessageConverter;
import com.quabetro.izdorov.model.dto.message.MessageListTO;
import com.quabetro.izdorov.model.entity.messages.MessageE;
import com.quabetro.izdorov.model.entity.messages.UserMessageE;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.ext.DateEx;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.messages.MessageEDao;
import com.quabetro.izdorov.persistence.dao.messages.UserMessageEDao;
import com.quabetro.izdorov.sync.job.SyncJob;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;

	/**
	 * Fetches message history for a user and merges the message senders and the messages into the
	 * database. It then refreshes the stored unread count and notifies the badge and UI callbacks.
	 */
	public class SyncMessagesJob extends SyncJob {

	private Long maxMessages;
	private DateEx to;
	private DateEx from;
	private Long userId;
	/**
	 * This is static, so one badge listener is shared by every instance of the job, and each call
	 * to setCallBack replaces the previous one.
	 */
	private static UpdateMessagesBadgeCallback updateMessagesBadgeCallback;
	private UIMessagesCallback uiCallback;

	public interface UpdateMessagesBadgeCallback {
		public void updateBadge();
	}

	public SyncMessagesJob(Long userId, DateEx from, DateEx to, Long maxMessages, UIMessagesCallback uiCallback) {
		this(userId,from,to,maxMessages);
		this.uiCallback = uiCallback;
	}

	public SyncMessagesJob(Long userId, DateEx from, DateEx to, Long maxMessages) {
		this.userId = userId;
		this.from = from;
		this.to = to;
		this.maxMessages = maxMessages;
	}

	public static void setCallBack(UpdateMessagesBadgeCallback callback) {
		updateMessagesBadgeCallback = callback;
	}

	@Override
	public int execute() {
		// Starts at 0, so an early return when no user is found reports success.
		int result = 0;

		try {
			if (this.callback != null) {
				this.callback.onStartedStep(new JobCallbackResult(0, R.string.sync_step_uploading));
			}

			// A null userId falls back to the current user from the model. If that user is not
			// stored locally, the job does nothing and still returns 0.
			if (this.userId == null) {
				UserE userE = UserEDao.findByPK(HPModel.getInstance().getUserId());

				if (userE == null) {
					return result;
				}
				else {
					this.userId = userE.getUid();
				}
			}

			MessageListTO messages = ServerServiceManager.getInstance().getMessagesService().getHistoryMessages(this.userId, this.from, this.to, this.maxMessages);

			// A null response or an empty message list skips every later step. The unread count
			// and both callbacks are then left untouched.
			if (messages != null && messages.getMessageList() != null) {
				if (this.callback != null) {
					this.callback.onStartedStep(new JobCallbackResult(1, R.string.sync_step_converting));
				}

				List<MessageE> messageEList = MessageConverter.getMessageList(messages.getMessageList());

				if (this.callback != null) {
					this.callback.onStartedStep(new JobCallbackResult(2, R.string.sync_step_converting));
				}

				List<UserMessageE> messageList = UserMessageConverter.getUsedUserMessageList(messageEList);

				if (this.callback != null) {
					this.callback.onStartedStep(new JobCallbackResult(3, R.string.sync_step_persisting));
				}

				// Senders are persisted before the messages, and the merged rows are linked back
				// into the messages. This lets the messages reference stored user rows.
				List<UserMessageE> persistedFeedbackUsers = UserMessageEDao.mergeCollection(messageList);

				if (this.callback != null) {
					this.callback.onStartedStep(new JobCallbackResult(4, R.string.sync_step_persisting));
				}

				UserMessageAndMessageLinkConverter.linkUserWithStoredInDbUsers(messageEList, persistedFeedbackUsers);

				if (this.callback != null) {
					this.callback.onStartedStep(new JobCallbackResult(5, R.string.sync_step_persisting));
				}

				MessageEDao.mergeCollection(messageEList);

				long messagesUnreadCount = Long.valueOf(MessageEDao.getUnreadMessagesCount());

				// This reloads the current model user rather than the user the messages were
				// fetched for.
				UserE userModel = UserEDao.findByPK(HPModel.getInstance().getUserId());
				userModel.setMessagesCount(messagesUnreadCount);
				UserEDao.update(userModel);

				// The badge is refreshed only when there are unread messages. A count of zero does
				// not trigger a badge update.
				if (updateMessagesBadgeCallback != null && messagesUnreadCount > 0L ) {
					Log.i("MessagesJob",String.valueOf(MessageEDao.getUnreadMessagesCount()));
					updateMessagesBadgeCallback.updateBadge();
				}

				if (uiCallback != null) {
					Log.i(this.getClass().getSimpleName(), "uiCallback is not null");
					uiCallback.refresh();
				} else {
					Log.i(this.getClass().getSimpleName(), "uiCallback is null");
				}
			}
		} catch (ServerConnectionException e) {
			e.printStackTrace();
			result = 200;
		} catch (SQLException e) {
			e.printStackTrace();
			result = 400;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			result = 202;
		} catch (IOException e) {
			e.printStackTrace();
			result = 201;
		} catch (HttpResponceException e) {
			e.printStackTrace();
			result = 202;
		} catch (InternetMissingConnectionException e) {
			e.printStackTrace();
			result = 101;
		} catch (OfflineModeException e) {
			Log.i(this.getClass().getSimpleName(), "Offline mode!!!");
            result = 100;
		} catch (JSONException e) {
			e.printStackTrace();
			result = 202;
		}

		return result;
	}

	public interface UIMessagesCallback {
		public void refresh();
	}

	@Override
	public void notifyUI() {
		CallbackManager.getInstance().addCallback(CallbackEnum.MESSAGE);
	}

	@Override
	public int getTotalStepsCount() {
		// This must match the six step indices, 0 through 5, reported in execute.
		return 6;
	}

	@Override
	public String getJobName() {
		return HPApplication.getInstance().getString(R.string.module_10);
	}

}
