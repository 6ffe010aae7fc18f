/*
 * Turns a list of MessageE into list rows whose layout depends on the message tab that
 * HPRuntimeModel holds at bind time. History rows show a chat bubble with the sender's name, and
 * other tabs show subject, short date and text. getView reuses or inflates the row, fills it
 * through the matching set...ItemData method and then attaches a click listener. With HPModel's
 * edit flag off, a click passes the message to clickAction. With the flag on, a click toggles
 * selectMessageId and redraws, and initDeleteBehavior highlights the row whose id matches.
 */
package com.quabetro.izdorov.controller.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.messages.MessagesActivity.TabType;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.model.entity.messages.MessageE;
import com.quabetro.izdorov.model.entity.messages.UserMessageAndMessageLink;
import com.quabetro.izdorov.model.entity.messages.UserMessageE;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends ArrayAdapter<MessageE> {

	/**
	 * The constructor replaces this list with the caller's list, the same one handed to super, so
	 * getCount, getItem and setData all work on that single list.
	 */
	private ArrayList<MessageE> items = new ArrayList<MessageE>();
	private Activity activity;
	private SCallback clickAction;
	private SCallback deleteAction;

	/**
	 * -1L stands for no selection; the click listener resets to it when the selected row is
	 * clicked again.
	 */
	private Long selectMessageId = -1L;
	private MessageE selectedMessage;

	public MessageAdapter(Activity activity, int textViewResourceId,
			ArrayList<MessageE> objects) {
		super(activity, textViewResourceId, objects);
		this.items = objects;
		this.activity = activity;
	}
	
	/**
	 * Because every position reports disabled, the list's own item click handling is bypassed and
	 * row clicks arrive only through the listener set in initListeners.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HistoryItemHolder historyHolder = null;
		InboxOutboxItemHolder inboxOutboxHolder = null;
		// The tab is read on every call, so after a tab switch a notifyDataSetChanged makes rows
		// re-inflate with the other layout.
		TabType type = HPRuntimeModel.getInstance().getMessageModuleIndex();
		
		// Reuse the recycled view only when its holder matches the current tab
		if ((convertView != null)
				&& (convertView == null
					|| (!(convertView.getTag() instanceof HistoryItemHolder)
						|| (type != TabType.INBOX && type != TabType.OUTBOX))
					&& (!(convertView.getTag() instanceof InboxOutboxItemHolder)
						|| type != TabType.HISTORY))) {
			if (type == TabType.HISTORY) {
				historyHolder = (HistoryItemHolder) convertView.getTag();
			} else {
				inboxOutboxHolder = (InboxOutboxItemHolder) convertView.getTag();
			}
		} else {
			LayoutInflater vi = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (type == TabType.HISTORY) {
				convertView = vi.inflate(R.layout.section_messages_history, null);
				historyHolder = initHistoryItemComponents(convertView);
				convertView.setTag(historyHolder);
			} else {
				convertView = vi.inflate(R.layout.section_messages_inbox_outbox, null);
				inboxOutboxHolder = initInboxOutboxItemComponents(convertView);
				convertView.setTag(inboxOutboxHolder);
			}
		}

		// Binding runs for both reused and new rows, so each item's data and listener replace
		// whatever the recycled view carried.
		if (type == TabType.HISTORY) {
			setHistoryItemData(position, convertView, historyHolder);
			initListeners(convertView, position, null, historyHolder);
		} else {
			setInboxOutboxItemData(position, convertView, inboxOutboxHolder, type);
			initListeners(convertView, position, inboxOutboxHolder, null);
		}

		return convertView;
	}

	private InboxOutboxItemHolder initInboxOutboxItemComponents(View cView) {
		InboxOutboxItemHolder holder = new InboxOutboxItemHolder();
		holder.subject = (TextView) cView.findViewById(R.id.subject);
		holder.date = (TextView) cView.findViewById(R.id.date);
		holder.messageText = (TextView) cView.findViewById(R.id.message_text);
		return holder;

	}

	private HistoryItemHolder initHistoryItemComponents(View cView) {
		HistoryItemHolder holder = new HistoryItemHolder();
		holder.subject = (TextView) cView.findViewById(R.id.subject);
		holder.date = (TextView) cView.findViewById(R.id.date);
		holder.messageText = (TextView) cView.findViewById(R.id.message_text);
		holder.senderRecipientTitleLeft = (TextView) cView.findViewById(R.id.sender_recipient_title_left);
		holder.senderRecipientTitleRight = (TextView) cView.findViewById(R.id.sender_recipient_title_right);
		holder.chatImage = (RelativeLayout) cView.findViewById(R.id.chat_image);
		return holder;
	}

	private void setInboxOutboxItemData(int position, View cView, 
			InboxOutboxItemHolder holder, TabType type) {
		MessageE messageData = items.get(position);

		if (messageData.getSubject() != null) {
			holder.subject.setText(messageData.getSubject());
		}

		// Inbox and outbox rows show only a short locale date, while history rows use date plus
		// time.
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT,
				HPModel.getInstance().getLocale());
		String dateResult = dateFormat.format(messageData.getDate());
		holder.date.setText(dateResult);

		holder.messageText.setText(messageData.getContent());

		// Unread messages get a bold subject; outbox rows stay normal whatever their read date.
		if (messageData.getReadDate() == null && type != TabType.OUTBOX) {
			holder.subject.setTypeface(null, Typeface.BOLD);
		} else {
			holder.subject.setTypeface(null, Typeface.NORMAL);
		}
		
		initDeleteBehavior(position, cView, holder, null);
	}

	private void initDeleteBehavior(int position, View cView, 
			InboxOutboxItemHolder inboxOutboxHolder, HistoryItemHolder historyHolder) {
		// A row is highlighted only in edit mode with an id equal to selectMessageId, so no row is
		// highlighted until a click selects one; every other row is set back to white, which also
		// clears a recycled highlight.
		if (HPModel.getInstance().getEditFlag()
			&& getItem(position).getId() != null
			&& getItem(position).getId().equals(selectMessageId)) {
			cView.setBackgroundResource(android.R.color.holo_blue_light);
		} else {
			cView.setBackgroundResource(R.color.white);
		}
	}

	private void setHistoryItemData(int position, View cView, HistoryItemHolder holder) {
		MessageE messageData = items.get(position);

		if (messageData.getSubject() != null) {
			holder.subject.setText(messageData.getSubject());
		}
		
		// For example, this is medium date with short time in the model's locale.
		DateFormat dateFormat = DateFormat.getDateTimeInstance(
				DateFormat.MEDIUM, DateFormat.SHORT, HPModel.getInstance().getLocale());
		String dateResult = dateFormat.format(messageData.getDate());
		holder.date.setText(dateResult);

		holder.messageText.setText(messageData.getContent());

		// Each link writes to the same views, so when there are several links the last one decides
		// the bubble side, color and name.
		if (messageData.getLinks() != null) {
			for (UserMessageAndMessageLink linkItem : messageData.getLinks()) {
				// When the current user is the recipient, the sender goes on the right in a blue
				// bubble, and the "expert" string replaces the name if either first or last name
				// is null.
				if (HPRuntimeModel.getInstance().getUserUID().equals(linkItem.getRecipientUID())) {
					UserMessageE uMessage = linkItem.getSender();
					String senderRecipientResult = null;
					if (uMessage.getFirstName() == null || uMessage.getLastName() == null) {
						senderRecipientResult = HPApplication.getInstance().getResources().getString(R.string.expert);
					} else {
						senderRecipientResult = uMessage.getFirstName() + " " + uMessage.getLastName();
					}

					holder.senderRecipientTitleRight.setText(senderRecipientResult);

					holder.senderRecipientTitleRight.setVisibility(TextView.VISIBLE);
					holder.senderRecipientTitleLeft.setVisibility(TextView.INVISIBLE);

					holder.chatImage.setBackgroundResource(R.drawable.bg_chat_bubble_blue);
				} else {
					// Otherwise the sender's first, last and middle names are shown on the left
					// with a grey bubble.
					UserMessageE uMessage = linkItem.getSender();
					String senderRecipientResult = uMessage.getFirstName()
						+ " " + uMessage.getLastName() + " " + uMessage.getMiddleName();
					holder.senderRecipientTitleLeft.setText(senderRecipientResult);

					holder.senderRecipientTitleLeft.setVisibility(TextView.VISIBLE);
					holder.senderRecipientTitleRight.setVisibility(TextView.INVISIBLE);
					
					holder.chatImage.setBackgroundResource(R.drawable.bg_chat_bubble_grey);
				}
			}
		}

		initDeleteBehavior(position, cView, null, holder);
	}

	private void initAnimation(View cView, 
			InboxOutboxItemHolder inboxOutboxHolder, HistoryItemHolder historyHolder) {
		// The loaded animation is neither kept nor started; only the red background takes effect.
		AnimationUtils.loadAnimation(cView.getContext(), R.anim.zoom_del_button_big);
		cView.setBackgroundResource(R.color.red2);
	}

	private void initListeners(View cView, final int position, 
			final InboxOutboxItemHolder inbox, final HistoryItemHolder history) {
		cView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The edit flag is read at click time, so toggling edit mode takes effect without
				// rebinding.
				boolean canDelete = HPModel.getInstance().getEditFlag();
				MessageE message = getItem(position);
				if (!canDelete) {
					if (clickAction != null) {
						clickAction.run(getItem(position));
					}
				} else {
					// Clicking the selected row clears the selection and clicking another replaces
					// it: with 5 selected, clicking id 5 gives -1L and null, clicking id 7 gives 7
					// and that message.
					if (selectMessageId == null ? message.getId() == null : selectMessageId.equals(message.getId())) {
						selectMessageId = -1L;
						selectedMessage = null;
					} else {
						selectMessageId = message.getId();
						selectedMessage = message;
					}
					// The redraw makes initDeleteBehavior recolor every visible row for the new
					// selection.
					notifyDataSetChanged();
				}
			}
		});
	}

	public void setClickAction(SCallback action) {
		this.clickAction = action;
	}
	
	public void setDeleteAction(SCallback action) {
		this.deleteAction = action;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public MessageE getItem(int index) {
		return items.get(index);
	}
	
	/**
	 * Only the id changes; selectedMessage keeps its value and no redraw is triggered.
	 */
	public void setSelectMessageId(Long id) {
		this.selectMessageId = id;
	}
	
	public Long getSelectMessageId() {
		return selectMessageId;
	}

	public MessageE getSelectedMessage() {
		return selectedMessage;
	}

	/**
	 * The given messages replace the contents of the shared list in place, and the caller must
	 * call notifyDataSetChanged for the view to update.
	 */
	public void setData(List<MessageE> messages) {
		items.clear();
		items.addAll(new ArrayList<MessageE>(messages));
	}

	/**
	 * Caches the row's views so a recycled inbox or outbox row skips findViewById.
	 */
	private static class InboxOutboxItemHolder {
		TextView subject;
		TextView date;
		TextView messageText;
	}

	/**
	 * Caches history row views, including both name slots and the bubble container whose
	 * background shows who sent the message.
	 */
	private static class HistoryItemHolder {
		TextView subject;
		TextView date;
		TextView messageText;
		TextView senderRecipientTitleLeft;
		TextView senderRecipientTitleRight;
		RelativeLayout chatImage;
	}

}
