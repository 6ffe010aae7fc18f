/*
 * Test helper that acts for the expert on the server side. It links a registered user to the
 * expert and stores messages and recommendations for that user, each time looking the user up by
 * username in Backend's store.
 */
package backend;

/**
 * For the tests: the catalogue's first expert takes a registered user on and sends that user
 * messages and recommendations, as the expert's side of the server would.
 */
public final class Expert {

	private Expert() {
	}

	/** The expert takes the user on; the app works with the expert from the user's next login. */
	public static void takeOn(String username) {
		// The store change is made while holding the Backend class monitor, so it is serialised
		// with any other code that locks that monitor.
		synchronized (Backend.class) {
			Account.takeOn(Backend.store(), user(username));
		}
	}

	/** Stores an unread message of the expert to the user (date as Messages.fromExpert takes it); answers its id. */
	public static long writes(String username, String subject, String text, String date) {
		return Messages.fromExpert(user(username), subject, text, date);
	}

	/** Stores a recommendation of the expert for the user, dated date (yyyy-MM-dd); answers its id. */
	public static long recommends(String username, String name, String text, String date, String... analyses) {
		return Recommendations.add(user(username), name, text, date, analyses);
	}

	private static Backend.Store.User user(String username) {
		return Backend.store().users.get(username);
	}
}
