/*
 * Holds one boxed shop flag, where null means unset and is distinct from false.
 */
package com.quabetro.izdorov.model.dto.system_configuration;

public class SystemConfigurationTO {
	
	private Boolean youwellShop;

	public Boolean getYouwellShop() {
		return youwellShop;
	}

	public void setYouwellShop(Boolean youwellShop) {
		this.youwellShop = youwellShop;
	}

}
