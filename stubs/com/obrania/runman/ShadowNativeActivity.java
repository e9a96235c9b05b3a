// Part of the stand-in for libRunMan, the game's native engine, which is not rebuilt here:
// NativeActivity's onCreate loads the engine's native code; this one loads none and runs
// Activity.onCreate only, so that MainActivity starts under Robolectric.
package com.obrania.runman;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {

	@Implementation
	protected void onCreate(Bundle icicle) {
		reflector(ActivityReflector.class, realActivity).onCreate(icicle);
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		void onCreate(Bundle icicle);
	}
}
