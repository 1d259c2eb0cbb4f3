/*
 * Checks that the package's launch intent names ActivityIndex, and that the screen built from that
 * intent shows its authentication, subscription and footer parts.
 */
package com.zenlenor.wafalld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The launcher starts the index view. Run alone, it is the app's start in its host. */
public class StartTest extends StandInTest {

	@Test
	public void launcherShowsTheIndexView() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(ActivityIndex.class.getName(), launch.getComponent().getClassName());

		ActivityIndex index = Robolectric.buildActivity(ActivityIndex.class, launch).setup().get();
		// isShown is true only when the view and all its ancestors are visible, so the whole
		// layout chain is covered.
		assertTrue(index.findViewById(R.id.authentication_layout).isShown());
		assertTrue(index.findViewById(R.id.subscribe_layout).isShown());
		assertTrue(index.findViewById(R.id.footer).isShown());
	}
}
