/*
 * Android list adapter that shows a lab analysis history as rows of two kinds: separator rows,
 * which show a type name, and item rows, which show one analysis with up to three colored result
 * circles and an action icon. The row kind comes from whether the row's data has a localized
 * analysis entry. Each circle stands for the user's result on one of three dates given through
 * setDates, and its color comes from getCircleImageResource using the yellowZone preference. Taps
 * write the selected result and graph settings into the HPRuntimeModel singleton and then start a
 * graph or histogram list activity, so those settings must be in place before the activity starts.
 */
package com.quabetro.izdorov.controller.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.lab_test.LabTestGraphActivity;
import com.quabetro.izdorov.activity.lab_test.LabTestHistogramListActivity;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisData;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupE;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisLocE;
import com.quabetro.izdorov.model.enums.GraphModuleType;
import com.quabetro.izdorov.model.enums.GraphPeriod;
import com.quabetro.izdorov.model.enums.LabAnalysisType;
import com.quabetro.izdorov.model.enums.ListSectionType;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.labAnalysisLoc.LabAnalysisLocEDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class LabTestHistoryAdapter extends BaseAdapter {

	/**
	 * Holds the caller's list by reference, so clearList empties the caller's list as well.
	 */
	private List<LabAnalysisData> labAnalisysDataList;
	private Context context;
	/**
	 * Margin, in percent of the normal range, that counts as yellow near each limit; the values -2
	 * and -1 instead select per-group percentages in getCircleImageResource. The preference read
	 * in the constructor is the initial value.
	 */
	private float yellowZone;
	
	
	
	/**
	 * Keys into each row's result map, one per circle column; a null date hides that column in
	 * every row and makes its circle ignore taps.
	 */
	private Date firstDate;
	private Date secondDate;
	private Date thirdDate;
	   
	
	public LabTestHistoryAdapter(Context context, int textViewResourceId,
			List<LabAnalysisData> labAnalysisDataList) {
		
		this.context = context;
		yellowZone = HPController.getPreferenceFloat(0, Constants.KEY_YELLOW_ZONE);	
		this.labAnalisysDataList = labAnalysisDataList;	
	}
	
	

	public float getYellowZone() {
		return yellowZone;
	}



	public void setYellowZone(float yellowZone) {
		this.yellowZone = yellowZone;
	}
	

	public void clearList() {
		labAnalisysDataList.clear();
	}
	
	/**
	 * A row with a localized analysis entry is an item; a row without one is a separator.
	 */
	public ListSectionType getItemType(int position) {
		return getItem(position).getLabAnalysisLoc() != null ? ListSectionType.Item : ListSectionType.Separator;
	}
	
	@Override
	public int getCount() {
		// A null list shows as an empty list rather than failing.
		return labAnalisysDataList != null ? labAnalisysDataList.size() : 0;
	}
	
	@Override
	public LabAnalysisData getItem(int position) {
		return labAnalisysDataList.get(position);
	}
	 
	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
		
	@Override
	public boolean isEnabled(int position) {
		// Only rows with no type name can be selected by the list.
		return getItem(position).getTypeName() == null;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    SeparatorHolder separatorHolder = null;
	    ItemHolder itemHolder = null;
	    
	    ListSectionType type = getItemType(position);
	    
	    // Inflate a new view when there is none or its holder does not match the row type
	    if (convertView == null 
	    		|| (convertView != null && ((convertView.getTag() instanceof ItemHolder && type == ListSectionType.Separator) 
	    				|| (convertView.getTag() instanceof SeparatorHolder && type == ListSectionType.Item)))) {
	    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	    	switch (type) {
	    		case Separator:
		            convertView = inflater.inflate(R.layout.section_text_in_left, null);
		            separatorHolder = initSeparatorComponents(convertView);
		            convertView.setTag(separatorHolder);
		            break;
	    		case Item:
	    			convertView = inflater.inflate(R.layout.section_lab_test_history_item, null);
	    			itemHolder = initItemComponents(convertView);
	    			convertView.setTag(itemHolder);
	    			break;
	    	}
	    } else {
	    	switch (type) {
	    		case Separator:
	    			separatorHolder = (SeparatorHolder) convertView.getTag();
	    			break;
	    		case Item:
	    			itemHolder = (ItemHolder) convertView.getTag();
	    			break;
	    	}
	    }
 
	    switch (type) {
	    	case Separator:
	    		
       if( position == 0 ){
       	  // The first separator hides its section
    	   separatorHolder.section.setVisibility(View.GONE);
       }	   
	    			
	    		initSeparatorData(separatorHolder, position);
	    		break;
	    	case Item:
	    		initItemData(itemHolder, position);
	    		initItemListeners(itemHolder, position);
	    		break;
	    }
		return convertView;
		
	}

	/**
	 * Listeners are set again on every bind because a recycled view still holds the listeners of
	 * the row it showed before. Each closure captures the row position, and the three date fields
	 * are read when the tap happens, not when the row was bound.
	 */
	private void initItemListeners(ItemHolder item, final int position) {
		item.firstCircle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The tap does nothing unless the row has a result stored under firstDate.
				if (firstDate != null
						&& labAnalisysDataList.get(position) != null 
						&& labAnalisysDataList.get(position).getUserLabAnalysis() != null
						&& labAnalisysDataList.get(position).getUserLabAnalysis().get(firstDate) != null) {
					Intent intent = new Intent(context, LabTestGraphActivity.class);
					UserLabAnalysisE selUserLabAnalisys = labAnalisysDataList.get(position).getUserLabAnalysis().get(firstDate);
					// The selected result and its date are stored first, because
					// showHistogramOrChart reads both back from the runtime model.
					HPRuntimeModel.getInstance().setSelectUserLabAnalisys(selUserLabAnalisys);
					HPRuntimeModel.getInstance().setSelectLabAnalysisDate(selUserLabAnalisys.getDate());										
					showHistogramOrChart(intent);
				}				
			}
		});
		
		item.secondCircle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same guard and steps as the first circle, keyed by secondDate.
				if (secondDate != null
						&& labAnalisysDataList.get(position) != null
						&& labAnalisysDataList.get(position).getUserLabAnalysis() != null
						&& labAnalisysDataList.get(position).getUserLabAnalysis().get(secondDate) != null) {
					Intent intent = new Intent(context, LabTestGraphActivity.class);
					UserLabAnalysisE selUserLabAnalisys = labAnalisysDataList.get(position).getUserLabAnalysis().get(secondDate);
					HPRuntimeModel.getInstance().setSelectUserLabAnalisys(selUserLabAnalisys);
					HPRuntimeModel.getInstance().setSelectLabAnalysisDate(selUserLabAnalisys.getDate());
					showHistogramOrChart(intent);
				}
			}
		});
		
		item.thirdCircle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same guard and steps as the first circle, keyed by thirdDate.
				if (thirdDate != null
						&& labAnalisysDataList.get(position) != null
						&& labAnalisysDataList.get(position).getUserLabAnalysis() != null 
						&& labAnalisysDataList.get(position).getUserLabAnalysis().get(thirdDate) != null) {
					Intent intent = new Intent(context, LabTestGraphActivity.class);
					
					UserLabAnalysisE selUserLabAnalisys = labAnalisysDataList.get(position).getUserLabAnalysis().get(thirdDate);
					HPRuntimeModel.getInstance().setSelectUserLabAnalisys(selUserLabAnalisys);
					HPRuntimeModel.getInstance().setSelectLabAnalysisDate(selUserLabAnalisys.getDate());
					showHistogramOrChart(intent);
				}			
				
			}
		});
		
		// The boolean from HPController.onViewClick tells Android whether the touch was consumed,
		// which can decide whether the click listener below runs.
		item.image.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				return HPController.onViewClick(v, event);
			}
		});
		
		item.image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Quantitative (QN) analyses open a chart over the full period up to today; other
				// types open the histogram list for the analysis.
				if (labAnalisysDataList.get(position).getLabAnalysisLoc().getAnalysis().getAnalysisType() 
						== LabAnalysisType.QN) {				
					HPRuntimeModel runtimeModel = HPRuntimeModel.getInstance();
					runtimeModel.setIsChart(true);
					runtimeModel.setOnlyChart(true);
					runtimeModel.setGraphStartDate(DateUtil.getMinDate());
					runtimeModel.setGraphEndDate(DateUtil.initDate(new Date()));
					runtimeModel.setGraphPeriod(GraphPeriod.FULL);
					runtimeModel.setGraphPreviousPeriod(GraphPeriod.FULL);
					runtimeModel.setGraphModuleType(GraphModuleType.LAB_ANALYSIS);
					LabAnalysisLocE labAnalysisLoc = labAnalisysDataList.get(position).getLabAnalysisLoc();
					
					runtimeModel.setGraphParam(labAnalysisLoc.getAnalysis());					
					runtimeModel.setGraphUnit(labAnalysisLoc.getUnit());
					runtimeModel.setGraphTitle(labAnalysisLoc.getName());
					
					// The selected result is the one under the last key in the map's iteration
					// order, so the row needs at least one stored result.
					LinkedList<Date> datesList = new LinkedList<Date>(labAnalisysDataList.get(position).getUserLabAnalysis().keySet());
			    
					UserLabAnalysisE selUserLabAnalisys = labAnalisysDataList.get(position).getUserLabAnalysis().get(datesList.getLast());					
					runtimeModel.setSelectUserLabAnalisys(selUserLabAnalisys);
					
					Intent chartIntent = new Intent(context, LabTestGraphActivity.class);
					((Activity)context).startActivityForResult(chartIntent, 1200);
					
				} else {
					// The selected result is cleared so the histogram list works from the analysis
					// alone.
					HPRuntimeModel.getInstance().setSelectUserLabAnalisys(null);
					HPRuntimeModel.getInstance().setSelectLabAnalysis(labAnalisysDataList.get(position).getLabAnalysisLoc().getAnalysis());					
					HPRuntimeModel.getInstance().setShowHostogramList(true);
					Intent histogramList = new Intent(context, LabTestHistogramListActivity.class);
					context.startActivity(histogramList);
					
				}
			}
		});
	}
	
	/**
	 * Circles without a result are made INVISIBLE rather than GONE, so they keep their space and
	 * the three columns stay aligned across rows. The row must have a result map and a localized
	 * analysis entry, because both are read without a null check.
	 */
	private void initItemData(ItemHolder item, final int position) {
		final LabAnalysisData data = getItem(position);
		
		if (data != null && data.getLabAnalysisLoc() != null) {
			item.title.setText(data.getLabAnalysisLoc().getName());
		}
		
		if (firstDate != null && data.getUserLabAnalysis().containsKey(firstDate)) {
			item.firstCircle.setImageResource(getCircleImageResource(data, firstDate));
			item.firstCircle.setVisibility(View.VISIBLE);
		} else {
			item.firstCircle.setVisibility(View.INVISIBLE);
		}
		
		if (secondDate != null && data.getUserLabAnalysis().containsKey(secondDate)) {
			item.secondCircle.setImageResource(getCircleImageResource(data, secondDate));
			item.secondCircle.setVisibility(View.VISIBLE);
		} else {
			item.secondCircle.setVisibility(View.INVISIBLE);
		}
		
		if (thirdDate != null && data.getUserLabAnalysis().containsKey(thirdDate)) {
			item.thirdCircle.setImageResource(getCircleImageResource(data, thirdDate));
			item.thirdCircle.setVisibility(View.VISIBLE);
		} else {
			item.thirdCircle.setVisibility(View.INVISIBLE);
		}
		
		// The icon matches the tap action: a chart icon for QN analyses and a list icon otherwise.
		if (data.getLabAnalysisLoc().getAnalysis().getAnalysisType() == LabAnalysisType.QN) {
			item.image.setImageResource(R.drawable.selector_chart_icon);
		} else {
			item.image.setImageResource(R.drawable.ic_list_view);
		}
	}
	
	/**
	 * Picks the circle color for the row's result on the given date. For QN results whose group
	 * has both limits, a value outside the limits is red. Otherwise its position in the range is
	 * taken as a percentage. Example: limits 10 and 20 with yellowZone 15 give 10% for value 11,
	 * so the circle is yellow, and 50% for value 15, so it is green. Other results use the marker:
	 * true is green, false is red, and null leaves the circle grey.
	 */
	private int getCircleImageResource(LabAnalysisData data, Date date) {    
		UserLabAnalysisE userLabAnalysis = data.getUserLabAnalysis().get(date); 
	    LabAnalysisGroupE selectGroup = userLabAnalysis.getGroup(); 
	    LabAnalysisE analysis = data.getLabAnalysisLoc().getAnalysis();
	    
	    int imageId = R.drawable.grey_circle;

	    if (analysis.getAnalysisType() == LabAnalysisType.QN && selectGroup != null && selectGroup.getLowLimit() != null 
	    		&& selectGroup.getHighLimit() != null) {
	      float yellowZoneHigh = yellowZone;
	      float yellowZoneLow = yellowZone;
	      
	      // If the chosen pair of percentages is missing, the sentinel itself stays as the margin.
	      // For example, -2 makes the yellow test "below -2 or above 102", which no value inside
	      // the range meets, so the circle is green.
	      if (yellowZone == -2 && selectGroup.getHighPercent() != null && selectGroup.getLowPercent() != null) {
	        yellowZoneHigh = selectGroup.getHighPercent().floatValue();
	        yellowZoneLow = selectGroup.getLowPercent().floatValue();
	        
	      } else if (yellowZone == -1 && selectGroup.getExpertHighPercent() != null && selectGroup.getExpertLowPercent() != null) {
	        yellowZoneHigh = selectGroup.getExpertHighPercent().floatValue();
	        yellowZoneLow = selectGroup.getExpertLowPercent().floatValue();
	      }

	      if (selectGroup != null && (selectGroup.getLowLimit() > userLabAnalysis.getNumValue() || selectGroup.getHighLimit() < userLabAnalysis.getNumValue())) {
	        imageId = R.drawable.red_circle;
	      } else if (selectGroup != null) {
	        // Percentage of the way from low to high. When both limits and the value are equal,
	        // 0.0/0 gives NaN, both comparisons are false, and the circle is green.
	        float diffLimitHigh = (float) ((userLabAnalysis.getNumValue() - selectGroup.getLowLimit())*100.0 / (selectGroup.getHighLimit() - selectGroup.getLowLimit()));        
	        if (diffLimitHigh < yellowZoneLow || diffLimitHigh > (100 - yellowZoneHigh)) {
	          imageId = R.drawable.yellow_circle;
	        } else {
	          imageId = R.drawable.green_circle;
	        }
	      } else {
	        imageId = R.drawable.red_circle;
	      }
	    } else {
	      if (userLabAnalysis.getMarker() != null) { 
	        imageId = userLabAnalysis.getMarker() ? R.drawable.green_circle : R.drawable.red_circle;
	      }
	    }
	    return imageId;
	}
	
	/**
	 * Looks up the item layout's views once, so rebinding a recycled row needs no further view
	 * lookups.
	 */
	private ItemHolder initItemComponents(View view) {
		ItemHolder holder = new ItemHolder();
		
		holder.title = (TextView) view.findViewById(R.id.title);
		holder.image = (ImageView) view.findViewById(R.id.image);
		holder.firstCircle = (ImageView) view.findViewById(R.id.first_circle);
		holder.secondCircle = (ImageView) view.findViewById(R.id.second_circle);
		holder.thirdCircle = (ImageView) view.findViewById(R.id.third_circle);
		
		return holder;
	}
	
	/**
	 * A separator shows its row's type name as its title.
	 */
	private void initSeparatorData(SeparatorHolder item, int position) {
	    final LabAnalysisData data = getItem(position);
	    if (data != null) {
	      item.title.setText(data.getTypeName());
	    }
	}
	
	private SeparatorHolder initSeparatorComponents(View view) {
		SeparatorHolder holder = new SeparatorHolder();
		holder.title =(TextView) view.findViewById(R.id.title);
		holder.section = (LinearLayout) view.findViewById(R.id.section);
		
		return holder;
	}
	
	/**
	 * Configures the runtime model for a chart-less graph that runs from the minimum date to the
	 * selected result's date. It then reloads the result's analysis and fetches its localized
	 * entry for the current locale to get the unit and title. The activity starts only if every
	 * step succeeds, so an SQLException leaves the screen unchanged after the stack trace is
	 * printed.
	 */
	private void showHistogramOrChart(Intent direction) {
		HPRuntimeModel runtimeModel = HPRuntimeModel.getInstance();
		try {
			runtimeModel.setIsChart(false);			
			runtimeModel.setGraphStartDate(DateUtil.getMinDate());
			runtimeModel.setGraphEndDate(HPRuntimeModel.getInstance().getSelectLabAnalysisDate());
			runtimeModel.setGraphPeriod(GraphPeriod.FULL);
			runtimeModel.setGraphPreviousPeriod(GraphPeriod.FULL);
			runtimeModel.setGraphModuleType(GraphModuleType.LAB_ANALYSIS);			
			
			UserLabAnalysisE selectUserLabAnalysis = runtimeModel.getSelectUserLabAnalysis();
			LabAnalysisEDao.refreshWithoutSubCollections(selectUserLabAnalysis.getAnalysis());
			LabAnalysisLocE labAnalysisLoc = LabAnalysisLocEDao.getAnalysisByParentAndLocale(selectUserLabAnalysis.getAnalysis(), HPModel.getInstance().getLocaleType());
			
			runtimeModel.setGraphParam(selectUserLabAnalysis.getAnalysis());
			runtimeModel.setGraphUnit(labAnalysisLoc.getUnit());
			runtimeModel.setGraphTitle(labAnalysisLoc.getName());					
			context.startActivity(direction);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the three column dates, which both row binding and later circle taps read.
	 */
	public void setDates(Date firstDate, Date secondDate, Date thirdDate) {
		this.firstDate = firstDate;
		this.secondDate = secondDate;
		this.thirdDate = thirdDate;
	}
	
	/**
	 * View references for a separator row, stored as the view tag so getView can tell the row
	 * kinds apart when recycling.
	 */
	private static class SeparatorHolder {
	    TextView title;
	    LinearLayout section;
	}
	  
	/**
	 * View references for an item row, stored as the view tag; the three circles match the
	 * firstDate, secondDate and thirdDate columns.
	 */
	private static class ItemHolder {
		TextView title;
		ImageView image;
		ImageView firstCircle;
		ImageView secondCircle;
		ImageView thirdCircle;		
	}

}
