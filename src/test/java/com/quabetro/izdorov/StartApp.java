/*
 * Hosts the app under Robolectric and plays the system's part in moving between screens. Each
 * activity it launches is kept with its ActivityController, and each activity started from another
 * remembers that caller; both are held in weak maps. follow runs the main looper in steps, runs
 * JobSyncService jobs once the app has started that service, and starts each new activity the app
 * asks for. It also records intents meant for other apps and returns to the caller of a finished
 * screen. logIn and the AppTest helpers build on it.
 */
package com.quabetro.izdorov;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quabetro.izdorov.activity.LoginActivity;
import com.quabetro.izdorov.activity.PrepareActivity;
import com.quabetro.izdorov.androidservice.JobSyncService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;

/**
 * The app's start, with Robolectric as its host (not part of the test suite; README names the
 * command): starts the backend stand-in, launches PrepareActivity through the real HPApplication,
 * follows the app to the screen it lands on, prints that screen's visible texts and writes it to
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Backend.start();
		Activity screen = follow(launch(PrepareActivity.class), 5000);
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		printTexts(screen.getWindow().getDecorView());
		System.out.println("Picture: " + shoot(screen));
	}

	/** Launches the app, which shows the tutorial on a first start. */
	public static Activity launchApp() throws Exception {
		return follow(launch(PrepareActivity.class), 1500);
	}

	/** From the launcher through the tutorial to the login screen, then logs in there. */
	public static Activity logIn(String user, String password, boolean autologin) throws Exception {
		Activity tutorial = launchApp();
		// The tutorial's login button should lead to LoginActivity; the assertion fails if
		// anything else is showing after 300 ms.
		tutorial.findViewById(R.id.login).performClick();
		Activity login = follow(tutorial, 300);
		assertEquals(LoginActivity.class, login.getClass());
		((EditText) login.findViewById(R.id.username_edit)).setText(user);
		((EditText) login.findViewById(R.id.password_edit)).setText(password);
		((CheckBox) login.findViewById(R.id.autologin)).setChecked(autologin);
		login.findViewById(R.id.login_button).performClick();
		return follow(login, 3000);
	}

	/**
	 * Weak keys let an activity that nothing else references be collected with its entry; only
	 * screens started here have a controller, which is why follow checks for a missing one.
	 */
	private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS =
			new WeakHashMap<Activity, ActivityController<? extends Activity>>();
	private static final Map<Activity, Activity> CALLERS = new WeakHashMap<Activity, Activity>();

	/** The intents the app sent to other apps (a browser, a video player), in order; no screen of the app starts. */
	public static final List<Intent> OUTSIDE = new ArrayList<Intent>();

	/** Creates, starts and resumes the activity, as the launcher does. */
	public static <T extends Activity> T launch(Class<T> activity) {
		return start(Robolectric.buildActivity(activity));
	}

	private static <T extends Activity> T start(ActivityController<T> controller) {
		// setup drives the controller through create, start, post-create, resume and visible, and
		// the activity is then stored as the key to its own controller.
		CONTROLLERS.put(controller.setup().get(), controller);
		return controller.get();
	}

	/**
	 * Lets the looper run for the given time, starting each activity that the app starts and, once the
	 * app has started JobSyncService, running the jobs it takes from the queue.
	 */
	public static Activity follow(Activity current, long millis) throws Exception {
		JobSyncService sync = null;
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Each pass advances the main looper's clock by 100 ms and sleeps 20 ms of real time
			// so background threads can post their results; the loop ends on wall-clock time, so
			// the number of passes depends on how long each one takes.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			if (sync == null && isStarted(current.getApplication(), JobSyncService.class)) {
				// The service is built here once the app has asked for it, since Robolectric does
				// not create started services by itself.
				sync = Robolectric.buildService(JobSyncService.class).create().get();
			}
			// At most 20 jobs run per pass, with the looper drained after each, so one pass cannot
			// spin forever on a queue that keeps refilling.
			for (int i = 0; sync != null && i < 20 && sync.processJob(); i++) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(current.getApplication()).getNextStartedActivity();
			}
			// An intent with no component names no class of the app, so it is only recorded.
			if (next != null && next.getComponent() == null) {
				OUTSIDE.add(next);
			} else if (next != null) {
				// The screen that is left pauses before the next one shows, and stops after it.
				ActivityController<? extends Activity> left = CONTROLLERS.get(current);
				if (left != null) {
					left.pause();
				}
				Activity caller = current;
				current = start(Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next));
				CALLERS.put(current, caller);
				if (left != null) {
					left.stop();
				}
			} else if (current.isFinishing() && CALLERS.get(current) != null) {
				current = back(current);
			}
		}
		return current;
	}

	/** Follows the app until it shows a screen of the given class, for at most the given time. */
	public static <T extends Activity> T followTo(Activity current, Class<T> screen, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// Checks in 100 ms steps, so it can run up to about 100 ms past the limit and returns
		// whatever screen shows when time runs out; the cast then throws if that is not the wanted
		// class.
		while (!screen.isInstance(current) && System.currentTimeMillis() < end) {
			current = follow(current, 100);
		}
		return screen.cast(current);
	}

	/**
	 * A finished screen hands its result to the screen that started it, which shows again, as the
	 * system does; callers that finished too are passed over.
	 */
	private static Activity back(Activity finished) {
		ActivityController<? extends Activity> left = CONTROLLERS.get(finished);
		Activity caller = CALLERS.get(finished);
		// Skips callers that are finishing themselves, up to the first one that is not, or that
		// has no caller of its own.
		while (caller.isFinishing() && CALLERS.get(caller) != null) {
			caller = CALLERS.get(caller);
		}
		left.pause();
		try {
			// The finished screen's own intent serves as the request when its result code and data
			// are delivered to the caller.
			shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
					shadowOf(finished).getResultIntent());
		} catch (RuntimeException notForResult) {
			// started with startActivity: no result goes back
		}
		ActivityController<? extends Activity> shown = CONTROLLERS.get(caller);
		if (shown != null) {
			// The caller is restarted and resumed before the finished screen stops and is
			// destroyed, the order Android uses on going back.
			shown.restart().resume();
		}
		left.stop().destroy();
		return caller;
	}

	public static boolean isStarted(Application app, Class<?> service) {
		for (Intent intent : shadowOf(app).getAllStartedServices()) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
				return true;
			}
		}
		return false;
	}

	public static void dump(View view, String indent) {
		System.out.println("DBG " + indent + view.getClass().getSimpleName() + " id=" + (view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-") + " vis=" + view.getVisibility() + " " + view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x" + view.getHeight());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				dump(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	public static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	public static File shoot(Activity screen) throws Exception {
		View view = screen.getWindow().getDecorView();
		// The window is measured and laid out at 480 by 800 px before drawing, so the picture has
		// that size whatever the configured display.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + screen.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
