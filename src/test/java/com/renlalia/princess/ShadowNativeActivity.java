// Stand-in for the engine's native library: NativeActivity.onCreate would load it through
// Android's class loader, so this shadow runs Activity.onCreate alone and skips that load.
package com.renlalia.princess;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
	@RealObject
	private NativeActivity activity;

	@Implementation
	protected void onCreate(Bundle savedInstanceState) {
		// This runs the real Activity.onCreate and skips NativeActivity's own body, so the
		// activity is still set up.
		reflector(ActivityReflector.class, activity).onCreate(savedInstanceState);
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		/**
		 * Direct reaches the original code rather than a shadow's.
		 */
		@Direct
		void onCreate(Bundle savedInstanceState);
	}
}
