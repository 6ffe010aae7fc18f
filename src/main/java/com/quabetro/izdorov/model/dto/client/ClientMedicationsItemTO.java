/*
 * Groups the medication items of one product and unit on top of ClientItemTO. It keeps two lists
 * of ClientMedicationItemTO and a language string.
 */
package com.quabetro.izdorov.model.dto.client;

import java.util.List;

public class ClientMedicationsItemTO extends ClientItemTO {
    private Long productId;
    private Long unitId;
    private List<ClientMedicationItemTO> medicationItemList;
    private List<ClientMedicationItemTO> clientMedicationItemList;
    private String language;

    /**
     * Declaring this constructor removes the default no-argument one, so every instance needs a
     * product id and a unit id up front, and either may still be null.
     */
    public ClientMedicationsItemTO(Long productId, Long unitId) {
        this.productId = productId;
        this.unitId = unitId;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public Long getUnitId() {
        return unitId;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId;
    }

    /**
     * The accessors for medicationItemList are named getUpdates and setUpdates, so the bean
     * property is updates.
     */
    public List<ClientMedicationItemTO> getUpdates() {
        return medicationItemList;
    }

    public void setUpdates(List<ClientMedicationItemTO> medicationItemList) {
        this.medicationItemList = medicationItemList;
    }

    public List<ClientMedicationItemTO> getClientMedicationItems() {
        return clientMedicationItemList;
    }

    public void setClientMedicationItems(List<ClientMedicationItemTO> clientMedicationItemList) {
        this.clientMedicationItemList = clientMedicationItemList;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
