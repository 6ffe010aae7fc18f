/*
 * Robolectric tests that drive the app's job queue and sync screens from end to end. Each test
 * logs in through StartApp, then queues jobs on the SyncManager singleton or taps a button on the
 * sync module, and lets the looper run with StartApp.follow. It then checks the recorded run
 * order, the tables reached through the DAOs, the dialogs, and the services that were started or
 * stopped. startBackend runs before every test, so each test starts with one registered account.
 * Step records every execute and notifyUI call into a shared list, which turns queue order and
 * retries into plain strings. Private SyncManager and GenericDao members are reached by name
 * through ReflectionHelpers, so renaming them breaks these tests.
 */
package com.quabetro.izdorov.androidservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quabetro.izdorov.AppTest;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.StartApp;
import com.quabetro.izdorov.activity.ChangesActivity;
import com.quabetro.izdorov.activity.LoggerActivity;
import com.quabetro.izdorov.activity.MainActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.dto.labanalysis.AnalysisInstanceTO;
import com.quabetro.izdorov.model.dto.token.GeneralClientInfoTO;
import com.quabetro.izdorov.model.entity.changes.ChangeE;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.persistence.dao.changes.ChangeEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisTypeEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.UserLabAnalysisEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEntryEDao;
import com.quabetro.izdorov.service.AlarmManagerBroadcastReceiver;
import com.quabetro.izdorov.service.ServerConnectorService;
import com.quabetro.izdorov.service.backend.AuthorizationService;
import com.quabetro.izdorov.sync.Query;
import com.quabetro.izdorov.sync.job.Job;
import com.quabetro.izdorov.sync.job.sync.data.SyncLabAnalysisDataJob;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.ModuleUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.j256.ormlite.dao.Dao;

import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/** Background and manual sync, the changes, the session log and the sync broadcasts, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest extends AppTest {

	@Before
	public void startBackend() throws Exception {
		// Started first, because the registration on the next line is sent to it.
		Backend.start();
		// Creates the account that every test's StartApp.logIn("anna", "secret1", ...) signs in
		// with.
		new AuthorizationService().registration(new GeneralClientInfoTO("anna", "secret1", "anna@example.org", "en"));
	}

	@Test
	public void highJobsRunNewestFirstAndLowJobsInTheOrderTheyCame() throws Exception {
		MainActivity main = (MainActivity) StartApp.logIn("anna", "secret1", false);
		List<String> ran = new ArrayList<String>();
		// All four jobs are added before follow lets the looper run, so they sit in the queue
		// together and the queue's ordering, not the order of adding, decides the run order.
		SyncManager.getInstance().addJob(new Step("low 1", ran), Priority.LOW);
		SyncManager.getInstance().addJob(new Step("high 1", ran), Priority.HIGH);
		SyncManager.getInstance().addJob(new Step("low 2", ran), Priority.LOW);
		SyncManager.getInstance().addJob(new Step("high 2", ran), Priority.HIGH);
		StartApp.follow(main, 500);
		// Trace: HIGH jobs are taken newest first (high 2, then high 1) and LOW jobs oldest first
		// (low 1, then low 2). Each successful execute is followed at once by that job's notifyUI,
		// which adds the "shown" entry.
		assertEquals(List.of("high 2", "high 2 shown", "high 1", "high 1 shown", "low 1", "low 1 shown", "low 2", "low 2 shown"), ran);
	}

	@Test
	public void resultCodesDecideBetweenShowingRetryingAndGivingUp() throws Exception {
		MainActivity main = (MainActivity) StartApp.logIn("anna", "secret1", false);
		List<String> ran = new ArrayList<String>();
		// a server fault (200) and a lost connection (101) retry until the job succeeds; success shows the result
		SyncManager.getInstance().addJob(new Step("fault", ran, Job.RESULT_BACKEND_FAULT, Job.RESULT_NO_CONNECTION), Priority.LOW);
		// Step returns 200 on its first run, 101 on its second and RESULT_OK afterwards, so three
		// executes are expected and only the last is followed by notifyUI.
		StartApp.follow(main, 500);
		// Three runs and then one "shown": neither retrying code shows a result.
		assertEquals(List.of("fault", "fault", "fault", "fault shown"), ran);

		// a timeout fails without a retry; a bad answer (202) too, and tells the user
		ran.clear();
		// Both jobs are LOW, so the timeout runs before the bad answer.
		SyncManager.getInstance().addJob(new Step("timeout", ran, Job.RESULT_TIMEOUT), Priority.LOW);
		SyncManager.getInstance().addJob(new Step("bad answer", ran, Job.RESULT_BACKEND_BAD_RESPONSE), Priority.LOW);
		StartApp.follow(main, 500);
		// Each job appears once and neither has a "shown" entry, so neither code led to a retry or
		// to notifyUI.
		assertEquals(List.of("timeout", "bad answer"), ran);
		assertEquals(text(R.string.error_http_network), dialogText());
	}

	@Test
	public void status927StopsTheQueueAndLogoutEmptiesIt() throws Exception {
		MainActivity main = (MainActivity) StartApp.logIn("anna", "secret1", false);
		List<String> ran = new ArrayList<String>();
		// "after" is LOW and "927" is HIGH, so "927" runs first; "after" only stays out of the run
		// list if the stop empties the queue.
		SyncManager.getInstance().addJob(new Step("after", ran), Priority.LOW);
		SyncManager.getInstance().addJob(new Step("927", ran) {
			@Override
			public int execute() {
				// Records "927" before the status is checked, so the run is listed even though the
				// status makes it fail.
				super.execute();
				// The empty anonymous subclass only gives an instance to call validateResponce on
				// by reflection; the call is expected to throw for status 927, and the catch turns
				// that throw into a failed result.
				try {
					// the answer a server gives when it stops the client's sync
					ReflectionHelpers.callInstanceMethod(ServerConnectorService.class, new ServerConnectorService() {},
							"validateResponce", ReflectionHelpers.ClassParameter.from(org.apache.http.HttpResponse.class,
									new BasicHttpResponse(HttpVersion.HTTP_1_1, 927, "Stop")));
				} catch (RuntimeException expected) {
					// A bad response is not retried and shows nothing, so "927" stays the only
					// entry.
					return Job.RESULT_BACKEND_BAD_RESPONSE;
				}
				// Reached only if status 927 does not throw, in which case the later assertions
				// fail.
				return Job.RESULT_OK;
			}
		}, Priority.HIGH);
		// The finally block calls resumeService even when an assertion fails, so the stopped state
		// never carries into the second half.
		try {
			StartApp.follow(main, 500);
			assertEquals(List.of("927"), ran);
			// An empty queue shows that "after" was dropped rather than run later.
			assertEquals(0, queue().getSize());
			// The stop must reach the service itself, so the next stopped service is checked to be
			// JobSyncService.
			Intent stopped = shadowOf(main.getApplication()).getNextStoppedService();
			assertEquals(JobSyncService.class.getName(), stopped.getComponent().getClassName());
		} finally {
			HPApplication.getInstance().resumeService();
		}

		// Queued while no follow has run, so the job is still waiting when logout is called.
		SyncManager.getInstance().addJob(new Step("queued", ran), Priority.LOW);
		HPApplication.getInstance().logout();
		StartApp.follow(main, 300);
		assertEquals(0, queue().getSize());
		// "queued" never ran, so logout removed it without running it.
		assertEquals(List.of("927"), ran);
	}

	@Test
	public void whenTheNetworkComesBackTheStartUpJobsAreQueuedAndAFailedJobRunsAgain() throws Exception {
		MainActivity main = (MainActivity) StartApp.logIn("anna", "secret1", false);
		// The current network is kept so that it can be restored later.
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the app goes offline, which the check on getIsOnlineMode below
		// confirms.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		List<String> ran = new ArrayList<String>();
		List<String> queued = new ArrayList<String>();
		// the job can't reach the server while the network is away, and is queued again
		SyncManager.getInstance().addJob(new Step("sync", ran) {
			@Override
			public int execute() {
				super.execute();
				// While offline the job fails with no connection, so the queue keeps running it
				// again.
				if (!HPModel.getInstance().getIsOnlineMode()) {
					return RESULT_NO_CONNECTION;
				}
				// The queue is copied only on the first online run; it is read from the Query's
				// private "query" field by job class name.
				if (queued.isEmpty()) {
					for (Job job : ReflectionHelpers.<List<Job>>getField(queue(), "query")) {
						queued.add(job.getClass().getSimpleName());
					}
				}
				return RESULT_OK;
			}
		}, Priority.LOW);
		StartApp.follow(main, 300);
		assertFalse(HPModel.getInstance().getIsOnlineMode());
		// More than one run shows that the failed job was retried while the network was away.
		assertTrue(ran.size() > 1);
		assertFalse(ran.contains("sync shown"));

		// Bringing the network back makes the app come online and queue its start-up jobs.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		StartApp.follow(main, 1000);
		assertTrue(HPModel.getInstance().getIsOnlineMode());
		// The last entry is "sync shown", so the job finally succeeded and showed its result.
		assertEquals("sync shown", ran.get(ran.size() - 1));
		// queued before the job ran again: the start-up jobs, HIGH ones newest first, then the changes
		assertEquals(List.of("PostCreateUnsyncMedicamentJob", "PostCreateUnsyncMedicamentEntryJob",
				"PostCreateOrUpdateUnsyncSMUserParametersJob", "PostCreateOrUpdateUnsyncSMValuesAndCommentsJob",
				"PostCreateOrUpdateUnsyncUserLabAnalysisJob", "DeleteUnsyncOtherEaminationDataJob",
				"DeleteUnsyncOtherExaminationFilesJob", "PostCreateOrUpdateUnsyncOtherExaminationDataJob", "UploadImageJob",
				"GetSystemConfigurationJob", "GetChangesJob"), queued);
	}

	@Test
	public void aJobThatNeedsMissingMetadataQueuesItFirstAndRunsAgain() throws Exception {
		MainActivity main = (MainActivity) StartApp.logIn("anna", "secret1", false);
		Date yesterday = DateUtil.addDays(today(), -1);
		// A lab result with the value "112" for yesterday, which the sync later has to load.
		postLabTest(yesterday, 1L, new AnalysisInstanceTO(101L, "112"));
		// Emptying the lab analysis type table takes away the metadata that the data job needs.
		dao("getLATypeDao").deleteBuilder().delete();
		assertTrue(LabAnalysisTypeEDao.isEmpty());

		// Queued alone, so a refilled type table afterwards can only come from the job loading the
		// metadata itself.
		SyncManager.getInstance().addJob(new SyncLabAnalysisDataJob(yesterday), Priority.LOW);
		StartApp.follow(main, 1500);
		assertFalse(LabAnalysisTypeEDao.isEmpty());
		List<UserLabAnalysisE> results = UserLabAnalysisEDao.getAllUserLAByDateAndUser(yesterday);
		assertEquals(1, results.size());
		// The stored "112" is read back as the number 112.0, within 0.001.
		assertEquals(112.0, results.get(0).getNumValue(), 0.001);
	}

	@Test
	public void manualSyncOfAModuleLoadsItsDataIntoTheDatabase() throws Exception {
		MainActivity main = (MainActivity) StartApp.logIn("anna", "secret1", false);
		Date yesterday = DateUtil.addDays(today(), -1);
		postLabTest(yesterday, 1L, new AnalysisInstanceTO(101L, "112"));
		// The sync module's fragment is shown and its root view is searched for the row.
		View sync = showModule(main, Constants.MODULE_SYNC).getView();

		// a module's row syncs that module
		tapText(sync, text(R.string.module_8));
		// SyncActivity runs the jobs, and the screen tells of its success when it hands back
		assertEquals(main, StartApp.follow(main, 4000));
		// The OK dialog holds the ready message once SyncActivity has handed back.
		assertEquals(text(R.string.sync_ready_message), okDialogText());
		// The single result from the server is now stored for yesterday.
		assertEquals(1, UserLabAnalysisEDao.getAllUserLAByDateAndUser(yesterday).size());
	}

	@Test
	public void syncOfAllDataLoadsEachPartIntoTheDatabase() throws Exception {
		MainActivity main = (MainActivity) StartApp.logIn("anna", "secret1", false);
		Date yesterday = DateUtil.addDays(today(), -1);
		// stored from another device after the app's start
		postLabTest(yesterday, 1L, new AnalysisInstanceTO(101L, "112"));
		// This second server record is the one checked later as the single medicament entry, with
		// amount 1.
		storeOnServer(yesterday, 102L, "N");
		// Both counts start at zero, so whatever the later checks find can only come from the
		// sync.
		assertEquals(0, UserLabAnalysisEDao.getAllUserLAByDateAndUser(yesterday).size());
		assertEquals(0, MedicamentEntryEDao.getAllMedicamentEntries(yesterday, false, false).size());

		// The button that syncs all the data, pressed on the sync module's view.
		showModule(main, Constants.MODULE_SYNC).getView().findViewById(R.id.sync_all_button).performClick();
		// every part loads, and the screen tells of its success when SyncActivity hands back
		assertEquals(main, StartApp.follow(main, 6000));
		assertEquals(text(R.string.sync_ready_message), okDialogText());
		assertEquals(112.0, UserLabAnalysisEDao.getAllUserLAByDateAndUser(yesterday).get(0).getNumValue(), 0.001);
		List<MedicamentEntryE> entries = MedicamentEntryEDao.getAllMedicamentEntries(yesterday, false, false);
		assertEquals(1, entries.size());
		// The medicament entry is stored with an amount of 1.0.
		assertEquals(1.0, entries.get(0).getAmount(), 0.001);
	}

	@Test
	public void syncOfAllMetadataLoadsEachCatalogueIntoTheDatabase() throws Exception {
		MainActivity main = (MainActivity) StartApp.logIn("anna", "secret1", false);
		// The names of GenericDao's static getters, called by reflection; each must exist and take
		// no arguments.
		String[] catalogues = { "getActionDao", "getMedicamentDao", "getFoodDao", "getOECategoryDao",
				"getLATypeDao" };
		// the catalogues are gone, and with them the moments they were loaded at
		for (String catalogue : catalogues) {
			dao(catalogue).deleteBuilder().delete();
		}
		// The time table is emptied as well, so the update starts with no record of earlier loads
		// for any catalogue.
		dao("getUnixTimeDao").deleteBuilder().delete();

		showModule(main, Constants.MODULE_SYNC).getView().findViewById(R.id.update_metadata_button).performClick();
		assertEquals(main, StartApp.follow(main, 6000));
		assertEquals(text(R.string.sync_ready_message), okDialogText());
		for (String catalogue : catalogues) {
			// The getter name is the failure message, so a failing check names the table that
			// stayed empty.
			assertTrue(catalogue, dao(catalogue).countOf() > 0);
		}
	}

	@Test
	public void changesFromAnotherDeviceReachTheDatabaseAndTheChangesScreensUntilCleared() throws Exception {
		MainActivity main = (MainActivity) StartApp.logIn("anna", "secret1", false);
		Date yesterday = DateUtil.addDays(today(), -1);
		postLabTest(yesterday, 1L, new AnalysisInstanceTO(101L, "112"));
		storeOnServer(yesterday, 102L, "N");

		// the alarm asks for the changes after the app's last changes moment
		new AlarmManagerBroadcastReceiver().onReceive(main, new Intent());
		// 2000 ms gives the changes job, and the data jobs it queues, time to finish.
		StartApp.follow(main, 2000);
		// Each of the two areas has exactly one change, dated yesterday.
		for (TaskType area : new TaskType[] { TaskType.kTaskTypeLabAnalysis, TaskType.kTaskTypeMedication }) {
			List<ChangeE> stored = ChangeEDao.getAllChanges(area);
			assertEquals(1, stored.size());
			assertEquals(yesterday, stored.get(0).getDate());
		}
		// Self-measurements get no change, because nothing of that kind was stored.
		assertEquals(0, ChangeEDao.getAllChanges(TaskType.kTaskTypeSelfMeasurements).size());
		// the data jobs queued for those dates loaded them
		assertEquals(112.0, UserLabAnalysisEDao.getAllUserLAByDateAndUser(yesterday).get(0).getNumValue(), 0.001);
		assertEquals(1, MedicamentEntryEDao.getAllMedicamentEntries(yesterday, false, false).size());

		// The order expected in both lists: module_3 first, then module_8.
		List<String> listed = List.of(text(R.string.module_3), text(R.string.module_8));
		// ChangesActivity is launched directly, and its titles are read from the content root.
		Activity screen = StartApp.launch(ChangesActivity.class);
		StartApp.follow(screen, 300);
		assertEquals(listed, changeTitles(screen.findViewById(android.R.id.content)));

		View changes = showModule(main, Constants.MODULE_CHANGES).getView();
		assertEquals(listed, changeTitles(changes));
		// The clear menu item empties the list, shows the no_data view and deletes the stored
		// changes.
		pickMenu(main, text(R.string.menu_changes_clear));
		assertEquals(List.of(), changeTitles(changes));
		assertEquals(View.VISIBLE, changes.findViewById(R.id.no_data).getVisibility());
		assertEquals(0, ChangeEDao.getAllChanges(TaskType.kTaskTypeLabAnalysis).size());
	}

	@Test
	public void theSessionLogShowsTheAppsRequestsUntilCleared() throws Exception {
		MainActivity main = (MainActivity) StartApp.logIn("anna", "secret1", false);
		// The session log preference is turned on before the sync, so the sync's requests are
		// recorded.
		HPController.savePreference(0, Constants.KEY_EXTRA_SESSION_LOG, true);
		tapText(showModule(main, Constants.MODULE_SYNC).getView(), text(R.string.module_8));
		StartApp.follow(main, 4000);

		// no screen of the app opens the log: it starts as its own screen
		Activity log = StartApp.launch(LoggerActivity.class);
		StartApp.follow(log, 300);
		TextView shown = (TextView) log.findViewById(R.id.tvLogs);
		// The entry holds the method, the local server address and the interval path taken from
		// the string resource.
		assertTrue(shown.getText().toString().contains("GET http://127.0.0.1:18080/" + text(R.string.url_analysis_analysis_by_interval)));
		pickMenu(log, text(R.string.menu_log_clear));
		// Clearing empties the shown text at once.
		assertEquals("", shown.getText().toString());
		// the cleared log stays empty when shown again
		TextView again = (TextView) StartApp.follow(StartApp.launch(LoggerActivity.class), 300).findViewById(R.id.tvLogs);
		assertEquals("", again.getText().toString());
	}

	@Test
	public void theSyncBroadcastStartsSyncronizeServiceAndTheStopBroadcastStopsIt() throws Exception {
		MainActivity main = (MainActivity) StartApp.logIn("anna", "secret1", false);
		// The broadcast goes out through the activity, and follow lets the receiver start the
		// service.
		main.sendBroadcast(new Intent(ServiceLauncher.ACTION_SERVICE_SYNCRONIZE));
		StartApp.follow(main, 300);
		Intent started = shadowOf(main.getApplication()).getNextStartedService();
		// Other started services, such as the one started at login, are skipped until one carries
		// the sync action.
		while (started != null && !ServiceLauncher.ACTION_SERVICE_SYNCRONIZE.equals(started.getAction())) {
			started = shadowOf(main.getApplication()).getNextStartedService();
		}
		assertEquals(SyncronizeService.class.getName(), started.getComponent().getClassName());

		main.sendBroadcast(new Intent(ServiceLauncher.ACTION_SERVICE_STOP));
		StartApp.follow(main, 300);
		// The stop broadcast must stop SyncronizeService in particular.
		Intent stopped = shadowOf(main.getApplication()).getNextStoppedService();
		assertEquals(SyncronizeService.class.getName(), stopped.getComponent().getClassName());
	}

	/** The message of the latest dialog with an OK button. */
	private static String okDialogText() {
		// Reads R.id.message from whichever dialog was shown last.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}


	/** The module titles of a changes list, one for each row. */
	private static List<String> changeTitles(View screen) {
		// Each row is built through the adapter with no view to reuse, which also needs the row's
		// title view to be visible.
		ListView list = (ListView) screen.findViewById(R.id.list);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(View.VISIBLE, row.findViewById(R.id.title).getVisibility());
			titles.add(((TextView) row.findViewById(R.id.module_title)).getText().toString());
		}
		return titles;
	}

	/** A table of the app's database, by the name of GenericDao's getter. */
	private static Dao<?, ?> dao(String getter) {
		// Calls the named getter with no arguments; the wildcard types let one helper serve every
		// table.
		return ReflectionHelpers.callStaticMethod(GenericDao.class, getter);
	}

	private static Query<Job> queue() {
		// SyncManager's private "jobsQuery" field, read so that tests can check the queue size and
		// contents.
		return ReflectionHelpers.getField(SyncManager.getInstance(), "jobsQuery");
	}

	/** A job whose result codes the test gives, one a run (then 0); it notes each run and each time it shows its result. */
	private static class Step extends Job {
		private final String name;
		private final List<String> ran;
		/**
		 * Results in the order they are returned, one for each run.
		 */
		private final int[] results;
		/**
		 * Counts the runs so far; it indexes results and stops growing once the codes run out.
		 */
		private int runs;

		Step(String name, List<String> ran, int... results) {
			this.name = name;
			this.ran = ran;
			this.results = results;
		}

		@Override
		public int execute() {
			ran.add(name);
			// Example: with results {200, 101}, run 0 returns 200, run 1 returns 101, and every
			// later run returns RESULT_OK.
			return runs < results.length ? results[runs++] : RESULT_OK;
		}

		@Override
		public void notifyUI() {
			// Called by the queue only after a run it treats as a success, as the run lists in the
			// tests show.
			ran.add(name + " shown");
		}
	}
}
