/*
 * Wraps a CalendarView in a section and turns its touches into callbacks. Layout setup sets the
 * calendar type and registers this section as the cell touch listener. A day tap becomes a DateEx
 * passed to clickAction, and a header tap passes the section itself to headerClickAction.
 * invalidateCalendar colours up to 31 day cells from the per-day counts in HPRuntimeModel's
 * calendar data, and future days show only whether any entry exists.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.ext.CalendarView;
import com.quabetro.izdorov.component.ext.Cell;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.enums.CalendarType;
import com.quabetro.izdorov.model.enums.ext.CellActivityType;
import com.quabetro.izdorov.model.ext.DateEx;
import com.quabetro.izdorov.model.other.CalendarUIStruct;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CalendarSection extends Section implements CalendarView.OnCellTouchListener{
    
    SCallback headerClickAction;
    SCallback dataUpdated;
    SCallback changeCurDate;
    
    CalendarView mView = null;   
    CalendarType type;
    TextView mHit;
    
    List<MedicamentEntryE> userMedicaments;
    
    public CalendarSection(Context context, SCallback clickAction, SCallback headerClickAction, 
            SCallback longClickAction, SCallback dataUpdated, SCallback changeCurDate, CalendarType type) {
        super(context);
        this.headerClickAction = headerClickAction;
        this.dataUpdated = dataUpdated;
        this.changeCurDate = changeCurDate;
        this.type = type;
        initSection(clickAction, longClickAction, dataUpdated);
    }

    protected void initDefaultLayout() {
        inflateXml(R.layout.section_calendar);

        mView = (CalendarView) findViewById(R.id.calendar);
        mView.setCalType(type);
        mView.setOnCellTouchListener(this);
        // Screen width is passed for both size arguments, and changeCurDate is handed to the view
        // for it to call.
        mView.init(ViewUtils.getScreenWidth(), ViewUtils.getScreenWidth(), changeCurDate);
    }

    @Override
    public Object getData() {
        // Returns the section itself rather than a data value, so onHeaderTouch hands this whole
        // section to headerClickAction.
        return CalendarSection.this;
    }

    @Override
    public void setData(Object data) {

    }

    public void updateAllData(List<MedicamentEntryE> userMedicaments){
        this.userMedicaments = userMedicaments;
    }

    public void updateMedData(List<MedicamentEntryE> userMedicaments){
        this.userMedicaments = userMedicaments;
    }

    public int getCurrentYear(){
        return mView.getYear();
    }

    public int getLastDay(){
        return mView.getLastDay();
    }

    public int getCurrentMonth(){
        return mView.getMonth();
    }
    @Override
    public void onTouch(Cell cell) {
        SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMdd");
        DateEx date = null;
        // Builds a yyyyMMdd string, zero-padding month and day. The view's month is zero-based, so
        // one is added: month index 2 and day 5 give "0305" after the year.
        String strDate = String.valueOf(mView.getYear())+ (mView.getMonth() + 1 < 10 ? "0" : "") + (mView.getMonth()+1) + (cell.getDayOfMonth() < 10 ? "0" : "") + cell.getDayOfMonth();
        try {
            date = new DateEx(date_format.parse(strDate).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        date_format.format(date);
        if (clickAction != null)
            clickAction.run(date);

    }

    @Override
    public void onHeaderTouch() {
        if (headerClickAction != null)
            headerClickAction.run(getData());   
    }

    @Override
    public void onCurrentDateTouch() {
        // Moves the view to today first, then reports a fresh Date to dataUpdated.
        updatePeriod(new Date());
        if (dataUpdated != null)
            dataUpdated.run(new Date());
    }


    public void updatePeriod(int year, int monthOfYear, int day) {
        mView.updatePeriod(year, monthOfYear, day);
    }

    public int getCurrentDay(){
        return mView.getDay();
    }
    public void invalidateCalendar(){
        // Slot i stands for day i + 1 and reads index i of the calendar data, so that array needs
        // at least 31 entries. initDate gets the month plus one, while setCellState gets the
        // view's zero-based month unchanged.
        for (int i = 0; i < 31; i++) {
            Date date1 = DateUtil.initDate(getCurrentYear(), getCurrentMonth()+1, i + 1);
            // Days after today only show gray when they have any entries
            if(date1.after(new Date())){
                // Future days collapse any activity to GRAY. For example, done 0 and notDone 3
                // would be RED in the past but shows GRAY here.
                CalendarUIStruct calUIStruct = HPRuntimeModel.getInstance().getCalendarData()[i];
                switch (type) {
                    case MEDICAMENT:
                        mView.setCellState(getCurrentYear(), getCurrentMonth(), i+1,
                                getState(calUIStruct.getDoneMedicition(), calUIStruct.getNotDoneMedicition()) != CellActivityType.NONE ? CellActivityType.GRAY : CellActivityType.NONE, type, false);
                        break;
                    case SELF_MEASUREMENT:
                        mView.setCellState(getCurrentYear(), getCurrentMonth(), i+1,
                                getState(calUIStruct.getDoneSelfM(), 0) != CellActivityType.NONE ? CellActivityType.GRAY : CellActivityType.NONE, type, false);
                        break;

                }
            } else {
                // Today and earlier days get the full colour that getState gives.
                CalendarUIStruct calUIStruct = HPRuntimeModel.getInstance().getCalendarData()[i];
                switch (type) {
                    case MEDICAMENT:
                        mView.setCellState(getCurrentYear(), getCurrentMonth(), i+1,
                                getState(calUIStruct.getDoneMedicition(), calUIStruct.getNotDoneMedicition()), type, false);
                        break;
                    case SELF_MEASUREMENT:
                        mView.setCellState(getCurrentYear(), getCurrentMonth(), i+1,
                                getState(calUIStruct.getDoneSelfM(), 0), type, false);
                        break;

                }
            }
        }
        // One redraw after all cell states are set.
        mView.invalidate();
    }

    @Override
    public void invalidate() {
        mView.invalidate();
    }

    /**
     * Both counts non-zero gives YELLOW, only done gives GREEN, only notDone gives RED, and
     * neither gives NONE. For example, done 2 and notDone 1 give YELLOW.
     */
    private CellActivityType getState(int done, int notDone) {
        CellActivityType res;
        if (done != 0 && notDone != 0)
            res = CellActivityType.YELLOW;
        else if (done != 0)
            res = CellActivityType.GREEN;
        else if (notDone != 0)
            res = CellActivityType.RED;
        else
            res = CellActivityType.NONE;
        return res;
    }

    @Override
    public void onMonthUpdated() {
        dataUpdated();
    }

    public void updatePeriod(java.util.Date curentDate) {
        // One is subtracted from the month to match the view's zero-based month, the same offset
        // that onTouch adds back.
        mView.updatePeriod(DateUtil.getYearFromDate(curentDate), DateUtil.getMonthFromDate(curentDate) - 1, DateUtil.getDayFromDate(curentDate));
    }
}
