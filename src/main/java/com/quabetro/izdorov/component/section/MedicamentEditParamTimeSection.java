/*
 * A section view for editing one medicament entry's amount and its time of day relative to food,
 * with a shortcut to the entry's comment. The constructor stores the entry and builds the
 * four-item time-of-day list and adapter. initDefaultLayout inflates the views, works out the list
 * position from the entry's take type, builds the picker dialog and wires the listeners. An edit
 * is saved in one of two ways. When the runtime model reports a periodic schedule, createDialog
 * asks whether to change all periodic entries or only this one; otherwise the entry is saved
 * through MedicamentEntryEDao.update and a high-priority sync job is queued.
 */
package com.quabetro.izdorov.component.section;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.enums.DialogType;
import com.quabetro.izdorov.model.enums.MedicamentEntryUpdateType;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.model.enums.ReflectionType;
import com.quabetro.izdorov.model.enums.TakeType;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEntryEDao;
import com.quabetro.izdorov.sync.job.post.medicaments.PostUpdateMedicamentEntryListJob;
import com.quabetro.izdorov.utils.DialogUtils;
import com.quabetro.izdorov.utils.InputDataFilter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MedicamentEditParamTimeSection extends Section {

	private TextView title;
	private TextView timeOfDay;
	private EditText inputField;
	private ImageView commentImage;
	private LinearLayout commentLayout;
	private LinearLayout timeOfDayLayout;
	private LinearLayout additionalFields;
	/**
	 * Controls whether tapping the time-of-day row opens the picker; it is false for
	 * expert-reflected entries when an expert exists.
	 */
	private boolean isShowSpinner = false;
	private LinearLayout saveButton;

	private Dialog dialog;
	private ListView dialogList;
	private ArrayAdapter<String> timeOfDayAdapter;

	private List<String> timeOfDayList;
	private LinearLayout cancelButton;
	/**
	 * Position in timeOfDayList that is shown in the time-of-day label and checked in the picker;
	 * 3 is the N item and the fallback.
	 */
	private int timeOfDayIndex = 3;
	/**
	 * Tells createDialog's actions which change is pending: 1 is time of day, and any other value
	 * is treated as amount (the save button sets 2). The dismiss listener resets it to 0.
	 */
	private int index = 0;
	private int moduleUid;
	private String titleText;
	private MedicamentEntryE mEntry;
	/**
	 * Take type the user has chosen, which may differ from the entry's until it is saved.
	 */
	private TakeType type;
	private SCallback commentCallback;
	private Activity activity;

	public MedicamentEditParamTimeSection(int moduleUid, String titleText, MedicamentEntryE mEntry, Activity activity, SCallback clickAction, SCallback longClickAction, SCallback dataUpdated, SCallback commentCallback) {
		super(activity);
		type = mEntry.getTakeType();
		this.activity = activity;
		this.moduleUid = moduleUid;
		this.titleText = titleText;
		this.mEntry = mEntry;
		this.commentCallback = commentCallback;
		// Builds timeOfDayList and its adapter before initSection; initDialog and updateData read
		// both.
		initList();
		initSection(clickAction, longClickAction, dataUpdated);
	}

	/**
	 * The order B, D, A, N is the position mapping (0 to 3) used in initDefaultLayout, onItemClick
	 * and the dismiss listener's indexOf lookup.
	 */
	private void initList() {
		this.timeOfDayList = new ArrayList<String>();

		this.timeOfDayList.add(TakeType.B.getValue());
		this.timeOfDayList.add(TakeType.D.getValue());
		this.timeOfDayList.add(TakeType.A.getValue());
		this.timeOfDayList.add(TakeType.N.getValue());

		this.timeOfDayAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, timeOfDayList);
	}

	private void initDialog() {
		dialog = new Dialog(activity);
		dialog.setContentView(R.layout.dialog_list_single_choice);
		cancelButton = (LinearLayout)dialog.findViewById(R.id.cancel_button);
		dialogList = (ListView)dialog.findViewById(R.id.list);
		dialogList.setAdapter(timeOfDayAdapter);

		cancelButton.setVisibility(View.VISIBLE);

		dialog.setTitle(getResources().getString(R.string.food));
	}

	@Override
	protected void initDefaultLayout() {
		inflateXml(R.layout.section_medicament_edit_time);

		title = (TextView)findViewById(R.id.title);
		timeOfDay = (TextView)findViewById(R.id.time_of_day);
		inputField =(EditText)findViewById(R.id.input_field);
		commentImage = (ImageView)findViewById(R.id.comment_image);

		saveButton = (LinearLayout)findViewById(R.id.save);

		commentLayout = (LinearLayout)findViewById(R.id.comment_layout);
		timeOfDayLayout = (LinearLayout)findViewById(R.id.time_of_day_layout);
		additionalFields = (LinearLayout)findViewById(R.id.additional_fields_layout);

		// Input is locked when an expert exists and either the entry is expert-reflected or the
		// model's current date is later than now.
		if((HPModel.getInstance().isHaveExpert() && this.mEntry.getReflectionType() == ReflectionType.Expert) ||
				(HPModel.getInstance().getCurrentDate().after(new Date()) && HPModel.getInstance().isHaveExpert()))
			inputField.setEnabled(false);

		// B, D and A map to 0, 1 and 2, and any other take type maps to 3. A null take type keeps
		// the default 3 and sets type to N, so the label and picker still have a valid position.
		if(mEntry.getTakeType() != null) {
			switch (mEntry.getTakeType()) {
				case B:
					this.timeOfDayIndex = 0;
					break;
				case D:
					this.timeOfDayIndex = 1;
					break;
				case A:
					this.timeOfDayIndex = 2;
					break;
				default:
					this.timeOfDayIndex = 3;
					break;
			}
			type = mEntry.getTakeType();
		}else{
			type = TakeType.N;
		}

		this.initDialog();
		additionalFields.setVisibility(View.VISIBLE);
		commentLayout.setVisibility(View.VISIBLE);
		// Shown through correctValue, so a stored amount of 2.0 appears as "2".
		if(mEntry.getAmount() != null)
			inputField.setText(correctValue(mEntry.getAmount().toString()));

		if(HPModel.getInstance().isHaveExpert() && this.mEntry.getReflectionType() == ReflectionType.Expert) {
			isShowSpinner = false;
			inputField.setEnabled(false);
		}
		else {
			isShowSpinner = true;
			timeOfDayLayout.setBackgroundResource(R.drawable.selector_spinner);
		}

		updateData();
		initListners();
	}

	/**
	 * Trims a trailing ".0" or a lone trailing dot, for example "2.0" becomes "2" and "5." becomes
	 * "5"; any other value is returned unchanged.
	 */
	private String correctValue(String value) {
		if(value.endsWith(".0"))
			value = value.replace(".0", "");
		else if(value.endsWith("."))
			value = value.replace(".", "");
		return value;
	}

	private void initListners() {

		dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Maps the picked position to a take type in initList's order. timeOfDayIndex is
				// set before updateData so the label changes at once.
				timeOfDayIndex = position;
				switch (position)
				{
					case 0: type = TakeType.B;
						break;
					case 1: type = TakeType.D;
						break;
					case 2: type = TakeType.A;
						break;
					default: type = TakeType.N;
						break;
				}

				updateData();
				// In periodic mode the entry is not changed here; index 1 marks a time-of-day
				// change and createDialog applies it later. Otherwise the type is saved and synced
				// at once.
				if(HPRuntimeModel.getInstance().isPeriodic()) {
					index = 1;
					createDialog();
				}
				else {
					mEntry.setTakeType(type);
					try {
						HPRuntimeModel.getInstance().setSelectMedicamentEntry(mEntry);
						MedicamentEntryEDao.update(mEntry, false);
						SyncManager.getInstance().addJob(new PostUpdateMedicamentEntryListJob(), Priority.HIGH);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}

				// The picker closes in both branches; in periodic mode the change-scope dialog is
				// shown after it.
				dialog.cancel();
			}
		});

		this.saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty value shows an error dialog. In periodic mode the save is deferred to
				// createDialog with index 2. Otherwise a value starting with "." is ignored; any
				// other value is parsed, stored, hidden behind the save button and queued for
				// sync.
				String amount = (String)getDataValue();

				if(amount != null && amount.length() > 0) {

					if(HPRuntimeModel.getInstance().isPeriodic()) {
						index = 2;
						createDialog();
					}
					else {
						if(amount == null || amount.length() == 0 || amount.startsWith("."))
							return;

						double buff = 0;
						buff = Double.parseDouble(amount);
						mEntry.setAmount(buff);
						saveButton.setVisibility(View.GONE);
						try {
							HPRuntimeModel.getInstance().setSelectMedicamentEntry(mEntry);
							MedicamentEntryEDao.update(mEntry, false);
							SyncManager.getInstance().addJob(new PostUpdateMedicamentEntryListJob(), Priority.HIGH);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				} else {
					DialogUtils.createErrorDialog(activity, R.string.dialog_er_medicament_enter_amount);
				}
			}
		});

		this.timeOfDayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isShowSpinner)
					MedicamentEditParamTimeSection.this.showDialog();
			}
		});

		this.commentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(commentCallback != null)
					commentCallback.run(mEntry);
			}
		});

		commentLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return HPController.onViewClick(view, motionEvent);
			}
		});

		inputField.setFilters(new InputFilter[]{new InputDataFilter(4, 2)});
		inputField.addTextChangedListener(new TextWatcher() {

			// The save button appears whenever the text differs from String.valueOf of the stored
			// amount. For example, a stored 2.5 with text "2.5" hides it, and a null amount
			// compares as "null".
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String newValue = s.toString();
				String oldValue;

				if (mEntry != null)
					oldValue = String.valueOf(mEntry.getAmount());
				else
					oldValue = " ";

				if (oldValue == null)
					oldValue = " ";

				if (newValue == null)
					newValue = "";

				if (!oldValue.equals(newValue)) {
					saveButton.setVisibility(View.VISIBLE);
				} else {
					saveButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void afterTextChanged(Editable s) { }
		});

		// Shows the cursor on touch and returns false so normal touch handling still runs; Done
		// and updateData hide it again.
		inputField.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				inputField.setCursorVisible(true);
				return false;
			}
		});

		inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE)
					inputField.setCursorVisible(false);
				return false;
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * Builds the two actions passed to DialogUtils.PeriodicalDialog: one updates all periodic
	 * entries from the model's current date, the other saves only this entry. The pending index
	 * decides whether time of day or amount is written.
	 */
	private void createDialog() {

		Runnable changeAllAction = new Runnable() {
			@Override
			public void run() {
				String amount = null;

				if(index == 1) {
					mEntry.setTakeType(type);
				} else {
					amount = (String)getDataValue();
					// An invalid amount returns before any database update or selection change.
					if(amount == null || amount.length() == 0 || amount.startsWith("."))
						return;
					double buff = 0;
					buff = Double.parseDouble(amount);
					mEntry.setAmount(buff);
					saveButton.setVisibility(View.GONE);
				}

				try {
					if(index == 1)
						MedicamentEntryEDao.updatePeriodicMedicamentEntries(mEntry, HPModel.getInstance().getCurrentDate(), MedicamentEntryUpdateType.TIME_OF_DAY);
					else
						MedicamentEntryEDao.updatePeriodicMedicamentEntries(mEntry, HPModel.getInstance().getCurrentDate(), MedicamentEntryUpdateType.AMOUNT);
				} catch (SQLException e) {
					e.printStackTrace();
				}

				// The selection is updated after the periodic update, and no sync job is queued on
				// this path.
				HPRuntimeModel.getInstance().setSelectMedicamentEntry(mEntry);
			}
		};

		Runnable changeCurrentAction = new Runnable() {
			@Override
			public void run() {
				if(index == 1){
					mEntry.setTakeType(type);
				} else {
					String amount = (String) getDataValue();
					// An invalid amount is skipped, but the entry is still saved and synced with
					// its previous amount.
					if (amount != null && amount.length() != 0 && !amount.startsWith(".")) {
						double buff = 0;
						buff = Double.parseDouble(amount);
						mEntry.setAmount(buff);
						saveButton.setVisibility(View.GONE);
					}
				}
				try {
					HPRuntimeModel.getInstance().setSelectMedicamentEntry(mEntry);
					MedicamentEntryEDao.update(mEntry, false);
					SyncManager.getInstance().addJob(new PostUpdateMedicamentEntryListJob(), Priority.HIGH);

				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		};

		AlertDialog dialog = DialogUtils.PeriodicalDialog(activity, changeAllAction, changeCurrentAction, DialogType.CHANGE);
		// On any dismissal the pending state is rebuilt from the entry, so an unapplied choice
		// reverts. For example, take type A gives indexOf 2; a null or unlisted type gives 3.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				type = mEntry.getTakeType();
				int pos = type == null ? -1 : timeOfDayList.indexOf(type.getValue());
				timeOfDayIndex = pos >= 0 ? pos : 3;
				index = 0;
				updateData();
			}
		});
		dialog.show();
	}

	@Override
	public void setData(Object data) {

	}

	@Override
	public Object getData() {

		// Returns the module uid rather than the entry.
		return moduleUid;
	}

	public Object getDataValue() {

		return inputField.getText().toString();
	}

	public String getTitle() {

		return titleText;
	}

	/**
	 * Refreshes the title and the time-of-day label from timeOfDayIndex, shows a filled comment
	 * icon when the client comment is non-empty, and hides the cursor.
	 */
	public void updateData() {

		title.setText(titleText);
		timeOfDay.setText(timeOfDayList.get(timeOfDayIndex));
		if(mEntry.getClientComment() != null && mEntry.getClientComment().length() > 0)
			commentImage.setBackgroundResource(R.drawable.selector_comment_filled);
		else
			commentImage.setBackgroundResource(R.drawable.selector_comment_empty);

		inputField.setCursorVisible(false);
	}

	private void showDialog() {

		// Checks the current position before showing the picker so that it opens on the current
		// choice.
		dialogList.setItemChecked(timeOfDayIndex, true);

		dialog.show();
	}
}
