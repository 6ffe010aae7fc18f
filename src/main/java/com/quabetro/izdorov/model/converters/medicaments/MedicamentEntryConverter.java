/*
 * Converts medication entries between client transfer objects and local entities. On the way in,
 * getMedicamentEntryList passes each day's transfer object to getMedicamentEntries. That method
 * resolves the medicament, its localized record, unit, schedule and user from the local database,
 * then builds one entity per item with getMedicationEntry. Product ids not found locally are
 * collected in static state shared by these calls and reported together through one exception. On
 * the way out, getTOListForDay turns one day's entities into a single transfer object, using getTO
 * for each entry.
 */
package com.quabetro.izdorov.model.converters.medicaments;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.exception.MetaExpiredByIDExeption;
import com.quabetro.izdorov.exception.MetaExpiredException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.ProgramScheduleConverter;
import com.quabetro.izdorov.model.dto.client.ClientMedicationItemTO;
import com.quabetro.izdorov.model.dto.client.ClientMedicationsItemTO;
import com.quabetro.izdorov.model.dto.client.MedicamentEntryListTO;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentUnitE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.entity.programs.schedule.ProgramScheduleE;
import com.quabetro.izdorov.model.enums.DayTime;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.model.enums.ReflectionType;
import com.quabetro.izdorov.model.enums.RoleDiscriminators;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.model.enums.TakeType;
import com.quabetro.izdorov.persistence.dao.ProgramScheduleEDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentUnitEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.medicamentsLoc.MedicamentLocEDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class MedicamentEntryConverter {
    /**
     * Holds product ids that incoming data references but that are missing locally. It is reset at
     * the start of each getMedicamentEntryList call and filled by getMedicamentEntries, which
     * therefore only works after that reset.
     */
    private static Set<Long> medicamentIDs;
    /**
     * Records whether the local medicament table was empty when the current conversion started;
     * this decides whether a missing medicament counts as unknown.
     */
    private static Boolean isMedicamentTableEmpty = false;

    // list of new entities from transfer objects
    public static List<MedicamentEntryE> getMedicamentEntryList(List<ClientMedicationsItemTO> fromList)
            throws SQLException, MetaExpiredException, ServerConnectionException, MetaExpiredByIDExeption {

        List<MedicamentEntryE> result = new ArrayList<MedicamentEntryE>();

        medicamentIDs = new TreeSet<Long>();
        // Both fields are set before the loop because getMedicamentEntries reads them for every
        // item.
        isMedicamentTableEmpty = MedicamentEDao.isEmpty();

        for (ClientMedicationsItemTO from : fromList) {
            // Conversion continues past unknown medicaments, so every missing id is collected in
            // one pass. The TreeSet drops duplicates: unknown products 7, 5, 7 give {5, 7}.
            result.addAll(MedicamentEntryConverter.getMedicamentEntries(from));
        }

        // unknown medicaments were referenced: remember them and report expired meta
        if (medicamentIDs.size() > 0) {
            // The ids are handed to the runtime model before the throw, and the entities built so
            // far are not returned.
            HPRuntimeModel.getInstance().setMedicamentIds(medicamentIDs);
            throw new MetaExpiredByIDExeption();
        }

        return result;
    }

    private static List<MedicamentEntryE> getMedicamentEntries(ClientMedicationsItemTO from)
            throws SQLException, MetaExpiredException, ServerConnectionException {

        List<MedicamentEntryE> result = new ArrayList<MedicamentEntryE>();

        // medicament by uid
        MedicamentE medicament = MedicamentEDao.getMedicamentByUID(from.getProductId());

        // A missing medicament is recorded only when the local table has data. With an empty table
        // the code goes on with a null medicament, and the localized lookup decides what happens
        // next.
        if (medicament == null && !isMedicamentTableEmpty) {
            medicamentIDs.add(from.getProductId());
            return result;
        }

        MedicamentLocE medicamentLoc = MedicamentEntryConverter.findMedicamentByParent(
                medicament,
                LocaleType.getLocaleType(from.getLanguage() != null ? from.getLanguage() :
                        HPModel.getInstance().getLanguage()));

        // A missing localized record or unit is reported as MetaExpiredException, while a missing
        // schedule is raised as SQLException instead.
        if (medicamentLoc == null) {
            throw new MetaExpiredException();
        }

        MedicamentUnitE unit = MedicamentEntryConverter.findUnitById(from.getUnitId());
        if (unit == null) {
            throw new MetaExpiredException();
        }

        ProgramScheduleE schedule = MedicamentEntryConverter.findScheduleById(from.getScheduleId());
        if (schedule == null) {
            throw new SQLException();
        }

        // Entries are assigned to the user whose internal id HPModel holds, whatever the transfer
        // object contains.
        UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());

        Date date = from.getDate();

        // A null item list yields no entries for this day rather than an error.
        if (from.getClientMedicationItems() != null) {
            for (ClientMedicationItemTO item : from.getClientMedicationItems()) {
                result.add(MedicamentEntryConverter.getMedicationEntry(item, medicamentLoc, unit, schedule, user, date));
            }
        }

        return result;
    }

    /**
     * Builds one entry from an item plus the references shared by every item of the same day.
     * getOrder and getReflectionType must be non-null, since the code unboxes the first and
     * switches on the second.
     */
    private static MedicamentEntryE getMedicationEntry(
            ClientMedicationItemTO from,
            MedicamentLocE medicament,
            MedicamentUnitE unit,
            ProgramScheduleE schedule,
            UserE user,
            Date date) {

        MedicamentEntryE result = new MedicamentEntryE();

        result.setAmount(from.getAmount());
        result.setExecuted(from.getExecuted());
        result.setSyncStatus(SyncStatus.SYNC);
        result.setSortIndex(from.getOrder().longValue());

        // CLIENT and EXPERT map to their entity counterparts; every other reflection type becomes
        // Other.
        ReflectionType type = ReflectionType.Other;
        switch (from.getReflectionType()) {
            case CLIENT:
                type = ReflectionType.Client;
                break;
            case EXPERT:
                type = ReflectionType.Expert;
                break;
            default:
                break;
        }

        result.setReflectionType(type);
        result.setTakeType(TakeType.getTakeType(from.getTakeType()));
        result.setClientComment(from.getClientComment());
        result.setIsGhost(false);
        result.setExpertComment(from.getExpertComment());
        result.setDayTime(DayTime.getDayTime(from.getDayTime()));
        result.setDate(date);
        result.setUser(user);

        result.setSchedule(schedule);
        result.setLocalizedMedicament(medicament);
        result.setMedicamentUnit(unit);
        result.setDeleteFlag(false);

        return result;
    }


    // one list of entities -> to >> one dto for day
    public static MedicamentEntryListTO getTOListForDay(List<MedicamentEntryE> fromList, boolean isCreationMode) throws SQLException {
        MedicamentEntryListTO result = new MedicamentEntryListTO();

        if (fromList == null || fromList.size() <= 0) {
            return result;
        }

        MedicamentEntryE entry = fromList.get(0);

        //refresh parent collections to get right query-return-object
        ProgramScheduleEDao.refreshWithoutSubcollections(entry.getSchedule());
        MedicamentUnitEDao.refresh(entry.getMedicamentUnit());
        // In creation mode the header carries date, product uid, language, unit and schedule, and
        // the items go to the client list. Otherwise only the items are filled, into the
        // medication list, and each item carries its own schedule and date.
        if (isCreationMode) {
            result.setDate(DateUtil.initDateEx(entry.getDate()));
            result.setProductId(entry.getLocalizedMedicament().getuId());
            result.setLanguage(entry.getLocalizedMedicament().getLocale().getLanguage());

            if (entry.getMedicamentUnit() != null && entry.getMedicamentUnit().getUnitID() != null) {
                result.setUnitId(entry.getMedicamentUnit().getUnitID());
            }

            result.setScheduleTO(ProgramScheduleConverter.getScheduleTO(entry.getSchedule()));
        }

        List<ClientMedicationItemTO> listItems = new ArrayList<ClientMedicationItemTO>();

        for (MedicamentEntryE from : fromList) {
            listItems.add(MedicamentEntryConverter.getTO(from, isCreationMode));
        }

        if (isCreationMode) {
            result.setClientMedicationItemList(listItems);
        } else {
            result.setMedicationItemList(listItems);
        }

        return result;

    }


    public static ClientMedicationItemTO getTO(MedicamentEntryE from, boolean isCreationMode) {

        ClientMedicationItemTO result = new ClientMedicationItemTO();
        // Creation mode sends the sort index as the order. Otherwise the item carries the schedule
        // id, the date and an explicitly null reflection type.
        if (isCreationMode) {
            result.setOrder(from.getSortIndex().intValue());
        } else {
            result.setScheduleId(from.getSchedule().getScheduleID());
            result.setDate(DateUtil.initDateEx(from.getDate()));
            result.setReflectionType(null);
        }

        result.setExpertComment(from.getExpertComment());
        result.setDeleteFlag(from.getDeleteFlag());

        result.setAmount(from.getAmount());
        // Day time and take type must be non-null, because they are converted with toString.
        result.setDayTime(from.getDayTime().toString());
        result.setExecuted(from.getExecuted());
        result.setTakeType(from.getTakeType().toString());

        result.setClientComment(from.getClientComment());

        // The unit id is left unset when the entry has no unit or its unit has no id.
        if (from.getMedicamentUnit() != null && from.getMedicamentUnit().getUnitID() != null) {
            result.setUnitId(from.getMedicamentUnit().getUnitID());
        }
        return result;
    }


    private static ProgramScheduleE findScheduleById(Long id) throws SQLException {
        return ProgramScheduleEDao.getScheduleByScheduleId(id);
    }

    private static MedicamentLocE findMedicamentByParent(
            MedicamentE medicament,
            LocaleType locale) throws SQLException {
        return MedicamentLocEDao.getMedicamentByParentAndLocale(medicament, locale);
    }

    private static MedicamentUnitE findUnitById(Long id) throws SQLException {
        return MedicamentUnitEDao.getUnitByUID(id);
    }
}
