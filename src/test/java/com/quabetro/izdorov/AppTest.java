package com.quabetro.izdorov;

import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;

import org.junit.After;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/**
 * Base of the tests that run the app under Robolectric. Robolectric makes a new application for each
 * test but keeps the classes loaded, so the app's process-wide state (the cached application context
 * and the models) is dropped after each test, as a new process would start without it. The backend
 * stand-in stops too, so that a test in another Robolectric sandbox can start its own.
 */
public abstract class AppTest {

	@After
	public void dropProcessState() {
		ReflectionHelpers.setStaticField(HPApplication.class, "context", null);
		HPModel.restart();
		HPRuntimeModel.getInstance().cleanUp();
		Backend.stop();
	}
}
