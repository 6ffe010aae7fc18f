/*
 * Runs the app's reminder paths end to end under Robolectric. Each test registers a user on the
 * local Backend, puts doses or recommendations on the server, then does what the system would do:
 * fire a scheduled alarm's PendingIntent, broadcast BOOT_COMPLETED or deliver a GCM message. It
 * then checks the posted notifications, the alarm times and the day list. Robolectric's
 * application only records started services, so runStarted takes the recorded intents and calls
 * onHandleIntent itself. The helpers all read the same application AlarmManager and
 * NotificationManager, and clockAt changes the JVM's default time zone, which the @After method
 * undoes.
 */
package com.quabetro.izdorov.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gcm.GCMBaseIntentService;
import com.quabetro.izdorov.AppTest;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.StartApp;
import com.quabetro.izdorov.activity.MainActivity;
import com.quabetro.izdorov.activity.PrepareActivity;
import com.quabetro.izdorov.activity.ProgrForTodayActivity;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.ext.CalendarView;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.fragment.tab.MBaseFragment;
import com.quabetro.izdorov.model.dto.token.GeneralClientInfoTO;
import com.quabetro.izdorov.model.enums.DayTime;
import com.quabetro.izdorov.model.ext.DateEx;
import com.quabetro.izdorov.service.backend.AuthorizationService;
import com.quabetro.izdorov.service.backend.RemindersService;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.NotificationSoundUtils;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import backend.Backend;
import backend.Expert;

/**
 * Reminders and notifications as their hosts start them: the medication alarms, the reboot, the
 * app's repeating alarm, push messages and the programme for today, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest extends AppTest {

	@Before
	public void startBackend() throws Exception {
		// A new server for each test, so alarms, doses and users never carry over from one test to
		// the next.
		Backend.start();
		// Every test logs in with this login and password, so they must match the StartApp.logIn
		// calls below.
		new AuthorizationService().registration(new GeneralClientInfoTO("anna", "secret1", "anna@example.org", "en"));
	}

	@After
	public void backToTheHostsTimeZone() {
		// With null, Java restores the zone the JVM started in, so a zone that clockAt set never
		// leaks into the next test.
		TimeZone.setDefault(null);
	}

	@Test
	public void aMedicationAlarmNotifiesTheDosesOfItsTimeAndItsTapOpensTheApp() throws Exception {
		MainActivity main = logInWithDoses();
		// Sound choice 2 must be the same number passed to getSoundId(2) when the expected sound
		// Uri is built below.
		HPController.savePreference(0, Constants.KEY_DAY_TIME_REMINDER_SOUND, 2);
		fire("M");

		// Medication notifications use the time of day's number as their id, so the morning and
		// the evening ones replace only themselves.
		Notification shown = notification(DayTime.M.getNum());
		assertEquals(text(R.string.app_name), shadowOf(shown).getContentTitle().toString());
		// Only the morning dose is listed; the afternoon Ibuprofen stored by logInWithDoses is
		// left out.
		assertEquals("Paracetamol", shadowOf(shown).getContentText().toString());
		assertEquals(Uri.parse("android.resource://" + main.getPackageName() + "/" + NotificationSoundUtils.getSoundId(2)),
				shown.sound);
		// fire cancelled the alarm before sending it, so an alarm found here must have been set
		// again by the receiver.
		assertEquals("09:00", alarm("M"));

		shown.contentIntent.send();
		// The tap goes through PrepareActivity first; followTo waits up to the given milliseconds
		// for the next activity.
		Activity prepare = StartApp.followTo(main, PrepareActivity.class, 3000);
		assertTrue(prepare.getIntent().getBooleanExtra("AUTO_LOGIN_MEDICAMENT_NOTIFICATION", false));
		assertEquals(MainActivity.class, StartApp.followTo(prepare, MainActivity.class, 8000).getClass());
	}

	@Test
	public void theNotificationsTapGoesOnToTheDayListWithTheDueDoses() throws Exception {
		MainActivity main = logInWithDoses();
		fire("M");
		// the app's process has ended since (with it open, the tap brings its task back)
		HPModel.restart();
		HPRuntimeModel.getInstance().cleanUp();

		notification(DayTime.M.getNum()).contentIntent.send();
		Activity prepare = StartApp.followTo(main, PrepareActivity.class, 3000);
		MainActivity opened = StartApp.followTo(prepare, MainActivity.class, 8000);
		StartApp.follow(opened, 2000);
		// it opens the medication tab on its month; its day button shows today's doses
		assertTrue(shown(opened, R.id.calendar) instanceof CalendarView);
		// The calendar is shown first; only the day button switches to the list of the day's
		// doses.
		bar(opened, R.id.day_button).performClick();
		StartApp.follow(opened, 1000);
		// Both times of day are listed, not only the morning of the alarm that was tapped.
		assertEquals(List.of("Morning", "Paracetamol 1", "Afternoon", "Ibuprofen 1"), dayList(opened));
	}

	@Test
	public void aRebootSetsTheMedicationAlarmsAgain() throws Exception {
		StartApp.logIn("anna", "secret1", true);
		// Morning and afternoon keep their defaults; the evening time is moved close to midnight
		// so its alarm must use the saved time.
		HPController.savePreference(0, Constants.KEY_DAY_TIME_EVENING, "23:59");
		// A reboot with no alarm fired beforehand checks that the boot path alone sets all three
		// alarms.
		reboot();
		assertEquals(List.of("09:00", "14:00", "23:59"), List.of(alarm("M"), alarm("N"), alarm("E")));
	}

	@Test
	public void theRepeatingAlarmLoadsTheServersChanges() throws Exception {
		MainActivity main = openDay();
		// The repeating alarm is found by its receiver class, not by a day-time extra like the
		// medication alarms.
		ShadowAlarmManager.ScheduledAlarm repeating = scheduled(AlarmManagerBroadcastReceiver.class);
		assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, repeating.interval);
		// The afternoon dose reaches the server only after the day was opened, so only the alarm's
		// load can bring it to the device.
		storeOnServer(today(), 102L, "N");

		// Sending the operation runs the receiver once, the way a single repeat of the alarm
		// would.
		repeating.operation.send();
		StartApp.follow(main, 3000);
		assertEquals(List.of("Afternoon", "Ibuprofen 1"), dayList(main));
	}

	@Test
	public void aPushOfAReminderNotifiesTheProgrammeForTheDay() throws Exception {
		StartApp.logIn("anna", "secret1", true);
		// The user id goes into loc-args below, as "<userId>,<date>".
		long user = HPController.getPreferenceLong(0, "userUID");
		// the app's process has ended since: no screen and no session
		HPModel.restart();
		HPRuntimeModel.getInstance().cleanUp();

		push("loc-key", "REMINDER.ud", "loc-args", user + ",2026-12-14");
		// With no screen open, the reminder push becomes a notification under its own fixed id.
		Notification shown = notification(Constants.PUSH_NOTIFICATION_REMINDER_ID);
		assertEquals(text(R.string.app_name), shadowOf(shown).getContentTitle().toString());
		// The date from loc-args is appended in brackets to the translated text.
		assertEquals(text(R.string.you_have_a_program_for_today) + "[2026-12-14]", shadowOf(shown).getContentText().toString());
	}

	@Test
	public void aPushOfChangesWithTheAppOpenLoadsThemIntoTheDayList() throws Exception {
		MainActivity main = openDay();
		long user = HPController.getPreferenceLong(0, "userUID");
		storeOnServer(today(), 102L, "N");

		// A push with userId and badge, without loc-key, announces changes rather than a reminder.
		push("userId", String.valueOf(user), "badge", "1");
		StartApp.follow(main, 3000);
		// With the app in front, no notification is posted; the changes are loaded straight into
		// the open list.
		assertEquals(null, shadowOf(notifications()).getNotification(Constants.PUSH_NOTIFICATION_ID.intValue()));
		assertEquals(List.of("Afternoon", "Ibuprofen 1"), dayList(main));
	}

	@Test
	public void aReminderPushWithTheAppOpenLoadsTheProgrammeForTodayMarksItSentAndItsScreenShowsIt() throws Exception {
		MainActivity main = logInWithDoses();
		long user = HPController.getPreferenceLong(0, "userUID");
		// The user needs an expert before the expert's recommendations belong to them.
		Expert.takeOn("anna");
		Expert.recommends("anna", "Walk", "Half an hour a day.", new SimpleDateFormat("yyyy-MM-dd").format(today()));
		// This recommendation is dated some other day, so the programme below lists only the one
		// for today.
		Expert.recommends("anna", "Swim", "Once a week.", "2024-03-01");

		push("loc-key", "REMINDER.ud", "loc-args", user + "," + new SimpleDateFormat("yyyy-MM-dd").format(today()));
		StartApp.follow(main, 2000);
		// marked sent for this device: the next load of the day answers none
		assertEquals(0, new RemindersService().loadAllDayReminders("en", new DateEx(),
				HPModel.getInstance().getSessionToken()).getReminderList().size());

		// The programme screen is opened by hand because the push itself only loads data when the
		// app is open.
		main.startActivityForResult(new Intent(main, ProgrForTodayActivity.class), 0);
		Activity programme = StartApp.follow(main, 1500);
		assertEquals(ProgrForTodayActivity.class, programme.getClass());
		// Two medicaments, each with its dose line and time of day, then the single recommendation
		// for today.
		assertEquals(List.of("Medicaments (2)", "Paracetamol", "1 tablet, Before meal", "Category:", "Morning",
				"Ibuprofen", "1 tablet, Before meal", "Category:", "Afternoon", "Go to programme",
				"Recommendations (1)", "Walk", "Go to programme"), texts(programme.findViewById(R.id.content)));
	}

	@Test
	public void theProgrammeForTodayModuleLoadsTheDaysRemindersAndGoesOnToTheirDayList() throws Exception {
		MainActivity main = (MainActivity) StartApp.logIn("anna", "secret1", true);
		// Nothing is synced here: the module must load both doses from the server itself.
		storeOnServer(today(), 101L, "M");
		storeOnServer(today(), 102L, "N");

		MBaseFragment programme = showModule(main, Constants.MODULE_ALL_PROGRAM);
		assertEquals(List.of("Medicaments (2)", "Paracetamol", "1 tablet, Before meal", "Category:", "Morning",
				"Ibuprofen", "1 tablet, Before meal", "Category:", "Afternoon", "Go to programme"),
				texts(programme.getView().findViewById(R.id.content)));
		// Taps the first "Go to programme" text found under the module's view.
		tapText(programme.getView(), "Go to programme");
		StartApp.follow(main, 1000);
		assertEquals(List.of("Morning", "Paracetamol 1", "Afternoon", "Ibuprofen 1"), dayList(main));
	}

	@Test
	public void aNewRegistrationIdIsStoredAndTheAppLogsInWithIt() throws Exception {
		StartApp.logIn("anna", "secret1", true);
		String token = HPModel.getInstance().getToken();
		// A registration broadcast from GCM carries the new id in the registration_id extra.
		Intent registration = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		registration.putExtra("registration_id", "reg-42");
		deliverToPushReceiver(registration);

		assertEquals("reg-42", HPController.getPreferenceString(0, "regID"));
		assertEquals("reg-42", HPModel.getInstance().getSessionToken());
		// The registration gets a new server token, so the old one must differ from the one now
		// held.
		assertTrue(!token.equals(HPModel.getInstance().getToken()));
		// the new token is the server's: it loads with it
		assertEquals(0, new RemindersService()
				.loadOneDayReminders("en", new DateEx()).getReminderList().size());
	}

	@Test
	public void aMedicationAlarmListsTheNotTakenDosesOfItsTimeOfDayTodayAndNothingWhenNoneIsDue() throws Exception {
		MainActivity main = openDay();
		// Two morning doses today (Paracetamol and Vitamin C), an afternoon one, and a morning one
		// tomorrow that the morning alarm must not include.
		storeOnServer(today(), 101L, "M");
		storeOnServer(today(), 201L, "M");
		storeOnServer(today(), 102L, "N");
		storeOnServer(DateUtil.addDays(today(), 1), 102L, "M");
		// The sync brings all four doses onto the device, including tomorrow's.
		pickMenu(main, text(R.string.menu_sync));
		// tomorrow's morning dose is on the device too
		pickDate(main, DateUtil.addDays(today(), 1));
		assertEquals(List.of("Morning", "Ibuprofen 1"), dayList(main));
		// Back to today so that doseRow below finds today's Paracetamol row.
		pickDate(main, today());

		fire("M");
		assertEquals("Paracetamol, Vitamin C", shadowOf(notification(DayTime.M.getNum())).getContentText().toString());
		// a dose taken in the day list is left out next time
		doseRow(main, "Paracetamol 1").findViewById(R.id.check_box).performClick();
		// Waits for the taken mark to be saved before the next alarm reads the doses.
		StartApp.follow(main, 1500);
		fire("M");
		assertEquals("Vitamin C", shadowOf(notification(DayTime.M.getNum())).getContentText().toString());
		// nothing is due in the evening: no notification, and the alarm is set again
		fire("E");
		assertEquals(null, shadowOf(notifications()).getNotification(DayTime.E.getNum()));
		// Even with nothing due, the receiver sets the evening alarm again at its default time.
		assertEquals("19:00", alarm("E"));
	}

	@Test
	public void theNextAlarmIsTodayWhileItsTimeIsAheadTomorrowOnceItHasPassedEarlierByTheAdvanceAndAtTheNextRepeat()
			throws Exception {
		StartApp.logIn("anna", "secret1", true);
		// The device clock reads 12:10, so the default morning 09:00 has passed while 14:00 and
		// 19:00 are still ahead.
		clockAt("12:10");
		// The reboot drops the alarms and sets them again, reading the clock in the zone that
		// clockAt chose.
		reboot();
		assertEquals(List.of("tomorrow 09:00", "today 14:00", "today 19:00"), nextAlarms());

		// an hour in advance (the last choice): the afternoon's 11:30 has passed
		HPController.savePreference(0, Constants.KEY_DAY_TIME_REMINDER, 12);
		HPController.savePreference(0, Constants.KEY_DAY_TIME_AFTERNOON, "12:30");
		reboot();
		// Every time moves one hour earlier: 09:00 becomes 08:00 and 19:00 becomes 18:00, and the
		// afternoon's 11:30 is before 12:10, so it goes to tomorrow.
		assertEquals(List.of("tomorrow 08:00", "tomorrow 11:30", "today 18:00"), nextAlarms());

		// three repeats 30 minutes apart: 11:00 comes again at 12:30; 10:00's repeats have all passed
		HPController.savePreference(0, Constants.KEY_DAY_TIME_REMINDER, 0);
		HPController.savePreference(0, Constants.KEY_DAY_TIME_REMINDER_COUNT, 3);
		HPController.savePreference(0, Constants.KEY_DAY_TIME_REMINDER_REPEAT, 6);
		HPController.savePreference(0, Constants.KEY_DAY_TIME_MORNING, "10:00");
		HPController.savePreference(0, Constants.KEY_DAY_TIME_AFTERNOON, "11:00");
		// The afternoon runs at 11:00, 11:30, 12:00 and 12:30; at 12:10 only 12:30 is ahead. The
		// morning's last repeat, 11:30, has passed, so it moves to tomorrow's 10:00.
		reboot();
		assertEquals(List.of("tomorrow 10:00", "today 12:30", "today 19:00"), nextAlarms());
	}

	/** Logs in, has the server hold a morning dose of Paracetamol and an afternoon one of Ibuprofen today, and syncs. */
	private static MainActivity logInWithDoses() throws Exception {
		MainActivity main = openDay();
		storeOnServer(today(), 101L, "M");
		storeOnServer(today(), 102L, "N");
		// Without this sync the device holds none of the doses, and a medication alarm would have
		// nothing to list.
		pickMenu(main, text(R.string.menu_sync));
		return main;
	}

	private static MainActivity openDay() throws Exception {
		MainActivity main = (MainActivity) StartApp.logIn("anna", "secret1", true);
		// The day button switches the opened tab from its calendar to the day list that dayList
		// reads.
		bar(main, R.id.day_button).performClick();
		StartApp.follow(main, 500);
		return main;
	}

	/** The scheduled alarm whose intent goes to the receiver. */
	private static ShadowAlarmManager.ScheduledAlarm scheduled(Class<?> receiver) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
			// Alarms are matched by the class that receives their saved intent; the first match is
			// returned.
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
				return alarm;
			}
		}
		throw new AssertionError("No alarm for " + receiver.getSimpleName());
	}

	/** The medication alarm of the time of day goes off: the system drops it and sends its intent. */
	private static void fire(String dayTime) throws Exception {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
			if (dayTime.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra(MedicamentNotificationBrodcastReciver.DAY_TIME))) {
				// The alarm is cancelled before it is sent, as a one-shot alarm is used up, so any
				// alarm left for that time afterwards is one the receiver set anew.
				alarms().cancel(alarm.operation);
				alarm.operation.send();
				// Idling the main looper runs the receiver that the broadcast reached before the
				// assertions read its results.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("No alarm " + dayTime);
	}

	/** When the morning, noon and evening alarms go off, such as "today 14:00" or "tomorrow 09:00". */
	private static List<String> nextAlarms() {
		List<String> next = new ArrayList<String>();
		// The outer loop over the times of day fixes the order of the list, whatever order the
		// alarms were scheduled in.
		for (String dayTime : List.of("M", "N", "E")) {
			for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
				if (dayTime.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra(MedicamentNotificationBrodcastReciver.DAY_TIME))) {
					// Whole days between the alarm's date and today, by integer division of the
					// milliseconds: an alarm dated the day after today gives 1 and is labelled
					// "tomorrow".
					long days = (DateUtil.initDate(new Date(alarm.triggerAtTime)).getTime() - today().getTime()) / (24 * 3600 * 1000L);
					next.add((days == 0 ? "today " : days == 1 ? "tomorrow " : days + " days on ") + alarm(dayTime));
				}
			}
		}
		return next;
	}

	/** The device reboots: every alarm ends, and the app's boot receiver starts setting them again. */
	private static void reboot() throws Exception {
		// Robolectric keeps scheduled alarms across the broadcast, so they are cancelled here as a
		// real reboot would clear them.
		dropAllAlarms();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The boot receiver runs while the looper idles and starts NotificationServise, which
		// runStarted then runs.
		shadowOf(Looper.getMainLooper()).idle();
		runStarted(NotificationServise.class);
	}

	/**
	 * The device is in the time zone whose clock now reads the time (HH:mm): the app reads the wall
	 * clock, which a test can't set. Set after the login, as ORMLite keeps a date format per thread
	 * made in the zone of its first use (the boot's path reads no dates from the database).
	 */
	private static void clockAt(String time) {
		// Minutes since midnight: "12:10" gives 12 * 60 + 10 = 730.
		int wanted = Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
		// The gap from the current UTC minute of the day, brought into -720..719. At 08:00 UTC
		// (480) the gap is 250, giving +04:10. At 23:00 UTC (1380), -650 % 1440 stays -650, then
		// (-650 + 2160) % 1440 - 720 = -650, giving -10:50.
		long offset = ((wanted - Instant.now().getEpochSecond() / 60 % 1440) % 1440 + 1440 + 720) % 1440 - 720;
		// Builds a custom ID such as "GMT+04:10"; seconds are ignored, so the local clock is off
		// from the wanted time by less than a minute.
		TimeZone.setDefault(TimeZone.getTimeZone(
				String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
	}

	/** A reboot ends every alarm. */
	private static void dropAllAlarms() {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
			alarms().cancel(alarm.operation);
		}
	}

	/** A GCM message with the given extras (name, value, ...), as GCM broadcasts it to the app. */
	private static void push(String... extras) throws Exception {
		Intent message = new Intent(GCMBaseIntentService.ACTION_MESSAGE);
		// Extras come in name/value pairs; an odd count makes extras[i + 1] go past the end of the
		// array.
		for (int i = 0; i < extras.length; i += 2) {
			message.putExtra(extras[i], extras[i + 1]);
		}
		// Every message carries the app's own sender id as its from extra, as one sent by that
		// sender would.
		message.putExtra("from", text(R.string.sender_id));
		deliverToPushReceiver(message);
	}

	private static void deliverToPushReceiver(Intent intent) throws Exception {
		// GCM broadcasts carry the app's package name as their category, which the push receiver's
		// intent filter matches.
		intent.addCategory(RuntimeEnvironment.getApplication().getPackageName());
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		// The broadcast only started GCMIntentService, so it is run here to get the push handled.
		runStarted(GCMIntentService.class);
	}

	/** Runs each start of the intent service so far with its intent, as the service's worker does. */
	private static void runStarted(Class<? extends IntentService> service) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		List<Intent> others = new ArrayList<Intent>();
		Intent started;
		// getNextStartedService removes each intent it returns, so the loop ends once every
		// recorded start has been taken.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (started.getComponent().getClassName().equals(service.getName())) {
				IntentService running = Robolectric.buildService(service, started).create().get();
				// onHandleIntent is protected, so reflection is used; the call runs on the test
				// thread, one start after another.
				Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(running, started);
				// Lets main-thread work posted by the handler run before the next start is
				// handled.
				shadowOf(Looper.getMainLooper()).idle();
			} else {
				others.add(started);
			}
		}
		// the other services stay started (StartApp.follow runs the sync service's jobs)
		for (Intent other : others) {
			// Taking intents off the queue removed these starts too, so they are started again for
			// a later StartApp.follow.
			app.startService(other);
		}
	}

	/** The visible texts under the view, in order. */
	private static List<String> texts(View view) {
		List<String> found = new ArrayList<String>();
		for (View text : views(view, TextView.class)) {
			// Hidden and empty texts are skipped, so the expected lists name only what the user
			// can read.
			if (text.isShown() && ((TextView) text).getText().length() > 0) {
				found.add(((TextView) text).getText().toString());
			}
		}
		return found;
	}

	private static AlarmManager alarms() {
		return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static Notification notification(int id) {
		Notification shown = shadowOf(notifications()).getNotification(id);
		// Failing with the id reads more clearly than the NullPointerException the callers would
		// hit on the shadow's null.
		if (shown == null) {
			throw new AssertionError("No notification " + id);
		}
		return shown;
	}
}
