/*
 * Builds and sends HTTP requests to the server address from HPController through Apache
 * HttpClient, for subclasses to call. The doPost, doGet and doSendData overloads fill in defaults
 * and feed a few core methods. Those check the network (and for some paths the online-mode flag),
 * make a fresh client with a 30-second connect timeout, add Basic or token headers, send params as
 * JSON built by Gson, and run the request. Apart from restorePassword and the body-only doPost,
 * each passes the response to validateResponce, which returns 200, 201 or 202 and otherwise shows
 * an error dialog and throws. One static callBack is shared by all instances.
 */
package com.quabetro.izdorov.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.LoginActivity;
import com.quabetro.izdorov.androidservice.JobSyncService;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPFrontManager;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.ExceptionManager;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.controller.ScreenManager;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.enums.HttpConnectionType;
import com.quabetro.izdorov.model.ext.DateEx;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.DialogUtils;
import com.quabetro.izdorov.utils.LoggerUtils;
import com.quabetro.izdorov.utils.json.JsonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service class contains general infrastructure that allows make http protocol
 * requests to specific server.
 */
public abstract class ServerConnectorService {

	/**
	 * Sent as both the Accept and Content-Type header values, and set as the entity content type
	 * in doSendData.
	 */
	public static String REQUEST_CONTENT_TYPE = "application/json";
	public static String ENCODE_TYPE = "UTF-8";
	/**
	 * Evaluated when the class is first initialized, so the application instance and its version
	 * string must already be available at that moment.
	 */
	public static String ANDROID_APP_TYPE = "Android_Lite/"
			+ HPApplication.getInstance().getString(
					R.string.settings_appVersion);

	protected static ResourceManager resManager = ResourceManager.getInstance();

	/**
	 * A single static listener shared by every subclass instance; a later setCallBack replaces it.
	 * Only the core doPost and doGet notify it.
	 */
	private static IServiceCallBack callBack;
	
	/**
	 * Joins login and password with a colon and Base64-encodes the bytes, e.g. "a" and "b" give
	 * "a:b" and then "Basic YTpi". getBytes uses the platform default charset.
	 */
	private String encodeCredentials(String login, String pass) {
		String source = login + ":" + pass;
		// Basic credentials use the standard Base64 alphabet; NO_WRAP keeps the header value on
		// one line.
		String ret = "Basic " + Base64.encodeToString(source.getBytes(), Base64.NO_WRAP);
		return ret;
	}

	/**
	 * Form-style URL encoding in UTF-8, so a space becomes "+" and "&" becomes "%26".
	 */
	protected String encodeParam(String param) throws UnsupportedEncodingException {
		return URLEncoder.encode(param, ENCODE_TYPE);
	}

	/**
	 * Headers are appended, not replaced, so applying this twice to one request sends each header
	 * twice. The header name for the credentials comes from a string resource. The same request
	 * object is returned for chaining.
	 */
	protected <T extends HttpRequestBase> T addBasicAuth(T requestBase,
			String username, String password) {
		requestBase.addHeader("Accept", REQUEST_CONTENT_TYPE);
		requestBase.addHeader("Content-Type", REQUEST_CONTENT_TYPE);
		requestBase.addHeader(
				ResourceManager
						.getStringValue(R.string.settinge_header_authentication),
				encodeCredentials(username, password));
		return requestBase;
	}

	/**
	 * The token header is added only when the model holds a non-null token; without one the
	 * request still goes out with just Content-Type and User-Agent. No Accept header is set here,
	 * unlike addBasicAuth.
	 */
	protected <T extends HttpRequestBase> T addTokenAuth(T requestBase) {
		if (HPModel.getInstance().getToken() != null) {
			requestBase
					.addHeader(ResourceManager
							.getStringValue(R.string.settinge_header_token),
							HPModel.getInstance().getToken());
		}
		requestBase.addHeader("Content-Type", REQUEST_CONTENT_TYPE);
		requestBase.addHeader("User-Agent", ANDROID_APP_TYPE);
		return requestBase;
	}

	/**
	 * These overloads pass null for credentials and language and true for addNulls and
	 * isBoolAsBool unless given. A null username means token auth and an online-mode check in the
	 * core doPost.
	 */
	protected HttpResponse doPost(String url) throws ServerConnectionException,
			HttpResponceException, InternetMissingConnectionException,
			OfflineModeException {
		return doPost(url, null, null, null, null, true);
	}

	protected HttpResponse doPost(String url, Map<String, Object> params)
			throws ServerConnectionException, HttpResponceException,
			InternetMissingConnectionException, OfflineModeException {
		return doPost(url, params, null, null, null, true);
	}

	protected HttpResponse doPost(String url, Map<String, Object> params,
			boolean addNulls) throws ServerConnectionException,
			HttpResponceException, InternetMissingConnectionException,
			OfflineModeException {
		return doPost(url, params, null, null, null, addNulls);
	}

	/**
	 * isBoolAsBool false makes the core doPost send JSON booleans as 1 and 0.
	 */
	protected HttpResponse doPost(String url, Map<String, Object> params,
			boolean addNulls, boolean isBoolAsBool)
			throws ServerConnectionException, HttpResponceException,
			InternetMissingConnectionException, OfflineModeException {
		return doPost(url, params, null, null, null, addNulls, isBoolAsBool);
	}

	protected HttpResponse doPost(String url, Map<String, Object> params,
			String language) throws ServerConnectionException,
			HttpResponceException, InternetMissingConnectionException,
			OfflineModeException {
		return doPost(url, params, null, null, language, true);
	}

	protected HttpResponse doPost(String url, Map<String, Object> params,
			String language, boolean addNulls) throws ServerConnectionException,
			HttpResponceException, InternetMissingConnectionException,
			OfflineModeException {
		return doPost(url, params, null, null, language, addNulls);
	}

	protected HttpResponse doPost(String url, Map<String, Object> params,
			String username, String password, String language)
			throws ServerConnectionException, HttpResponceException,
			InternetMissingConnectionException, OfflineModeException {
		return doPost(url, params, username, password, language, true);
	}

	protected HttpResponse doPost(String url, Map<String, Object> params,
			String username, String password, String language, boolean addNulls)
			throws ServerConnectionException, HttpResponceException,
			InternetMissingConnectionException, OfflineModeException {
		return doPost(url, params, username, password, language, addNulls, true);
	}

	/**
	 * The transaction token becomes a query parameter on the url; language stays null and
	 * credentials are not used.
	 */
	protected HttpResponse doPost(String url, Map<String, Object> params,
			boolean addNulls, String transactionToken)
			throws ServerConnectionException, HttpResponceException,
			InternetMissingConnectionException, OfflineModeException {
		
		return doPost(addTransactionToken(url, transactionToken), params,
				addNulls);
		
	}
	
	/**
	 * Sends a prepared body with token auth and returns nothing: the response is neither read nor
	 * validated. Protocol and IO failures are printed and not rethrown. No online-mode check is
	 * made, and callBack is not notified.
	 */
	protected void doPost(String url, String body)
			throws ServerConnectionException, HttpResponceException,
			InternetMissingConnectionException, OfflineModeException{
			
		checkInternetConnection();
		HttpParams httpParameters = new BasicHttpParams();
		// Only the connect timeout is set, in milliseconds; no socket read timeout is configured,
		// so the client's default applies while waiting for data.
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		HttpProtocolParams.setContentCharset(httpParameters, "utf-8");
		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		HttpPost request = new HttpPost(HPController.getServerUrl() + url);
		StringEntity entity;
		try 
		{
			entity = new StringEntity(body,
					HTTP.UTF_8);
			request = addTokenAuth(request);
			request.setEntity(entity);
			httpclient.execute(request);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The session-log preference defaults to true; the body is logged after the attempt even
		// when sending failed.
		if (HPController.getPreferenceBoolean(0,
				Constants.KEY_EXTRA_SESSION_LOG, true)) {
			LoggerUtils.logMessage(body);
		}
		
	}

	/**
	 * The online-mode check runs only when no username is given, so credential requests are still
	 * sent in offline mode, while token requests throw OfflineModeException before the network
	 * check.
	 */
	protected HttpResponse doPost(String url, Map<String, Object> params,
			String username, String password, String language,
			boolean addNulls, boolean isBoolAsBool)
			throws ServerConnectionException, HttpResponceException,
			InternetMissingConnectionException, OfflineModeException {
		if (username == null) {
			isOfflineMode();
		}
		checkInternetConnection();
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		HttpProtocolParams.setContentCharset(httpParameters, "utf-8");
		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		HttpPost request = new HttpPost(HPController.getServerUrl() + url);
		HttpResponse response = null;
		Gson gsonBuilder;
		// true selects JsonUtil.getBuilder and false selects getBuilderNullable; how each treats
		// null values is decided inside JsonUtil.
		if (addNulls) {
			gsonBuilder = JsonUtil.getBuilder();
		} else {
			gsonBuilder = JsonUtil.getBuilderNullable();
		}
		StringEntity entity;
		String body = null;
		try {
			// Insertion order is kept, so the language entry is written first, then params in
			// their own iteration order. If params holds the same key as the language entry, its
			// value replaces the language value but keeps the first position.
			LinkedHashMap<String, Object> paramsMap = new LinkedHashMap<String, Object>();
			
			if (username != null) {
				request = addBasicAuth(request, username, password);
			} else {
				request = addTokenAuth(request);
			}
			if (language != null) {
				paramsMap.put(
						ResourceManager.getStringValue(R.string.language),
						language);
			}
			if (params != null) {
				paramsMap.putAll(params);
			}
			body = gsonBuilder.toJson(paramsMap);
			// The replacement works on the JSON text, e.g. {"a":true,"b":false} becomes
			// {"a":1,"b":0}; any ":true" or ":false" inside a string value is rewritten too.
			if (!isBoolAsBool) {
				body = body.replace(":true", ":1").replace(":false", ":0");
			}
			entity = new StringEntity(body, HTTP.UTF_8);
			request.setEntity(entity);
			response = httpclient.execute(request);
			
		} catch (UnsupportedEncodingException e) {

			// If processServerException returns without throwing, response stays null and
			// validateResponce returns that null to the caller.
			ExceptionManager.processServerException(e);
		} catch (ClientProtocolException e) {
			
			// A cause whose text contains this phrase sends the user to login through
			// interruptSession, but only while the model's interrupt flag is not already set;
			// otherwise the exception is handed to ExceptionManager.
			if (e.getCause() != null && e.getCause().toString().contains("Authentication challenge is empty") && !HPModel.getInstance().getIsInterruptSession()){
				interruptSession();
			} else {
				ExceptionManager.processServerException(e);
			}
		} catch (IOException e) {

			ExceptionManager.processServerException(e);
		}
		// body is still null here if serialization threw before it was assigned.
		if (HPController.getPreferenceBoolean(0,
				Constants.KEY_EXTRA_SESSION_LOG, true)) {
			LoggerUtils.logMessage(body);
		}
		// The listener runs after every attempt, successful or not, and before validation, so it
		// fires even when validateResponce then throws.
		if(callBack != null)
			callBack.onRefresh();
		return validateResponce(response);
	}
	
	/**
	 * Passing null stops notifications; the setting is static and affects every instance.
	 */
	public static void setCallBack(IServiceCallBack listener)
	{
		callBack = listener;
	}

	/**
	 * A network that is still connecting counts as available; a null active network or a
	 * disconnected one throws.
	 */
	protected void checkInternetConnection()
			throws InternetMissingConnectionException {
		ConnectivityManager cm = (ConnectivityManager) HPApplication
				.getInstance().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
			throw new InternetMissingConnectionException();
		}
	}

	/**
	 * Throws OfflineModeException when HPModel's online flag is false and returns normally
	 * otherwise.
	 */
	protected void isOfflineMode() throws OfflineModeException {
		if (!HPModel.getInstance().getIsOnlineMode()) {
			throw new OfflineModeException();
		}
	}

	protected HttpResponse doGet(String url, String url2, String language)
			throws ServerConnectionException, HttpResponceException,
			InternetMissingConnectionException, OfflineModeException,
			SocketTimeoutException {
		return doGet(url, url2, null, language);
	}

	/**
	 * Builds the query from url2, then language, then unixTime, e.g. url2 null, language "en" and
	 * unixTime "123" give "<language>=en&<unix_time>=123", with the names taken from string
	 * resources. With url2 null and language null the query stays "", and the core doGet still
	 * adds a trailing "?".
	 */
	protected HttpResponse doGet(String url, String url2, String unixTime,
			String language) throws ServerConnectionException,
			HttpResponceException, InternetMissingConnectionException,
			OfflineModeException, SocketTimeoutException {
		if (url2 == null) {
			url2 = "";
		}
		url2 = addParameterToUrl(url2,
				ResourceManager.getStringValue(R.string.language), language);
		return doGet(
				url,
				(unixTime != null) ? addParameterToUrl(
						url2,
						ResourceManager.getStringValue(R.string.unix_time),
						unixTime) : url2, true);
	}

	protected HttpResponse doGet(String url, String url2)
			throws ServerConnectionException, HttpResponceException,
			InternetMissingConnectionException, OfflineModeException,
			SocketTimeoutException {
		return doGet(url, url2, true);
	}

	/**
	 * Unlike the core doPost, the online-mode check always runs here before the network check.
	 */
	protected HttpResponse doGet(String url, String url2, boolean isServerUrl)
			throws ServerConnectionException, HttpResponceException,
			InternetMissingConnectionException, OfflineModeException,
			SocketTimeoutException {
		isOfflineMode();
		checkInternetConnection();
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		// With server address S, url "a" and url2 "b=1" give S + "a?b=1"; url2 null gives S + "a".
		// isServerUrl false leaves url as given, so it must then be a full address.
		HttpGet request = new HttpGet(
				(url2 != null) ? ((isServerUrl ? HPController.getServerUrl()
						: "")
						+ url + "?" + url2) : (isServerUrl ? HPController
						.getServerUrl() : "")
						+ url);
		HttpResponse response = null;
		try {
			request = addTokenAuth(request);
			request.addHeader("User-Agent", ANDROID_APP_TYPE);
			response = httpclient.execute(request);
			
		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException();
		} catch (UnsupportedEncodingException e) {
			ExceptionManager.processServerException(e);
		} catch (ClientProtocolException e) {
			
			// Unlike doPost and doSendData, this branch does not look at the model's interrupt
			// flag.
			if (e.getCause() != null && e.getCause().toString().contains("Authentication challenge is empty")){
				interruptSession();
			} else {
				ExceptionManager.processServerException(e);
			}
		} catch (IOException e) {
			ExceptionManager.processServerException(e);
		}
		if (HPController.getPreferenceBoolean(0,
				Constants.KEY_EXTRA_SESSION_LOG, true)) {
			// Logs the request object, not a body.
			LoggerUtils.logMessage(request);
		}
		if(callBack != null)
			callBack.onRefresh();
		return validateResponce(response);
	}

	/**
	 * A null response passes through unchanged, and 200, 201 and 202 are returned as they are. Any
	 * other code runs the side effects below, shows an error dialog and throws
	 * HttpResponceException.
	 */
	protected HttpResponse validateResponce(HttpResponse response)
			throws HttpResponceException {
		if (response != null
				&& response.getStatusLine().getStatusCode() != HttpStatus.SC_OK
				&& response.getStatusLine().getStatusCode() != HttpStatus.SC_CREATED
				&& response.getStatusLine().getStatusCode() != HttpStatus.SC_ACCEPTED) {

			// Status 927 stops the sync manager, pauses the application's service and stops
			// JobSyncService, and then still falls through to the error dialog and exception.
			if (response.getStatusLine().getStatusCode() == 927) 
			{
				SyncManager.getInstance().onDestroy();
				HPApplication.getInstance().pauseService();
				HPApplication.getInstance().stopService(
						new Intent(HPApplication.getContext(), JobSyncService.class));
			}
			// On 401 the model and front components are reset, the user is logged out, and
			// LoginActivity opens in a cleared task. The screen manager's history is then emptied,
			// and the error dialog and exception still follow.
			if (response.getStatusLine().getStatusCode() == 401) 
			{
				HPModel.restart();
				HPFrontManager.getInstance().restartComponents();
				HPApplication.getInstance().logout();
				
				Intent intent = new Intent(HPApplication.getContext(), LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				HPApplication.getContext().startActivity(intent);
				
				ScreenManager.getInstance().cleanPreviousActivity();
				ScreenManager.getInstance().clearPrevIntentQueue();
			}

			response.getStatusLine().getStatusCode();
			System.err.println("=== RESPONSE CODE " + response.getStatusLine().getStatusCode());
			HttpEntity entity = response.getEntity();
			try {
				// A body is parsed only for a positive length; a length of zero or an unknown
				// length (-1) takes the status-only dialog. If the JSON has no errorMessage,
				// getString throws before any dialog appears, and the status-code exception after
				// the try is thrown instead.
				if (entity != null && entity.getContentLength() > 0) {
					String responseString = convertStreamToString(entity
							.getContent());
					JSONObject object = new JSONObject(responseString);
					DialogUtils.createErrorDialog(HPModel.getInstance()
							.getCurrentActivity(),
							HPApplication.getInstance().getResources()
									.getString(R.string.dialog_er_title_error),
							object.getString("errorMessage"));
					// This exception is thrown inside the try but is not one of the caught types,
					// so it reaches the caller. Parse, IO and JSON failures are printed, and a
					// status-code exception is then thrown after the try.
					throw new HttpResponceException(
							object.getString("errorMessage"));
				} else {
					DialogUtils.createErrorDialog(
							HPModel.getInstance().getCurrentActivity(),
							HPApplication.getInstance().getResources()
									.getString(R.string.dialog_er_title_error),
							new HttpResponceException(response
									.getStatusLine().getStatusCode())
									.getMessage());
					throw new HttpResponceException(response
							.getStatusLine().getStatusCode());
				}
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			throw new HttpResponceException(response
					.getStatusLine().getStatusCode());
		}
		return response;
	}
	
	/**
	 * Logs out before resetting the model and front components, then opens LoginActivity in a
	 * cleared task. Unlike the 401 path in validateResponce, it does not clear ScreenManager's
	 * history.
	 */
	protected void interruptSession(){
		HPApplication.getInstance().logout();
		
		HPModel.restart();
		HPFrontManager.getInstance().restartComponents();
		Intent intent = new Intent(HPApplication.getContext(), LoginActivity.class);			
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		HPApplication.getContext().startActivity(intent);
	}

	/**
	 * Joins lines with "\n" and drops the final line break, e.g. "a\r\nb\n" becomes "a\nb". Bytes
	 * are read with the default charset. A read error returns the text read so far. The stream is
	 * always closed.
	 */
	protected String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		boolean isFirst = true;
		try {
			while ((line = reader.readLine()) != null) {
				if (isFirst)
					isFirst = false;
				else
					sb.append("\n");
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Two dates give "dates=D1,D2" and an empty list gives "dates=", each date formatted with the
	 * format_date resource. The result is not URL-encoded.
	 */
	protected String convertListDatesToString(List<DateEx> dates) {
		String url = "dates=";
		Iterator<DateEx> it = dates.iterator();
		if (it.hasNext()) {
			DateEx date = (DateEx) it.next();
			url += DateUtil.formatDate(date, R.string.format_date);
		}
		while (it.hasNext()) {
			DateEx date = (DateEx) it.next();
			url += ("," + DateUtil.formatDate(date, R.string.format_date));
		}
		return url;
	}

	protected String convertTwoDateToString(DateEx dateFrom, DateEx dateTo) {
		return "dateFrom=" + DateUtil.formatDate(dateFrom, R.string.format_date)
				+ "&dateTo=" + DateUtil.formatDate(dateTo, R.string.format_date);
	}
	
	/**
	 * Starts a query with "?", so url must not already carry one; a null token returns url
	 * unchanged.
	 */
	protected String addTransactionToken(String url, String transactionToken){
		if (transactionToken != null) {
			return url
					+ "?"
					+ HPApplication.getInstance().getResources()
							.getString(R.string.transaction_token)
					+ "=" + transactionToken;
		}
		return url;
	}

	/**
	 * Static and independent of the instance methods: no network or online-mode check, a default
	 * client with no timeout set here, a form-encoded body instead of JSON, and language appended
	 * without encoding. Returns true only for status 200; any other status or an IO failure
	 * returns false.
	 */
	public static boolean restorePassword(String username, String email,
			String language) {
		boolean isRestored = false;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(HPController.getServerUrl()
				+ HPApplication.getInstance().getString(
						R.string.url_restore_password)
				+ "?"
				+ ResourceManager.getStringValue(R.string.language)
				+ "="
				+ language);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("email", email));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse response = httpclient.execute(httppost);
			Log.i("Restore password response", response.getStatusLine()
					.getStatusCode() + "");

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				isRestored = true;
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return isRestored;
	}

	/**
	 * Checks the network but not the online-mode flag, and neither logs nor notifies callBack. A
	 * null type throws NullPointerException at the switch. Only POST and PUT get a body, always
	 * built with getBuilderNullable; params null sends "{}".
	 */
	protected HttpResponse doSendData(String url, Map<String, Object> params,
			HttpConnectionType type, boolean isServerUrl)
			throws ServerConnectionException, HttpResponceException,
			InternetMissingConnectionException, OfflineModeException {
		checkInternetConnection();
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		HttpProtocolParams.setContentCharset(httpParameters, "utf-8");
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpRequest request = null;

		HttpResponse response = null;
		
		switch (type) {
		case POST:
			request = new HttpPost((isServerUrl ? HPController.getServerUrl() : "") + url);
			break;
		case GET:
			request = new HttpGet((isServerUrl ? HPController.getServerUrl() : "") + url);
			break;
		case DELETE:
			request = new HttpDelete((isServerUrl ? HPController.getServerUrl() : "") + url);
			break;
		case PUT:
			request = new HttpPut((isServerUrl ? HPController.getServerUrl() : "") + url);
		}
		// The request built above is cast to HttpRequestBase so the token headers can be added;
		// the POST or PUT cast below then picks the entity setter.
		HttpRequestBase request1 = addTokenAuth((HttpRequestBase)request);
		if (type.equals(HttpConnectionType.POST) || type.equals(HttpConnectionType.PUT)) {
			
			LinkedHashMap<String, Object> paramsMap = new LinkedHashMap<String, Object>();
			
			if (params != null) {
				paramsMap.putAll(params);
			}
			
			Gson gsonBuilder = JsonUtil.getBuilderNullable();
			
			String body = gsonBuilder.toJson(paramsMap);
			
			StringEntity entity;
			try {
				entity = new StringEntity(body, HTTP.UTF_8);
				entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
						REQUEST_CONTENT_TYPE));
				if (type.equals(HttpConnectionType.POST)) {
					((HttpPost)request1).setEntity(entity);
				} else {
					((HttpPut)request1).setEntity(entity);
				}
			} catch (UnsupportedCharsetException e) {
				
				// If processServerException returns, the request is sent without a body.
				ExceptionManager.processServerException(e);
			}
		}
		
		try {
			response = httpclient.execute(request1);
			
		} catch (ClientProtocolException e) {
			
			if (e.getCause() != null && e.getCause().toString().contains("Authentication challenge is empty") && !HPModel.getInstance().getIsInterruptSession()){
				interruptSession();
			} else {
				ExceptionManager.processServerException(e);
			}
		} catch (IOException e) {

			ExceptionManager.processServerException(e);
		}
		
		return validateResponce(response);
	}

	/**
	 * Appends the transaction token to the url and always prefixes the server address.
	 */
	protected HttpResponse doSendData(String url, Map<String, Object> params,
			String transactionToken, HttpConnectionType type)
			throws ServerConnectionException, HttpResponceException,
			InternetMissingConnectionException, OfflineModeException {
		return doSendData(addTransactionToken(url, transactionToken), params,
				type, true);
	}

	protected HttpResponse doSendData(String url, HttpConnectionType type, boolean isServerUrl)
			throws ServerConnectionException, HttpResponceException,
			InternetMissingConnectionException, OfflineModeException {
		return doSendData(url, null, type, isServerUrl);
	}

	/**
	 * url "x" and language "en" give "x?<language>=en"; a null language leaves "x" with no query.
	 */
	protected HttpResponse doSendData(String url, String language,
			HttpConnectionType type) throws ServerConnectionException,
			HttpResponceException, InternetMissingConnectionException,
			OfflineModeException {
		return doSendData(
				(language != null) ? url
						+ "?"
						+ addParameterToUrl(
								"",
								ResourceManager
										.getStringValue(R.string.language),
								language) : url, null, type, true);
	}

	/**
	 * Language comes before unixTime in the query; when both are null the plain url is sent with
	 * no "?".
	 */
	protected HttpResponse doSendData(String url, String unixTime,
			String language, HttpConnectionType type)
			throws ServerConnectionException, HttpResponceException,
			InternetMissingConnectionException, OfflineModeException {
		String temp = "";
		if (language != null) {
			temp = addParameterToUrl(temp,
					ResourceManager.getStringValue(R.string.language), language);
		}
		if (unixTime != null) {
			temp = addParameterToUrl(temp,
					ResourceManager.getStringValue(R.string.unix_time),
					unixTime);
		}
		return doSendData(
				(temp.length() > 0) ? url + "?" + temp : url, null, type, true);
	}

	/**
	 * A null value leaves url unchanged, and "&" is added only when url is non-empty: ("", "n",
	 * "v") gives "n=v", then ("n=v", "m", "w") gives "n=v&m=w". Values are not encoded, and url
	 * must not be null.
	 */
	private String addParameterToUrl(String url, String name, String value) {
		if (value != null) {
			if (url.length() > 0) {
				url += "&";
			}
			url += (name + "=" + value);
		}
		return url;
	}

	/**
	 * Called with no arguments after each core doPost or doGet attempt.
	 */
	public interface IServiceCallBack
	{
		public void onRefresh();
	}
}
