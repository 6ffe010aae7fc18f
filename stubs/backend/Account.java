/*
 * Part of the stand-in for the app's backend server (see Backend): registration, login, password
 * restore and change, the profile, the business cards, the system configuration, transaction
 * tokens and the changes feed.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

final class Account {

	private Account() {
	}

	/** POST authenticate, with Basic credentials: answers a new token and the user's profile. */
	static Backend.Response authenticate(Backend.Request request, Backend.Store store) {
		String credentials = Backend.basicCredentials(
				request.exchange.getRequestHeaders().getFirst(Backend.HEADER_AUTHENTICATION));
		int colon = credentials == null ? -1 : credentials.indexOf(':');
		if (colon < 0) {
			return Backend.Response.error(403, "Login and password are required");
		}
		Backend.Store.User user = store.users.get(credentials.substring(0, colon));
		if (user == null) {
			return Backend.Response.error(403, "Unknown user");
		}
		if (!user.password.equals(credentials.substring(colon + 1))) {
			return Backend.Response.error(403, "Wrong password");
		}
		JsonObject to = user.profile.deepCopy();
		to.addProperty("token", store.newToken(user));
		to.addProperty("username", user.username);
		to.addProperty("userId", user.userId);
		to.addProperty("userType", "CLIENT");
		to.addProperty("displayName", user.username);
		to.addProperty("workWithExpert", false);
		to.addProperty("email", user.email);
		to.addProperty("staticDataBaseUrl", "http://" + Backend.HOST + ":" + Backend.PORT + "/static");
		return Backend.Response.wrapped("wsTokenAuthenticationTO", to);
	}

	/** POST register {"generalClientInfo":{username,password,email,language}}. */
	static Backend.Response register(Backend.Request request, Backend.Store store) {
		JsonObject info = request.json().getAsJsonObject("generalClientInfo");
		String username = text(info, "username");
		String password = text(info, "password");
		if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
			return Backend.Response.error(400, "Login and password are required");
		}
		if (store.users.containsKey(username)) {
			return Backend.Response.error(409, "This login is already taken");
		}
		Backend.Store.User user = new Backend.Store.User();
		user.userId = store.newId();
		user.username = username;
		user.password = password;
		user.email = text(info, "email");
		user.language = text(info, "language");
		user.createdMoment = System.currentTimeMillis() / 1000L;
		store.users.put(username, user);
		return Backend.Response.ok();
	}

	/** POST restore_password, form-encoded username and email: 200 when they belong together. */
	static Backend.Response restorePassword(Backend.Request request, Backend.Store store) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : request.body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		Backend.Store.User user = store.users.get(form.get("username"));
		if (user == null || user.email == null || !user.email.equalsIgnoreCase(form.get("email"))) {
			return Backend.Response.error(404, "No user with this login and e-mail");
		}
		return Backend.Response.ok();
	}

	/** The requests of a logged-in user that this part serves, or null for another part's. */
	static Backend.Response handle(Backend.Request request, Backend.Store store) {
		Backend.Store.User user = request.user;
		String path = request.path;
		if (path.equals("user_update_user_profile")) {
			JsonObject info = request.json().getAsJsonObject("generalClientInfo");
			copy(info, user.profile, "height", "weight", "activity", "birthDate");
			if (info.has("gender") && !info.get("gender").isJsonNull()) {
				user.profile.addProperty("gender", info.get("gender").getAsInt() == 2 ? "F" : "M");
			}
			if (text(info, "email") != null) {
				user.email = text(info, "email");
			}
			return Backend.Response.ok();
		} else if (path.equals("user_change_user_password")) {
			String password = text(request.json().getAsJsonObject("generalClientInfo"), "password");
			if (password == null || password.isEmpty()) {
				return Backend.Response.error(400, "The new password is empty");
			}
			user.password = password;
			return Backend.Response.ok();
		} else if (path.equals("user_business_card_client_info")) {
			JsonObject card = new JsonObject();
			card.addProperty("firstName", user.username);
			card.addProperty("email", user.email);
			copy(user.profile, card, "birthDate");
			return Backend.Response.wrapped("WSBusinessCardClientTO", card);
		} else if (path.equals("user_business_card_expert_info")) {
			String id = text(request.json().getAsJsonObject("WSUserIdTO"), "userId");
			for (JsonElement expert : Backend.array(store.catalogue.get("experts"))) {
				if (expert.getAsJsonObject().get("id").getAsString().equals(id)) {
					return Backend.Response.wrapped("WSBusinessCardExpertTO", expert);
				}
			}
			return Backend.Response.error(404, "No expert " + id);
		} else if (path.equals("system_configuration")) {
			JsonObject configuration = new JsonObject();
			configuration.addProperty("youwellShop", true);
			return Backend.Response.wrapped("response", configuration);
		} else if (path.equals("transction_token")) {
			String token = UUID.randomUUID().toString();
			store.transactionTokens.put(token, user);
			JsonObject to = new JsonObject();
			to.addProperty("transactionToken", token);
			return Backend.Response.json(to);
		} else if (path.equals("changes_changes_from_time_moment")) {
			return changes(request, user);
		}
		return null;
	}

	/**
	 * GET changes_changes_from_time_moment?timeMoment=S&token=T: with 0 it answers where this user's
	 * changes start; otherwise, per area, the dates whose data changed at or after that moment (Unix
	 * seconds; the second of the last answer comes again rather than being lost), each shown on the
	 * app's Changes screen, and isProgramChangesPresent when there are any. The app then reloads
	 * those dates.
	 */
	private static Backend.Response changes(Backend.Request request, Backend.Store.User user) {
		long from = Long.parseLong(request.query.get("timeMoment"));
		if (from == 0) {
			from = user.createdMoment;
		}
		JsonObject changes = new JsonObject();
		for (String area : new String[] { "actions", "medications", "nutritions", "measurements", "labAnalysis",
				"recommendations", "otherTests" }) {
			JsonArray dateList = new JsonArray();
			Map<String, Long> changed = user.changes.getOrDefault(area, new TreeMap<String, Long>());
			for (Map.Entry<String, Long> change : changed.entrySet()) {
				if (change.getValue() >= from) {
					JsonObject date = new JsonObject();
					date.addProperty("show", true);
					date.addProperty("date", change.getKey());
					dateList.add(date);
				}
			}
			JsonObject dates = new JsonObject();
			dates.addProperty("isMetaChangesPresent", false);
			dates.addProperty("isProgramChangesPresent", dateList.size() > 0);
			dates.add("dateList", dateList);
			changes.add(area, dates);
		}
		JsonObject to = new JsonObject();
		to.addProperty("fromTimeMoment", from);
		to.addProperty("toTimeMoment", System.currentTimeMillis() / 1000L);
		to.add("changes", changes);
		return Backend.Response.wrapped("changesFromTimeMoment", to);
	}

	static String text(JsonObject object, String name) {
		return object == null || !object.has(name) || object.get(name).isJsonNull() ? null
				: object.get(name).getAsString();
	}

	static void copy(JsonObject from, JsonObject to, String... names) {
		for (String name : names) {
			if (from != null && from.has(name) && !from.get(name).isJsonNull()) {
				to.add(name, from.get(name));
			}
		}
	}
}
