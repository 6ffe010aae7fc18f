/*
 * Shows the signed-in user's messages in a list with inbox, outbox and history tabs, narrowed by a
 * subject filter box. onCreateView builds the views, binds the adapter, stores the user's UID and
 * expert id in HPRuntimeModel, queues a message sync job and loads messages from the database.
 * refreshData keeps the undeleted messages linked to the user and sorts them by descending message
 * id, and fillCurrentList then picks the ones for the current tab. Both run inside an
 * HPAsyncTask's doInBackground and hand results to the adapter through a Runnable posted to the
 * application handler. Clicking a row marks it read and opens it, deleting marks it deleted and
 * queues an upload job, and menu item 1 toggles an edit mode whose flag lives in the shared
 * HPModel.
 */
package com.quabetro.izdorov.fragment.tab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.activity.messages.MessageSendActivity;
import com.quabetro.izdorov.activity.messages.MessageViewItemActivity;
import com.quabetro.izdorov.activity.messages.MessagesActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.ext.ClearableEditText;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.controller.adapter.MessageAdapter;
import com.quabetro.izdorov.model.entity.messages.MessageE;
import com.quabetro.izdorov.model.entity.messages.UserMessageAndMessageLink;
import com.quabetro.izdorov.model.entity.messages.ViewMessage;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.model.ext.DateEx;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.messages.MessageEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.post.messages.PostUpdateUnsyncMessageJob;
import com.quabetro.izdorov.sync.job.sync.messages.SyncMessagesJob;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.ModuleUtils;
import com.quabetro.izdorov.utils.ViewUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MMessagesFragment extends MBaseFragment {

    /**
     * Picks the filter that fillCurrentList applies; it starts on INBOX.
     */
    MessagesActivity.TabType currentTabIndex = MessagesActivity.TabType.INBOX;

    private MessagesActivity.UICallbackHolder callbackHolder;

    /**
     * After refreshData this holds the user's undeleted messages, each with its links cut to a
     * single link that names the user; clickAction also searches it for replies.
     */
    private List<MessageE> messageList = new ArrayList<>();

    /**
     * Holds the messages of the current tab; fillCurrentList replaces it with a new list each
     * time, so the adapter is handed the new list through setData.
     */
    private List<MessageE> currentMessageList = new ArrayList<>();
    /**
     * Holds the result of applying the subject filter to currentMessageList.
     */
    private List<MessageE> sortMessageList = new ArrayList<>();

    private MessageAdapter messageAdapter;

    private LinearLayout deleteBottomLayout;
    private LinearLayout deleteTopLayout;
    private LinearLayout deleteOkButton;
    private LinearLayout deleteButton;
    /**
     * The user's UID, used by uploadData; it stays null if the database lookup in onCreateView
     * fails.
     */
    private Long userId;

    private ClearableEditText listFilter;
    private ListView listView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = null;
        // When the application reports it has been terminated, no view is built and none of the
        // setup below runs.
        if(HPApplication.getInstance().isHasBeenTerminated()) {
            return null;
        }

        view = inflater.inflate(R.layout.fr_m_messages, container, false);

        initHeader();
        removeLinks();

        initComponents(view);

        // The cast holds because currentMessageList starts as an ArrayList.
        messageAdapter = new MessageAdapter(getActivity(), R.layout.section_messages_inbox_outbox, (ArrayList<MessageE>) currentMessageList);
        listView.setAdapter(messageAdapter);

        // This must run before uploadData, which reads userId, and before refreshData, whose
        // filters compare links with the runtime UID. On SQLException userId stays null and the
        // runtime UID keeps its earlier value.
        try {
            UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
            HPRuntimeModel.getInstance().setUserUID(user.getUid());
            userId = user.getUid();
            HPRuntimeModel.getInstance().setExpertID(user.getExpertId());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        initListeners();

        // The sync is only queued here; refreshData shows what the database holds now.
        uploadData();
        refreshData();
        return view;
    }

    public void setAdapterChanges() {
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the selected id in the adapter and redraws so the selection shows.
     */
    public void setSelectedMessageId(long id) {
        messageAdapter.setSelectMessageId(id);
        setAdapterChanges();
    }

    public void initHeader() {
        super.initHeader();
        getBaseActivity().initTitle(ModuleUtils.getModuleStringID(Constants.MODULE_MESSAGES));
    }


    /**
     * Clears any message left selected in the shared runtime model.
     */
    private void removeLinks() {
        HPRuntimeModel.getInstance().setSelectMessage(null);
    }

    private void initComponents(View view) {
        listView = (ListView) view.findViewById(R.id.list);
        listFilter = (ClearableEditText) view.findViewById(R.id.list_filter);
        listFilter.setImg(getActivity().getResources().getDrawable(R.drawable.ic_cancel));
        listFilter.clearFocus();
        deleteBottomLayout = (LinearLayout) view.findViewById(R.id.delete_layout_bottom);
        deleteTopLayout = (LinearLayout) view.findViewById(R.id.delete_layout_top);
        deleteOkButton = (LinearLayout) view.findViewById(R.id.delete_ok_button);
        deleteButton = (LinearLayout) view.findViewById(R.id.delete_button);

        // The edit flag lives in HPModel and can still be set when this view is built, so the
        // delete bars are shown at once in that case.
        if (HPModel.getInstance().getEditFlag()) {
            deleteBottomLayout.setVisibility(View.VISIBLE);
            deleteTopLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void refreshData() {
        try {
            // If the query throws, messageList keeps its earlier contents.
            messageList = MessageEDao.getAllMessages(HPModel.getInstance().getUserId());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (messageList != null) {
            new HPAsyncTask(getBaseActivity()) {
                @Override
                protected Object doInBackground(Object... objects) {

                    List<MessageE> _list = new ArrayList<>();
                    // A message is kept once for each link that names the user as sender or
                    // recipient, and its links are replaced by a list holding just that link;
                    // clickAction relies on this when it reads the first link. Messages with a
                    // delete date or no links are dropped.
                    for (final MessageE item : messageList) {

                        if (item.getDeleteDate() == null) {
                            if (item.getLinks() != null) {
                                for (UserMessageAndMessageLink linkItem : item.getLinks()) {
                                    if (HPRuntimeModel.getInstance().getUserUID().equals(linkItem.getRecipientUID()) ||
                                            HPRuntimeModel.getInstance().getUserUID().equals(linkItem.getSenderUID())) {
                                        List<UserMessageAndMessageLink> linkList = new ArrayList<>();
                                        linkList.add(linkItem);
                                        item.setLinks(linkList);
                                        _list.add(item);
                                    }
                                }
                            }
                        }
                    }
                    // The list is refilled in place, so this object stays the one that
                    // fillCurrentList and clickAction read.
                    messageList.clear();
                    messageList.addAll(_list);

                    sortCollection(messageList);

                    fillCurrentList();
                    return null;
                }
            }.execute();
        }
    }

    /**
     * Re-splits the loaded messageList for the current tab in the background without reading the
     * database again.
     */
    public void fillCurrentListWrapped() {

        new HPAsyncTask((BaseActivity) getActivity()) {
            @Override
            protected Object doInBackground(Object... objects) {
                fillCurrentList();
                return null;
            }
        }.execute();

    }

    private void fillCurrentList() {

        currentMessageList = new ArrayList<>();

        switch (currentTabIndex) {
            case INBOX:
                // Counts unread inbox messages for the tab badge: with 5 messages sent to the
                // user, 2 of which have no read date, the activity is given 2.
                int newMessagesCount = 0;
                for (MessageE item : messageList) {
                    if (item.getDeleteDate() == null) {
                        if (item.getLinks() != null) {
                            for (UserMessageAndMessageLink linkItem : item.getLinks()) {
                                if (HPRuntimeModel.getInstance().getUserUID().equals(linkItem.getRecipientUID())) {
                                    if (item.getReadDate() == null) {
                                        newMessagesCount ++;
                                    }
                                    currentMessageList.add(item);
                                }
                            }
                        }
                    }
                }
                ((MessagesActivity)getActivity()).setInboxTabNewMessagesCount(newMessagesCount);
                break;
            case OUTBOX:
                for (MessageE item : messageList) {
                    if (item.getDeleteDate() == null) {
                        if (item.getLinks() != null) {
                            for (UserMessageAndMessageLink linkItem : item.getLinks()) {
                                if (HPRuntimeModel.getInstance().getUserUID().equals(linkItem.getSenderUID())) {
                                    currentMessageList.add(item);
                                }
                            }
                        }
                    }
                }
                break;
            // History keeps every undeleted message, whatever its direction.
            case HISTORY:
                for (MessageE item : messageList) {
                    if (item.getDeleteDate() == null) {
                        currentMessageList.add(item);
                    }
                }
                break;
        }

        // The list view and adapter are changed only in this posted Runnable. History rows have no
        // divider; the other tabs get 1 dp converted to pixels.
        HPApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (currentTabIndex == MessagesActivity.TabType.HISTORY) {
                    listView.setDividerHeight(0);
                } else {
                    listView.setDividerHeight((int) ViewUtils.getPxFromDip(1));
                }
                messageAdapter.setData(currentMessageList);
                messageAdapter.notifyDataSetChanged();
            }
        });

        // With filter text present, the filter is applied again, and its result is posted after
        // the tab list so the filtered list is what the adapter keeps.
        if (listFilter.getText().length() > 0) {
            updateText();
        }
    }

    /**
     * Matches the filter as a case-insensitive substring of the subject: "Lab" matches "lab
     * results". When the filter is not empty, messages with no subject are left out.
     */
    private void updateText() {
        sortMessageList = new ArrayList<>();

        // Works on a copy of the tab list so the loop does not run over the list other code
        // replaces.
        List<MessageE> _list = new ArrayList<>(currentMessageList);

        if (listFilter.getText().length() == 0) {
            sortMessageList.addAll(_list);
        } else {
            for (MessageE item : _list) {
                if (item.getSubject() != null) {
                    if (item.getSubject().toLowerCase().contains(listFilter.getText().toString().toLowerCase())) {
                        sortMessageList.add(item);
                    }
                }
            }
        }

        HPApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                messageAdapter.setData(sortMessageList);
                messageAdapter.notifyDataSetChanged();
                listFilter.setTextColor(getResources().getColor(android.R.color.black));
            }
        });
    }

    /**
     * Selects the clicked message in the runtime model, marks it read if needed, gathers its
     * replies into the runtime message list and opens the viewer under request code 1100.
     */
    public SCallback clickAction = new SCallback() {
        @Override
        public void run(Object argument) {
            if (argument != null) {
                MessageE message = (MessageE) argument;
                HPRuntimeModel.getInstance().setSelectMessage(message);

                // A message is only marked read the first time it is opened. The local copy is
                // saved first, and a high-priority job then pushes the unsynced change. Only a
                // message sent to the user is unread (its kept link names the user).
                if (message.getReadDate() == null && HPRuntimeModel.getInstance().getUserUID()
                        .equals(message.getLinks().iterator().next().getRecipientUID())) {
                    message.setReadDate(DateUtil.initDate(new Date()));
                    try {
                        MessageEDao.update(message, false);
                        SyncManager.getInstance().addJob(new PostUpdateUnsyncMessageJob(), Priority.HIGH);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    // Lowers the user's stored unread count by one for each message marked read
                    // here; the badge then takes HPModel's new-message count.
                    try {
                        UserE user = UserEDao.findByPK(HPModel.getInstance().getUserId());
                        user.setMessagesCount(user.getMessagesCount() - 1);
                        UserEDao.update(user);
                    } catch (SQLException exception) {
                        exception.printStackTrace();
                    }

                    ((MessagesActivity)getActivity()).setInboxTabNewMessagesCount(HPModel.getInstance().getNewMessagesCount().intValue());
                }

                boolean haveChild = true;
                MessageE _message = message;

                // Collect the reply chain below the selected message
                while (haveChild) {
                    // Starting from the clicked message, each pass takes the first message in
                    // messageList whose parent id equals the current message's id, inserts it at
                    // the front and continues from it. For A clicked, B replying to A and C
                    // replying to B, the list becomes C, B. Only one child per level is followed.
                    haveChild = false;
                    for (MessageE item : messageList) {
                        if (item.getParentId() != null && item.getParentId().equals(_message.getMessageId())) { {
                            ViewMessage _vm = new ViewMessage();
                            _vm.setMessage(item);
                            HPRuntimeModel.getInstance().getMessageList().add(0, _vm);
                        }
                            _message = item;
                            haveChild = true;
                            break;
                        }
                    }
                }

                Intent messageIntent = new Intent(getActivity(), MessageViewItemActivity.class);
                // onActivityResult handles code 1100 and clears the chain gathered above.
                startActivityForResult(messageIntent, 1100);
            }
        }
    };

    /**
     * Marks a message deleted by giving it a delete date. Every filter here skips such messages,
     * and the high-priority job uploads the change.
     */
    public SCallback deleteAction = new SCallback() {
        @Override
        public void run(Object argument) {
            if (argument != null) {
                MessageE message = (MessageE) argument;
                try {
                    // The message is refreshed from the database before the delete date is set and
                    // saved.
                    MessageEDao.refreshWithoutSubCollections(message);
                    message.setDeleteDate(new Date());
                    MessageEDao.update(message, false);
                    SyncManager.getInstance().addJob(new PostUpdateUnsyncMessageJob(), Priority.HIGH);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // The message leaves only the tab list; messageList still holds it until
                // refreshData runs.
                currentMessageList.remove(message);
                updateText();
            }
        }
    };

    private void initListeners() {

        messageAdapter.setClickAction(clickAction);
        messageAdapter.setDeleteAction(deleteAction);

        // The filter is applied again at each stage of every edit, so the list follows each
        // keystroke.
        listFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateText();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                updateText();
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateText();
            }
        });

        deleteOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endEditMode();
            }
        });

        // A selected id of -1 means no selection, and then the button only redraws. Otherwise the
        // selection is reset to -1 and deleteAction runs on the adapter's selected message.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long selectedMessage = messageAdapter.getSelectMessageId();
                if (selectedMessage != null && selectedMessage != -1) {
                    messageAdapter.setSelectMessageId((long) -1);
                    if (deleteAction != null && messageAdapter.getSelectedMessage() != null) {
                        deleteAction.run(messageAdapter.getSelectedMessage());
                        return;
                    }
                }
                messageAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Menu item 0 queues a full sync, 1 toggles edit mode and 2 opens the compose screen with
     * request code 1100.
     */
    @Override
    public void menuMedCallback(int menuItemId) {
        switch (menuItemId) {
            // Sync messages
            case 0:
                try {
                    // The UID is looked up again here instead of using the userId field.
                    Long userUid = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId()).getUid();
                    SyncManager.getInstance().addJob(new SyncMessagesJob(userUid, new DateEx(DateUtil.getMinDate().getTime()), new DateEx(DateUtil.getMaxDate().getTime()), 10000L, callbackHolder), Priority.LOW);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;

            case 2:
                Intent sendIntent = new Intent(getActivity(), MessageSendActivity.class);
                startActivityForResult(sendIntent, 1100);
                break;

            case 1:
                changeEditMode();
                // Leaves edit mode with no row selected.
                messageAdapter.setSelectMessageId((long) -1);
                break;

            default:
                break;
        }
    }


    @Override
    public int getMenuId() {
        return 600;
    }


    @Override
    public boolean checkCallback(CallbackEnum argument) {
        switch (argument) {
            case MESSAGE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Queues a low-priority sync over the whole range from DateUtil's minimum to maximum date.
     * callbackHolder is passed as it is at call time, so setCallbackHolder has to run before
     * onCreateView for the job to get it.
     */
    private void uploadData() {
        SyncManager.getInstance().addJob(new SyncMessagesJob(userId, new DateEx(DateUtil.getMinDate().getTime()), new DateEx(DateUtil.getMaxDate().getTime()), 10000L, callbackHolder), Priority.LOW);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The list is reloaded only when the result is OK and the runtime model says a message was
        // sent, and that flag is then reset. The reply chain and selection are cleared in every
        // case because clickAction inserts into the same shared list.
        switch (requestCode) {
            case 1100:
                if (resultCode == Activity.RESULT_OK) {
                    if (HPRuntimeModel.getInstance().isSendMessage()) {
                        refreshData();
                        HPRuntimeModel.getInstance().setISSendMessage(false);
                    }
                }
                HPRuntimeModel.getInstance().getMessageList().clear();
                HPRuntimeModel.getInstance().setSelectMessage(null);
                break;
        }
    }

    /**
     * Sorts in place by descending message id, so ids 3, 7, 5 become 7, 5, 3. Pairs in which
     * either id is null compare as equal.
     */
    public void sortCollection(List<MessageE> list) {
        Comparator<MessageE> comparator = new Comparator<MessageE>() {
            @Override
            public int compare(MessageE o1, MessageE o2) {
                if (o2.getMessageId() != null && o1.getMessageId() != null) {
                    return o2.getMessageId().compareTo(o1.getMessageId());
                }
                return 0;
            }
        };
        Collections.sort(list, comparator);
    }

    @Override
    public boolean processBack(){
        // While edit mode is on, Back leaves it and consumes the event; otherwise false leaves
        // Back to the default handling.
        if (HPModel.getInstance().getEditFlag()) {
            endEditMode();
            return true;
        }
        return false;
    }

    @Override
    public void syncAction() {
        super.syncAction();
        uploadData();
    }

    /**
     * Hides the action bar and shows the delete bars; the edit flag is not changed here.
     */
    private void beginEditMode() {
        getActivity().getActionBar().hide();
        deleteBottomLayout.setVisibility(View.VISIBLE);
        deleteTopLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the shared edit flag and restores the action bar and bars together, so the flag and
     * the screen agree again.
     */
    public void endEditMode() {
        HPModel.getInstance().setEditFlag(false);
        getActivity().getActionBar().show();
        deleteBottomLayout.setVisibility(View.GONE);
        deleteTopLayout.setVisibility(View.GONE);
    }

    /**
     * Shows a toast when the user has an expert, flips the shared edit flag and redraws the
     * adapter so rows reflect the new flag.
     */
    private void changeEditMode() {
        if (HPModel.getInstance().isHaveExpert()) {
            HPApplication.postToast(getActivity().getResources().getString(R.string.delete_messages_message));
        }
        HPModel.getInstance().setEditFlag(!HPModel.getInstance().getEditFlag());
        beginEditMode();
        messageAdapter.notifyDataSetChanged();
    }

    public MessagesActivity.TabType getCurrentTabIndex() {
        return currentTabIndex;
    }

    /**
     * Only stores the tab; the list changes after fillCurrentList runs again, for example through
     * fillCurrentListWrapped.
     */
    public void setCurrentTabIndex(MessagesActivity.TabType currentTabIndex) {
        this.currentTabIndex = currentTabIndex;
    }

    public MessagesActivity.UICallbackHolder getCallbackHolder() {
        return callbackHolder;
    }

    public void setCallbackHolder(MessagesActivity.UICallbackHolder callbackHolder) {
        this.callbackHolder = callbackHolder;
    }


}
