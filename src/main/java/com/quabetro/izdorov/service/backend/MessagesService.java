/*
 * Exchanges a user's messages with the backend: sending new messages, posting message updates, and
 * fetching message history or updates for a date range. The GET methods build their query text
 * from convertParamsToString, which adds the user id and an optional message limit around this
 * class's own convertTwoDateToString override. Responses are unwrapped from named keys such as
 * "RSShortInfoMessageTOs" or "RSMessageTOs" before being mapped to DTOs through JsonUtil. No state
 * is kept between calls.
 */
package com.quabetro.izdorov.service.backend;

import com.google.gson.JsonSyntaxException;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.UpdateMessageTOList;
import com.quabetro.izdorov.model.dto.message.MessageListTO;
import com.quabetro.izdorov.model.dto.message.MessageSummaryTO;
import com.quabetro.izdorov.model.dto.message.MessageTO;
import com.quabetro.izdorov.model.dto.short_.ShortInfoMessageTO;
import com.quabetro.izdorov.model.dto.short_.ShortMessageListTO;
import com.quabetro.izdorov.model.dto.short_.ShortMessageTO;
import com.quabetro.izdorov.model.ext.DateEx;
import com.quabetro.izdorov.service.ServerConnectorService;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.json.JsonUtil;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesService  extends ServerConnectorService {

    /**
     * Formats each non-null bound with the format_time resource. For example, both dates set give
     * "fromDate=F&toDate=T" and both null give "". All "Z" characters are then removed from the
     * combined text.
     */
    @Override
    protected String convertTwoDateToString(DateEx dateFrom, DateEx dateTo) {
        String str = "";
        if(dateFrom != null)
            str += "fromDate="+ DateUtil.formatDate(dateFrom, R.string.format_time);

        if(dateTo != null)
            str += "&toDate="+DateUtil.formatDate(dateTo, R.string.format_time);

        str = str.replace("Z", "");
        return str;
    }


    /**
     * Puts the user id first, then the date range, then the optional limit. For example, userId 7
     * with both dates and limit 20 gives "userId=7&fromDate=F&toDate=T&maxMessages=20". A null
     * userId is written as "userId=null".
     */
    protected String convertParamsToString(Long userId, DateEx dateFrom, DateEx dateTo, Long maxMessages) {
        String str = "userId="+userId+"&"+convertTwoDateToString(dateFrom,dateTo);
        if(maxMessages != null) {
            str += "&maxMessages="+maxMessages;
        }
        return str;
    }

    /**
     * Posts the messages under "RSMessageTOs". The response must hold an object under
     * "RSShortInfoMessageTOs", otherwise getJSONObject throws JSONException; its message list is
     * returned as mapped by ShortMessageListTO.
     */
    public List<ShortInfoMessageTO> sendMessages(MessageListTO messageListTO) throws ServerConnectionException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, JSONException {
        List<ShortInfoMessageTO> list = null;
        final Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("RSMessageTOs", messageListTO);
        final HttpResponse response = doPost(ResourceManager.getStringValue(R.string.url_messages_send_messages), params, false);
        final String resultForLog = convertStreamToString(response.getEntity().getContent());
        JSONObject jObject = new JSONObject(resultForLog);
        ShortMessageListTO shortMessageListTO = JsonUtil.getBuilder().fromJson(jObject.getJSONObject("RSShortInfoMessageTOs").toString(), ShortMessageListTO.class);
        list = shortMessageListTO.getMessageList();
        return list;
    }

    /**
     * Posts the updates wrapped under "RSUpdateMessageTOs"; the response body is not read.
     */
    public void updateMessages(UpdateMessageTOList updateMessageList) throws ServerConnectionException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException {
        final Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("RSUpdateMessageTOs", updateMessageList);

        doPost(ResourceManager.getStringValue(R.string.url_messages_update_messages), params, false);
    }

    /**
     * Returns null when "RSMessageTOs" is absent or JSON null. Otherwise that object is mapped
     * with JsonUtil's nullable builder rather than the plain one used elsewhere.
     */
    public MessageListTO getHistoryMessages(Long userId, DateEx dateFrom, DateEx dateTo, Long maxMessages) throws ServerConnectionException, IllegalStateException, IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, JsonSyntaxException, JSONException {
        String resultForLog = null;
        MessageListTO list = null;
        final HttpResponse response = doGet(ResourceManager.getStringValue(R.string.url_messages_history_messages), convertParamsToString(userId, dateFrom, dateTo, maxMessages));
            resultForLog = convertStreamToString(response.getEntity().getContent());
            JSONObject jObject = new JSONObject(resultForLog);
            if(!jObject.isNull("RSMessageTOs")) {
                JSONObject jObj = jObject.getJSONObject("RSMessageTOs");
                list = JsonUtil.getBuilderNullable().fromJson(jObj.toString(), MessageListTO.class);

            }
        return list;
    }

    /**
     * Declares only ServerConnectionException; any exception raised by the request or the parsing
     * is caught here and its stack trace printed.
     */
    public ShortMessageTO getUpdateMessages(Long userId, DateEx dateFrom, DateEx dateTo, Long maxMessages) throws ServerConnectionException{
        ShortMessageTO shortMessageTO = null;
        convertParamsToString(userId, dateFrom, dateTo, maxMessages);
        try {
            final HttpResponse response = doGet(ResourceManager.getStringValue(R.string.url_messages_get_update_messages), convertParamsToString(userId, dateFrom, dateTo, maxMessages));
            String responce = convertStreamToString(response.getEntity().getContent());
            JSONObject jObject = new JSONObject(responce);
            if (!jObject.isNull("RSShortMessageTOs")) {
                jObject.getJSONArray("list");
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shortMessageTO;
    }


    private MessageSummaryTO getMessageById(Long id) {
        return null;
    }

    private MessageTO getInboxMessages(Long userId, DateEx dateFrom, DateEx dateTo, Long maxMessages) {
        return null;
    }

    private MessageTO getOutboxMessages(Long userId, DateEx dateFrom, DateEx dateTo, Long maxMessages) {
        return null;
    }
}
