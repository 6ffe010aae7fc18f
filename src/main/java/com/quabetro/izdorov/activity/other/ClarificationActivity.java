/*
 * Edits the expert comment on either a user action or a set of medicament entries, picking the
 * kind by the module ID held in HPRuntimeModel. initData fills the title and the current comment
 * from the runtime model's selections. Saving, whether from the save button, the keyboard's Done
 * key or the menu's save action, runs saveCallback. That callback writes the text into the entity,
 * stores it through the DAO and queues a high-priority sync job. For scheduled items it first asks
 * whether to change every occurrence or only the current one. The activity finishes with RESULT_OK
 * after a save and with RESULT_CANCELED on back.
 */
package com.quabetro.izdorov.activity.other;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.entity.programs.actions.ActionE;
import com.quabetro.izdorov.model.entity.programs.actions.UserActionE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.enums.DialogType;
import com.quabetro.izdorov.model.enums.MedicamentEntryUpdateType;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.model.enums.UserActionUpdateType;
import com.quabetro.izdorov.persistence.dao.actions.UserActionEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEntryEDao;
import com.quabetro.izdorov.sync.job.post.action.PostUpdateUnsyncUserActionListJob;
import com.quabetro.izdorov.sync.job.post.medicaments.PostUpdateMedicamentEntryListJob;
import com.quabetro.izdorov.utils.DialogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ClarificationActivity extends BaseMenuActivity {

	private EditText clarification;
	private LinearLayout save;
	private TextView title;

	/**
	 * Read once, when the activity is created. The save code and initData both work on this same
	 * list, so the comment edits land on the runtime model's objects.
	 */
	private List<MedicamentEntryE> list = HPRuntimeModel.getInstance()
			.getMedicamentEntryList();

	/**
	 * Stays -1 when no comment module is set, and then neither save nor initData does anything.
	 */
	private long module = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.clarification);
		super.onCreate(savedInstanceState);
		// Title, data and listeners are set up only while the application has not been terminated.
		if (!HPApplication.getInstance().isHasBeenTerminated()) {
			initTitle(R.string.comment);
			if (HPRuntimeModel.getInstance().getCommentModuleID() != null) {
				module = HPRuntimeModel.getInstance().getCommentModuleID();
			}
			initData();
			initListeners();
		}
	}

	private SCallback saveCallback = new SCallback() {

		@Override
		public void run(Object o) {
			if (module == Constants.MODULE_ACTIONS) {
				final UserActionE userAction = HPRuntimeModel.getInstance()
						.getSelectUserAction();
				// With no selected user action nothing is written to the database; a new
				// UserActionE holding the comment is put in the runtime model for the caller to
				// use.
				if (userAction == null) {
					UserActionE _ua = new UserActionE();
					_ua.setExpertComment(clarification.getText().toString());
					HPRuntimeModel.getInstance().setSelectUserAction(_ua);
					setResult(RESULT_OK);
					finish();
				} else {
					userAction.setExpertComment(clarification.getText()
							.toString());
					// An action whose schedule has a type recurs, so the user chooses in a dialog
					// between updating all occurrences and only this one.
					if (userAction.getSchedule() != null
							&& userAction.getSchedule().getType() != null) {

						createDialog(userAction);

					} else {

						updateCurrentUserAction(userAction);

					}
				}
			} else if (module == Constants.MODULE_MEDICATIONS) {

				// A null list leaves the activity open with no result set.
				if (list != null) {

					for (MedicamentEntryE item : list) {
						item.setExpertComment(clarification.getText()
								.toString());
					}

					// Only the first entry's schedule decides whether the dialog is shown. An
					// empty list falls through, finishing with RESULT_OK without saving anything.
					if (list.size() > 0) {
						if (list.get(0).getSchedule() != null
								&& list.get(0).getSchedule().getType() != null) {
							// The dialog finishes the activity itself
							createDialog(null);
							return;
						} else {
							updateCurrentMedicamentEntry();
						}
					}
					setResult(RESULT_OK);
					finish();
				}

			}
		}
	};

	/**
	 * userAction is null in the medications case, where the entries come from the list field
	 * instead. Both choices set RESULT_OK and close the activity after updating.
	 */
	private void createDialog(final UserActionE userAction) {
		Runnable changeAllAction = new Runnable() {

			@Override
			public void run() {
				if (module == Constants.MODULE_ACTIONS) {
					updateAllUserAction(userAction);
				} else if (module == Constants.MODULE_MEDICATIONS) {
					updateAllMedicamentEntry(null);
				}
				setResult(RESULT_OK);
				finish();
			}
		};
		Runnable changeCurrentAction = new Runnable() {

			@Override
			public void run() {
				if (module == Constants.MODULE_ACTIONS) {
					updateCurrentUserAction(userAction);
				} else if (module == Constants.MODULE_MEDICATIONS) {
					updateCurrentMedicamentEntry();
				}
				setResult(RESULT_OK);
				finish();
			}
		};
		AlertDialog dialog = DialogUtils.PeriodicalDialog(this,
				changeAllAction, changeCurrentAction, DialogType.CHANGE);
		dialog.show();
	}

	/**
	 * Each entry is updated with its periodic siblings, from HPModel's current date on. The first
	 * SQLException is printed and stops the loop, so later entries stay unsaved, and no sync job
	 * is queued here.
	 */
	private void updateAllMedicamentEntry(MedicamentEntryE medicamentEntry) {
		try {
			for (MedicamentEntryE item : list) {
				MedicamentEntryEDao.updatePeriodicMedicamentEntries(item,
						HPModel.getInstance().getCurrentDate(),
						MedicamentEntryUpdateType.CLARIFICATON);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The sync job is queued only if the periodic update succeeds; a failure is only printed.
	 */
	private void updateAllUserAction(final UserActionE userAction) {
		try {
			UserActionEDao.updatePeriodicUserActions(userAction, HPModel
					.getInstance().getCurrentDate(),
					UserActionUpdateType.CLARIFICATION);
			SyncManager.getInstance().addJob(
					new PostUpdateUnsyncUserActionListJob(), Priority.HIGH);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Saves this single action, then queues the same sync job used for the periodic update.
	 */
	private void updateCurrentUserAction(UserActionE userAction) {
		try {
			UserActionEDao.update(userAction, false);
			List<UserActionE> list = new ArrayList<UserActionE>();
			list.add(userAction);
			SyncManager.getInstance().addJob(
					new PostUpdateUnsyncUserActionListJob(), Priority.HIGH);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * One sync job is queued per entry, so three entries queue three jobs; an exception skips the
	 * remaining entries and their jobs.
	 */
	private void updateCurrentMedicamentEntry() {

		try {
			for (MedicamentEntryE e : list) {
				MedicamentEntryEDao.update(e, false);
				SyncManager.getInstance().addJob(
						new PostUpdateMedicamentEntryListJob(), Priority.HIGH);
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * In the actions module the selected action supplies the title, falling back to the selected
	 * user action's own action. The comment is shown only when a user action exists.
	 */
	private void initData() {

		if (module == Constants.MODULE_ACTIONS) {
			ActionE action = HPRuntimeModel.getInstance().getSelectAction();
			UserActionE _ua = HPRuntimeModel.getInstance().getSelectUserAction();

			if (action != null) {
				title.setText(action.getName());

			} else {
				title.setText(_ua.getAction().getName());

			}
			if (_ua != null) {
				clarification.setText(_ua.getExpertComment());
			}
		}
		// The title comes from the selected medicament, or else from the first entry's localized
		// medicament. The comment always comes from the first entry, even if entries differ.
		if (module == Constants.MODULE_MEDICATIONS) {
			MedicamentLocE medicament = HPRuntimeModel.getInstance()
					.getSelectMedicamentLoc();
			if (medicament != null) {
				title.setText(medicament.getName());
				if (list != null && list.size() != 0) {
					clarification.setText(list.get(0).getExpertComment());
				}
			} else {
				if (list != null && list.size() != 0) {
					title.setText(list.get(0).getLocalizedMedicament()
							.getName());
					clarification.setText(list.get(0).getExpertComment());
				}
			}
		}
	}

	@Override
	public void initListeners() {

		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveCallback.run(null);
			}
		});

		// Returning false keeps the editor's default Done handling after the save runs.
		clarification.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					saveCallback.run(null);
				}
				return false;
			}
		});

		clarification.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				final String newValue = s.toString();
				final String oldValue;
				if (HPRuntimeModel.getInstance().getSelectUserAction() != null) {
					oldValue = HPRuntimeModel.getInstance()
							.getSelectUserAction().getExpertComment();
				} else if (HPRuntimeModel.getInstance()
						.getSelectMedicamentEntry() != null) {
					oldValue = HPRuntimeModel.getInstance()
							.getSelectMedicamentEntry().getExpertComment();
				} else {
					oldValue = " ";
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void initComponents() {
		clarification = (EditText) findViewById(R.id.clarification);
		save = (LinearLayout) findViewById(R.id.save);
		title = (TextView) findViewById(R.id.title);

	}

	/**
	 * Back discards the typed text and writes nothing.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public int getMenuId() {
		return 1600;
	}

	/**
	 * The keyboard is hidden before the same save path used by the button.
	 */
	@Override
	public void saveOrUpdateButtonAction() {
		HPController.hiddenKeyboard(this);
		saveCallback.run(null);
	}
}
