/*
 * Maps a medicament category row in ORMLite and owns two lazy collections: its localized names,
 * and the medicaments that point back to it through their category column. categoryID is a number
 * kept apart from the generated local id. update merges another category's state into this row
 * without changing either id. The column-name constants serve queries built elsewhere.
 */
package com.quabetro.izdorov.model.entity.programs.medicaments;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentCategoryLocE;
import com.quabetro.izdorov.model.enums.SyncStatus;

import java.util.Collection;

@DatabaseTable(tableName = MedicamentCategoryE.TABLE_NAME)
public class MedicamentCategoryE {

    public static final String TABLE_NAME = "medicamentCategory";

    public static final String FIELD_ID = "id";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_CATEGORY_ID = "categoryID";
    public static final String FIELD_SHOW_FOR_ALL = "showForAll";
    public static final String FIELD_OWNER_ID = "ownerID";
    public static final String FIELD_SYNC_STATUS = "syncStatus";

    @DatabaseField(generatedId = true, columnName = FIELD_ID)
    private Long id;

    /**
     * Kept apart from the generated id and not copied by update, so it keeps its value across
     * merges.
     */
    @DatabaseField(columnName = FIELD_CATEGORY_ID)
    private Long categoryID;

    /**
     * Stored as the enum constant's name, so renaming a SyncStatus constant means existing rows no
     * longer match it.
     */
    @DatabaseField(columnName = FIELD_SYNC_STATUS, dataType = DataType.ENUM_STRING)
    private SyncStatus syncStatus;

    /**
     * This is a Long here, whereas MedicamentE stores showForAll as a Boolean.
     */
    @DatabaseField(columnName = FIELD_SHOW_FOR_ALL)
    private Long showForAll;

    @DatabaseField(columnName = FIELD_OWNER_ID)
    private Long ownerID;

    /**
     * Lazy: the collection queries the child table each time it is iterated, so it needs the
     * database to be reachable; ORMLite finds the child rows through a foreign field of this type
     * in MedicamentCategoryLocE.
     */
    @ForeignCollectionField(eager = false)
    private Collection<MedicamentCategoryLocE> localizedCategories;

    @ForeignCollectionField(eager = false)
    private Collection<MedicamentE> medicaments;

    /**
     * Copies the owner, sync status, showForAll and both collections, but not id or categoryID;
     * the collection objects are shared with the source rather than rebuilt for this row.
     */
    public void update(MedicamentCategoryE newCategory) {
        this.setOwnerID(newCategory.getOwnerID());
        this.setSyncStatus(newCategory.getSyncStatus());
        this.setShowForAll(newCategory.getShowForAll());
        this.setMedicaments(newCategory.getMedicaments());

        this.setLocalizedCategories(newCategory.getLocalizedCategories());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(Long categoryID) {
        this.categoryID = categoryID;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }

    public Long getShowForAll() {
        return showForAll;
    }

    public void setShowForAll(Long showForAll) {
        this.showForAll = showForAll;
    }

    public Long getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(Long ownerID) {
        this.ownerID = ownerID;
    }

    public Collection<MedicamentCategoryLocE> getLocalizedCategories() {
        return localizedCategories;
    }

    public void setLocalizedCategories(Collection<MedicamentCategoryLocE> localizedCategories) {
        this.localizedCategories = localizedCategories;
    }

    public Collection<MedicamentE> getMedicaments() {
        return medicaments;
    }

    public void setMedicaments(Collection<MedicamentE> medicaments) {
        this.medicaments = medicaments;
    }

    public String getName() {
        return null;
    }
}
