/*
 * Hosts the message list as three action bar tabs (inbox, outbox and history) that all share one
 * MMessagesFragment. Selecting a tab writes it to HPRuntimeModel, where MessageViewItemActivity
 * reads it, recolors the tab titles, and either attaches the fragment or refills its list. Sync
 * callbacks reach the fragment through a UICallbackHolder, which is set on resume, cleared on
 * pause, and posts each refresh to the application handler. The send action opens
 * MessageSendActivity with request code 1100.
 */
package com.quabetro.izdorov.activity.messages;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.fragment.tab.MMessagesFragment;
import com.quabetro.izdorov.sync.job.sync.messages.SyncMessagesJob;
import com.quabetro.izdorov.utils.ModuleUtils;

public class MessagesActivity extends BaseMenuActivity {

	/**
	 * Holder currently handed to the fragment. It is null while the activity is paused.
	 */
	private UICallbackHolder callbackHolder;

	private TextView inboxTabTitle;
	private TextView outboxTabTitle;
	private TextView historyTabTitle;
	
	/**
	 * Tab identity, stored in HPRuntimeModel. MessageViewItemActivity also compares it to decide
	 * how to find a message's sender.
	 */
	public enum TabType {
		INBOX, OUTBOX, HISTORY
	}

	/**
	 * Null until the first tab selection, which tells onTabSelected that the fragment still has to
	 * be attached.
	 */
	private TabType currentTabType;

	/**
	 * One fragment instance serves every tab. Switching tabs changes its tab index instead of
	 * swapping fragments.
	 */
	private MMessagesFragment fragment = new MMessagesFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tab_activity);
		super.onCreate(savedInstanceState);
		if (!HPApplication.getInstance().isHasBeenTerminated()) {
			ActionBar actionBar = getActionBar();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			
			final ActionBar.Tab inboxTab = actionBar.newTab().setTabListener(new MessagesTabListener(TabType.INBOX)).setCustomView(R.layout.custom_activity_tab_left);
			final ActionBar.Tab outboxTab = actionBar.newTab().setTabListener(new MessagesTabListener(TabType.OUTBOX)).setCustomView(R.layout.custom_activity_tab_center);
			final ActionBar.Tab historyTab = actionBar.newTab().setTabListener(new MessagesTabListener(TabType.HISTORY)).setCustomView(R.layout.custom_activity_tab_right);
			
			inboxTabTitle = (TextView)inboxTab.getCustomView().findViewById(R.id.tab_text);
			inboxTabTitle.setText(R.string.inbox);
			
			outboxTabTitle = (TextView)outboxTab.getCustomView().findViewById(R.id.tab_text);
			outboxTabTitle.setText(R.string.outbox);
			
			historyTabTitle = (TextView)historyTab.getCustomView().findViewById(R.id.tab_text);
			historyTabTitle.setText(R.string.history);
			
			// The custom tab views take the clicks themselves, so each one forwards the click to
			// select() to keep normal tab switching.
			inboxTab.getCustomView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					inboxTab.select();
				}
			});
			outboxTab.getCustomView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					outboxTab.select();
				}
			});
			historyTab.getCustomView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					historyTab.select();
				}
			});
			actionBar.addTab(inboxTab);
			actionBar.addTab(outboxTab);
			actionBar.addTab(historyTab);

			initTitle(ModuleUtils.getModuleStringID(Constants.MODULE_MESSAGES));
			
			// The fragment's first sync, queued when its view is made, refreshes the list it shows.
			fragment.setCallbackHolder(new UICallbackHolder());
			// Inbox is made the active tab, so INBOX is the index stored in HPRuntimeModel when
			// the screen opens.
			actionBar.selectTab(inboxTab);
		}
	}

	class MessagesTabListener implements ActionBar.TabListener {

		private TabType type;

		public MessagesTabListener(TabType type) {
			this.type = type;
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			
			// Each case stores its tab index and colors the chosen title black and the other two
			// gray.
			switch (type) {
			case INBOX:
				HPRuntimeModel.getInstance().setMessageModuleIndex(TabType.INBOX);
				inboxTabTitle.setTextColor(getResources().getColor(R.color.black));
				outboxTabTitle.setTextColor(getResources().getColor(R.color.gray));
				historyTabTitle.setTextColor(getResources().getColor(R.color.gray));
				break;
			case OUTBOX:
				HPRuntimeModel.getInstance().setMessageModuleIndex(TabType.OUTBOX);
				inboxTabTitle.setTextColor(getResources().getColor(R.color.gray));
				outboxTabTitle.setTextColor(getResources().getColor(R.color.black));
				historyTabTitle.setTextColor(getResources().getColor(R.color.gray));
				break;
			case HISTORY:
				HPRuntimeModel.getInstance().setMessageModuleIndex(TabType.HISTORY);
				inboxTabTitle.setTextColor(getResources().getColor(R.color.gray));
				outboxTabTitle.setTextColor(getResources().getColor(R.color.gray));
				historyTabTitle.setTextColor(getResources().getColor(R.color.black));
				break;
			default:
				break;
			}
			
			fragment.setCurrentTabIndex(type);
			// The first selection attaches the fragment through the transaction. Later selections
			// only refill its list for the new tab, since it is already in the container.
			if (currentTabType == null) {
				ft.replace(R.id.fragment_container, fragment);
			} else {
				fragment.fillCurrentListWrapped();
			}
			currentTabType = type;
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh holder replaces the one set in onCreate, and the fragment is asked to refresh
		// its data on every resume.
		callbackHolder = new UICallbackHolder();
		fragment.setCallbackHolder(callbackHolder);
		fragment.refreshData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		callbackHolder = null;
		// After this, the fragment holds no callback into the activity until the next onResume.
		fragment.setCallbackHolder(null);
	}

	@Override
	public void initListeners() {
	}

	@Override
	public void initComponents() {
	}

	@Override
	public int getMenuId() {
		return 600;
	}

	@Override
	public void menuActionCallback(int value) {
		fragment.menuMedCallback(value);
	}

	@Override
	public void sendMsgAction() {
		Intent sendIntent = new Intent(this, MessageSendActivity.class);
		startActivityForResult(sendIntent, 1100);
	}

	public class UICallbackHolder implements SyncMessagesJob.UIMessagesCallback {

		@Override
		public void refresh() {
			// refresh is called through SyncMessagesJob.UIMessagesCallback. Posting to the
			// application handler runs the fragment update on that handler's thread instead of the
			// caller's.
			HPApplication.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
					fragment.refreshData();
				}
			});
		}

	}

	@Override
	public void onBackPressed() {
		// While the edit flag is set, back goes to the fragment instead of closing the screen.
		if (HPModel.getInstance().getEditFlag()) {
			fragment.processBack();
		} else {
			finish();
		}
	}

	public void setInboxTabNewMessagesCount(final int count) {
		HPApplication.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				// The count is added to the inbox label only when positive: 3 gives the label
				// followed by " (3)", and 0 gives the plain label. The change is posted to the
				// application handler, so callers need not be on that handler's thread.
				String text = getResources().getString(R.string.inbox);
				if (count > 0) {
					text += " (" + count + ")";
				}
				inboxTabTitle.setText(text);
			}
		});
	}

}
