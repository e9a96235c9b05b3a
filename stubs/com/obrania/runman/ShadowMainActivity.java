// The stand-in for libRunMan, the game's native engine, which is not rebuilt here: it loads no
// library and implements the natives that the Java side calls, keeping what they are given.
package com.obrania.runman;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MainActivity.class)
public class ShadowMainActivity extends ShadowNativeActivity {
	public static String name;
	public static boolean paused;
	public static int purchasedId = -1;

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void setName(String n) {
		name = n;
	}

	@Implementation
	protected static void PauseGame() {
		paused = true;
	}

	@Implementation
	protected static void ResumeGame() {
		paused = false;
	}

	// the stand-in has no screen of its own to go back from
	@Implementation
	protected static boolean onBack() {
		return false;
	}

	@Implementation
	protected static void onSuccessPurchase(int id) {
		purchasedId = id;
	}
}
