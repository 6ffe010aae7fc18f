/*
 * An abstract ORMLite base for a named, localized record: it holds a generated id, a name, a
 * LocaleType, a separate uId and an active flag. Subclasses inherit these columns. Equality and
 * ordering both depend on the name alone.
 */
package com.quabetro.izdorov.model.entity.other;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.quabetro.izdorov.model.enums.LocaleType;

public abstract class LocalizedE implements Comparable<LocalizedE> {

    public final static String FIELD_ID = "id";
    public final static String FIELD_NAME = "name";
    public final static String FIELD_LOCALE = "locale";
    public final static String FIELD_UID = "uId";
    public final static String FIELD_ACTIVE = "active";

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    protected Long id;

    @DatabaseField(columnName = FIELD_NAME)
    protected String name;

    @DatabaseField(columnName = FIELD_LOCALE, dataType = DataType.ENUM_STRING)
    protected LocaleType locale;

    @DatabaseField(columnName = FIELD_UID)
    protected Long uId;

    @DatabaseField(columnName = FIELD_ACTIVE)
    protected Boolean active;

    /**
     * ORMLite needs a no-argument constructor to build objects when it reads rows.
     */
    public LocalizedE() {
    }

    /**
     * The id stays null, so ORMLite assigns it when the row is first inserted.
     */
    public LocalizedE(Long uId, String name, Boolean active, LocaleType locale){
        this.name = name;
        this.locale = locale;
        this.uId = uId;
        this.active = active;
    }

    /**
     * Copies locale, name and active from newItem, but leaves id and uId unchanged, so the
     * receiver keeps its own row identity.
     */
    public void update(LocalizedE newItem){
        setLocale(newItem.getLocale());
        setName(newItem.getName());
        setActive(newItem.getActive());
    }

    /**
     * Only name is compared; two items with different locale, uId or id but the same name are
     * equal.
     */
    @Override
    public boolean equals(Object o){
        return name.equals(((LocalizedE)o).getName());
    }

    /**
     * Orders names case-insensitively: "apple" against "Banana" gives a negative result. If either
     * name is null it returns 0, so such items rank equal to any other item.
     */
    @Override
    public int compareTo(LocalizedE another){
        if ((name != null) && (another.getName() != null)) {
            return getName().compareToIgnoreCase(another.getName());
        }
        return 0;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LocaleType getLocale() {
        return locale;
    }

    public void setLocale(LocaleType locale) {
        this.locale = locale;
    }

    public Long getuId() {
        return uId;
    }

    public void setuId(Long uId) {
        this.uId = uId;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }
}
