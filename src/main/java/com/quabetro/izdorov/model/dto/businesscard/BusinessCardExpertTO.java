/*
 * Holds the expert's profile fields and group members with getters only; the class never writes
 * them, so each starts null. The card is written with Java serialization, so every nested value
 * must be serializable as well, including the date and each member object.
 */
package com.quabetro.izdorov.model.dto.businesscard;

import com.quabetro.izdorov.model.dto.expert.ExpertGroupMemberTO;
import com.quabetro.izdorov.model.ext.DateEx;

import java.io.Serializable;
import java.util.List;

/**
 * The expert's "business card" read from "WSBusinessCardExpertTO"; for a group expert it lists the
 * members. Serializable because the user row keeps it serialized as the expert card data.
 */
public class BusinessCardExpertTO implements Serializable {

    /**
     * Name of an ExpertType constant, compared ignoring case.
     */
    private String expertType;
    private String firstName;
    private String lastName;
    private String fatherName;
    /**
     * A DateEx that is not Serializable would make writing the card throw
     * NotSerializableException.
     */
    private DateEx birthDate;
    private String photoFile;
    private String groupName;
    private String contactPersonName;
    private String occupation;
    private String education;
    private String aboutMyself;
    private String skypeName;
    private String mobilePhone;
    private String homePhone;
    private String email;
    private String address;
    private String webPage;
    /**
     * Both the list's own class and ExpertGroupMemberTO are written along with the card, so both
     * have to be serializable.
     */
    private List<ExpertGroupMemberTO> groupMemberList;

    /**
     * Returns the raw string, not an ExpertType, so an unknown name passes through unchanged.
     */
    public String getExpertType() {
        return expertType;
    }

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

    public String getPhotoFile() {
        return photoFile;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getContactPersonName() {
        return contactPersonName;
    }

    public String getOccupation() {
        return occupation;
    }

    public String getEducation() {
        return education;
    }

    public String getAboutMyself() {
        return aboutMyself;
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

    public String getWebPage() {
        return webPage;
    }

    /**
     * Returns the held list itself, so changes the caller makes show in this object; it is null
     * when never filled.
     */
    public List<ExpertGroupMemberTO> getGroupMemberList() {
        return groupMemberList;
    }
}
