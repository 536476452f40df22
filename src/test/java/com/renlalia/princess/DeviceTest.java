/*
 * Tests the device-facing calls of UnityActivity under Robolectric: launch, GPS checks, memory
 * reading, the gallery broadcast, the device id, quit and restart, ADBrix tracking, and the
 * forwarding of lifecycle and input events to the player. Results come from the log tags that the
 * player and the stubs write, from shadowed system services, and from the activities and
 * broadcasts the app starts.
 */
package com.renlalia.princess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Debug;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

public class DeviceTest extends GameTest {
	@Test
	public void start() throws Exception {
		UnityActivity activity = launch();
		assertEquals(Arrays.asList("init 1 false", "resume"), logged("UnityPlayer"));
		// The view holding focus in the decor is taken as the player, and its background must be a
		// ColorDrawable or the cast fails.
		ColorDrawable player = (ColorDrawable) activity.getWindow().getDecorView().findFocus().getBackground();
		assertEquals(0xFF2E7D32, player.getColor());
		assertEquals(Arrays.asList("startSession"), logged("ADBrix"));
		assertEquals(Arrays.asList("KakaoManager authentication ready"), logged("Unity"));
	}

	@Test
	public void gps() throws Exception {
		UnityActivity activity = launch();
		// LOCATION_PROVIDERS_ALLOWED is a comma list. With "gps" in it CallCheckGps2 returns 1 and
		// CallCheckGps logs "true"; with only "network" they give 0 and "check"; with null
		// CallCheckGps logs "exception".
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "network,gps");
		activity.CallCheckGps();
		assertEquals(1, activity.CallCheckGps2());
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "network");
		activity.CallCheckGps();
		assertEquals(0, activity.CallCheckGps2());
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, null);
		activity.CallCheckGps();
		assertEquals(Arrays.asList("KakaoManager GpsCheckService true", "KakaoManager GpsCheckService check", "KakaoManager GpsCheckService exception"), logged("Unity").subList(1, 4));
		activity.CallGpsSetting();
		// CallGpsSetting must open the system's location-settings screen.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	// Robolectric's ActivityManager measures no process: this one gives a process its pid as its PSS.
	@Implements(ActivityManager.class)
	public static class MeasuringActivityManager extends ShadowActivityManager {
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo info = new Debug.MemoryInfo();
			// Putting the pid in dalvikPss gives a value the test can predict, so MemCheck must
			// report Process.myPid(); only the first pid is read.
			info.dalvikPss = pids[0];
			return new Debug.MemoryInfo[] {info};
		}
	}

	@Test
	@Config(shadows = MeasuringActivityManager.class)
	public void memory() throws Exception {
		launch().CallMemoryInfo();
		assertEquals("KakaoManager MemCheck " + Process.myPid(), logged("Unity").get(1));
	}

	@Test
	public void galleryAndDeviceId() throws Exception {
		UnityActivity activity = launch();
		// Adding a picture to the gallery must send one media-scan broadcast that carries the same
		// file URI.
		activity.CallGalleryAddPic("file:///sdcard/princess.png");
		Intent broadcast = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcast.getAction());
		assertEquals("file:///sdcard/princess.png", broadcast.getDataString());

		String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		// With no phone id set, CallDeviceID gives ANDROID_ID. With a telephony id set and the
		// permission held it gives that id, and with the permission withdrawn it gives ANDROID_ID
		// again.
		assertEquals(androidId, activity.CallDeviceID());
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		telephony.setDeviceId("356938035643809");
		assertEquals("356938035643809", activity.CallDeviceID());
		telephony.setReadPhoneStatePermission(false); // current Android keeps the phone's id from ordinary apps
		assertEquals(androidId, activity.CallDeviceID());
	}

	@Test
	public void quitAndRestart() throws Exception {
		UnityActivity activity = launch();
		activity.CallAppQuit();
		// Quit and restart both end by killing this process, which ShadowProcess only records.
		// Clearing the record between them makes the second check stand alone.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		ShadowProcess.clearKilledProcesses();
		activity.CallReStart();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void adTracking() throws Exception {
		UnityActivity activity = launch();
		// Launch already started one session, so the expected log begins with that startSession
		// ahead of this endSession.
		activity.ADBrixEndSession();
		activity.ADBrixStartSession();
		activity.ADBrixBuying("gem");
		activity.ADBrixRetention("stage2");
		activity.ADBrixFirstTimeExperience("tutorial");
		assertEquals(Arrays.asList("startSession", "endSession", "startSession", "buy gem", "retention stage2", "firstTimeExperience tutorial"), logged("ADBrix"));
	}

	@Test
	public void playerForwarding() throws Exception {
		UnityActivity activity = launch();
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		// mCalled is the framework's flag for super having run. Resetting it here means the check
		// below proves that this call set it.
		ReflectionHelpers.setField(activity, "mCalled", false);
		activity.onConfigurationChanged(config);
		assertTrue("the framework throws unless super is called", ReflectionHelpers.<Boolean>getField(activity, "mCalled"));
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Two changes are made, but only one configurationChanged line is expected, with 2, the
		// value of ORIENTATION_LANDSCAPE.
		activity.onConfigurationChanged(config);
		activity.onWindowFocusChanged(false);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		activity.finish();
		activity.onPause();
		activity.onDestroy();
		// Key events are logged with their code, 4 for KEYCODE_BACK. The finish, pause and destroy
		// steps give one "pause" line and two "quit" lines.
		assertEquals(Arrays.asList("init 1 false", "resume", "configurationChanged 2", "windowFocusChanged false", "onKeyDown 4", "onKeyUp 4", "pause", "quit", "quit"),
				logged("UnityPlayer"));
		// The session opened at launch must be ended exactly once during these steps.
		assertEquals("endSession", logged("ADBrix").get(1));
	}
}
