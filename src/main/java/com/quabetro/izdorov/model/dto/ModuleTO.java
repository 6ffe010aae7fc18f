/*
 * Identifies a module by id, together with a Boolean that says whether it is mandatory for iPhone.
 */
package com.quabetro.izdorov.model.dto;

public class ModuleTO {

    private Long id;

    /**
     * A Boolean wrapper, so null means the flag was not set.
     */
    private Boolean mandatoryForIphone;

    public Boolean getMandatoryForIphone() {
        return mandatoryForIphone;
    }

    public void setMandatoryForIphone(Boolean mandatoryForIphone) {
        this.mandatoryForIphone = mandatoryForIphone;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
