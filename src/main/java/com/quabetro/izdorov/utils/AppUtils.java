/*
 * Reports which server type the app uses, which is always PROD.
 */
package com.quabetro.izdorov.utils;

import com.quabetro.izdorov.model.enums.AppServerType;

public class AppUtils {

	public static AppServerType getAppServerType() {
		return AppServerType.PROD;
	}

}
