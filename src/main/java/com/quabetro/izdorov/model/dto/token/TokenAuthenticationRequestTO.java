package com.quabetro.izdorov.model.dto.token;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.controller.ResourceManager;

/**
 * Параметры для создания или получения токена сессии
 *
 */
public class TokenAuthenticationRequestTO {

	//текущий токен устройства либо уже выданный нам "гостевой"
	String deviceToken;

	//текущая локаль устройства
	String locale;
	
	//версия приложения
	String appVersion;
	
	//если deviceToken подменявется - помещаем сюда старый токен
	String oldDeviceToken;
	
	/**
	 * Reads the session token twice and calls equals on it, so a null session token throws
	 * NullPointerException here.
	 */
	public static TokenAuthenticationRequestTO getDefault() {
		// Argument order is deviceToken, oldDeviceToken, locale, appVersion; oldDeviceToken is
		// null when the session token equals the fake token, and otherwise carries the fake token.
		TokenAuthenticationRequestTO request = new TokenAuthenticationRequestTO(
				HPModel.getInstance().getSessionToken(),
				HPModel.getInstance().getSessionToken().equals(HPModel.getInstance().getFakeSessionToken()) ? null : HPModel.getInstance().getFakeSessionToken(),
				HPModel.getInstance().getLocale().getLanguage(), ResourceManager.getStringValue(R.string.settings_server_services_appVersion));
		return request;
	}
	
	/**
	 * Argument order differs from the field order, so locale and oldDeviceToken are easy to swap
	 * at call sites.
	 */
	public TokenAuthenticationRequestTO(String deviceToken,String oldDeviceToken,String locale,String appVersion) {
		this.deviceToken = deviceToken;
		this.locale = locale;
		this.appVersion = appVersion;
		this.oldDeviceToken =oldDeviceToken;
	}
	
	public TokenAuthenticationRequestTO() {}
}
