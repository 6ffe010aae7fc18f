/*
 * Maps a medicament row in ORMLite, linked to its category through an auto-refreshed foreign
 * column and owning a lazy collection of localized medicaments. It also tracks shop data: a shop
 * id, whether the item is in the store, and when the shop was last checked. update merges another
 * medicament's state onto this row while keeping its identity and its category.
 * MedicamentCategoryE.medicaments is the other side of the category link.
 */
package com.quabetro.izdorov.model.entity.programs.medicaments;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.enums.SyncStatus;

import java.util.Collection;
import java.util.Date;

@DatabaseTable(tableName = MedicamentE.TABLE_NAME)
public class MedicamentE {

    public static final String TABLE_NAME = "medicament";

    public static final String FIELD_ID = "id";
    public static final String FIELD_CATEGORY = "category";
    public static final String FIELD_MEDICAMENT_ID = "medicamentID";
    public static final String FIELD_SHOW_FOR_ALL = "showForAll";
    public static final String FIELD_OWNER_ID = "ownerID";
    public static final String FIELD_SHOP_ID = "shopId";
    /**
     * The column name differs from the field name (isContainsInShop versus isContainsInStore), so
     * queries must use this constant.
     */
    public static final String FIELD_IS_CONTAINS_IN_STORE = "isContainsInShop";
    public static final String FIELD_SYNC_STATUS = "syncStatus";
    public static final String FIELD_DATE_OF_LAST_SHOP_CHECK = "dateOfLastShopCheck";
    public static final String FIELD_MANUFACTURER_NAME = "manufacturerName";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_NAME_FIRST_LETTER = "nameFirstLetter";

    @DatabaseField(generatedId = true, columnName = FIELD_ID)
    private Long id;

    /**
     * medicamentID is a number kept apart from the generated id, and update does not copy it.
     */
    @DatabaseField(columnName = FIELD_MEDICAMENT_ID)
    private Long medicamentID;

    @DatabaseField(columnName = FIELD_SYNC_STATUS, dataType = DataType.ENUM_STRING)
    private SyncStatus syncStatus;

    /**
     * A nullable Boolean, so a row can hold true, false or no value.
     */
    @DatabaseField(columnName = FIELD_SHOW_FOR_ALL)
    private Boolean showForAll;

    @DatabaseField(columnName = FIELD_OWNER_ID)
    private Long ownerID;

    @DatabaseField(columnName = FIELD_SHOP_ID)
    private Long shopId;

    /**
     * New instances start as false, but update copies the source's value, which may be null.
     */
    @DatabaseField(columnName = FIELD_IS_CONTAINS_IN_STORE)
    private Boolean isContainsInStore = false;

    /**
     * Stored as formatted text rather than as a number, like the date column in MedicamentEntryE.
     */
    @DatabaseField(columnName = FIELD_DATE_OF_LAST_SHOP_CHECK, dataType = DataType.DATE_STRING)
    private Date dateOfLastShopCheck;

    /**
     * Auto-refresh fills in the whole category row when a medicament is read; this column is also
     * what the category's lazy medicaments collection matches on.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = FIELD_CATEGORY)
    private MedicamentCategoryE category;

    /**
     * Lazy: iterating it queries the localized table, so it works only while the DAO's connection
     * is available.
     */
    @ForeignCollectionField(eager = false)
    private Collection<MedicamentLocE> localizedMedicaments;

    /**
     * Copies the owner, showForAll, sync status, the three shop fields and the localized
     * collection; id, medicamentID and category stay as they were. For example, merging in a
     * medicament from another category leaves this one in its original category.
     */
    public void update(MedicamentE newMedicament) {
        this.setOwnerID(newMedicament.getOwnerID());
        this.setShowForAll(newMedicament.getShowForAll());
        this.setSyncStatus(newMedicament.getSyncStatus());
        this.setShopId(newMedicament.getShopId());
        this.setIsContainsInStore(newMedicament.getIsContainsInStore());
        this.setDateOfLastShopCheck(newMedicament.getDateOfLastShopCheck());

        this.setLocalizedMedicaments(newMedicament.getLocalizedMedicaments());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMedicamentID() {
        return medicamentID;
    }

    public void setMedicamentID(Long medicamentID) {
        this.medicamentID = medicamentID;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }

    public Boolean getShowForAll() {
        return showForAll;
    }

    public void setShowForAll(Boolean showForAll) {
        this.showForAll = showForAll;
    }

    public Long getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(Long ownerID) {
        this.ownerID = ownerID;
    }

    public Long getShopId() {
        return shopId;
    }

    public void setShopId(Long shopId) {
        this.shopId = shopId;
    }

    public Boolean getIsContainsInStore() {
        return isContainsInStore;
    }

    public void setIsContainsInStore(Boolean isContainsInStore) {
        this.isContainsInStore = isContainsInStore;
    }

    public Date getDateOfLastShopCheck() {
        return dateOfLastShopCheck;
    }

    public void setDateOfLastShopCheck(Date dateOfLastShopCheck) {
        this.dateOfLastShopCheck = dateOfLastShopCheck;
    }

    public Collection<MedicamentLocE> getLocalizedMedicaments() {
        return localizedMedicaments;
    }

    public void setLocalizedMedicaments(Collection<MedicamentLocE> localizedMedicaments) {
        this.localizedMedicaments = localizedMedicaments;
    }

    public MedicamentCategoryE getCategory() {
        return category;
    }

    public void setCategory(MedicamentCategoryE category) {
        this.category = category;
    }
}
