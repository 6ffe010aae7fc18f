/*
 * Edits the client comment on one item that was selected elsewhere in the app: a user action, a
 * medicament entry, a self-measurement comment or value, a meal, or a recommendation. The shared
 * HPRuntimeModel singleton supplies both the selected objects and the module ID that chooses
 * between them. onCreate copies the selections into fields, and initData fills in the title, the
 * expert comment and the client comment for that module. saveOrUpdateButtonAction writes the
 * edited text back into the same object, stores it through that module's DAO, queues a SyncManager
 * job and finishes with RESULT_OK. Pressing back finishes with RESULT_CANCELED and writes nothing.
 */
package com.quabetro.izdorov.activity.other;

import android.os.Bundle;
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
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.entity.programs.actions.ActionE;
import com.quabetro.izdorov.model.entity.programs.actions.UserActionE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealE;
import com.quabetro.izdorov.model.entity.recommendations.RecommendationsE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCommentE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMValueE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMCategoryLocE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.persistence.dao.actions.UserActionEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEntryEDao;
import com.quabetro.izdorov.persistence.dao.nutritions.MealEDao;
import com.quabetro.izdorov.persistence.dao.recommendations.RecommendationsEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMCommentEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMValueEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.selfMeasurementsLoc.SMCategoryLocEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.selfMeasurementsLoc.SMParameterLocEDao;
import com.quabetro.izdorov.sync.job.post.action.PostUpdateUnsyncUserActionListJob;
import com.quabetro.izdorov.sync.job.post.medicaments.PostUpdateMedicamentEntryListJob;
import com.quabetro.izdorov.sync.job.post.nutritions.PostAddUpdateClientCommentJob;
import com.quabetro.izdorov.sync.job.post.recommendations.UpdateRecommendationListJob;
import com.quabetro.izdorov.sync.job.post.selfmeasurement.PostCreateOrUpdateUnsyncSMValuesAndCommentsJob;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends BaseMenuActivity {

	/**
	 * Made visible only when the selected item carries an expert comment; its starting visibility
	 * comes from the comment layout.
	 */
	private LinearLayout expertCommentLayout;

	private EditText clientComm;
	private EditText expertComm;
	private TextView title;

	/**
	 * Snapshot of the runtime model's current selections, taken once in initParameters; only those
	 * that match the module are read.
	 */
	private UserActionE userAction;
	private ActionE action;
	private MedicamentEntryE medicamentEntry;
	private MedicamentLocE medicamentLoc;
	private MealE meal;
	private SMValueE smValue;
	private SMCommentE smComment;
	private RecommendationsE recommendation;

	/**
	 * Chooses the branch in both initData and saveOrUpdateButtonAction; it stays -1 when the
	 * runtime model holds no module ID.
	 */
	private long module = -1l;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so its views already exist if the base class
		// looks them up during its own creation.
		setContentView(R.layout.comment);
		super.onCreate(savedInstanceState);
		// When the application reports it has been terminated, all setup is skipped and the data
		// fields stay null.
		if (!HPApplication.getInstance().isHasBeenTerminated()) {
			this.initTitle(R.string.comment);
			// The ID is read as an object, so it is checked for null before being unboxed into the
			// long field.
			if (HPRuntimeModel.getInstance().getCommentModuleID() != null) {
				module = HPRuntimeModel.getInstance().getCommentModuleID();
			}
			// initParameters must come first because initData reads the fields it fills.
			initParameters();
			initData();
		}
	}

	private void initData() {
		if (Constants.MODULE_ACTIONS.equals(module)) {
			final String expertCommText = userAction.getExpertComment();
			// The expert block appears only for non-null, non-empty text.
			if (expertCommText != null && expertCommText.length() > 0) {
				expertCommentLayout.setVisibility(View.VISIBLE);
				expertComm.setText(userAction.getExpertComment());
			}
			clientComm.setText(userAction.getClientComment());
			// The separately selected ActionE gives the title; otherwise the action linked to the
			// user action is used, if it has a name.
			if (action != null) {
				title.setText(action.getName());
			} else {
				if (userAction.getAction() != null && userAction.getAction().getName() != null) {
					title.setText(userAction.getAction().getName());
				}
			}
		} else if (Constants.MODULE_MEDICATIONS.equals(module)) {
			final String expertCommText = medicamentEntry.getExpertComment();
			if (expertCommText != null && expertCommText.length() > 0) {
				expertCommentLayout.setVisibility(View.VISIBLE);
				expertComm.setText(medicamentEntry.getExpertComment());
			}
			clientComm.setText(medicamentEntry.getClientComment());
			// The selected localized medicament is preferred for the title over the entry's own
			// localized medicament.
			if (medicamentLoc != null) {
				title.setText(medicamentLoc.getName());
			} else if (medicamentEntry.getLocalizedMedicament() != null) {
				title.setText(medicamentEntry.getLocalizedMedicament().getName());
			}
		} else if (Constants.MODULE_SELF_MEASUREMENT.equals(module)) {
			// A category-level comment takes precedence over a single measured value when both are
			// selected.
			if (smComment != null) {
				if (smComment.getExpertComment() != null && smComment.getExpertComment().length() > 0) {
					expertCommentLayout.setVisibility(View.VISIBLE);
					expertComm.setText(smComment.getExpertComment());
				}
				clientComm.setText(smComment.getClientComment());
				SMCategoryLocE locCategory;
				try {
					// The title is the category name for the current locale; on SQLException the
					// title is left unchanged and the error is only printed.
					locCategory = SMCategoryLocEDao.getCategoryByParentAndLocale(smComment.getCategory(),
							HPModel.getInstance().getLocaleType());
					if (locCategory != null) {
						title.setText(locCategory.getName());
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else if (smValue != null) {
				// Only null is checked here, so an empty expert comment still makes the expert
				// block visible.
				if (smValue.getExpertComment() != null) {
					expertCommentLayout.setVisibility(View.VISIBLE);
					expertComm.setText(smValue.getExpertComment());
				}
				// The title comes from the parameter selected in the runtime model, not from
				// smValue itself.
				if (HPRuntimeModel.getInstance().getSelectSMUserParametr() != null) {
					SMParameterLocE locParametr;
					try {
						locParametr = SMParameterLocEDao.getParameterByParentAndLocale(HPRuntimeModel.getInstance()
								.getSelectSMUserParametr().getParameter(), HPModel.getInstance().getLocaleType());
						if (locParametr != null) {
							title.setText(locParametr.getName());
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				clientComm.setText(smValue.getClientComment());
			}
		} else if (Constants.MODULE_NUTRITIONS.equals(module)) {
			final String expertCommText = meal.getExpertComment();
			if (expertCommText != null && expertCommText.length() > 0) {
				expertCommentLayout.setVisibility(View.VISIBLE);
				expertComm.setText(meal.getExpertComment());
			}
			clientComm.setText(meal.getClientComment());
			if (meal != null) {
				title.setText(meal.getName());
			}
		} else if (Constants.MODULE_RECOMMENDATION.equals(module)) {
			final String recommendationCommText = recommendation != null ? recommendation.getClientComment() : null;
			// Title and text are filled only for a non-blank stored comment; for example "  "
			// trims to "" and leaves both fields as laid out.
			if (recommendation != null && recommendationCommText != null && !recommendationCommText.trim().equals("")) {
				title.setText(recommendation.getName());
				clientComm.setText(recommendationCommText);
			}
		}
	}

	/**
	 * All selections are copied whatever the module; only the branch matching the module uses
	 * them.
	 */
	private void initParameters() {
		userAction = HPRuntimeModel.getInstance().getSelectUserAction();
		action = HPRuntimeModel.getInstance().getSelectAction();
		medicamentEntry = HPRuntimeModel.getInstance().getSelectMedicamentEntry();
		medicamentLoc = HPRuntimeModel.getInstance().getSelectMedicamentLoc();
		meal = HPRuntimeModel.getInstance().getSelectMeal();
		smValue = HPRuntimeModel.getInstance().getSelectSMValue();
		smComment = HPRuntimeModel.getInstance().getSelectSMComment();
		recommendation = HPRuntimeModel.getInstance().getSelectRecommendation();
	}

	/**
	 * This screen registers no listeners of its own.
	 */
	@Override
	public void initListeners() {

	}

	@Override
	public void initComponents() {
		// These IDs must exist in R.layout.comment, or the casts receive null views.
		expertCommentLayout = (LinearLayout) findViewById(R.id.expert_comment_lauyout);
		clientComm = (EditText) findViewById(R.id.client_comm);
		expertComm = (EditText) findViewById(R.id.expert_comm);
		title = (TextView) findViewById(R.id.title);
	}

	/**
	 * Clears the runtime model's open-activity flag; the edited text is discarded because nothing
	 * is stored.
	 */
	@Override
	public void onBackPressed() {
		HPRuntimeModel.getInstance().setOpenActivity(false);
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public int getMenuId() {
		return 1600;
	}

	@Override
	public void saveOrUpdateButtonAction() {
		if (Constants.MODULE_ACTIONS.equals(module)) {
			userAction.setClientComment(clientComm.getText().toString());
			try {
				UserActionEDao.update(userAction, false);
				List<UserActionE> list = new ArrayList<UserActionE>();
				list.add(userAction);
				// The job is built without the edited record, so the job itself decides which
				// records it sends.
				SyncManager.getInstance().addJob(new PostUpdateUnsyncUserActionListJob(), Priority.HIGH);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			setResult(RESULT_OK);
			finish();
		} else if (Constants.MODULE_MEDICATIONS.equals(module)) {
			medicamentEntry.setClientComment(clientComm.getText().toString());
			try {
				MedicamentEntryEDao.update(medicamentEntry, false);
				SyncManager.getInstance().addJob(new PostUpdateMedicamentEntryListJob(), Priority.HIGH);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Tells the medicament screens to reload, so that they show the new comment.
			HPRuntimeModel.getInstance().setRefreshMedicaments(true);
			setResult(RESULT_OK);
			finish();
		} else if (Constants.MODULE_SELF_MEASUREMENT.equals(module)) {
			if (smComment != null) {
				smComment.setClientComment(clientComm.getText().toString());
				try {
					// Looks for a stored comment with the current date and this category. If one
					// exists, the object is updated; otherwise it is added as a new row.
					if (SMCommentEDao.getSMCommentByDateAndCategoryAndUser(HPModel.getInstance().getCurrentDate(),
							smComment.getCategory().getCategoryId()) != null) {
						SMCommentEDao.update(smComment, false);
					} else {
						SMCommentEDao.add(smComment);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else if (smValue != null) {
				smValue.setClientComment(clientComm.getText().toString());
				// Attaches the runtime model's selected parameter when the value has none, so that
				// its ID is available for the lookup below.
				if (smValue.getUserParameter() == null && HPRuntimeModel.getInstance().getSelectSMUserParametr() != null) {
					smValue.setUserParameter(HPRuntimeModel.getInstance().getSelectSMUserParametr());
				}
				try {
					// Update the stored value for the current date, or add it if there is none
					if (SMValueEDao.getByParamAndDateAndUser(smValue.getUserParameter().getUserParameterId(),
							HPModel.getInstance().getCurrentDate()) != null) {
						SMValueEDao.update(smValue, false);
					} else {
						SMValueEDao.add(smValue);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// These closing steps run after either self-measurement branch, including when neither
			// smComment nor smValue was selected. Only this branch also clears the open flag and
			// hides the keyboard.
			SyncManager.getInstance().addJob(new PostCreateOrUpdateUnsyncSMValuesAndCommentsJob(), Priority.HIGH);
			HPRuntimeModel.getInstance().setOpenActivity(false);
			HPController.hiddenKeyboard(this);
			setResult(RESULT_OK);
			finish();
		} else if (Constants.MODULE_NUTRITIONS.equals(module)) {
			meal.setClientComment(clientComm.getText().toString());
			try {
				MealEDao.update(meal, false);
				SyncManager.getInstance().addJob(new PostAddUpdateClientCommentJob(), Priority.HIGH);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			setResult(RESULT_OK);
			finish();
		} else if (Constants.MODULE_RECOMMENDATION.equals(module)) {
			// The null guard covers only the setter; the update below runs either way.
			if (recommendation != null) {
				recommendation.setClientComment(clientComm.getText().toString());
			}

			try {
				RecommendationsEDao.update(recommendation);
				// Recommendations are queued at LOW priority, while every other module queues at
				// HIGH.
				SyncManager.getInstance().addJob(new UpdateRecommendationListJob(), Priority.LOW);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			setResult(RESULT_OK);
			finish();
		}
	}

}
