/*
 * Holds twelve profile fields with getters only. None is ever set inside the class, so all start
 * null. Java serialization writes every field, so writing a card works only while the objects
 * these fields hold are serializable too.
 */
package com.quabetro.izdorov.model.dto.businesscard;

import com.quabetro.izdorov.model.ext.DateEx;

import java.io.Serializable;

/**
 * The client's "business card" read from "WSBusinessCardClientTO". Serializable because the user
 * row keeps it serialized as the client card data.
 */
public class BusinessCardClientTO implements Serializable {

    private String firstName;
    private String lastName;
    private String fatherName;
    /**
     * DateEx is written along with the strings, so it must be Serializable too, or writing the
     * card throws NotSerializableException.
     */
    private DateEx birthDate;
    private String desiredChange;
    private String photoFile;
    private String occupation;
    private String skypeName;
    private String mobilePhone;
    private String homePhone;
    private String email;
    private String address;

    /**
     * Every getter returns the field as it is, and null when it was never filled.
     */
    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFatherName() {
        return fatherName;
    }

    public DateEx getBirthDate() {
        return birthDate;
    }

    public String getDesiredChange() {
        return desiredChange;
    }

    public String getPhotoFile() {
        return photoFile;
    }

    public String getOccupation() {
        return occupation;
    }

    public String getSkypeName() {
        return skypeName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }
}
