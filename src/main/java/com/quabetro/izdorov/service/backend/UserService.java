/*
 * Client for user-related server endpoints. Each working public method looks up its URL in the
 * app's string resources and sends a request: either a GET with no parameters, or a POST whose
 * parameters are DTOs put by name into an insertion-ordered map. The methods that return data then
 * read the whole response body into a string and map one named JSON node to a DTO with the shared
 * JsonUtil builder. The class declares no fields, so these calls do not depend on one another or
 * on call order. The data-returning calls differ in how they handle failures: the short-info read
 * lets every exception propagate, while the business-card reads wrap most of them in
 * ServerConnectionException.
 */
package com.quabetro.izdorov.service.backend;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.GeneralClientShortTO;
import com.quabetro.izdorov.model.dto.GeneralExpertTO;
import com.quabetro.izdorov.model.dto.LanguageTO;
import com.quabetro.izdorov.model.dto.ModuleTO;
import com.quabetro.izdorov.model.dto.ProblemCategoryTO;
import com.quabetro.izdorov.model.dto.businesscard.BusinessCardClientTO;
import com.quabetro.izdorov.model.dto.businesscard.BusinessCardExpertTO;
import com.quabetro.izdorov.model.dto.expert.ExpertSpecialityTO;
import com.quabetro.izdorov.model.dto.list.ListClientsResultTO;
import com.quabetro.izdorov.model.dto.list.ListExpertsResultTO;
import com.quabetro.izdorov.model.dto.token.GeneralClientInfoTO;
import com.quabetro.izdorov.model.dto.user.UserIdShortTO;
import com.quabetro.izdorov.model.dto.user.UserIdTO;
import com.quabetro.izdorov.model.dto.user.UserListRequestTO;
import com.quabetro.izdorov.service.ServerConnectorService;
import com.quabetro.izdorov.utils.json.JsonUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserService extends ServerConnectorService {

	/**
	 * Метод предоставляет возможность добавить\обновить информацию
	 * пользователя.
	 * 
	 * @param generalClientInfo
	 *            информация о пользователе.
	 * @throws ServerConnectionException
	 *             ошибка коммуникации с сервером при вызове запроса
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws HttpResponceException
	 * @throws InternetMissingConnectionException
	 * @throws OfflineModeException
	 * @throws SocketTimeoutException
	 */
	public void addUpdateUserProfile(GeneralClientInfoTO generalClientInfo)
			throws ServerConnectionException, IllegalStateException, IOException, HttpResponceException,
			InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
		// LinkedHashMap keeps parameters in insertion order when iterated; here there is only one,
		// the profile under the key "generalClientInfo".
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("generalClientInfo", generalClientInfo);
		try {
			// The response is discarded, so success is signalled only by no exception reaching the
			// caller.
			doPost(ResourceManager.getStringValue(R.string.url_user_update_user_profile), params, null, false);

		} catch (ServerConnectionException e) {
			throw new HttpResponceException(e.getMessage());
		} catch (IllegalStateException e) {
			// An IllegalStateException from the request is rewrapped so callers receive it as a
			// ServerConnectionException with the original as cause.
			throw new ServerConnectionException(e);
		} catch (HttpResponceException e) {
			throw new ServerConnectionException(e.getMessage());
		}
	}

	/**
	 * Метод предоставляет возможность получить данные пользователя (лайт
	 * вариант).
	 * 
	 * @return
	 * @throws ServerConnectionException
	 * @throws JSONException
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws HttpResponceException
	 * @throws InternetMissingConnectionException
	 * @throws OfflineModeException
	 * @throws SocketTimeoutException
	 */
	public GeneralClientShortTO getGeneralClientShortInfo()
			throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException,
			InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {

		// The GET carries no parameters; the URL is read from string resources at call time.
		HttpResponse response = doGet(ResourceManager.getStringValue(R.string.url_user_general_client_short_info),
				null);

		// The entire body is buffered into one string before any JSON parsing starts.
		String responce = convertStreamToString(response.getEntity().getContent());
		// This endpoint wraps the record in an array under "generalClientShortInfo"; if that key
		// is absent or not an array, a JSONException is thrown.
		JSONArray arrJson = new JSONObject(responce).getJSONArray("generalClientShortInfo");
		// Only the first element is mapped and any further elements are ignored; an empty array
		// makes get(0) throw JSONException, which reaches the caller because this method has no
		// try block.
		GeneralClientShortTO resultObj = JsonUtil.getBuilder().fromJson(arrJson.get(0).toString(),
				GeneralClientShortTO.class);
		return resultObj;
	}

	/**
	 * Метод предоставляет возможность получить "визитку" клиента.
	 * 
	 * @param userIdShortTO
	 *            id клиента.
	 * @return
	 * @throws ServerConnectionException
	 * @throws JSONException
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws HttpResponceException
	 * @throws InternetMissingConnectionException
	 * @throws OfflineModeException
	 * @throws SocketTimeoutException
	 */
	public BusinessCardClientTO getBusinessCardClientInfo(UserIdShortTO userIdShortTO)
			throws ServerConnectionException, JSONException, IllegalStateException, IOException, HttpResponceException,
			InternetMissingConnectionException, OfflineModeException, SocketTimeoutException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		// The client id is sent under the key "WSUserIdTO".
		params.put("WSUserIdTO", userIdShortTO);

		try {
			HttpResponse response = doPost(ResourceManager.getStringValue(R.string.url_user_business_card_client_info),
					params, null, false);
			String responce = convertStreamToString(response.getEntity().getContent());
			JSONObject jObject = new JSONObject(responce);
			// Unlike the short-info call, this response holds a single object under
			// "WSBusinessCardClientTO" rather than an array; a missing key throws JSONException,
			// which the catch below converts.
			JSONObject object = jObject.getJSONObject("WSBusinessCardClientTO");
			BusinessCardClientTO resultObject = JsonUtil.getBuilder().fromJson(object.toString(),
					BusinessCardClientTO.class);
			return resultObject;
		} catch (IllegalStateException e) {
			// IllegalState, IO, HTTP and JSON failures are each wrapped in
			// ServerConnectionException with the cause kept. InternetMissingConnectionException
			// and OfflineModeException are not caught, so they pass through unchanged.
			throw new ServerConnectionException(e);
		} catch (IOException e) {
			throw new ServerConnectionException(e);
		} catch (HttpResponceException e) {
			throw new ServerConnectionException(e);
		} catch (JSONException e) {
			throw new ServerConnectionException(e);
		}
	}

	/**
	 * Метод предоставляет возможность получить "визитку" эксперта.
	 * 
	 * @param userIdShortTO
	 *            id эксперта.
	 * @return
	 * @throws ServerConnectionException
	 * @throws OfflineModeException
	 * @throws InternetMissingConnectionException
	 */
	public BusinessCardExpertTO getBusinessCardExpertInfo(UserIdShortTO userIdShortTO)
			throws ServerConnectionException, InternetMissingConnectionException, OfflineModeException {
		// The request uses the same key, "WSUserIdTO", as the client business-card call.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("WSUserIdTO", userIdShortTO);
		try {
			HttpResponse response = doPost(ResourceManager.getStringValue(R.string.url_user_business_card_expert_info),
					params, null, false);
			String responce = convertStreamToString(response.getEntity().getContent());
			JSONObject jObject = new JSONObject(responce);
			// The expert card is read from the "WSBusinessCardExpertTO" object in the response.
			JSONObject object = jObject.getJSONObject("WSBusinessCardExpertTO");
			BusinessCardExpertTO resultObj = JsonUtil.getBuilder().fromJson(object.toString(),
					BusinessCardExpertTO.class);
			return resultObj;
		} catch (IllegalStateException e) {
			// The signature declares only ServerConnectionException,
			// InternetMissingConnectionException and OfflineModeException, so every other checked
			// failure from the request or the parsing has to be converted here.
			throw new ServerConnectionException(e);
		} catch (IOException e) {
			throw new ServerConnectionException(e);
		} catch (HttpResponceException e) {
			throw new ServerConnectionException(e);
		} catch (JSONException e) {
			throw new ServerConnectionException(e);
		}
	}

	/**
	 * Метод предоставляет возможность изменить пароль пользователю.
	 * 
	 * @param generalClientInfo
	 *            данные с паролем клиента.
	 * @throws ServerConnectionException
	 * @throws InternetMissingConnectionException
	 * @throws OfflineModeException
	 */
	public void changeUserPassword(GeneralClientInfoTO generalClientInfo) throws ServerConnectionException,
			InternetMissingConnectionException, OfflineModeException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		// The new password travels in the same GeneralClientInfoTO type, under the same key, as
		// the profile update.
		params.put("generalClientInfo", generalClientInfo);
		try {
			doPost(ResourceManager.getStringValue(R.string.url_user_change_user_password), params, null, false);
		} catch (IllegalStateException e) {
			// The response is ignored; IllegalStateException and HttpResponceException are both
			// wrapped in ServerConnectionException.
			throw new ServerConnectionException(e);
		} catch (HttpResponceException e) {
			throw new ServerConnectionException(e);
		}
	}

	private ListExpertsResultTO listExperts(UserListRequestTO requestParameters) {
		return null;
	}

	private ListClientsResultTO listClients(UserListRequestTO requestParameters) {
		return null;
	}

	private GeneralExpertTO getGeneralExpertInfo(UserIdTO userIdTO) {
		return null;
	}

	private BusinessCardClientTO getGeneralClientInfo(UserIdTO userIdTO) {
		return null;
	}

	private List<ProblemCategoryTO> getProblemCategories(String locale) {
		return null;
	}

	private List<LanguageTO> getLanguages(String locale) {
		return null;
	}

	private List<ExpertSpecialityTO> getSpecialities(String locale) {
		return null;
	}

	private Long getExpertCount() {
		return null;
	}

	private Long getClientCount() {
		return null;
	}

	private Long getClientWithoutExpertCount() {
		return null;
	}

	public String updateModules(Long userId, String moduleIds) {
		return null;
	}

	public String changeUserPhoto(Long userId, String photo, String avatar) {
		return null;
	}

	public List<ModuleTO> getBaseModules(String problemCategoryIds, String specialityIds) {
		return null;
	}

}
