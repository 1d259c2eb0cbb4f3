package com.zenlenor.wafalld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlenor.wafalld.stub.ApiStandIn;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app's screens under Robolectric against the API stand-in, started on this machine on
 * the port that surefire gives (Constants.URL_BASE points there).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

	protected static ApiStandIn server;

	@BeforeClass
	public static void startStandIn() throws Exception {
		server = ApiStandIn.start(Integer.getInteger("stub.port", 18080));
	}

	@AfterClass
	public static void stopStandIn() {
		server.stop();
	}

	/** Lets background tasks run and idles the main looper until the condition holds. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the screen that the activity starts next, checks its class and opens it. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent[] intent = new Intent[1];
		waitUntil(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), intent[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, intent[0]).setup().get();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue(view.performClick());
	}

	/** Signs in through the launcher screen's authentication form and returns the next screen. */
	protected static <T extends Activity> T signIn(String email, String password, Class<T> home) {
		ActivityIndex index = Robolectric.buildActivity(ActivityIndex.class).setup().get();
		click(index, R.id.authentication_layout);
		type(index, R.id.username, email);
		type(index, R.id.password, password);
		click(index, R.id.connect);
		return next(index, home);
	}
}
