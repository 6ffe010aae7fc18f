/*
 * Declares schedule helper operations that take an Android Context, a DateEx, dictionaries or
 * tasks and relate to ProgramScheduleE and sync status. As shown, every method that returns a
 * value returns null and every void method has an empty body. No state is read or changed, and
 * callers receive null from each lookup, builder and query.
 */
package com.quabetro.izdorov.model.entity.programs.schedule;

import android.content.Context;

import com.quabetro.izdorov.model.entity.programs.actions.UserActionE;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.model.ext.DateEx;

import java.util.Arrays;
import java.util.Dictionary;

public class ProgramScheduleHPE {
    public ProgramScheduleE scheduleWithID(Long sid,Context context){
        return null;
    }

    public ProgramScheduleE createWithoutPeriodWithDate(DateEx date, Context context){
        return null;
    }

    public ProgramScheduleE createWithPSDictionary(Dictionary<Object, Object> psDictionary, Context context){
        return null;
    }

    public ProgramScheduleE createWithDictionary(Dictionary<Object, Object> psDictionary, Context context){
        return null;
    }
    public Arrays getSchedulesWithTaskType(TaskType taskType, Context context){
        return null;
    }
    public void remomeFaultSchedulesInContext(Context context){
    }

    public Arrays getTasksWithDate(DateEx date){
        return null;
    }

    /**
     * The result is a null Integer, so assigning it to an int unboxes it and throws
     * NullPointerException.
     */
    public Integer getPSSelectorConfigType(){
        return null;
    }

    public void setCreationInfoWithActionTask(UserActionE task){
    }

    public void setCreationInfoWithMedicamentTasks(Arrays taks){
    }

    public Dictionary<Object, Object> sendDictionary(){
        return null;
    }

    public String  representationString(){
        return null;
    }

    public String taskNameString(){
        return null;
    }

    public Arrays datesArray(){
        return null;
    }

    /**
     * Returns null for any count, including zero, negative or null values.
     */
    public DateEx endDateWithTerminationCount(Integer count){
        return null;
    }

    public void deleteAllProrgamItemsIncludeFromDate(DateEx fromDate){

    }

    public void deleteAllProrgamItemsExcludeFromDate(DateEx fromDate){

    }

    public void resetTasksInProcessSynchronizationWithStatus(SyncStatus syncStatus){


    }

    public Arrays getTasksSyncInfoAndPrepareForSync(){
        return null;
    }

    /**
     * The result is a null Boolean object, so using it directly in an if condition throws
     * NullPointerException.
     */
    public Boolean hasTaskForSync(){
        return null;
    }


}
