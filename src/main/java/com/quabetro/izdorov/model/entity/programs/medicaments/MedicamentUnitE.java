/*
 * Maps a medicament unit row: a generated key, a separately held unitID, a type string, and lazy
 * collections of its localized names and of the entries that refer to it. update copies content
 * from another instance onto this one, so a stored row can be refreshed in place while it keeps
 * its own key.
 */
package com.quabetro.izdorov.model.entity.programs.medicaments;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentUnitLocE;

import java.util.Collection;

@DatabaseTable(tableName = MedicamentUnitE.TABLE_NAME)
public class MedicamentUnitE{

    public static final String TABLE_NAME = "medicamentUnit";

    public static final String FIELD_ID = "id";
    public static final String FIELD_UNIT_ID = "unitID";
    public static final String FIELD_TYPE = "type";

//    FIELDS------------------------------------------------------------------------

    @DatabaseField(
            columnName = FIELD_ID,
            generatedId = true
    )
    private Long id;

    /**
     * This is independent of the generated id. id is assigned by the database on insert, while
     * unitID holds whatever the caller sets, and the two need not match.
     */
    @DatabaseField(
            columnName = FIELD_UNIT_ID
    )
    private Long unitID;

    @DatabaseField(
            columnName = FIELD_TYPE
    )
    private String type;

    /**
     * The collection is lazy: ORMLite queries MedicamentUnitLocE rows whose medicamentUnit column
     * holds this unit's id only when the collection is iterated, so a database connection must
     * still be open at that time.
     */
    @ForeignCollectionField(eager = false)
    private Collection<MedicamentUnitLocE> localizedUnits;

    @ForeignCollectionField(eager = false)
    private Collection<MedicamentEntryE> entries;

//    METHODS------------------------------------------------------------------------

    public void update(MedicamentUnitE newUnit){
        // Only the type and the localized unit collection are copied; id and unitID stay as they
        // are. The collection is taken by reference, so both objects then share one instance, and
        // a null in the source clears the value here.
        setType(newUnit.getType());
        setLocalizedUnits(newUnit.getLocalizedUnits());
    }

    public MedicamentUnitE() {}

//    GETTERS - SETTERS------------------------------------------------------------------------

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUnitID() {
        return unitID;
    }

    public void setUnitID(Long unitID) {
        this.unitID = unitID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Collection<MedicamentUnitLocE> getLocalizedUnits() {
        return localizedUnits;
    }

    public void setLocalizedUnits(Collection<MedicamentUnitLocE> localizedUnits) {
        this.localizedUnits = localizedUnits;
    }
}
