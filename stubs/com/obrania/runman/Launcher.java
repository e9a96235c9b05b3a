// Starts the program: Robolectric hosts Android, and MainActivity runs on the engine's stand-in.
// Run it with: mvn -q test -Dtest=Launcher
package com.obrania.runman;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		// the launcher intent, as Android finds it in the manifest
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.obrania.runman");
		Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(MainActivity.class), intent).setup();
	}
}
