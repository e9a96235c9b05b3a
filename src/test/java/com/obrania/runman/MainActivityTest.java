package com.obrania.runman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp-mdpi")
	public void onCreateSetsUpScreenSoundsAndName() {
		MainActivity activity = start();
		assertEquals(480, activity._Width, 0);
		assertEquals(800, activity._Height, 0);
		assertSame(activity, MainActivity.music_manager.context);
		assertNotSame(MainActivity.music_manager, MainActivity.sound_manager);
		assertSame(activity, MainActivity.sound_manager.context);
		assertEquals("RunMan", activity.userName);

		RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.SHARE_PREFERENCE,
				Context.MODE_PRIVATE).edit().putString("name", "Ann").commit();
		assertEquals("Ann", start().userName);
	}
}
