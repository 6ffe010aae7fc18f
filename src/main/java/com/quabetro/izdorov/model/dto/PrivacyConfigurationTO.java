/*
 * Extends BaseTO with an owner id and the PrivacyLevel set for it.
 */
package com.quabetro.izdorov.model.dto;

import com.quabetro.izdorov.model.enums.PrivacyLevel;

public class PrivacyConfigurationTO extends BaseTO {

    private Long ownerId;

    /**
     * Null until set, and the class has no default level.
     */
    private PrivacyLevel privacyLevel;

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public PrivacyLevel getPrivacyLevel() {
        return privacyLevel;
    }

    public void setPrivacyLevel(PrivacyLevel privacyLevel) {
        this.privacyLevel = privacyLevel;
    }
}
