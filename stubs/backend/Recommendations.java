/*
 * Part of the stand-in for the app's backend server (see Backend): the recommendations the user's
 * expert gives (a test stores them through add), kept as the RecommendationTOs the app loads, all
 * of them or those of some dates, and the user's answers to them: whether each was executed, and a
 * comment. Each new or answered recommendation shows in the changes feed on its date.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

final class Recommendations {

	/** The editStatus of a recommendation the expert has sent to the client (D is a draft). */
	private static final String SENT = "S";

	private Recommendations() {
	}

	/**
	 * For a test: stores a recommendation of the user's expert for the user, dated date
	 * (yyyy-MM-dd), not executed, with the lab analyses it names; answers its id.
	 */
	static long add(Backend.Store.User user, String name, String text, String date, String... analyses) {
		synchronized (Backend.class) {
			long id = Backend.store().newId();
			String day = LocalDate.parse(date).toString();
			JsonObject recommendation = new JsonObject();
			recommendation.addProperty("id", id);
			recommendation.addProperty("executed", false);
			recommendation.addProperty("expertId", user.expertId);
			recommendation.addProperty("clientId", user.userId);
			recommendation.addProperty("recommendationName", name);
			recommendation.addProperty("recommendationText", text);
			recommendation.addProperty("recommendationDate", day);
			recommendation.addProperty("editStatus", SENT);
			JsonArray analysList = new JsonArray();
			Arrays.stream(analyses).forEach(analysList::add);
			recommendation.add("analysList", analysList);
			user.recommendations.put(id, recommendation);
			user.changed("recommendations", day);
			return id;
		}
	}

	/**
	 * GET recommendations_all_recomendation?language=xx: {"List":[RecommendationTO]}, all the
	 * user's. GET recommendations_recommendations_for_dates?dates=D1,D2&language=xx: those of these
	 * dates. POST recommendations_update_client_recommendations {"WSRecommendationClientTOList":
	 * {"recommendationClientList":[{id, executed (true/false or 1/0), userComment}]}}: sets what each
	 * brings; answers {}. An unknown id changes none.
	 */
	static Backend.Response handle(Backend.Request request, Backend.Store store) {
		Backend.Store.User user = request.user;
		String path = request.path;
		if (path.equals("recommendations_all_recomendation")) {
			return Backend.Response.wrapped("List", list(user, null));
		} else if (path.equals("recommendations_recommendations_for_dates")) {
			List<String> dates = Arrays.asList(request.query.getOrDefault("dates", "").split(","));
			return Backend.Response.wrapped("List", list(user, dates));
		} else if (path.equals("recommendations_update_client_recommendations")) {
			return update(Backend.array(request.json().getAsJsonObject("WSRecommendationClientTOList")
					.get("recommendationClientList")), user);
		}
		return null;
	}

	/** The user's recommendations, or those dated one of the dates when they are given. */
	private static JsonArray list(Backend.Store.User user, List<String> dates) {
		JsonArray list = new JsonArray();
		for (JsonObject recommendation : user.recommendations.values()) {
			if (dates == null || dates.contains(recommendation.get("recommendationDate").getAsString())) {
				list.add(recommendation);
			}
		}
		return list;
	}

	private static Backend.Response update(JsonArray answers, Backend.Store.User user) {
		for (JsonElement answer : answers) {
			Long id = Analyses.number(answer.getAsJsonObject(), "id");
			if (!user.recommendations.containsKey(id)) {
				return Backend.Response.error(404, "No recommendation " + id);
			}
		}
		for (JsonElement element : answers) {
			JsonObject answer = element.getAsJsonObject();
			JsonObject recommendation = user.recommendations.get(Analyses.number(answer, "id"));
			if (answer.has("executed") && !answer.get("executed").isJsonNull()) {
				JsonPrimitive executed = answer.getAsJsonPrimitive("executed");
				recommendation.addProperty("executed",
						executed.isNumber() ? executed.getAsInt() != 0 : executed.getAsBoolean());
			}
			Account.copy(answer, recommendation, "userComment");
			user.changed("recommendations", recommendation.get("recommendationDate").getAsString());
		}
		return Backend.Response.ok();
	}
}
