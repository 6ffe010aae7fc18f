/*
 * Gives the data-access layer one place to reach ORMLite DAOs for every entity table, plus a few
 * shared query helpers built on them. Each DAO getter asks the DatabaseManager singleton for its
 * current DatabaseHelper on every call and returns that helper's DAO for one entity class, keyed
 * by Long. The query helpers take such a DAO, build a where clause with a QueryBuilder, prepare
 * it, and return either the first matching row or all matches. Several helpers read the current
 * user id from the HPModel singleton at call time, so that id must be set before they are used.
 * The runInTransaction helper groups calls to the other helpers into one transaction on the
 * helper's connection source.
 */
package com.quabetro.izdorov.persistence.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.controller.DatabaseManager;
import com.quabetro.izdorov.model.entity.changes.ChangeE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupTypeE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisValueE;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisLocE;
import com.quabetro.izdorov.model.entity.messages.MessageE;
import com.quabetro.izdorov.model.entity.messages.UserMessageAndMessageLink;
import com.quabetro.izdorov.model.entity.messages.UserMessageE;
import com.quabetro.izdorov.model.entity.other.DeviceE;
import com.quabetro.izdorov.model.entity.other.DeviceLink;
import com.quabetro.izdorov.model.entity.other.LocalizedE;
import com.quabetro.izdorov.model.entity.other.SyncInfoE;
import com.quabetro.izdorov.model.entity.other.UnixTimeE;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationCategoryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationEntryE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationFileE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationLoc.OtherExaminationCategoryLocE;
import com.quabetro.izdorov.model.entity.programs.actions.ActionCategoryE;
import com.quabetro.izdorov.model.entity.programs.actions.ActionCategoryParameterE;
import com.quabetro.izdorov.model.entity.programs.actions.ActionE;
import com.quabetro.izdorov.model.entity.programs.actions.UserActionE;
import com.quabetro.izdorov.model.entity.programs.actions.UserActionValueE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentCategoryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryLiteE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentUnitE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentCategoryLocE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentUnitLocE;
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
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMCategoryLocE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;
import com.quabetro.izdorov.model.entity.weather.WeatherParameterE;
import com.quabetro.izdorov.model.entity.weather.WeatherValueE;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.persistence.DatabaseHelper;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * All members are static, so subclasses and other callers in the package use them without an
 * instance. The class type parameters play no part in any of the helpers below.
 */
public class GenericDao<T, PK> {

    /**
     * Looks up the helper through the manager each time rather than holding it in a field, so
     * callers always get whichever helper the manager holds at that moment.
     */
    protected static DatabaseHelper getHelper() {
        return DatabaseManager.getInstance().getDbHelper();
    }

    /**
     * Every DAO getter below follows this pattern: resolve the manager and its helper anew, then
     * ask the helper for the DAO of one entity class. A SQLException raised while the DAO is
     * obtained is passed straight to the caller.
     */
    protected static Dao<ActionCategoryParameterE, Long> getActionPDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(ActionCategoryParameterE.class);
    }

    protected static Dao<ActionCategoryE, Long> getActionCDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(ActionCategoryE.class);
    }

    protected static Dao<ActionE, Long> getActionDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(ActionE.class);
    }

    protected static Dao<UserActionE, Long> getUserActionDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(UserActionE.class);
    }

    protected static Dao<UserActionValueE, Long> getUserActionValueDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(UserActionValueE.class);
    }

    protected static Dao<ProgramScheduleE, Long> getScheduleDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(ProgramScheduleE.class);
    }

    protected static Dao<SyncInfoE, Long> getSyncInfoDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(SyncInfoE.class);
    }

    protected static Dao<ChangeE, Long> getChangeDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(ChangeE.class);
    }

    protected static Dao<UserE, Long> getUserDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(UserE.class);
    }

    protected static Dao<MedicamentCategoryE, Long> getMedicamentCategoryDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(MedicamentCategoryE.class);
    }

    protected static Dao<MedicamentEntryE, Long> getMedicamentEntryDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(MedicamentEntryE.class);
    }

    /**
     * The lite entry class has its own DAO, separate from the one returned by
     * getMedicamentEntryDao, so each class is queried through its own mapping.
     */
    protected static Dao<MedicamentEntryLiteE, Long> getMedicamentEntryLiteDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(MedicamentEntryLiteE.class);
    }

    protected static Dao<MedicamentUnitE, Long> getMedicamentUnitDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(MedicamentUnitE.class);
    }

    protected static Dao<MedicamentE, Long> getMedicamentDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(MedicamentE.class);
    }

    protected static Dao<RecommendationsE, Long> getRecommendationsDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(RecommendationsE.class);
    }

    protected static Dao<RecommendationListItemE, Long> getRecommendationListItemDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(RecommendationListItemE.class);
    }

    protected static Dao<MessageE, Long> getMessagesDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(MessageE.class);
    }

    protected static Dao<UserMessageE, Long> getUserMessagesDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(UserMessageE.class);
    }

    /**
     * The link classes (messages here, devices and task option values below) get DAOs like any
     * other entity, so rows that join two tables are read and written through the same helpers.
     */
    protected static Dao<UserMessageAndMessageLink, Long> getMessageLinksDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(UserMessageAndMessageLink.class);
    }

    protected static Dao<SMCategoryE, Long> getSMCategoryDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(SMCategoryE.class);
    }

    protected static Dao<SMParameterE, Long> getSMParameterDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(SMParameterE.class);
    }

    protected static Dao<SMUserParameterE, Long> getSMUserParameterDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(SMUserParameterE.class);
    }

    protected static Dao<SMValueE, Long> getSMValueDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(SMValueE.class);
    }

    protected static Dao<SMCommentE, Long> getSMCommentDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(SMCommentE.class);
    }

    protected static Dao<DeviceE, Long> getDeviceDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(DeviceE.class);
    }

    protected static Dao<DeviceLink, Long> getDeviceLinksDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(DeviceLink.class);
    }

    protected static Dao<OtherExaminationCategoryE, Long> getOECategoryDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(OtherExaminationCategoryE.class);
    }

    protected static Dao<OtherExaminationEntryE, Long> getOEEntryDao() throws SQLException{
        return DatabaseManager.getInstance().getDbHelper().getDao(OtherExaminationEntryE.class);
    }

    protected static Dao<OtherExaminationFileE, Long> getOEFileDao() throws SQLException{
        return DatabaseManager.getInstance().getDbHelper().getDao(OtherExaminationFileE.class);
    }

    protected static Dao<LabAnalysisGroupTypeE, Long> getLATypeDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(LabAnalysisGroupTypeE.class);
    }

    protected static Dao<LabAnalysisE, Long> getLADao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(LabAnalysisE.class);
    }

    protected static Dao<LabAnalysisValueE, Long> getLAVDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(LabAnalysisValueE.class);
    }

    protected static Dao<UserLabAnalysisE, Long> getUserLADao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(UserLabAnalysisE.class);
    }

    protected static Dao<LabAnalysisGroupE, Long> getLAGDao() throws SQLException{
        return DatabaseManager.getInstance().getDbHelper().getDao(LabAnalysisGroupE.class);
    }

    protected static Dao<WeatherParameterE, Long> getWeatherPDao() throws SQLException{
        return DatabaseManager.getInstance().getDbHelper().getDao(WeatherParameterE.class);
    }

    protected static Dao<WeatherValueE, Long> getWeatherVDao() throws SQLException{
        return DatabaseManager.getInstance().getDbHelper().getDao(WeatherValueE.class);
    }

    protected static Dao<FoodCategoryE, Long> getFoodCategoryDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(FoodCategoryE.class);
    }

    protected static Dao<FoodE, Long> getFoodDao() throws SQLException{
        return DatabaseManager.getInstance().getDbHelper().getDao(FoodE.class);
    }

    protected static Dao<FoodOptionE, Long> getFoodOptionDao() throws SQLException{
        return DatabaseManager.getInstance().getDbHelper().getDao(FoodOptionE.class);
    }

    protected static Dao<FoodOptionValueE, Long> getFoodOptionValueDao() throws SQLException{
        return DatabaseManager.getInstance().getDbHelper().getDao(FoodOptionValueE.class);
    }

    protected static Dao<TaskAndOptionValueLink, Long> getTaskAndOptionValueLinkDao() throws SQLException{
        return DatabaseManager.getInstance().getDbHelper().getDao(TaskAndOptionValueLink.class);
    }

    protected static Dao<FoodUnitE, Long> getFoodUnitDao() throws SQLException{
        return DatabaseManager.getInstance().getDbHelper().getDao(FoodUnitE.class);
    }

    protected static Dao<MealE, Long> getMealDao() throws SQLException{
        return DatabaseManager.getInstance().getDbHelper().getDao(MealE.class);
    }

    protected static Dao<MealTaskE, Long> getMealTaskDao() throws SQLException {
        return DatabaseManager.getInstance().getDbHelper().getDao(MealTaskE.class);
    }

    protected static Dao<FoodEnergyValueE, Long> getFoodEnergyValueDao() throws SQLException{
        return DatabaseManager.getInstance().getDbHelper().getDao(FoodEnergyValueE.class);
    }

    protected static Dao<UnixTimeE, Long> getUnixTimeDao() throws SQLException{
        return DatabaseManager.getInstance().getDbHelper().getDao(UnixTimeE.class);
    }

    /**
     * The localized-entity getters from here to the end of the list feed the two locale-aware
     * finders at the bottom, which expect columns named uId and locale on the queried table.
     */
    protected static Dao<LocalizedE, Long> getLocalizedNameDao() throws SQLException{
        return DatabaseManager.getInstance().getDbHelper().getDao(LocalizedE.class);
    }

    protected static Dao<MedicamentUnitLocE, Long> getMedicamentUnitLocDao() throws SQLException{
        return DatabaseManager.getInstance().getDbHelper().getDao(MedicamentUnitLocE.class);
    }

    protected static Dao<MedicamentCategoryLocE, Long> getMedicamentCategoryLocDao() throws SQLException{
        return DatabaseManager.getInstance().getDbHelper().getDao(MedicamentCategoryLocE.class);
    }

    protected static Dao<MedicamentLocE, Long> getMedicamentLocDao() throws SQLException{
        return DatabaseManager.getInstance().getDbHelper().getDao(MedicamentLocE.class);
    }

    protected static Dao<LabAnalysisLocE, Long> getLALocDao() throws SQLException{
        return DatabaseManager.getInstance().getDbHelper().getDao(LabAnalysisLocE.class);
    }

    protected static Dao<LabAnalysisGroupTypeLocE, Long> getLAGoupTypeLocDao() throws SQLException{
        return DatabaseManager.getInstance().getDbHelper().getDao(LabAnalysisGroupTypeLocE.class);
    }

    protected static Dao<OtherExaminationCategoryLocE, Long> getOECategoryLocDao() throws SQLException{
        return DatabaseManager.getInstance().getDbHelper().getDao(OtherExaminationCategoryLocE.class);
    }

    protected static Dao<SMCategoryLocE, Long> getSMCategoryLocDao() throws SQLException{
        return DatabaseManager.getInstance().getDbHelper().getDao(SMCategoryLocE.class);
    }

    protected static Dao<SMParameterLocE, Long> getSMParameterLocDao() throws SQLException{
        return DatabaseManager.getInstance().getDbHelper().getDao(SMParameterLocE.class);
    }


    /**
     * Runs the callable through ORMLite's TransactionManager on this helper's connection source:
     * the work is committed if the callable returns normally and rolled back if it throws, and the
     * callable's result is returned to the caller. A non-SQL exception thrown inside the callable
     * reaches the caller wrapped in a SQLException. All DAO calls made inside the callable must
     * use the same helper for them to share the transaction.
     */
    protected static <T> T runInTransaction(DatabaseHelper dh, Callable<T> tcallable) throws SQLException {
        return TransactionManager.callInTransaction(dh.getConnectionSource(), tcallable);
    }

    /**
     * Matches rows whose column named by name equals id; the name is the database column name that
     * ORMLite maps, not necessarily the Java field name. queryForFirst returns the first matching
     * row, or null when nothing matches, so callers must handle a null result.
     */
    protected static <T> T findByField(Dao<T, Long> dao, String name, Long id) throws SQLException {
        QueryBuilder<T, Long> qb = dao.queryBuilder();
        qb.where().eq(name, id);
        PreparedQuery<T> preparedQuery = qb.prepare();
        return dao.queryForFirst(preparedQuery);
    }

    /**
     * Restricts the match to rows owned by the current user by adding a second equality on
     * fieldName2 against the user id read from HPModel when the query is built. Because id is
     * typed Object, this works for keys that are not Long. Example: fieldName "uId" with id 7 and
     * fieldName2 "user" finds the first row with uId 7 belonging to the logged-in user, or null.
     */
    protected static <T> T findByFieldAndUser(Dao<T, Long> dao, String fieldName, Object id, String fieldName2) throws SQLException {
        QueryBuilder<T, Long> qb = dao.queryBuilder();
        qb.where().eq(fieldName, id).and().eq(fieldName2, HPModel.getInstance().getUserId());
        PreparedQuery<T> preparedQuery = qb.prepare();
        return dao.queryForFirst(preparedQuery);
    }

    /**
     * The isNull flag picks one of two where clauses on the same id match: true requires
     * fieldName2 to be NULL, false requires it to be NOT NULL. Example: id 5 with isNull true
     * finds a row whose fieldName is 5 and whose fieldName2 is empty, while isNull false with the
     * same id skips that row and finds one with fieldName2 set. Returns null when no row fits.
     */
    protected static <T> T findByUIDAndParent(Dao<T, Long> dao, String fieldName, Long id, String fieldName2, boolean isNull) throws SQLException {
        QueryBuilder<T, Long> qb = dao.queryBuilder();
        if (isNull) {
            qb.where().eq(fieldName, id).and().isNull(fieldName2);
        } else {
            qb.where().eq(fieldName, id).and().isNotNull(fieldName2);
        }
        PreparedQuery<T> preparedQuery = qb.prepare();
        return dao.queryForFirst(preparedQuery);
    }

    /**
     * Builds the same clause as findByFieldAndUser but takes the id as a Long; the user id is
     * again read from HPModel at call time.
     */
    protected static <T> T findByUIDAndUser(Dao<T, Long> dao, String fieldName, Long id, String fieldName2) throws SQLException {
        QueryBuilder<T, Long> qb = dao.queryBuilder();
        qb.where().eq(fieldName, id).and().eq(fieldName2, HPModel.getInstance().getUserId());
        PreparedQuery<T> preparedQuery = qb.prepare();
        return dao.queryForFirst(preparedQuery);
    }

    /**
     * Returns every row whose sync-status column differs from SyncStatus.SYNC. Under SQL
     * comparison rules a NULL status does not satisfy not-equal, so rows with no status stored are
     * left out. The result is an empty list, not null, when every row is in sync.
     */
    protected static <T> List<T> getAllUnsyncData(Dao<T, Long> dao, String name) throws SQLException {
        QueryBuilder<T, Long> qb = dao.queryBuilder();
        qb.where().ne(name, SyncStatus.SYNC);
        PreparedQuery<T> preparedQuery = qb.prepare();
        return dao.query(preparedQuery);
    }

    /**
     * Same not-SYNC filter as getAllUnsyncData, combined with an equality on fieldName2 against
     * the current user id, so only the logged-in user's pending rows are returned.
     */
    protected static <T> List<T> getAllUnsyncDataByUser(Dao<T, Long> dao, String name, String fieldName2) throws SQLException{
        QueryBuilder<T, Long> qb = dao.queryBuilder();
        qb.where().ne(name, SyncStatus.SYNC).and().eq(fieldName2, HPModel.getInstance().getUserId());
        PreparedQuery<T> preparedQuery = qb.prepare();
        return dao.query(preparedQuery);
    }


    /**
     * Unlike the helpers above, this one is public and uses fixed column names: the table must
     * have columns called uId and locale. The isNull flag decides whether parentField must be NULL
     * or NOT NULL, and both branches then match the item uid and the given locale. Example:
     * parentField "parent", isNull false, itemUid 12 and a locale value return the first row with
     * a parent set, uId 12 and that locale, or null if the translation is absent.
     */
    public static <T> T findByParentUIdAndLocaleType(Dao<T, Long> dao, String parentField, boolean isNull, Long itemUid, LocaleType localeType) throws SQLException{
            QueryBuilder<T, Long> qb = dao.queryBuilder();
            if (isNull) {
                qb.where().isNull(parentField).and().eq("uId", itemUid).and().eq("locale", localeType);
            } else {
                qb.where().isNotNull(parentField).and().eq("uId", itemUid).and().eq("locale", localeType);
            }
            PreparedQuery<T> preparedQuery = qb.prepare();
            return dao.queryForFirst(preparedQuery);
    }

    /**
     * Returns all rows that have parentField set, have the active column true, and match the given
     * locale; the columns active and locale must exist on the table. The list from dao.query is
     * returned as a Collection, and it is empty rather than null when nothing matches.
     */
    public static <T> Collection<T> getAllItems(Dao<T, Long> dao, String parentField, LocaleType localeType) throws SQLException {
        QueryBuilder<T, Long> qb = dao.queryBuilder();
        qb.where().isNotNull(parentField).and().eq("active", true).and().eq("locale", localeType);
        PreparedQuery<T> preparedQuery = qb.prepare();
        return dao.query(preparedQuery);
    }
}
