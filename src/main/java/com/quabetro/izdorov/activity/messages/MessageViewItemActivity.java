/*
 * Shows the message selected in HPRuntimeModel and offers reply and delete. setData finds the
 * sender based on the tab index stored by the message list: in the outbox it takes the first
 * link's sender, and in the inbox the sender of the link addressed to the current user. Reply
 * opens MessageSendActivity with request code 1100, and a successful send closes this screen with
 * RESULT_OK as well. Delete stamps the message with a delete date, saves it, queues a
 * high-priority update sync job and also closes with RESULT_OK.
 */
package com.quabetro.izdorov.activity.messages;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.entity.messages.MessageE;
import com.quabetro.izdorov.model.entity.messages.UserMessageAndMessageLink;
import com.quabetro.izdorov.model.entity.messages.UserMessageE;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.messages.MessageEDao;
import com.quabetro.izdorov.sync.job.post.messages.PostUpdateUnsyncMessageJob;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.DialogUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class MessageViewItemActivity extends BaseMenuActivity {
	
	private TextView subject;
	private TextView date;
	private TextView from;
	private EditText content;
	
	private LinearLayout replyButton;
	private LinearLayout deleteButton;
	
	private MessageE message;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.screen_view_message);
		super.onCreate(savedInstanceState);
		
		if (!HPApplication.getInstance().isHasBeenTerminated()) {
			initTitle(R.string.message);
			
			// The message comes from shared runtime state, not from the intent, so it must be set
			// before this screen starts; setData reads it without a null check.
			message = HPRuntimeModel.getInstance().getSelectMessage();

			setData();
		}
	}
	
	private void setData(){
		subject.setText(message.getSubject());
		UserMessageE sender = null;
		// In the outbox, the sender shown is taken from the first link, so the message needs at
		// least one link.
		if(HPRuntimeModel.getInstance().getMessageModuleIndex() == MessagesActivity.TabType.OUTBOX){
			List<UserMessageAndMessageLink> ul = (List<UserMessageAndMessageLink>) message.getLinks(); 
	         
			UserMessageAndMessageLink userMessageAndMessageLink = ul.get(0);
			sender = userMessageAndMessageLink.getSender();
		}else if( HPRuntimeModel.getInstance().getMessageModuleIndex() == MessagesActivity.TabType.INBOX){
			sender = findSender(message);
		}
		
		// The history tab leaves sender null, and so does an inbox message with no matching link.
		// In those cases, or when either name is missing, the expert label is shown; otherwise it
		// shows the first and last name joined by one space.
		String name = sender != null && sender.getFirstName() != null && sender.getLastName() != null ? sender.getFirstName() + " " + sender.getLastName() : HPApplication.getInstance().getResources().getString(R.string.expert);
		from.setText(name);
		date.setText(DateUtil.formatDate(message.getDate(), R.string.format_date));
		content.setText(message.getContent());
		
		if(message != null){
			// Reply is hidden when any link names the current user's UID as sender.
			for(UserMessageAndMessageLink linkItem : message.getLinks()){
				if(HPRuntimeModel.getInstance().getUserUID().equals(linkItem.getSenderUID())){
					replyButton.setVisibility(View.INVISIBLE);
				}
			}
		}
		// This check runs last, so for a message that already has a delete date it hides both
		// buttons regardless of the loop above.
		if(message.getDeleteDate() != null){
			deleteButton.setVisibility(View.INVISIBLE);
			replyButton.setVisibility(View.INVISIBLE);
		}
	}
	
	private UserMessageE findSender(MessageE message){
		UserE user = null;
		try {
			// The internal id from HPModel is mapped to the user's UID, which is the value the
			// link recipients store.
			user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// The first link whose recipient is the current user supplies the sender. If none matches,
		// null is returned.
		for(UserMessageAndMessageLink link : message.getLinks()){
			if(user.getUid().equals(link.getRecipient().getUserId())){
				return link.getSender();
			}
		}
		return null;
	}
	
	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so going back also
		// reports RESULT_OK.
		setResult(RESULT_OK);
		super.onBackPressed();
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1100 is the request code the reply button uses. Only a completed send closes this
		// screen; a cancelled one returns to it.
		if(requestCode == 1100){
			if(resultCode == RESULT_OK){
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	@Override
	public void initListeners() {
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.createAlertDialog(MessageViewItemActivity.this,
						R.string.delete_question,
						R.string.delete_message,
						R.string.delete,
						R.string.cancel, new Runnable() {
					
					@Override
					public void run() {
						//remove message from self or server
						message.setDeleteDate(new Date());
						try {
							
							MessageEDao.update(message, false);
							
							SyncManager.getInstance().addJob(new PostUpdateUnsyncMessageJob(), Priority.HIGH);
							
						} catch (SQLException e) {
							e.printStackTrace();
						}
						
						// The screen closes with RESULT_OK even when the update threw.
						setResult(RESULT_OK);
						finish();
					}
				}, null);
			}
		});
		
		replyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent(getApplicationContext(), MessageSendActivity.class);
				startActivityForResult(sendIntent, 1100);
			}
		});
		
		deleteButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// If onViewClick returns true, the touch is consumed and the click listener set
				// above does not fire.
				return HPController.onViewClick(v, event);
			}
		});
		
		replyButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return HPController.onViewClick(v, event);
			}
		});
		
	}

	@Override
	public void initComponents() {
		subject = (TextView)findViewById(R.id.subject);
		from = (TextView)findViewById(R.id.from);
		date = (TextView)findViewById(R.id.date);
		content = (EditText)findViewById(R.id.content);
		
		replyButton = (LinearLayout)findViewById(R.id.reply_button);
		deleteButton = (LinearLayout)findViewById(R.id.delete_button);
	}

}
