/*
 * Keeps one correspondence participant as an ORMLite row: the user's server id and the three name
 * parts. update lets a participant that arrives again be written onto the stored row while the
 * generated id stays. setId lets a caller give an object the id of an existing row.
 */
package com.quabetro.izdorov.model.entity.messages;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite entity for a participant of the correspondence; userId is the user's server id.
 */
@DatabaseTable(tableName = UserMessageE.TABLE_NAME)
public class UserMessageE {
    public static final String FIELD_ID = "id";
    public static final String FIELD_USER_ID = "userId";
    public static final String FIELD_FIRST_NAME = "firstName";
    public static final String FIELD_LAST_NAME = "lastName";
    public static final String FIELD_MIDDLE_NAME = "middleName";

    public static final String TABLE_NAME = "userMessage";

    /**
     * Generated on create; null until then.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;

    @DatabaseField(columnName = FIELD_USER_ID)
    private Long userId;

    @DatabaseField(columnName = FIELD_FIRST_NAME)
    private String firstName;

    @DatabaseField(columnName = FIELD_LAST_NAME)
    private String lastName;

    @DatabaseField(columnName = FIELD_MIDDLE_NAME)
    private String middleName;

    /**
     * ORMLite creates instances through this constructor.
     */
    public UserMessageE() {
    }

    /**
     * Copies everything but the row id, nulls included.
     */
    public void update(UserMessageE newUser) {
        // Running this on a stored row and then saving it keeps the row but replaces its server id
        // and all three names. For example, a null middle name in newUser clears the stored one.
        setUserId(newUser.getUserId());
        setFirstName(newUser.getFirstName());
        setLastName(newUser.getLastName());
        setMiddleName(newUser.getMiddleName());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }
}
