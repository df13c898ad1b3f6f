/*
 * Checks that the launcher intent the package manager builds from the manifest names
 * StarterScreen, and that this activity comes up with its layout when started from that intent.
 */
package com.km.life.sillymouth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way a launcher does: the manifest's launcher intent names the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherIntentStartsStarterScreen() throws Exception {
		// getLaunchIntentForPackage gives null when no launcher activity is declared, so a missing
		// entry fails on the next line rather than at an assertion.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.km.life.sillymouth");
		// The component's class is loaded by name and narrowed to Activity so that Robolectric can
		// build it; a non-activity class would throw ClassCastException here.
		Class<? extends Activity> launcher =
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		assertEquals("com.km.life.sillymouth.ui.StarterScreen", launcher.getName());
		// makerappad belongs to the starter layout, so finding it shows that the launched activity
		// set the expected content view.
		assertNotNull(activity.findViewById(R.id.makerappad));
	}
}
