/*
 * Opens the app's SQLite database through OrmLite at a full path built from the directory
 * FileManagerService reports, reading table configuration from the raw ormlite_config resource.
 * When SQLite creates a new file, onCreate makes one table per entity class unless
 * FileManagerService.assetExists reports the database file name. Any table that fails to create is
 * logged, and the failure is rethrown as a RuntimeException. onUpgrade is empty, so a higher
 * DATABASE_VERSION changes no schema in an existing file. getDao hands callers DAOs that
 * DaoManager creates on this helper's connection source, cast to whatever DAO type the caller asks
 * for.
 */
package com.quabetro.izdorov.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.model.entity.changes.ChangeE;
import com.quabetro.izdorov.model.entity.ext.ModuleE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupTypeE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisValueE;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LocalizedLabAnalysisE;
import com.quabetro.izdorov.model.entity.messages.MessageE;
import com.quabetro.izdorov.model.entity.messages.UserMessageAndMessageLink;
import com.quabetro.izdorov.model.entity.messages.UserMessageE;
import com.quabetro.izdorov.model.entity.other.DeviceE;
import com.quabetro.izdorov.model.entity.other.DeviceLink;
import com.quabetro.izdorov.model.entity.other.SyncInfoE;
import com.quabetro.izdorov.model.entity.other.UnixTimeE;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationCategoryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationFileE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationLoc.LocalizedOtherExaminationE;
import com.quabetro.izdorov.model.entity.programs.actions.ActionCategoryE;
import com.quabetro.izdorov.model.entity.programs.actions.ActionCategoryParameterE;
import com.quabetro.izdorov.model.entity.programs.actions.ActionE;
import com.quabetro.izdorov.model.entity.programs.actions.UserActionE;
import com.quabetro.izdorov.model.entity.programs.actions.UserActionValueE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentCategoryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentUnitE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.LocalizedMedicamentE;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodCategoryE;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodE;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodEnergyValueE;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodOptionE;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodOptionValueE;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodUnitE;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealE;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealTaskE;
import com.quabetro.izdorov.model.entity.programs.nutritions.TaskAndOptionValueLink;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.entity.recommendations.RecommendationListItemE;
import com.quabetro.izdorov.model.entity.recommendations.RecommendationsE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCategoryE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCommentE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMValueE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.LocalizedSelfMeasurementE;
import com.quabetro.izdorov.model.entity.weather.WeatherParameterE;
import com.quabetro.izdorov.model.entity.weather.WeatherValueE;
import com.quabetro.izdorov.service.FileManagerService;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	 
    // имя файла базы данных
    private static final String DATABASE_NAME = "hp.db";

    /**
     * Schema version given to SQLiteOpenHelper; opening a file stored with a lower number triggers
     * onUpgrade, which here does nothing except let the stored number be raised to this one.
     */
    private static final int DATABASE_VERSION = 170;

    /**
     * Passing an absolute path as the name makes SQLiteOpenHelper open the file at that location
     * instead of the app's default database folder; R.raw.ormlite_config lets OrmLite take table
     * definitions from that resource rather than scanning annotations.
     */
    public DatabaseHelper(Context context) {
        super(context, getDbName(), null, DATABASE_VERSION, R.raw.ormlite_config);
        // Logs the resolved path; SQLiteOpenHelper does not open the file until a database is
        // first requested, so the file may not exist yet at this point.
        Log.i(DatabaseHelper.class.getName(), "DBhelper was instantiated {" + getDbName()  + "}");
    }
    
    /**
     * Static because the constructor needs it inside the super call, before the instance exists;
     * it asks FileManagerService on every call, so a directory D yields D/hp.db as of that moment.
     */
    public static String getDbName() {
		return FileManagerService.getInstance().getAbsolutePathToDB() + "/" + DATABASE_NAME;
	}

    /**
     * Called when the opened file has no schema version stored yet, as with a newly created file,
     * and runs inside SQLiteOpenHelper's own transaction.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
    	
    	// When assetExists reports the database name, nothing below runs and the new file gets no
    	// tables from this method.
    	if (!FileManagerService.getInstance().assetExists(DATABASE_NAME)) {
    		try {
    			Log.i(DatabaseHelper.class.getName(), "DB was created {" + getDbName()  + "}");
    			// Each createTable issues a plain CREATE TABLE, so a class listed twice, or a
    			// table already present, throws and aborts the rest of the list.
    			TableUtils.createTable(connectionSource, UserE.class);
    			TableUtils.createTable(connectionSource, ModuleE.class);
    			
    			TableUtils.createTable(connectionSource, ActionCategoryE.class);
    			TableUtils.createTable(connectionSource, ActionCategoryParameterE.class);
    			TableUtils.createTable(connectionSource, ActionE.class);
    			
    			TableUtils.createTable(connectionSource, UserActionE.class);
    			TableUtils.createTable(connectionSource, UserActionValueE.class);
    			
    			TableUtils.createTable(connectionSource, ProgramScheduleE.class); // расписание программы
    			
    			TableUtils.createTable(connectionSource, SyncInfoE.class);
    			
    			TableUtils.createTable(connectionSource, MedicamentCategoryE.class);
    			TableUtils.createTable(connectionSource, MedicamentE.class);
    			TableUtils.createTable(connectionSource, MedicamentUnitE.class);
    			
    			TableUtils.createTable(connectionSource, MedicamentEntryE.class);

    			TableUtils.createTable(connectionSource, RecommendationsE.class); // рекомендации
    			TableUtils.createTable(connectionSource, RecommendationListItemE.class);
    			
    			TableUtils.createTable(connectionSource, MessageE.class);
    			TableUtils.createTable(connectionSource, UserMessageE.class);
    			TableUtils.createTable(connectionSource, UserMessageAndMessageLink.class);
    			
    			TableUtils.createTable(connectionSource, ChangeE.class);
    			
    			TableUtils.createTable(connectionSource, SMCategoryE.class);
    			TableUtils.createTable(connectionSource, SMUserParameterE.class);
    			TableUtils.createTable(connectionSource, SMValueE.class);
    			TableUtils.createTable(connectionSource, SMCommentE.class);
                TableUtils.createTable(connectionSource, SMParameterE.class);
    			
    			TableUtils.createTable(connectionSource, OtherExaminationCategoryE.class);
    			TableUtils.createTable(connectionSource, OtherExaminationEntryE.class);
    			TableUtils.createTable(connectionSource, OtherExaminationFileE.class);

    			TableUtils.createTable(connectionSource, LabAnalysisGroupTypeE.class);
    			TableUtils.createTable(connectionSource, LabAnalysisE.class);
    			TableUtils.createTable(connectionSource, LabAnalysisGroupE.class);
    			TableUtils.createTable(connectionSource, UserLabAnalysisE.class);
    			TableUtils.createTable(connectionSource, LabAnalysisValueE.class);
    			TableUtils.createTable(connectionSource, WeatherParameterE.class);
                TableUtils.createTable(connectionSource, WeatherValueE.class);
                TableUtils.createTable(connectionSource, FoodCategoryE.class);
                TableUtils.createTable(connectionSource, FoodE.class);
                TableUtils.createTable(connectionSource, FoodOptionE.class);
                TableUtils.createTable(connectionSource, FoodOptionValueE.class);
                TableUtils.createTable(connectionSource, TaskAndOptionValueLink.class);
                TableUtils.createTable(connectionSource, FoodUnitE.class);
                TableUtils.createTable(connectionSource, FoodEnergyValueE.class);
                TableUtils.createTable(connectionSource, MealE.class);
                TableUtils.createTable(connectionSource, MealTaskE.class);
                TableUtils.createTable(connectionSource, DeviceE.class);
                TableUtils.createTable(connectionSource, DeviceLink.class);
                TableUtils.createTable(connectionSource, UnixTimeE.class);

                // localizations
                TableUtils.createTable(connectionSource, LocalizedMedicamentE.class);
                // Any entity class added to the model needs its own createTable line in this list,
                // since onUpgrade adds nothing to files that already exist.
                TableUtils.createTable(connectionSource, LocalizedLabAnalysisE.class);
                TableUtils.createTable(connectionSource, LocalizedOtherExaminationE.class);
                TableUtils.createTable(connectionSource, LocalizedSelfMeasurementE.class);
    		} catch (SQLException e) {
    			// Rethrown unchecked because the overridden onCreate cannot declare SQLException;
    			// the exception leaves SQLiteOpenHelper's transaction unsuccessful, so tables made
    			// so far are rolled back and no version is stored.
    			Log.e(DatabaseHelper.class.getName(), "DB wasn't created {" + getDbName()  + "}");
    			throw new RuntimeException(e);
    		}
    	}
    }

    /**
     * Leaves existing files untouched: an entity class or column added after a file was created
     * never appears in that file, and queries that touch it fail at run time.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /**
     * Goes straight to DaoManager.createDao with this helper's connection source; DaoManager keeps
     * one DAO per connection source and class, so repeated calls for a class return the same
     * object.
     */
    @Override
    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
        Dao<T,?> dao = DaoManager.createDao(getConnectionSource(), clazz);
        // The cast is erased at run time, so a caller who declares a DAO type other than the one
        // DaoManager built gets a ClassCastException at its own assignment, not here.
        @SuppressWarnings("unchecked")
		D react = (D)dao;
        return react;
    }

}
