/*
 * Part of the stand-in for the app's backend server (see Backend): the messages between a user and
 * the expert the user works with. The user's messages go to that expert; the expert's come from a
 * test through fromExpert. Each is kept as the history answers it, a MessageTO whose one link names
 * its sender and recipient, with the read and delete dates that the updates set.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Messages {

	/** A message's creation moment, as the app reads one with its time of day (format_time_type2). */
	private static final DateTimeFormatter MOMENT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
	/** The moments written the same way compare as text; the later id goes first within one. */
	private static final Comparator<JsonObject> NEWEST_FIRST = Comparator
			.comparing((JsonObject message) -> message.get("createDate").getAsString())
			.thenComparing(message -> message.get("id").getAsLong()).reversed();

	private Messages() {
	}

	/**
	 * For a test: stores an unread message from the user's expert to the user, created at date
	 * (yyyy-MM-dd, or yyyy-MM-ddTHH:mm[:ss[.SSS]]), and answers its id.
	 */
	static long fromExpert(Backend.Store.User user, String subject, String text, String date) {
		synchronized (Backend.class) {
			Backend.Store store = Backend.store();
			JsonObject expert = Account.expert(store, user.expertId);
			if (expert == null) {
				throw new IllegalStateException(user.username + " works with no expert");
			}
			JsonObject content = new JsonObject();
			content.addProperty("subject", subject);
			content.addProperty("text", text);
			LocalDateTime created = date.length() == 10 ? LocalDate.parse(date).atStartOfDay()
					: LocalDateTime.parse(date);
			JsonObject message = message(store, content, person(expert, user.expertId), person(user), created);
			user.messages.add(message);
			return message.get("id").getAsLong();
		}
	}

	static Backend.Response handle(Backend.Request request, Backend.Store store) {
		Backend.Store.User user = request.user;
		String path = request.path;
		if (path.equals("messages_history_messages")) {
			return history(request.query, user);
		} else if (path.equals("messages_send_messages")) {
			return send(Backend.array(request.json().getAsJsonObject("RSMessageTOs").get("messageList")), user, store);
		} else if (path.equals("messages_update_messages")) {
			return update(Backend.array(request.json().getAsJsonObject("RSUpdateMessageTOs").get("messageList")), user);
		}
		return null;
	}

	/**
	 * GET messages_history_messages?userId=U&fromDate=F&toDate=T[&maxMessages=N] (moments as
	 * yyyy-MM-ddTHH:mm:ss, either may be missing): {"RSMessageTOs":{"messageList":[MessageTO]}}, the
	 * user's messages created in that range, newest first, at most N.
	 */
	private static Backend.Response history(Map<String, String> query, Backend.Store.User user) {
		if (!String.valueOf(user.userId).equals(query.get("userId"))) {
			return Backend.Response.error(403, "These are not the messages of user " + query.get("userId"));
		}
		LocalDateTime from = moment(query.get("fromDate"), LocalDateTime.MIN);
		LocalDateTime to = moment(query.get("toDate"), LocalDateTime.MAX);
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject message : user.messages) {
			LocalDateTime created = LocalDateTime.parse(message.get("createDate").getAsString());
			if (!created.isBefore(from) && !created.isAfter(to)) {
				found.add(message);
			}
		}
		found.sort(NEWEST_FIRST);
		String max = query.get("maxMessages");
		JsonArray messageList = new JsonArray();
		found.stream().limit(max == null ? Long.MAX_VALUE : Long.parseLong(max)).forEach(messageList::add);
		JsonObject list = new JsonObject();
		list.add("messageList", messageList);
		return Backend.Response.wrapped("RSMessageTOs", list);
	}

	/**
	 * POST messages_send_messages {"RSMessageTOs":{"messageList":[{fromUserId, toUserId, parentId,
	 * subject, text}]}}: stores each as the user's message to the expert, created now, and answers
	 * {"RSShortInfoMessageTOs":{"messageList":[{id, createDate}]}} in the same order. A wrong one
	 * stores none.
	 */
	private static Backend.Response send(JsonArray sent, Backend.Store.User user, Backend.Store store) {
		JsonObject expert = Account.expert(store, user.expertId);
		if (expert == null) {
			return Backend.Response.error(409, "You work with no expert to write to");
		}
		for (JsonElement element : sent) {
			JsonObject to = element.getAsJsonObject();
			Long from = Analyses.number(to, "fromUserId");
			Long recipient = Analyses.number(to, "toUserId");
			Long parentId = Analyses.number(to, "parentId");
			if (Account.text(to, "text") == null || Account.text(to, "text").isEmpty()) {
				return Backend.Response.error(400, "A message needs a text");
			} else if (from != null && from != user.userId) {
				return Backend.Response.error(403, "You can't write as user " + from);
			} else if (recipient != null && !recipient.equals(user.expertId)) {
				return Backend.Response.error(400, "Your messages go to your expert " + user.expertId);
			} else if (parentId != null && find(user, parentId) == null) {
				return Backend.Response.error(404, "No message " + parentId);
			}
		}
		JsonArray answers = new JsonArray();
		for (JsonElement element : sent) {
			JsonObject message = message(store, element.getAsJsonObject(), person(user),
					person(expert, user.expertId), LocalDateTime.now());
			user.messages.add(message);
			JsonObject answer = new JsonObject();
			Account.copy(message, answer, "id", "createDate");
			answers.add(answer);
		}
		JsonObject list = new JsonObject();
		list.add("messageList", answers);
		return Backend.Response.wrapped("RSShortInfoMessageTOs", list);
	}

	/**
	 * POST messages_update_messages {"RSUpdateMessageTOs":{"messageList":[{id, sender:{id,
	 * senderDeleteDate}, recipients:[{id, readDate, recipientDeleteDate}]}]}}: the user, as the
	 * message's sender or recipient, sets those dates on it; answers {}. A wrong one changes none.
	 */
	private static Backend.Response update(JsonArray updates, Backend.Store.User user) {
		for (JsonElement element : updates) {
			Backend.Response refused = refused(element.getAsJsonObject(), user);
			if (refused != null) {
				return refused;
			}
		}
		for (JsonElement element : updates) {
			JsonObject update = element.getAsJsonObject();
			JsonObject message = find(user, Analyses.number(update, "id"));
			Account.copy(update.getAsJsonObject("sender"), message, "senderDeleteDate");
			for (JsonElement recipient : Backend.array(update.get("recipients"))) {
				Account.copy(recipient.getAsJsonObject(), link(message), "readDate", "recipientDeleteDate");
			}
		}
		return Backend.Response.ok();
	}

	/** The error for an update of a message that is not the user's to change that way; null when it is. */
	private static Backend.Response refused(JsonObject update, Backend.Store.User user) {
		Long id = Analyses.number(update, "id");
		JsonObject message = find(user, id);
		if (message == null) {
			return Backend.Response.error(404, "No message " + id);
		}
		JsonObject link = link(message);
		if (update.has("sender") && !(isUser(update.get("sender"), user) && isUser(link.get("sender"), user))) {
			return Backend.Response.error(403, "You did not send message " + id);
		}
		for (JsonElement recipient : Backend.array(update.get("recipients"))) {
			if (!isUser(recipient, user) || !isUser(link.get("recipient"), user)) {
				return Backend.Response.error(403, "Message " + id + " was not sent to you");
			}
		}
		return null;
	}

	/** A MessageTO with a new id, the content's parentId, subject and text, and its one link. */
	private static JsonObject message(Backend.Store store, JsonObject content, JsonObject sender,
			JsonObject recipient, LocalDateTime created) {
		JsonObject message = new JsonObject();
		message.addProperty("id", store.newId());
		Account.copy(content, message, "parentId", "subject", "text");
		message.addProperty("createDate", MOMENT.format(created));
		JsonObject link = new JsonObject();
		link.addProperty("id", store.newId());
		link.add("sender", sender);
		link.add("recipient", recipient);
		JsonArray links = new JsonArray();
		links.add(link);
		message.add("messageLinkList", links);
		return message;
	}

	/** The user as a message names its sender or recipient (ShortUserTO), with the card's first name. */
	private static JsonObject person(Backend.Store.User user) {
		JsonObject person = new JsonObject();
		person.addProperty("id", user.userId);
		person.addProperty("firstName", user.username);
		return person;
	}

	private static JsonObject person(JsonObject expert, long id) {
		JsonObject person = new JsonObject();
		person.addProperty("id", id);
		Account.copy(expert, person, "firstName", "lastName", "fatherName");
		return person;
	}

	private static JsonObject find(Backend.Store.User user, Long id) {
		for (JsonObject message : user.messages) {
			if (id != null && message.get("id").getAsLong() == id) {
				return message;
			}
		}
		return null;
	}

	private static JsonObject link(JsonObject message) {
		return message.getAsJsonArray("messageLinkList").get(0).getAsJsonObject();
	}

	private static boolean isUser(JsonElement person, Backend.Store.User user) {
		Long id = person.isJsonObject() ? Analyses.number(person.getAsJsonObject(), "id") : null;
		return id != null && id == user.userId;
	}

	private static LocalDateTime moment(String text, LocalDateTime otherwise) {
		return text == null || text.isEmpty() ? otherwise : LocalDateTime.parse(text);
	}
}
