/*
 * Composes and saves an outgoing message: either a reply to the message held in HPRuntimeModel, or
 * a new one. onCreate reads the selected message and, for a reply, prefills and locks the subject,
 * while a watcher on the content field keeps a remaining-characters counter. sendMsgActionAction
 * checks both fields and builds a MessageE with one link that names the current user as sender and
 * the expert as recipient. When lookup finds no entry for either, createSender or createRecipient
 * makes one. It then stores the message, queues a high-priority sync job and closes with
 * RESULT_OK.
 */
package com.quabetro.izdorov.activity.messages;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.dto.businesscard.BusinessCardClientTO;
import com.quabetro.izdorov.model.dto.businesscard.BusinessCardExpertTO;
import com.quabetro.izdorov.model.entity.messages.MessageE;
import com.quabetro.izdorov.model.entity.messages.UserMessageAndMessageLink;
import com.quabetro.izdorov.model.entity.messages.UserMessageE;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.messages.MessageEDao;
import com.quabetro.izdorov.persistence.dao.messages.UserMessageEDao;
import com.quabetro.izdorov.sync.job.post.messages.PostCreateUnsyncMessageJob;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.DialogUtils;
import com.quabetro.izdorov.utils.file.ClassUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MessageSendActivity extends BaseMenuActivity {
	
	private EditText subject;
	private EditText content;
	private TextView countOfSymbols;

	/**
	 * Reply target taken from HPRuntimeModel. It stays null for a new message, and then the
	 * subject stays editable and no parent is set.
	 */
	private MessageE message = null;

	/**
	 * Character budget that the counter counts down from. This class only displays it and never
	 * enforces it.
	 */
	private int symbols = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate. setData later uses the view fields assigned in
		// initComponents, which this class never calls itself.
		setContentView(R.layout.screen_reply_message);
		super.onCreate(savedInstanceState);
		
		// When the application reports it was terminated, nothing is set up and message stays
		// null.
		if (!HPApplication.getInstance().isHasBeenTerminated()) {
			initTitle(R.string.send_message);
			if(HPRuntimeModel.getInstance().getSelectMessage() != null){
				message = HPRuntimeModel.getInstance().getSelectMessage();
			}
			
			if(message != null){
				setData();
			}
			
		}
	}
	
	private void setData(){
		// The reply subject is the parent's subject with "RE: " in front, and the field is then
		// locked. So the length check in sendMsgActionAction always sees at least those four
		// characters: a parent subject of "" gives "RE: ", length 4, which is still rejected.
		subject.setText("RE: " + message.getSubject());
		subject.setEnabled(false);
		// The counter is set to the full 500 only on this reply path. For a new message it shows
		// whatever the layout holds until the first edit.
		countOfSymbols.setText(String.valueOf(symbols));
	}
	
	@Override
	public void initListeners() {
		subject.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The remaining count is recomputed from the whole field, not from the size of the
				// change. With 120 characters typed it shows 500 - 120 = 380, and it is not
				// clamped, so 520 characters show -20.
				int currentCount = symbols - content.getText().length();
				countOfSymbols.setText(String.valueOf(currentCount));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	@Override
	public int getMenuId() {
		return 650;
	}

	@Override
	public void sendMsgActionAction() {
		// Both fields need at least 5 characters. The subject is checked first, so only one dialog
		// appears even when both are too short.
		if(subject.getText().length() < 5){
			DialogUtils.createOkDialog(this, R.string.incorrect_subject, R.string.incorrect_message, null);
		}
		else if(content.getText().length() < 5){
			DialogUtils.createOkDialog(this, R.string.incorrect_content, R.string.incorrect_message, null);
		}
		else{
			MessageE _message = new MessageE();
			List<UserMessageAndMessageLink> listLinks = new ArrayList<UserMessageAndMessageLink>();
			
			_message.setContent(content.getText().toString());
			_message.setSubject(subject.getText().toString());
			_message.setDate(DateUtil.initDate(new Date()));

			// For a reply, both the parent object and its id are stored on the new message.
			if(message != null){
				_message.setParent(message);
				_message.setParentId(message.getMessageId());
			}
			
			// Exactly one link is built, pairing this message with one sender and one recipient.
			UserMessageAndMessageLink link = new UserMessageAndMessageLink();
			link.setMessage(_message);
			
			UserMessageE sender;
			UserMessageE recipient;
			try {
				// The sender is looked up by the current user's UID and the recipient by the
				// expert id. Either may be absent from the local table, and is then stored.
				sender = UserMessageEDao.getUserMessageByUserUID(HPRuntimeModel.getInstance().getUserUID());
				recipient = UserMessageEDao.getUserMessageByUserUID(HPRuntimeModel.getInstance().getExpertID());
				
				if(sender == null){
					sender = createSender();
				}
				if(recipient == null){
					recipient = createRecipient();
				}
				
				// createSender returns null after a database error. The link's sender fields are
				// then left unset, yet the message is still saved below.
				if(sender != null){
					link.setSender(sender);
					link.setSenderUID(sender.getUserId());
				}
				if(recipient != null){
					link.setRecipient(recipient);
					link.setRecipientUID(recipient.getUserId());
				}
			} catch (SQLException e1) {
				// A message that no one sends or receives can't be routed, so it is not stored.
				e1.printStackTrace();
				return;
			}		
			listLinks.add(link);
			_message.setLinks(listLinks);
			 
			// If the insert throws, the sync job is not queued, but the sent flag and RESULT_OK
			// below are still set and the screen closes.
			try {
				MessageEDao.add(_message);
				// start sync job
				SyncManager.getInstance().addJob(new PostCreateUnsyncMessageJob(), Priority.HIGH);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			HPRuntimeModel.getInstance().setISSendMessage(true);
			setResult(RESULT_OK);
			finish();
		}
	}

	// builds and stores a message user entry for the current user from the business card data
	private UserMessageE createSender() {
		UserMessageE e = null;
		try {
			// The current user is read by the internal id from HPModel, and the stored client card
			// is deserialized to fill in the names.
			UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());

			e = new UserMessageE();
			BusinessCardClientTO clientCardData = (BusinessCardClientTO) ClassUtils.deserialize(user.getClientCardData());
			// Without card data the entry is still merged, but with no names and no user id.
			if (clientCardData != null) {
				e.setFirstName(clientCardData.getFirstName());
				e.setLastName(clientCardData.getLastName());
				e.setMiddleName(clientCardData.getFatherName());
				e.setUserId(user.getUid());
			}

			List<UserMessageE> userMessageList = new ArrayList<UserMessageE>();
			userMessageList.add(e);
			UserMessageEDao.mergeCollection(userMessageList);

		} catch (SQLException e1) {
			// On a database error the partly built entry is dropped and null is returned.
			e = null;
			e1.printStackTrace();
		}
		return e;
	}

	// builds and stores a message user entry for the expert from the expert's business card data
	private UserMessageE createRecipient() {
		UserMessageE e = new UserMessageE();
		// Unlike the sender, the recipient's id is set before any lookup. So the returned entry
		// carries the expert id even when the merge fails.
		e.setUserId(HPRuntimeModel.getInstance().getExpertID());
		try {
			// The expert card is read from the current user's own row, found by the HPModel
			// internal id.
			UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
			BusinessCardExpertTO expertCardData = (BusinessCardExpertTO) ClassUtils.deserialize(user.getExpertCardData());
			if (expertCardData != null) {
				e.setFirstName(expertCardData.getFirstName());
				e.setLastName(expertCardData.getLastName());
				e.setMiddleName(expertCardData.getFatherName());
			}
			UserMessageEDao.mergeCollection(Collections.singletonList(e));
		} catch (SQLException e1) {
			// Errors are only printed, and the entry is returned either way.
			e1.printStackTrace();
		}
		return e;
	}

	@Override
	public void initComponents() {
		subject = (EditText)findViewById(R.id.subject);

		content = (EditText)findViewById(R.id.content);
		countOfSymbols = (TextView)findViewById(R.id.count_of_symbols);
	}

	@Override
	public void onBackPressed() {
		// Back closes with RESULT_CANCELED. MessageViewItemActivity's 1100 handler acts only on
		// RESULT_OK, so that screen stays open.
		super.onBackPressed();
		setResult(RESULT_CANCELED);
		finish();
	}

}
