/*
 * Lets the user set up a medication intake, either for a medicament chosen earlier or for a new
 * one named here, and returns RESULT_OK once the intake entries are placed in the shared
 * HPRuntimeModel. onCreate resets runtime state and builds the manufacturer and unit maps from the
 * runtime model and the database. It then posts the building of the name or title, manufacturer,
 * unit, food and date sections, and starts a shop-info sync that may reveal an about button.
 * Choices made in the picker dialogs and the period and clarification screens are written back
 * into fields and the runtime model. saveOrUpdateButtonAction reads the runtime model back, may
 * persist a new medicament, and keeps one entry for each of the four amount fields that holds
 * text.
 */
package com.quabetro.izdorov.activity.medicament;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.PeriodActivity;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.activity.other.ClarificationActivity;
import com.quabetro.izdorov.activity.other.CommentActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.section.MetadataEditTextSection;
import com.quabetro.izdorov.component.section.MetadataParamSpinnerTextSection;
import com.quabetro.izdorov.component.section.MetadataTitleSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.dto.medicament.MedicamentShopInfoTO;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentUnitLocE;
import com.quabetro.izdorov.model.enums.DayTime;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.model.enums.ScheduleType;
import com.quabetro.izdorov.model.enums.TakeType;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentCategoryEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.medicamentsLoc.MedicamentUnitLocEDao;
import com.quabetro.izdorov.sync.job.sync.meta.SyncMedicamentShopInfoDataJob;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.DialogUtils;
import com.quabetro.izdorov.utils.InputDataFilter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MedicamentParamActivity extends BaseMenuActivity {
	/**
	 * Request code for the period screen; onActivityResult refreshes the period subtitle and the
	 * date limits when it returns.
	 */
	private static final int R_CODE = 1007;
	private static final int R_CODE_CLARIFIC = 1008;
	private static final int R_CODE_COMMENT = 1009;
	private LinearLayout mContent;
	private SectionContainer sc1;
	private ArrayAdapter<String> adapter;

	private LinearLayout clarification;
	private LinearLayout grayButtonImageClarification;
	private LinearLayout periodButton;

	private TextView periodSubTitle;

	private List<String> takeTypeList;
	private MetadataParamSpinnerTextSection takeTypeSection;
	private MetadataTitleSection paramTitleSection;
	private MetadataEditTextSection paramNameSection;
	private MetadataParamSpinnerTextSection dateSection;
	private MetadataParamSpinnerTextSection paramManufactSection;
	private MetadataParamSpinnerTextSection paramUnitSection;

	/**
	 * Keyed by trimmed manufacturer, with a blank manufacturer filed under the not-specified text;
	 * the TreeMap's sorted key order is also the row order of the manufacturer dialog.
	 */
	private Map<String, MedicamentLocE> medicaments = new TreeMap<String, MedicamentLocE>();
	private Map<String, MedicamentUnitLocE> medicamentUnits = new TreeMap<String, MedicamentUnitLocE>();

	/**
	 * A value of -1 means not yet located; createDialog finds the index lazily by scanning the map
	 * keys for the current name.
	 */
	private int manufactPosition = -1;
	private int unitPosition = -1;
	/**
	 * Index 3 is TakeType.N in takeTypeList, matching the default takeType below, so the food
	 * dialog first checks the row that is shown.
	 */
	private int takeTypePosition = 3;
	private String manufactName = "";
	private String unitName = "";

	private TakeType takeType = TakeType.N;

	private MedicamentLocE medicamentLoc = null;
	private MedicamentE medicament = null;
	/**
	 * Set when initMedicamentsParam creates a fresh medicament under the not-specified key; it is
	 * cleared after a successful save, so a retry does not store the medicament again.
	 */
	private Boolean isNeedToCreateMedicament;
	private Boolean isCreateMode = false;

	private EditText morning;
	private EditText noon;
	private EditText evening;
	private EditText any;

	private Date selectedDate;
	private DatePickerDialog datePicker;
	private Long shopId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.screen_medicament_param_data);
		super.onCreate(savedInstanceState);
		// All setup is skipped when the application reports it has been terminated.
		if (!HPApplication.getInstance().isHasBeenTerminated()) {
			removeLinks();
			initTakeTypeList();
			initMedicamentsParam();
			initTitle(getResources().getString(R.string.add_medicament));
			// The sections are built in a posted Runnable after the maps and selected manufacturer
			// are ready; initDate below runs in onCreate itself and sets selectedDate and
			// datePicker, which the date section and its callback read.
			HPApplication.getInstance().getHandler()
					.post(new Runnable() {

						@Override
						public void run() {
							initsectionGroup1();
							notifyDateUpdate();
							mContent = (LinearLayout) findViewById(R.id.content_title);
							sc1 = new SectionContainer(SContainerView.NONE,
									SContainerType.List,
									getApplicationContext());
							addAllSectionGroup1(sc1);
							mContent.addView(sc1.getFullLayout(true));

						}
					});
			// Shop info is requested only for Russian and only when initMedicamentsParam found a
			// shop id; the callback runs off this path, so showing the about button is posted back
			// through the handler.
			if (shopId != null && HPModel.getInstance().getLanguage().equalsIgnoreCase("ru"))
				SyncManager.getInstance().addJob(new SyncMedicamentShopInfoDataJob(shopId, new SCallback() {
					@Override
					public void run(Object obj) {
						if (obj != null) {
							shopInfo = (MedicamentShopInfoTO)obj;
							HPApplication.getInstance().getHandler().post(new Runnable() {
								@Override
								public void run() {
									// The about button appears if any one of the six shop-info
									// parts is present.
									if (shopInfo.getVideo() != null || shopInfo.getAdditional() != null || shopInfo.getContents() != null ||
											shopInfo.getDescription() != null || shopInfo.getHow_use() != null || shopInfo.getReason() != null)
										paramTitleSection.setAboutButtonVisible(true);
								}
							});

						}
					}
				}), Priority.HIGH);
			initDate();
		}
	}

	private void initDate() {
		// A date already chosen survives when initDate is called again after the period screen;
		// only the first call takes the model's current date.
		if (selectedDate == null) selectedDate = HPModel.getInstance().getCurrentDate();
		datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The picker's month is zero-based while DateUtil's is one-based, so the month is
				// shifted by one each way: DateUtil month 3 is passed as 2, and a picked 2 is
				// stored as 3.
				selectedDate = DateUtil.initDate(year, monthOfYear + 1, dayOfMonth);
				HPModel.getInstance().setCurrentDate(selectedDate);
				notifyDateUpdate();
			}
		}, DateUtil.getYearFromDate(selectedDate), DateUtil.getMonthFromDate(selectedDate) - 1, DateUtil.getDayFromDate(selectedDate));
		ScheduleType type = HPRuntimeModel.getInstance().getPeriodType();
		// With a repeat period set, the picker is limited to the 90 days before the period's end
		// date, up to the day before that end date; without one, it runs from DateUtil's minimum
		// date to the largest representable time.
		if (type != null) {
			datePicker.getDatePicker().setMinDate(DateUtil.addDays(DateUtil.initDate(HPRuntimeModel.getInstance().getEndDate()), -90).getTime());
			datePicker.getDatePicker().setMaxDate(DateUtil.addDays(DateUtil.initDate(HPRuntimeModel.getInstance().getEndDate()), -1).getTime());
		} else {
			datePicker.getDatePicker().setMinDate(DateUtil.getMinDate().getTime());
			datePicker.getDatePicker().setMaxDate(new Date(Long.MAX_VALUE).getTime());
		}

	}

	private void notifyDateUpdate() {
		dateSection.updateData(DateUtil.getDateMonthAndYear(this, selectedDate));
	}

	private void initMedicamentsParam() {
		// The not-specified text is both the default manufacturer name and the map key for entries
		// that have no manufacturer.
		manufactName = getResources().getString(R.string.not_specified);
		isNeedToCreateMedicament = false;
		UserE user = null;
		try {
			user = UserEDao.getUserByUserInternalId(HPModel.getInstance()
					.getUserId());
		}        catch (SQLException e1) {
			e1.printStackTrace();
		}
		if (HPRuntimeModel.getInstance().getSelectMedicamentLocList() != null) {
			for (MedicamentLocE item : HPRuntimeModel.getInstance()
					.getSelectMedicamentLocList()) {
				// Later items whose trimmed manufacturer matches an earlier key replace that
				// earlier item; the first item that carries a shop id supplies shopId.
				if (item.getManufacturer() != null
						&& item.getManufacturer().trim().length() != 0)
					medicaments.put(item.getManufacturer().trim(), item);
				else medicaments.put(manufactName, item);
				if (shopId == null && item.getMedicament() != null && item.getMedicament().getShopId() != null)
					shopId = item.getMedicament().getShopId();
			}
		}
		else
			isCreateMode = true;
		// An entry without a manufacturer is reused; otherwise a new medicament, owned by the
		// current user when one was found and put in the private category, is added under the
		// not-specified key and flagged for creation on save.
		if (medicaments.containsKey(manufactName)) {
			medicamentLoc = medicaments.get(manufactName);
			medicament = medicamentLoc.getMedicament();
			HPRuntimeModel.getInstance().setSelectMedicamentLoc(
					medicamentLoc);
		} else {
			try {
				medicament = new MedicamentE();
				medicamentLoc = new MedicamentLocE();
				if (user != null)
					medicament.setOwnerID(user.getUid());
				medicamentLoc.setLocale(HPModel.getInstance().getLocaleType());
				medicament.setCategory(MedicamentCategoryEDao.getPrivateCategory());
				medicaments.put(manufactName, medicamentLoc);
				HPRuntimeModel.getInstance().setSelectMedicamentLoc(
						medicamentLoc);
				isNeedToCreateMedicament = true;
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
		String notSpec = HPApplication.getInstance().getResources().getString(R.string.not_specified);
		// Entries with a null manufacturer are skipped, which covers a freshly created one. When
		// the medicament chosen above reports it is in store, the loop stops after the first
		// entry; otherwise the last key in sorted order whose manufacturer differs from the
		// not-specified text becomes the selection.
		for (MedicamentLocE med : medicaments.values()) {
			if (med.getManufacturer()==null) continue;
			if (!med.getManufacturer().equals(notSpec)) {
				medicamentLoc = med;
				manufactName = medicamentLoc.getManufacturer();
				HPRuntimeModel.getInstance().setSelectMedicamentLoc(medicamentLoc);
			}
			if (medicament.getIsContainsInStore()) break;
		}
		try {
			// Units for the current language are keyed by trimmed name and the alphabetically
			// first becomes the default; with no units, unitName stays empty and unitPosition
			// stays -1.
			List<MedicamentUnitLocE> unitList = MedicamentUnitLocEDao.getAllData(LocaleType.getLocaleType(HPModel.getInstance().getLanguage()));
			if (unitList != null && unitList.size() > 0) {
				for (MedicamentUnitLocE item : unitList) {
					if (item.getName() != null && item.getName().trim().length() > 0)
						medicamentUnits.put(item.getName().trim(), item);
				}
				List<String> unitNames = new ArrayList<String>(medicamentUnits.keySet());
				unitPosition = 0;
				unitName = unitNames.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void removeLinks() {
		// Clears any selection, comment module and period left in the shared runtime model by an
		// earlier screen.
		HPRuntimeModel.getInstance().setSelectMedicamentEntry(null);
		HPRuntimeModel.getInstance().setCommentModuleID(null);
		HPRuntimeModel.getInstance().setEndDate(null);
		HPRuntimeModel.getInstance().setPeriodic(false);
		HPRuntimeModel.getInstance().setDailyNumber(0L);
		HPRuntimeModel.getInstance().setWeeklyNumber(0L);
		HPRuntimeModel.getInstance().setPeriodType(null);
		List<MedicamentEntryE> list = new ArrayList<MedicamentEntryE>();
		// Four blank entries are seeded, one each for the morning, noon, evening and any amount
		// fields; saveOrUpdateButtonAction addresses them by index 0 to 3.
		for (int i = 0; i < 4; i++) {
			list.add(new MedicamentEntryE());
		}
		HPRuntimeModel.getInstance().setMedicamentEntryList(list);
	}

	private void initsectionGroup1() {
		// Create mode gets an editable name field prefilled from the runtime model; otherwise the
		// name is a title with an about action, plus a manufacturer picker.
		if (isCreateMode)
			paramNameSection = new MetadataEditTextSection(this, HPRuntimeModel.getInstance().getMedicamentName());
		else {
			paramTitleSection = new MetadataTitleSection(getApplicationContext(),
					medicamentLoc.getName(), null,
					null, aboutClickAction );

			// The ids 1, 2 and 5 given to these sections are what clickCallback matches to pick
			// which dialog createDialog opens.
			paramManufactSection = new MetadataParamSpinnerTextSection(
					1L, getResources()
					.getString(R.string.manufacturer), manufactName,
					getApplicationContext(), clickCallback, null, null);
		}
		dateSection = new MetadataParamSpinnerTextSection(this, getResources().getString(R.string.date), "", checkDateCallback);
		dateSection.setDelimiterVisible(false);
		// medicamentUnits is created with the field, so the unit section is always built; it gets
		// no click callback when there is at most one unit.
		if (medicamentUnits != null)
			paramUnitSection = new MetadataParamSpinnerTextSection(
					2L, getResources()
					.getString(R.string.Unit), unitName,
					getApplicationContext(), medicamentUnits.size() > 1 ? clickCallback : null, null, null);
		takeTypeSection = new MetadataParamSpinnerTextSection(
				5L, getResources().getString(
				R.string.food), takeType.getValue(),
				getApplicationContext(), clickCallback, null, null);
	}

	/**
	 * Sections are added top to bottom as name or title, manufacturer, unit, food, then date; a
	 * section that was never built is left out.
	 */
	private void addAllSectionGroup1(SectionContainer sc) {
		if (paramTitleSection != null)
			sc.addSection(paramTitleSection);
		else
			sc.addSection(paramNameSection);
		if (paramManufactSection != null)
			sc.addSection(paramManufactSection);
		if (paramUnitSection != null)
			sc.addSection(paramUnitSection);
		if (takeTypeSection != null)
			sc.addSection(takeTypeSection);
		if (dateSection != null)
			sc.addSection(dateSection);
	}

	/**
	 * One single-choice dialog serves three lists chosen by the section id. The shared adapter
	 * field is replaced on each call, and the item listener reads it back to turn a row index into
	 * its label.
	 */
	private void createDialog(final long constant) {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_list_single_choice);
		final ListView list = (ListView) dialog.findViewById(R.id.list);
		final LinearLayout cancelButton = (LinearLayout) dialog
				.findViewById(R.id.cancel_button);
		cancelButton.setVisibility(View.VISIBLE);
		if (constant == 1L) {
			dialog.setTitle(getResources().getString(R.string.manufacturer));
			// The adapter list is copied from keySet in the TreeMap's order, so an index found by
			// scanning the keys is the same row in the dialog.
			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_single_choice,
					new ArrayList<String>(medicaments.keySet()));
			list.setAdapter(adapter);
			// If manufactName is not among the keys, the position stays -1 and no row is checked.
			if (manufactPosition == -1) {
				int i = 0;
				for (String item : medicaments.keySet()) {
					if (item != null && item.equals(manufactName)) {
						manufactPosition = i;
						break;
					}
					i++;
				}
			}
			if (medicaments.size() != 0) {
				list.setItemChecked(manufactPosition, true);
			}
		} else if (constant == 2L) {
			dialog.setTitle(getResources().getString(R.string.Unit));
			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_single_choice,
					new ArrayList<String>(medicamentUnits.keySet()));
			list.setAdapter(adapter);
			if (unitPosition == -1) {
				int i = 0;
				for (String item : medicamentUnits.keySet()) {
					if (item != null && item.equals(unitName)) {
						unitPosition = i;
						break;
					}
					i++;
				}
			}
			if (medicamentUnits.size() != 0) {
				list.setItemChecked(unitPosition, true);
			}
		} else if (constant == 5L) {
			dialog.setTitle(getResources().getString(R.string.food));
			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_single_choice,
					takeTypeList);
			list.setAdapter(adapter);
			// takeTypePosition indexes takeTypeList directly; keep that list in the same order as
			// the indices getTakeTypeByIndex uses, or the checked row, the label and the stored
			// type disagree.
			list.setItemChecked(takeTypePosition, true);
		}

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
									int i, long l) {
				if (constant == 1L) {
					manufactPosition = i;
					manufactName = (String) adapter.getItem(i);
					// The runtime model is updated too, because saveOrUpdateButtonAction reads the
					// selected localization back from there rather than from this field.
					medicamentLoc = medicaments.get(manufactName.trim());

					HPRuntimeModel.getInstance().setSelectMedicamentLoc(medicamentLoc);
					paramManufactSection.updateData(manufactName);
				} else if (constant == 2L) {
					unitPosition = i;
					unitName = (String) adapter.getItem(unitPosition);
					paramUnitSection.updateData(unitName);
				} else if (constant == 5L) {
					takeTypePosition = i;
					takeType = TakeType
							.getTakeTypeByIndex(takeTypePosition);
					takeTypeSection.updateData(takeType.getValue());
				}
				dialog.cancel();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();

			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only confirmed results are handled, and R_CODE_COMMENT has no case here, so returning
		// from the comment screen refreshes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case R_CODE:
					// The period title is refreshed in the controller before the subtitle is set;
					// initDate then rebuilds the picker so its limits follow the new end date.
					HPController.getPeriodTitle();
					ScheduleType type = HPRuntimeModel.getInstance()
							.getPeriodType();
					if (type != null) {
						periodSubTitle.setText(type.getValue());
					} else {
						periodSubTitle.setText(R.string.dont_repeat);
					}
					initDate();
					break;
				case R_CODE_CLARIFIC:
					// The clarification icon switches to the filled drawable when the first entry
					// holds a non-empty expert comment, and to the empty one otherwise.
					if (HPRuntimeModel.getInstance().getMedicamentEntryList() != null
							&& HPRuntimeModel.getInstance()
							.getMedicamentEntryList().size() > 0) {
						MedicamentEntryE medicamentEntry = HPRuntimeModel.getInstance()
								.getMedicamentEntryList().get(0);
						if (medicamentEntry != null
								&& medicamentEntry.getExpertComment() != null
								&& medicamentEntry.getExpertComment().length() > 0) {
							grayButtonImageClarification
									.setBackgroundDrawable(this
											.getResources()
											.getDrawable(
													R.drawable.selector_comment_filled));
						} else {
							grayButtonImageClarification.setBackgroundDrawable(this
									.getResources().getDrawable(
											R.drawable.selector_comment_empty));
						}
					}
					break;
			}
		}
	}

	@Override
	public void initListeners() {
		periodButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(),
						PeriodActivity.class);
				startActivityForResult(intent, R_CODE);

			}
		});
		periodButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touch feedback on the period and clarification buttons is left to
				// HPController.onViewClick, whose return value decides whether the touch is
				// consumed.
				return HPController.onViewClick(v, event);
			}
		});
		clarification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(),
						ClarificationActivity.class);
				HPRuntimeModel.getInstance().setCommentModuleID(Constants.MODULE_MEDICATIONS);
				startActivityForResult(intent, R_CODE_CLARIFIC);
			}
		});
		clarification.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return HPController.onViewClick(v, event);
			}
		});
		// Returning false lets the normal touch handling, such as focus and keyboard, still run
		// after the cursor is shown.
		View.OnTouchListener textEditOnTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((EditText) v).setCursorVisible(true);
				return false;
			}
		};
		morning.setOnTouchListener(textEditOnTouchListener);
		noon.setOnTouchListener(textEditOnTouchListener);
		evening.setOnTouchListener(textEditOnTouchListener);
		any.setOnTouchListener(textEditOnTouchListener);

		morning.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The cursor is hidden when the keyboard's Done action fires; returning false
				// keeps the default Done behaviour.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					morning.setCursorVisible(false);
				}
				return false;
			}
		});
		noon.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					noon.setCursorVisible(false);
				}
				return false;
			}
		});
		evening.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					evening.setCursorVisible(false);
				}
				return false;
			}
		});
		any.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					any.setCursorVisible(false);
				}
				return false;
			}
		});
	}


	@Override
	public void initComponents() {
		periodButton = (LinearLayout) findViewById(R.id.period_button);
		clarification = (LinearLayout) findViewById(R.id.clarification);
		grayButtonImageClarification = (LinearLayout) findViewById(R.id.gray_button_image_clarification);

		periodSubTitle = (TextView) findViewById(R.id.period_sub_title);
		morning = (EditText) findViewById(R.id.morning);
		noon = (EditText) findViewById(R.id.noon);
		evening = (EditText) findViewById(R.id.evening);
		any = (EditText) findViewById(R.id.any);

		// All four amount fields take the same input filter, and saveOrUpdateButtonAction parses
		// their text with Double.parseDouble.
		morning.setFilters(new InputFilter[]{new InputDataFilter(4, 2)});
		noon.setFilters(new InputFilter[]{new InputDataFilter(4, 2)});
		evening.setFilters(new InputFilter[]{new InputDataFilter(4, 2)});
		any.setFilters(new InputFilter[]{new InputDataFilter(4, 2)});

		// Only the morning field starts with a visible cursor; the other three show it once
		// touched.
		noon.setCursorVisible(false);
		evening.setCursorVisible(false);
		any.setCursorVisible(false);

		morning.setEnabled(true);
		noon.setEnabled(true);
		evening.setEnabled(true);
		any.setEnabled(true);

	}


	private void initTakeTypeList() {
		// The order here fixes the row indices of the food dialog: B at 0, D at 1, A at 2 and N at
		// 3.
		takeTypeList = new ArrayList<String>();
		takeTypeList.add(TakeType.B.getValue());
		takeTypeList.add(TakeType.D.getValue());
		takeTypeList.add(TakeType.A.getValue());
		takeTypeList.add(TakeType.N.getValue());
	}

	@Override
	public void saveOrUpdateButtonAction() {
		String medicamentName = null;
		if (paramNameSection != null)
			medicamentName = (String) paramNameSection.getData();
		// Since isCreateMode is true inside the parentheses, the check reduces to create mode with
		// a missing or empty name; outside create mode medicamentName stays null, as no name
		// section exists.
		if (isCreateMode && (!isCreateMode || medicamentName == null || medicamentName.length() <=0)) {
			DialogUtils.createErrorDialog(this, R.string.dialog_er_medicament_enter_name);
			return;
		}
		List<MedicamentEntryE> list = HPRuntimeModel.getInstance()
				.getMedicamentEntryList();
		List<MedicamentEntryE> newList = new ArrayList<MedicamentEntryE>();
		// The selection is read back from the runtime model, where initMedicamentsParam and the
		// manufacturer dialog keep it current.
		medicamentLoc = HPRuntimeModel.getInstance().getSelectMedicamentLoc();
		String manufacturerName = medicamentLoc.getManufacturer();

		// A medicament is stored with one localization per language in the lang array, each with
		// the same name and manufacturer; the one matching the app's locale becomes the selection
		// and is appended to the metadata list only if that list already has items.
		if ((manufacturerName == null && isNeedToCreateMedicament) || isCreateMode) {
			try {
				medicament.setLocalizedMedicaments(new ArrayList<MedicamentLocE>());
				for (String item : HPApplication.getInstance().getResources()
						.getStringArray(R.array.lang)) {
					MedicamentLocE tempMedicamentLoc = new MedicamentLocE(null,
							medicamentName,
							manufacturerName, Boolean.valueOf(true),
							LocaleType.getLocaleType(item));
					tempMedicamentLoc.setMedicament(medicament);
					medicament.getLocalizedMedicaments()
							.add(tempMedicamentLoc);
					if (HPModel.getInstance().getLocaleType()
							.getLanguage().equalsIgnoreCase(item)) {
						if (HPRuntimeModel.getInstance()
								.getMedicamentMetadataLocList() != null
								&& HPRuntimeModel.getInstance()
								.getMedicamentMetadataLocList()
								.size() > 0)
							HPRuntimeModel.getInstance()
									.getMedicamentMetadataLocList()
									.add(tempMedicamentLoc);
						medicamentLoc = tempMedicamentLoc;
					}
				}

				// If storing throws, both flags stay set and the next save tries again.
				MedicamentEDao.add(medicament);
				isNeedToCreateMedicament = false;
				isCreateMode = false;
				HPRuntimeModel.getInstance().setSelectMedicamentLoc(medicamentLoc);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// Checked after any creation, so a failure here returns with the new medicament already
		// stored and the flags cleared.
		if (medicamentLoc == null || (unitName.equals("") && medicamentUnits.size() > 0)) {
			DialogUtils.createErrorDialog(this, R.string.dialog_er_medicament_check_units);
			return;
		}
		// All four seeded entries get the localization, unit and food choice, though only those
		// with an amount are kept below.
		for (MedicamentEntryE item : list) {
			item.setLocalizedMedicament(medicamentLoc);
			if (medicamentUnits.size() != 0) {
				item.setMedicamentUnit(medicamentUnits.get(unitName)
						.getUnit());
			}
			item.setTakeType(takeType);
		}

		// Each non-empty field fills its fixed entry: index 0 morning as M, 1 noon as N, 2 evening
		// as E, 3 any as U. Filling only noon and any, for example, leaves a two-item list holding
		// entries 1 and 3.
		if (morning.getText()!=null && morning.getText().length() > 0) {
			list.get(0).setAmount(Double.parseDouble(morning.getText().toString()));
			list.get(0).setDayTime(DayTime.M);
			newList.add(list.get(0));
		}

		if (noon.getText()!=null && noon.getText().length() > 0) {
			list.get(1).setAmount(Double.parseDouble(noon.getText().toString()));
			list.get(1).setDayTime(DayTime.N);
			newList.add(list.get(1));
		}

		if (evening.getText()!=null && evening.getText().length() > 0) {
			list.get(2).setAmount(Double.parseDouble(evening.getText().toString()));
			list.get(2).setDayTime(DayTime.E);
			newList.add(list.get(2));
		}

		if (any.getText()!=null && any.getText().length() > 0) {
			list.get(3).setAmount(Double.parseDouble(any.getText().toString()));
			list.get(3).setDayTime(DayTime.U);
			newList.add(list.get(3));
		}

		// The trimmed list replaces the four seeded entries only when at least one amount was
		// entered; otherwise the four stay in the runtime model and an error is shown.
		if (newList.size() > 0) {
			HPRuntimeModel.getInstance().setMedicamentEntryList(newList);
		} else {
			DialogUtils.createErrorDialog(this, R.string.dialog_er_medicament_enter_amount);
			return;
		}
		HPRuntimeModel.getInstance().setSelectText("");
		// Selection text and pending shop-id updates are cleared in the runtime model before the
		// analytics event is logged and the screen closes with RESULT_OK.
		HPRuntimeModel.getInstance().getMedicamentsShopIdForUpdate().clear();
		FlurryAgent.logEvent(getString(R.string.flurry_medicament_add));
		HPController.hiddenKeyboard(this);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public int getMenuId() {
		return 1700;
	}

	@Override
	public void onBackPressed() {
		// Back always closes with RESULT_CANCELED and saves nothing.
		setResult(RESULT_CANCELED);
		finish();
	}

	private SCallback checkDateCallback = new SCallback() {
		@Override
		public void run(Object obj) {
			// The picker is reset to selectedDate before each show, so a date that was scrolled to
			// but not confirmed does not reappear.
			datePicker.getDatePicker().updateDate(DateUtil.getYearFromDate(selectedDate),
					DateUtil.getMonthFromDate(selectedDate) - 1, DateUtil.getDayFromDate(selectedDate));
			datePicker.show();
		}
	};

	/**
	 * Filled by the shop-info sync callback in onCreate and null until then; the about action
	 * hands whatever is present to the runtime model.
	 */
	private MedicamentShopInfoTO shopInfo;
	private SCallback aboutClickAction = new SCallback() {

		@Override
		public void run(Object obj) {
			HPRuntimeModel.getInstance().setMedicamentShopInfo(shopInfo);
			// The shop-info screen gets the name through the runtime model, falling back to an
			// empty string when nothing is selected.
			HPRuntimeModel.getInstance().setMedicamentName(medicamentLoc == null ? "" : medicamentLoc.getName());
			Intent intent = new Intent(MedicamentParamActivity.this, MedicamentShopInfoActivity.class);
			startActivity(intent);
		}
	};

	public SCallback clickCallback = new SCallback() {
		@Override
		public void run(Object moduleId) {
			// The section id arrives as a Long; ids other than 1, 2 and 5 are ignored.
			if (1L == ((Long) moduleId).longValue()) {
				createDialog(1L);
			} else if (2L == ((Long) moduleId).longValue()) {
				createDialog(2L);
			} else if (5L == ((Long) moduleId).longValue()) {
				createDialog(5L);
			}
		}
	};

	public SCallback commentCallback = new SCallback() {
		@Override
		public void run(Object parameter) {
			// The tapped entry and the medication module id go through the runtime model, because
			// the comment screen is opened with an intent that carries no extras.
			HPRuntimeModel.getInstance().setSelectMedicamentEntry(
					(MedicamentEntryE) parameter);
			Intent intent = new Intent(getApplicationContext(),
					CommentActivity.class);
			HPRuntimeModel.getInstance().setCommentModuleID(
					Constants.MODULE_MEDICATIONS);
			startActivityForResult(intent, R_CODE_COMMENT);

		}
	};


}
