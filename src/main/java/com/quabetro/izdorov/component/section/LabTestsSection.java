/*
 * Renders one lab result as a row with its value, unit, a title that is either the localized
 * analysis name or the result date, and a coloured top shape. initDefaultLayout only finds the
 * views and sets the click listener. initData must be called afterwards to fill them, and
 * LabTestDDSection posts that call 100 ms after creating the row. Quantitative results also get a
 * bar split into yellow, green and yellow zones, with a marker placed by where the value falls
 * between the group's limits. Clicking the row stores the analysis in HPRuntimeModel and runs the
 * header callback with true.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupE;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisLocE;
import com.quabetro.izdorov.model.enums.LabAnalysisType;

import java.util.Calendar;
import java.util.Date;

public class LabTestsSection extends Section {

	private Context context;

	private Space specer;
	// Views
	private LinearLayout itemContent;
	private LinearLayout bottomPanel;
	private LinearLayout markerContainer;
	private LinearLayout topShape;
	private LinearLayout yellowContainerL;
	private LinearLayout yellowContainerR;
	private LinearLayout greenContainer;
	private LinearLayout colorContainer;
	private LinearLayout lOutLine;
	private LinearLayout rOutLine;
	private TextView labTitle;
	private TextView lowRange;
	private TextView highRange;
	private TextView value;
	private TextView unit;
	private ImageView arrow;
	private ImageView cMarker;
	// Call Back
	private SCallback headerClickAction;
	// Object
	private UserLabAnalysisE userLabAnalysis;
	private LabAnalysisLocE labAnalysisLoc;
	/**
	 * Decides whether the low and high limit panel is shown; only the QN case reads it.
	 */
	private boolean isShowRange;
	/**
	 * Default shared preferences, read in initData for the yellow zone setting.
	 */
	private SharedPreferences prefs;

	public LabTestsSection(Context context,
			UserLabAnalysisE userLabAnalysisParam,
			LabAnalysisLocE analysisLocE, SCallback headerClickAction,
			boolean isShowRange) {
		super(context);
		this.headerClickAction = headerClickAction;
		this.userLabAnalysis = userLabAnalysisParam;
		this.labAnalysisLoc = analysisLocE;
		this.isShowRange = isShowRange;
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		initSection(headerClickAction, null, null);
	}

	@Override
	protected void initDefaultLayout() {
		inflateXml(R.layout.section_lab_tests);
		initComponents();
		initListeners();
	}

	private void initComponents() {
		labTitle = (TextView) findViewById(R.id.lab_title);
		value = (TextView) findViewById(R.id.lab_value);
		unit = (TextView) findViewById(R.id.lab_dimension);
		lowRange = (TextView) findViewById(R.id.lab_low_range);
		highRange = (TextView) findViewById(R.id.lab_high_range);
		markerContainer = (LinearLayout) findViewById(R.id.lab_marker_container);
		cMarker = (ImageView) findViewById(R.id.lab_c_marker);
		arrow = (ImageView) findViewById(R.id.arrow);
		lOutLine = (LinearLayout) findViewById(R.id.lab_l_out_line);
		rOutLine = (LinearLayout) findViewById(R.id.lab_r_out_line);
		itemContent = (LinearLayout) findViewById(R.id.item_content);
		topShape = (LinearLayout) findViewById(R.id.lab_top_shape);
		yellowContainerL = (LinearLayout) findViewById(R.id.lab_yellow_container_l);
		yellowContainerR = (LinearLayout) findViewById(R.id.lab_yellow_container_r);
		greenContainer = (LinearLayout) findViewById(R.id.lab_green_container);
		colorContainer = (LinearLayout) findViewById(R.id.lab_color_container);
		bottomPanel = (LinearLayout) findViewById(R.id.bottom_panel);
		specer = (Space) findViewById(R.id.lab_spacer);
	}

	private void initListeners() {
		itemContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// With no callback the click does nothing, and initData also hides the arrow.
				if (headerClickAction != null) {
					HPRuntimeModel.getInstance().setSelectUserLabAnalisys(
							userLabAnalysis);
					headerClickAction.run(true);
				}
			}
		});
	}

	@Override
	public Object getData() {
		return this;
	}

	@Override
	public void setData(Object data) {
	}

	/**
	 * Formats with the system long date format for the application context; a null date leaves the
	 * title unchanged.
	 */
	private void initTitles(Date date) {
		if (date != null) {
			Calendar currentCalendar = Calendar.getInstance();
			currentCalendar.setTime(date);
			String _date = DateFormat.getLongDateFormat(
					HPApplication.getContext()).format(date);
			labTitle.setText(_date);
		}
	}

	public void initData() {
		// Analysis E
		LabAnalysisE labAnalysis = userLabAnalysis.getAnalysis();
		// Group E
		LabAnalysisGroupE group = userLabAnalysis.getGroup();

		// A missing group or either missing limit forces the analysis type to QL. As a result, the
		// QN case below always has a group with both limits.
		if ((group == null)
				|| (group != null
						&& (group.getLowLimit() == null || group.getHighLimit() == null))) {
			labAnalysis.setAnalysisType(LabAnalysisType.QL);
		}

		// Setting value: -2 selects the group's own percentages and -1 the expert percentages,
		// each only when both are present. Any other number is used as the yellow width on both
		// sides; the default is 5.
		float yellowZone = prefs.getFloat(Constants.KEY_YELLOW_ZONE, 5);

		switch (labAnalysis.getAnalysisType()) {
		case BN:
			if (userLabAnalysis.getStrValue() != null) {
				value.setText(String.valueOf(userLabAnalysis.getStrValue()));
			}

			if (userLabAnalysis.getMarker() != null) {
				setTopShapeColor(userLabAnalysis.getMarker());
			}
			break;
		case QN:
			if (userLabAnalysis.getNumValue() != null) {
				value.setText(correctNumberFormat(String.valueOf(userLabAnalysis
						.getNumValue())));
			}

			if (group.getLowLimit() != null) {
				lowRange.setText(correctNumberFormat(String.valueOf(group
						.getLowLimit())));
			}

			if (group.getHighLimit() != null) {
				highRange.setText(correctNumberFormat(String.valueOf(group
						.getHighLimit())));
			}

			double highPercent;
			double lowPercent;
			if (yellowZone == -2
					&& (group.getHighPercent() != null && group.getLowPercent() != null)) {
				highPercent = group.getHighPercent();
				lowPercent = group.getLowPercent();
			} else if (yellowZone == -1
					&& (group.getExpertHighPercent() != null && group
							.getExpertLowPercent() != null)) {
				highPercent = group.getExpertHighPercent();
				lowPercent = group.getExpertLowPercent();
			} else {
				highPercent = yellowZone;
				lowPercent = yellowZone;
			}

			// LEFT Yellow zone
			LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, (int) lowPercent);
			yellowContainerL.setLayoutParams(layoutParams1);

			// Center green zone
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int) (100 - lowPercent - highPercent));
			greenContainer.setLayoutParams(layoutParams2);

			// RIGHT Yellow zone
			LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, (int) highPercent);
			yellowContainerR.setLayoutParams(layoutParams3);

			// Set marker
			if (userLabAnalysis.getNumValue() != null
					&& (group.getLowLimit() != null && group.getHighLimit() != null)) {
				// A value below the low limit or above the high limit shows the matching outside
				// line and a red shape; a value equal to a limit falls into the else branch.
				if (userLabAnalysis.getNumValue() < group.getLowLimit()) {
					cMarker.setVisibility(View.INVISIBLE);
					rOutLine.setVisibility(View.INVISIBLE);
					lOutLine.setVisibility(View.VISIBLE);
					topShape.setBackgroundResource(R.drawable.bg_lab_test_red);
				} else if (userLabAnalysis.getNumValue() > group.getHighLimit()) {
					cMarker.setVisibility(View.INVISIBLE);
					lOutLine.setVisibility(View.INVISIBLE);
					rOutLine.setVisibility(View.VISIBLE);
					topShape.setBackgroundResource(R.drawable.bg_lab_test_red);
				} else {
					rOutLine.setVisibility(View.INVISIBLE);
					lOutLine.setVisibility(View.INVISIBLE);

					// Position of the value as a percentage of the normal range: low 3.5, high 5.5
					// and value 5 give 1.5 * 100 / 2 = 75.
					float val = (float) ((userLabAnalysis.getNumValue() - group
							.getLowLimit())
							* 100.0 / (group.getHighLimit() - group.getLowLimit()));

					// The spacer weight is two less than the position, so 75 gives 73.
					LinearLayout.LayoutParams specerParams = new LinearLayout.LayoutParams(
							0,
							LinearLayout.LayoutParams.MATCH_PARENT,
							val - 2);
					specer.setLayoutParams(specerParams);

					// A position inside either yellow zone turns the shape yellow: with 5 on each
					// side, 75 stays green while 3 or 97 turns yellow.
					if (val < lowPercent || val > (100 - highPercent)) {
						topShape
								.setBackgroundResource(R.drawable.bg_lab_test_yellow);
					} else {
						topShape
								.setBackgroundResource(R.drawable.bg_lab_test_green);
					}
				}

			}

			bottomPanel.setVisibility(isShowRange ? View.VISIBLE : View.GONE);

			break;
		case QL:
			// A text value takes precedence over a numeric one; with neither, the value view keeps
			// its layout text.
			if (userLabAnalysis.getStrValue() != null) {
				value.setText(String.valueOf(userLabAnalysis.getStrValue()));
			} else if (userLabAnalysis.getNumValue() != null) {
				value.setText(correctNumberFormat(String.valueOf(userLabAnalysis
						.getNumValue())));
			}

			if (userLabAnalysis.getMarker() != null) {
				setTopShapeColor(userLabAnalysis.getMarker());
			}
			break;
		}

		// The localized name is used unless the runtime model is in histogram-list mode. In that
		// mode, or when there is no name, the result date is shown if present.
		if (labAnalysisLoc != null && labAnalysisLoc.getName() != null
				&& !HPRuntimeModel.getInstance().isShowHostogramList()) {
			labTitle.setText(labAnalysisLoc.getName());
		} else if (userLabAnalysis.getDate() != null) {
			initTitles(userLabAnalysis.getDate());
		}

		// With no localized entry or no unit, the unit view is removed from the layout rather than
		// left blank.
		if (labAnalysisLoc != null && labAnalysisLoc.getUnit() != null) {
			unit.setText(labAnalysisLoc.getUnit());
		} else {
			unit.setVisibility(View.GONE);
		}

		if (headerClickAction == null) {
			arrow.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * A whole number printed as '12.0' becomes '12', while '12.5' is kept.
	 */
	private String correctNumberFormat(String value) {
		String val;
		if (value.endsWith(".0")) {
			val = value.replace(".0", "");
		} else {
			val = value;
		}
		return val;
	}

	/**
	 * true gives the green shape and false the red one; used for BN and QL results, whose marker
	 * is a yes/no flag.
	 */
	private void setTopShapeColor(boolean marker) {
		if (marker) {
			topShape
					.setBackgroundResource(R.drawable.bg_lab_test_green);
		} else {
			topShape
					.setBackgroundResource(R.drawable.bg_lab_test_red);
		}
	}
}
