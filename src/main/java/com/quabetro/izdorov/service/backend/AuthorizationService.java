/*
 * Handles login and sign-up against the backend. authenticate POSTs the request DTO with the
 * username or token and the password passed to doPost, then maps the wsTokenAuthenticationTO part
 * of the reply. It reports connection failures to ExceptionManager and rethrows them as HTTP 401,
 * and it wraps parse, IO, state and offline failures in ServerConnectionException. registration
 * sends the client info through doSendData and, on ServerConnectionException, only reports it, so
 * the caller sees a normal return.
 */
package com.quabetro.izdorov.service.backend;

import android.util.Log;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.controller.ExceptionManager;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.token.GeneralClientInfoTO;
import com.quabetro.izdorov.model.dto.token.TokenAuthenticationRequestTO;
import com.quabetro.izdorov.model.dto.token.TokenAuthenticationTO;
import com.quabetro.izdorov.model.enums.HttpConnectionType;
import com.quabetro.izdorov.service.ServerConnectorService;
import com.quabetro.izdorov.utils.json.JsonUtil;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationService extends ServerConnectorService
{
	public TokenAuthenticationTO authenticate(String usernameOrApnsToken, String password, TokenAuthenticationRequestTO authRequestTO) throws ServerConnectionException, InternetMissingConnectionException, HttpResponceException
	{
		Log.i(this.getClass().getSimpleName(), "LOGIN!!!");
		TokenAuthenticationTO authenticationTo = null;

		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("TokenAuthenticationRequest", authRequestTO);

		try
		{
			// The credentials go as separate doPost arguments next to the request map; the last
			// two arguments are null and false.
			HttpResponse httpResponse = doPost(ResourceManager.getStringValue(R.string.url_authenticate), params, usernameOrApnsToken, password, null, false);
			String responseText = convertStreamToString(httpResponse.getEntity().getContent());

			JSONObject jObject = new JSONObject(responseText);
			// get throws JSONException when the key is missing, and the catch below turns that
			// into a ServerConnectionException.
			authenticationTo = JsonUtil.getBuilder().fromJson(jObject.get("wsTokenAuthenticationTO").toString(), TokenAuthenticationTO.class);
		}
		catch (ServerConnectionException e)
		{
			// The original exception is reported before it is replaced, since the 401 that is
			// thrown carries no cause.
			ExceptionManager.processException(e);
			
			// a failed login request is reported as unauthorized
			throw new HttpResponceException(401);
		}
		 catch (JSONException e)
		{
			throw new ServerConnectionException(e);
		} catch (IllegalStateException e)
		{
			throw new ServerConnectionException(e);
		} catch (IOException e)
		{
			throw new ServerConnectionException(e);
		} catch (OfflineModeException e)
		{
			throw new ServerConnectionException(e);
		}
		return authenticationTo;
	}

	/**
	 *  Registers a new user.
	 */
	public void registration(GeneralClientInfoTO generalClientInfo) throws ServerConnectionException, HttpResponceException, InternetMissingConnectionException
	{
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("generalClientInfo", generalClientInfo);
		
		try
		{
			// POST is chosen through the HttpConnectionType argument; the reply is not read.
			doSendData(ResourceManager.getStringValue(R.string.url_register), params, HttpConnectionType.POST, true);
		}
		catch (ServerConnectionException e)
		{
			// The exception is not rethrown, so unless processException throws, registration
			// returns as if it had succeeded.
			ExceptionManager.processException(e);
		} catch (IllegalStateException e)
		{
			throw new ServerConnectionException(e);
		} 
		catch (OfflineModeException e)
		{
			throw new ServerConnectionException(e);
		}
	}
}
