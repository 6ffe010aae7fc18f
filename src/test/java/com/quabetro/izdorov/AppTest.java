package com.quabetro.izdorov;

import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/**
 * Base of the tests that run the app under Robolectric. Robolectric makes a new application for each
 * test but keeps the classes loaded, so the app's process-wide state (the cached application context
 * and the models) is dropped after each test, as a new process would start without it. The app's
 * timers (the screens' polling timers, which their own onStop doesn't all cancel) would outlive the
 * test and rebuild that state, so they end first, as they would with the process. The backend
 * stand-in stops too, so that a test in another Robolectric sandbox can start its own.
 */
public abstract class AppTest {

	@After
	public void dropProcessState() throws Exception {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().equals("java.util.TimerThread")) {
				endTimer(thread);
			}
		}
		ReflectionHelpers.setStaticField(HPApplication.class, "context", null);
		HPModel.restart();
		HPRuntimeModel.getInstance().cleanUp();
		Backend.stop();
		StartApp.OUTSIDE.clear();
	}

	/** Does what Timer.cancel does, for a timer whose Timer object nothing holds any more. */
	private static void endTimer(Thread thread) throws Exception {
		Field queueField = thread.getClass().getDeclaredField("queue");
		queueField.setAccessible(true);
		Object queue = queueField.get(thread);
		Field open = thread.getClass().getDeclaredField("newTasksMayBeScheduled");
		open.setAccessible(true);
		Method clear = queue.getClass().getDeclaredMethod("clear");
		clear.setAccessible(true);
		synchronized (queue) {
			open.setBoolean(thread, false);
			clear.invoke(queue);
			queue.notify();
		}
		thread.join(1000);
	}
}
