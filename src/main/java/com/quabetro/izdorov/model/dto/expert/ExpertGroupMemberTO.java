/*
 * Holds the photo file name, full name and brief information of one member of a group expert. It
 * has getters only: no setters and no constructor arguments.
 */
package com.quabetro.izdorov.model.dto.expert;

import java.io.Serializable;

/**
 * One member of a group expert. Serializable, as it is kept inside a serialized
 * BusinessCardExpertTO.
 */
public class ExpertGroupMemberTO implements Serializable {

    private String photoFile;
    private String fullName;
    private String briefInfo;

    public String getPhotoFile() {
        return photoFile;
    }

    public String getFullName() {
        return fullName;
    }

    public String getBriefInfo() {
        return briefInfo;
    }
}
