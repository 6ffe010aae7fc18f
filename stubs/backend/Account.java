/*
 * Part of the stand-in for the app's backend server (see Backend): registration, login, password
 * restore and change, the profile, the business cards and their photos (small PNGs made here, the
 * user's at registration and the experts' with the store), the system configuration, transaction
 * tokens and the changes feed. A user works with an expert once one takes the user on.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

final class Account {

	private static final String PHOTOS = "static/photos/";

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
		to.addProperty("expertId", user.expertId);
		to.addProperty("workWithExpert", user.expertId != null);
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
		store.photos.put(photoFile(user), photo(photoFile(user)));
		store.users.put(username, user);
		return Backend.Response.ok();
	}

	/**
	 * The first of catalogue.json's experts takes the user on, as an expert does on the server side:
	 * from the next login on, the app works with that expert (messages go to the expert).
	 */
	static void takeOn(Backend.Store store, Backend.Store.User user) {
		JsonArray experts = Backend.array(store.catalogue.get("experts"));
		user.expertId = Analyses.number(experts.get(0).getAsJsonObject(), "id");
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
			card.addProperty("fatherName", "");
			card.addProperty("lastName", "");
			card.addProperty("email", user.email);
			card.addProperty("photoFile", photoFile(user));
			copy(user.profile, card, "birthDate");
			return Backend.Response.wrapped("WSBusinessCardClientTO", card);
		} else if (path.equals("user_business_card_expert_info")) {
			Long id = Analyses.number(request.json().getAsJsonObject("WSUserIdTO"), "userId");
			JsonObject expert = expert(store, id);
			if (expert != null) {
				expert = expert.deepCopy();
				for (String name : new String[] { "firstName", "fatherName", "lastName" }) {
					if (!expert.has(name)) {
						expert.addProperty(name, "");
					}
				}
			}
			return expert != null ? Backend.Response.wrapped("WSBusinessCardExpertTO", expert)
					: Backend.Response.error(404, "No expert " + id);
		} else if (path.startsWith(PHOTOS)) {
			byte[] photo = store.photos.get(path.substring(PHOTOS.length()));
			return photo != null ? Backend.Response.file(photo, "image/png")
					: Backend.Response.error(404, "No photo " + path.substring(PHOTOS.length()));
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

	/** The expert of that id among catalogue.json's, or null. */
	static JsonObject expert(Backend.Store store, Long id) {
		for (JsonElement expert : Backend.array(store.catalogue.get("experts"))) {
			if (id != null && id.equals(Analyses.number(expert.getAsJsonObject(), "id"))) {
				return expert.getAsJsonObject();
			}
		}
		return null;
	}

	/** The name of the user's photo, as the client's business card gives it. */
	private static String photoFile(Backend.Store.User user) {
		return "client-" + user.userId + ".png";
	}

	/** A small PNG of one colour, which its name sets, for the photo of that name. */
	static byte[] photo(String name) {
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		int colour = name.hashCode() & 0xFFFFFF;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, colour);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", png);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return png.toByteArray();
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
