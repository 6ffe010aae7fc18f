/*
 * Loads calendar summaries and daily programs from the backend with GET requests. The query comes
 * from either a date range or a date list, and the daily-program calls also pass a language. Each
 * method parses the body into a JSONObject and looks up its named key, then returns its result
 * variable, which starts as null and is not reassigned. ServerConnectionException is rethrown to
 * the caller; any other failure, including a body that is not JSON, goes to
 * ExceptionManager.processServerException.
 */
package com.quabetro.izdorov.service.backend;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.controller.ExceptionManager;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.calendar.CalendarDailyProgramTO;
import com.quabetro.izdorov.model.dto.calendar.CalendarSummaryTO;
import com.quabetro.izdorov.model.ext.DateEx;
import com.quabetro.izdorov.service.ServerConnectorService;

import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class CalendarService extends ServerConnectorService {
	
	public CalendarSummaryTO loadAllSummaries(DateEx dateFrom, DateEx dateTo) throws ServerConnectionException {
		CalendarSummaryTO calendarSummaryTO = null;
		try {
			HttpResponse httpResponse = doGet(ResourceManager.getStringValue(R.string.url_calendar_load_all_summaries), convertTwoDateToString(dateFrom, dateTo));
			String responseText = convertStreamToString(httpResponse.getEntity().getContent());
			
			JSONObject jObject = new JSONObject(responseText);
			
			// getJSONObject throws when the key is missing or is not an object, so that case is
			// routed to ExceptionManager below.
			jObject.getJSONObject("wsCalendarSummaryTO");
		} 
		catch (ServerConnectionException e) {
			throw e;
		} 
		catch (Exception e) {
			// Catches JSON and IO failures from reading and parsing; if processServerException
			// returns normally, the method returns null.
			ExceptionManager.processServerException(e);
		}
		return calendarSummaryTO;
	}
	
	public CalendarSummaryTO loadAllExecutionSummariesForDates(List<DateEx> dates) throws ServerConnectionException {
		CalendarSummaryTO calendarSummaryTO = null;
		try {
			HttpResponse httpResponse = doGet(ResourceManager.getStringValue(R.string.url_calendar_load_all_execution_summaries_for_dates), convertListDatesToString(dates));
			String responseText = convertStreamToString(httpResponse.getEntity().getContent());
			JSONObject jObject = new JSONObject(responseText);
			// The isNull check skips the lookup when the key is absent or null, so only a
			// non-object value can throw here.
			if (!jObject.isNull("wsCalendarSummaryTO")) {
				jObject.getJSONObject("wsCalendarSummaryTO");
			}
		} 
		catch (ServerConnectionException e) {
			throw e;
		} 
		catch (Exception e) {
			ExceptionManager.processServerException(e);
		}
		return calendarSummaryTO;
	}
	
	public CalendarDailyProgramTO loadAllDailyPrograms(DateEx dateFrom, DateEx dateTo, String language) throws ServerConnectionException {
		CalendarDailyProgramTO calendarDailyProgramTO = null;
		try {
			HttpResponse httpResponse = doGet(ResourceManager.getStringValue(R.string.url_calendar_load_all_daily_programs), convertTwoDateToString(dateFrom, dateTo), language);
			String responseText = convertStreamToString(httpResponse.getEntity().getContent());
			JSONObject jObject = new JSONObject(responseText);
			// optJSONObject returns null instead of throwing, so a missing key raises no error.
			jObject.optJSONObject("wsCalendarDailyProgramTO");
		} 
		catch (ServerConnectionException e) {
			throw e;
		} 
		catch (Exception e) {
			ExceptionManager.processServerException(e);
		}
		return calendarDailyProgramTO;
	}
	
	public CalendarDailyProgramTO loadAllDailyProgramsForDates(List<DateEx> dates, String language)throws ServerConnectionException {
		CalendarDailyProgramTO calendarDailyProgramTO = null;
		try {
			HttpResponse httpResponse = doGet(ResourceManager.getStringValue(R.string.url_calendar_load_all_daily_programs_for_dates), convertListDatesToString(dates), language);
			String responseText = convertStreamToString(httpResponse.getEntity().getContent());
			JSONObject jObject = new JSONObject(responseText);
			// the response is parsed but not converted into a CalendarDailyProgramTO
			jObject.optJSONObject("wsCalendarDailyProgramTO");
		} 
		catch (ServerConnectionException e) {
			throw e;
		} 
		catch (Exception e) {
			ExceptionManager.processServerException(e);
		}
		return calendarDailyProgramTO;
	}
}
