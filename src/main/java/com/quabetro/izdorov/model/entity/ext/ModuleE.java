/*
 * Maps one row of the module table through ORMLite, linking a module uid to an owning UserE with
 * its tab position, mandatory flag and availability. Rows come from ORMLite through the private
 * no-argument constructor, or from parseFromTO, which turns a ModuleTO into an entity. update then
 * merges fresh values into an already stored entity while keeping its id, uid and user.
 */
package com.quabetro.izdorov.model.entity.ext;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.dto.ModuleTO;
import com.quabetro.izdorov.model.entity.other.UserE;

@DatabaseTable(tableName = ModuleE.TABLE_NAME)
public class ModuleE {

    // region Const
    public static final String FIELD_ID = "id";
    public static final String FIELD_UID = "uid";
    public static final String FIELD_MANDATORY = "mandatory";

    public static final String TABLE_NAME = "module";

    public static final String FIELD_FK_USER = "userid";
    public static final String FIELD_AVAILABLE = "avail";
    public static final String FIELD_TAB_INDEX = "tab_index";
    // endregion

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;

    @DatabaseField(columnName = FIELD_UID)
    private Long uid;

    @DatabaseField(columnName = FIELD_MANDATORY, dataType = DataType.BOOLEAN)
    private boolean mandatory;

    /**
     * The userid column holds the user's id. Because foreignAutoRefresh is set, ORMLite loads the
     * whole UserE whenever this module is read, which costs one extra query per row.
     */
    @DatabaseField(columnName = FIELD_FK_USER, foreign = true, foreignAutoRefresh = true)
    private UserE user;

    @DatabaseField(columnName = FIELD_TAB_INDEX)
    private int tabIndex;

    @DatabaseField(columnName = FIELD_AVAILABLE, dataType = DataType.BOOLEAN)
    private boolean isAvailable;

    public ModuleE(Long _uid, boolean _mandatory, int _tabIndex, boolean _isAvailable) {
        uid = _uid;
        mandatory = _mandatory;
        tabIndex = _tabIndex;
        isAvailable = _isAvailable;
    }

    /**
     * Lets ORMLite build the rows it reads, and parseFromTO uses it too. Being private, it means
     * no code outside this class can create an empty module.
     */
    private ModuleE() {
    }

    // region Getter & Setter
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public boolean getMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    /**
     * The ModuleTO id becomes uid, not id, so id stays null until the database generates it on
     * insert. tabIndex is left at 0 and user at null, so callers set them before saving. A null
     * _module throws NullPointerException.
     */
    public static ModuleE parseFromTO(ModuleTO _module) {
        ModuleE moduleE = new ModuleE();
        moduleE.setUid(_module.getId());
        moduleE.setMandatory(_module.getMandatoryForIphone());
        moduleE.setAvailable(true);
        return moduleE;
    }

    public UserE getUser() {
        return user;
    }

    public void setUser(UserE user) {
        this.user = user;
    }

    /**
     * Copies only the tab index and the mandatory flag from _module, and sets availability back to
     * true whatever _module holds. The id, uid and user of this entity are kept.
     */
    public void update(ModuleE _module) {
        setTabIndex(_module.getTabIndex());
        setMandatory(_module.getMandatory());
        setAvailable(true);
    }
    // endregion
}
