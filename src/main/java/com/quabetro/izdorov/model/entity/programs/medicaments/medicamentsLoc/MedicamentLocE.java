/*
 * Holds a localized medicament record in the shared localizedMedicament table: the LocalizedE
 * fields plus a link to a medicament, a manufacturer string and a lazy collection of entries that
 * refer to it. It implements IGraphParam, so instances can be passed where that interface is
 * expected. update copies the manufacturer and the entries collection after LocalizedE has copied
 * its own fields.
 */
package com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.LocalizedE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.model.other.IGraphParam;

import java.util.Collection;

@DatabaseTable(tableName = LocalizedMedicamentE.TABLE_NAME)
public class MedicamentLocE extends LocalizedE implements IGraphParam {

    /**
     * These match the column names in LocalizedMedicamentE, so the two classes agree on the layout
     * of the shared table, and a change in one has to be mirrored in the other.
     */
    public static final String FIELD_MEDICAMENT = "medicament";
    public static final String FIELD_MANUFACTURER = "manufacturer";
    public static final String FIELD_CATEGORY = "category";

//    FIELDS------------------------------------------------------------------------

    @DatabaseField(
            columnName = FIELD_MEDICAMENT,
            foreign = true,
            foreignAutoRefresh = true
    )
    private MedicamentE medicament;

    @DatabaseField(
            columnName = FIELD_MANUFACTURER
    )
    private String manufacturer;

    /**
     * ORMLite fills this lazily with MedicamentEntryE rows whose foreign column points at this
     * row, and queries only when the collection is accessed.
     */
    @ForeignCollectionField(eager = false)
    private Collection<MedicamentEntryE> entries;

//    CONSTRUCTORS------------------------------------------------------------------------

    public MedicamentLocE() {}

    /**
     * Leaves medicament and entries unset, so the medicament link has to be assigned separately
     * with setMedicament.
     */
    public MedicamentLocE(Long uId, String name, String manufacturer, Boolean active, LocaleType locale) {
        super(uId, name, active, locale);
        this.manufacturer = manufacturer;
    }

//    METHODS------------------------------------------------------------------------

    public void update(MedicamentLocE newMedicamentLoc){
        // After the base fields, the manufacturer and the entries are copied, but the medicament
        // link is not touched, so an update never moves this localization to another medicament.
        // The entries collection is shared by reference with the source.
        super.update(newMedicamentLoc);

        setManufacturer(newMedicamentLoc.getManufacturer());
        setEntries(newMedicamentLoc.getEntries());
    }

//    GETTERS - SETTERS------------------------------------------------------------------------

    public MedicamentE getMedicament() {
        return medicament;
    }

    public void setMedicament(MedicamentE medicament) {
        this.medicament = medicament;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public Collection<MedicamentEntryE> getEntries() {
        return entries;
    }

    public void setEntries(Collection<MedicamentEntryE> entries) {
        this.entries = entries;
    }
}
