/*
 * Checks each StarterScreen control: the mouth buttons, the listing links, more apps, and the Back
 * key. It also checks that both app screens open the same store listing.
 */
package com.km.life.sillymouth.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.km.life.sillymouth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StarterScreenTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets a freshly set-up starter.
	 */
	private final StarterScreen starter = Robolectric.buildActivity(StarterScreen.class).setup().get();

	private static String started(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so each call checks the next start
		// in order.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static void assertOpensBabyMakerListing(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.km.maker.babyboy", intent.getDataString());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
	}

	@Test
	public void mouthButtonsSetTheStyleAndOpenTheMouth() {
		int[] buttons = {R.id.mouth1, R.id.mouth2, R.id.mouth3};
		for (int i = 0; i < buttons.length; i++) {
			starter.findViewById(buttons[i]).performClick();
			// The buttons map in order to styles 1, 2 and 3, which the starter sets before it
			// opens the mouth screen.
			assertEquals(i + 1, SillyMouth.type);
			assertEquals(SillyMouth.class.getName(), started(starter));
		}
	}

	@Test
	public void babyMakerRowAndButtonOpenItsListing() {
		starter.findViewById(R.id.makerappad).performClick();
		assertOpensBabyMakerListing(starter);
		starter.findViewById(R.id.babymaker).performClick();
		assertOpensBabyMakerListing(starter);
	}

	@Test
	public void moreAppsOpensInPlaceOfTheStarter() {
		starter.findViewById(R.id.moreapps).performClick();
		assertEquals(MoreApps.class.getName(), started(starter));
		assertTrue(starter.isFinishing());
	}

	@Test
	public void backOpensAppsScreenAndOtherKeysDoNot() {
		// An unhandled key returns false, starts nothing and leaves the starter open.
		assertFalse(starter.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertNull(shadowOf(starter).getNextStartedActivity());
		assertFalse(starter.isFinishing());
		// Back is acted on at the key-down event, replacing the starter with AppsScreen.
		starter.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(AppsScreen.class.getName(), started(starter));
		assertTrue(starter.isFinishing());
	}

	@Test
	public void moreAppsScreensOpenTheBabyMakerListing() {
		for (Class<? extends MoreApps> screen : new Class[] {MoreApps.class, AppsScreen.class}) {
			MoreApps apps = Robolectric.buildActivity(screen).setup().get();
			apps.findViewById(R.id.babymaker).performClick();
			assertOpensBabyMakerListing(apps);
		}
	}
}
