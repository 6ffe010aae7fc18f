/*
 * Part of the stand-in for the app's backend server (see Backend): the user's other tests
 * (examinations of a category from catalogue.json, with a title, a description, a date and
 * attached files). They are created with a transaction token, updated and deleted, and loaded by
 * version: each change raises the user's version, and a load gives what changed after the version
 * the app has. Their files are uploaded as raw bytes and downloaded byte for byte.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLConnection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OtherTests {

	private static final String ITEMS = "other_tests_items";
	private static final Pattern ITEM = Pattern.compile(ITEMS + "/([^/]*)(/files)?");
	private static final Pattern FILE = Pattern.compile("other_tests_files/([^/]*)");
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]+)\"");

	private OtherTests() {
	}

	static Backend.Response handle(Backend.Request request, Backend.Store store) {
		Backend.Store.User user = request.user;
		String method = request.method;
		Matcher item = ITEM.matcher(request.path);
		Matcher file = FILE.matcher(request.path);
		if (request.path.equals(ITEMS) && method.equals("GET")) {
			return changedAfter(request, user);
		} else if (request.path.equals(ITEMS) && method.equals("POST")) {
			return create(request, user, store);
		} else if (item.matches()) {
			JsonObject test = user.otherTests.get(id(item.group(1)));
			if (test == null) {
				return Backend.Response.error(404, "No other test " + item.group(1));
			} else if (item.group(2) != null && method.equals("POST")) {
				return upload(request, test, user, store);
			} else if (item.group(2) == null && method.equals("PUT")) {
				return update(request.json().getAsJsonObject("WSOtherTestTO"), test, user, store);
			} else if (item.group(2) == null && method.equals("DELETE")) {
				return delete(test, user);
			}
		} else if (file.matches() && (method.equals("GET") || method.equals("DELETE"))) {
			return file(method, id(file.group(1)), user);
		}
		return null;
	}

	/**
	 * GET other_tests_items?unix_time=N: {"unixtime": the user's version, "response":[OtherTestTO]},
	 * the other tests changed after version N, a deleted one with active false (the app then drops
	 * its copy).
	 */
	private static Backend.Response changedAfter(Backend.Request request, Backend.Store.User user) {
		String clientVersion = request.query.get("unix_time");
		long after = clientVersion == null || clientVersion.equals("null") ? 0 : Long.parseLong(clientVersion);
		JsonArray changed = new JsonArray();
		for (Map.Entry<Long, JsonObject> test : user.otherTests.entrySet()) {
			if (user.otherTestVersions.get(test.getKey()) > after) {
				changed.add(test.getValue());
			}
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("unixtime", user.otherTestsVersion);
		answer.add("response", changed);
		return Backend.Response.json(answer);
	}

	/**
	 * POST other_tests_items?transaction_token=T {"WSOtherTestTO":{typeId, title, description,
	 * date}}: stores a new other test without files; answers {"WSOtherTestTO": it, with its id}.
	 */
	private static Backend.Response create(Backend.Request request, Backend.Store.User user, Backend.Store store) {
		if (!spend(request, store)) {
			return Backend.Response.error(403, "A new transaction token is required");
		}
		JsonObject to = request.json().getAsJsonObject("WSOtherTestTO");
		Backend.Response invalid = invalid(to, store);
		if (invalid != null) {
			return invalid;
		}
		JsonObject test = test(store.newId(), to, new JsonArray());
		changed(test, user);
		return Backend.Response.wrapped("WSOtherTestTO", test);
	}

	/** PUT other_tests_items/{id} {"WSOtherTestTO":...}: the fields the app sends replace the test's; files stay. */
	private static Backend.Response update(JsonObject to, JsonObject test, Backend.Store.User user,
			Backend.Store store) {
		if (!test.get("active").getAsBoolean()) {
			return Backend.Response.error(404, "The other test " + test.get("id") + " is deleted");
		}
		Backend.Response invalid = invalid(to, store);
		if (invalid != null) {
			return invalid;
		}
		changed(test(test.get("id").getAsLong(), to, test.getAsJsonArray("attachedFiles")), user);
		return Backend.Response.ok();
	}

	/** DELETE other_tests_items/{id}: the test and its files become inactive, the bytes go; once more, nothing. */
	private static Backend.Response delete(JsonObject test, Backend.Store.User user) {
		if (test.get("active").getAsBoolean()) {
			for (JsonElement file : test.getAsJsonArray("attachedFiles")) {
				file.getAsJsonObject().addProperty("active", false);
				user.otherTestFiles.remove(file.getAsJsonObject().get("id").getAsLong());
			}
			test.addProperty("active", false);
			changed(test, user);
		}
		return Backend.Response.ok();
	}

	/**
	 * POST other_tests_items/{id}/files?transaction_token=T, the file's raw bytes, with its name in
	 * the header Content-Disposition: filename="name". Keeps the bytes under a new file id, adds the
	 * file to the test's attachedFiles, and answers {"WSOtherTestAttachedFileTO":{id, generatedId
	 * (the name the server keeps it under), name, active}}.
	 */
	private static Backend.Response upload(Backend.Request request, JsonObject test, Backend.Store.User user,
			Backend.Store store) {
		String disposition = request.exchange.getRequestHeaders().getFirst(Backend.HEADER_DISPOSITION);
		Matcher name = FILE_NAME.matcher(disposition == null ? "" : disposition);
		if (!spend(request, store)) {
			return Backend.Response.error(403, "A new transaction token is required");
		} else if (!test.get("active").getAsBoolean()) {
			return Backend.Response.error(404, "The other test " + test.get("id") + " is deleted");
		} else if (!name.find()) {
			return Backend.Response.error(400, "No filename=\"...\" in the " + Backend.HEADER_DISPOSITION + " header");
		} else if (request.bytes.length == 0) {
			return Backend.Response.error(400, "The file is empty");
		}
		long id = store.newId();
		JsonObject file = new JsonObject();
		file.addProperty("id", id);
		file.addProperty("generatedId", id + "-" + name.group(1));
		file.addProperty("name", name.group(1));
		file.addProperty("active", true);
		test.getAsJsonArray("attachedFiles").add(file);
		user.otherTestFiles.put(id, request.bytes);
		changed(test, user);
		return Backend.Response.wrapped("WSOtherTestAttachedFileTO", file);
	}

	/**
	 * GET other_tests_files/{id}: the file's bytes as they were uploaded. DELETE: the file becomes
	 * inactive in its test's attachedFiles and the bytes go; once more does nothing.
	 */
	private static Backend.Response file(String method, Long id, Backend.Store.User user) {
		for (JsonObject test : user.otherTests.values()) {
			for (JsonElement element : test.getAsJsonArray("attachedFiles")) {
				JsonObject file = element.getAsJsonObject();
				if (id == null || file.get("id").getAsLong() != id) {
					continue;
				} else if (method.equals("GET") && user.otherTestFiles.containsKey(id)) {
					String type = URLConnection.guessContentTypeFromName(file.get("name").getAsString());
					return Backend.Response.file(user.otherTestFiles.get(id),
							type != null ? type : "application/octet-stream");
				} else if (method.equals("DELETE")) {
					if (user.otherTestFiles.remove(id) != null) {
						file.addProperty("active", false);
						changed(test, user);
					}
					return Backend.Response.ok();
				}
			}
		}
		return Backend.Response.error(404, "No file " + id);
	}

	/** The error for an other test that lacks a known category or a date; null when it is valid. */
	private static Backend.Response invalid(JsonObject to, Backend.Store store) {
		Set<Long> categories = new HashSet<Long>();
		for (JsonElement category : store.catalogue.getAsJsonArray("otherTestCategories")) {
			categories.add(category.getAsJsonObject().get("id").getAsLong());
		}
		Long typeId = Analyses.number(to, "typeId");
		if (!categories.contains(typeId)) {
			return Backend.Response.error(404, "No other test category " + typeId);
		} else if (Analyses.day(to, "date") == null) {
			return Backend.Response.error(400, "The other test has no date");
		}
		return null;
	}

	/** The OtherTestTO of an active test: the fields the app sends, with its id and files. */
	private static JsonObject test(long id, JsonObject to, JsonArray files) {
		JsonObject test = new JsonObject();
		test.addProperty("id", id);
		Account.copy(to, test, "typeId", "title", "description");
		test.addProperty("date", Analyses.day(to, "date"));
		test.addProperty("active", true);
		test.add("attachedFiles", files);
		return test;
	}

	/** Stores the test as the user's latest change. */
	private static void changed(JsonObject test, Backend.Store.User user) {
		long id = test.get("id").getAsLong();
		user.otherTests.put(id, test);
		user.otherTestVersions.put(id, ++user.otherTestsVersion);
		user.changed("otherTests", test.get("date").getAsString());
	}

	/** Uses up the request's transaction token: whether it was one this user got and had not used. */
	private static boolean spend(Backend.Request request, Backend.Store store) {
		String token = request.query.get("transaction_token");
		return token != null && store.transactionTokens.get(token) == request.user
				&& store.transactionTokens.remove(token) != null;
	}

	private static Long id(String text) {
		return text.matches("\\d{1,18}") ? Long.valueOf(text) : null;
	}
}
