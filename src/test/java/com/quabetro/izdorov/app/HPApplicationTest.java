/*
 * Robolectric tests of the application's start-up and of login. The first checks that after
 * onCreate there is a table for every entity that DatabaseHelper creates, that a unix time is
 * stored and read back, and that an alarm is scheduled. The second checks that login starts
 * JobSyncService and that the service runs a queued job. registeredEntities reads DatabaseHelper's
 * source text, so the table check follows its createTable calls without keeping a separate list.
 */
package com.quabetro.izdorov.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quabetro.izdorov.AppTest;
import com.quabetro.izdorov.androidservice.JobSyncService;
import com.quabetro.izdorov.controller.DatabaseManager;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.model.enums.UnixTimeType;
import com.quabetro.izdorov.persistence.dao.UnixTimeEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.j256.ormlite.table.DatabaseTableConfig;

@RunWith(RobolectricTestRunner.class)
public class HPApplicationTest extends AppTest {

	@Test
	public void onCreateOpensTheDatabaseWithEveryTableAndSetsTheAlarm() throws Exception {
		// Robolectric has already created the application, so its onCreate ran before the test
		// body.
		HPApplication app = (HPApplication) RuntimeEnvironment.getApplication();

		SQLiteDatabase db = DatabaseManager.getInstance().getDbHelper().getReadableDatabase();
		List<String> tables = new ArrayList<String>();
		// sqlite_master lists every table that exists in the database.
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
		while (cursor.moveToNext()) {
			tables.add(cursor.getString(0));
		}
		cursor.close();
		for (Class<?> entity : registeredEntities()) {
			// Each table name is derived from the entity through ORMLite's own table config, so it
			// matches the name ORMLite uses when creating the table.
			String table = DatabaseTableConfig.fromClass(DatabaseManager.getInstance().getDbHelper().getConnectionSource(),
					entity).getTableName();
			assertTrue(entity.getSimpleName() + " has no table", tables.contains(table));
		}

		// 42 is written for one type and must come back unchanged for the same type.
		UnixTimeEDao.addTime(42L, UnixTimeType.kUnixTimeTypeMedicationMetaData);
		assertEquals(Long.valueOf(42L), UnixTimeEDao.getUnixTimeByType(UnixTimeType.kUnixTimeTypeMedicationMetaData));

		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}

	@Test
	public void loginStartsTheSyncServiceWhichRunsAQueuedJob() {
		HPApplication app = (HPApplication) RuntimeEnvironment.getApplication();
		app.login();

		// The first service started after login must be JobSyncService.
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		assertEquals(JobSyncService.class.getName(), started.getComponent().getClassName());

		final boolean[] ran = new boolean[1];
		SyncManager.getInstance().addJob(new Job() {
			@Override
			public int execute() {
				ran[0] = true;
				return RESULT_OK;
			}

			@Override
			public void notifyUI() {
			}
		}, Priority.HIGH);
		// The service is built from the same intent and called directly, so the queued HIGH job
		// runs without the looper.
		JobSyncService service = Robolectric.buildService(JobSyncService.class, started).create().get();
		assertTrue(service.processJob());
		assertTrue(ran[0]);
	}

	/** The entity classes that DatabaseHelper passes to TableUtils.createTable. */
	private static List<Class<?>> registeredEntities() throws Exception {
		// The path is relative to the working directory, so the test has to run from the module
		// root.
		String source = new String(java.nio.file.Files.readAllBytes(new File(
				"src/main/java/com/quabetro/izdorov/persistence/DatabaseHelper.java").toPath()), "UTF-8");
		// Collects the fully qualified model imports that the class names are resolved against.
		Matcher imports = Pattern.compile("import (com\\.quabetro\\.izdorov\\.model\\.[\\w.]+);").matcher(source);
		List<String> names = new ArrayList<String>();
		while (imports.find()) {
			names.add(imports.group(1));
		}
		List<Class<?>> entities = new ArrayList<Class<?>>();
		Matcher created = Pattern.compile("TableUtils\\.createTable\\(connectionSource, (\\w+)\\.class\\)").matcher(source);
		while (created.find()) {
			for (String name : names) {
				// A createTable class is kept only when an import ends with "." plus its name;
				// classes without such an import are skipped.
				if (name.endsWith("." + created.group(1))) {
					entities.add(Class.forName(name));
				}
			}
		}
		// Fails if the patterns stop matching the source, rather than checking an empty list and
		// passing.
		assertTrue(entities.size() > 30);
		return entities;
	}
}
